// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92094_ = new KeyMapping("key.drop");
}
