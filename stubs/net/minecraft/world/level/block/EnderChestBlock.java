// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block;

public class EnderChestBlock extends Block {
    public EnderChestBlock(String id) {
        super(id);
    }
}
