// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.item;

public interface Tier {
    int m_6604_();

    float m_6624_();
}
