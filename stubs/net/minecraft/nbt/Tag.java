// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    Tag m_6426_();
}
