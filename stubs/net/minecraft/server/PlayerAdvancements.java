// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.server;

/** A player's advancement progress; the stand-in has no advancements, it counts its saves. */
public class PlayerAdvancements {
    private int saves;

    public void m_135991_() {
        saves++;
    }

    public int saveCount() {
        return saves;
    }
}
