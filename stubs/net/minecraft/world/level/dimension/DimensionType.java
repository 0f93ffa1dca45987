// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.dimension;

/** What the mod reads of a dimension: whether water boils there, and how dark monsters need it. */
public record DimensionType(boolean ultraWarm, int spawnLightLimit) {
    public boolean f_63857_() {
        return ultraWarm;
    }

    public int m_223570_() {
        return spawnLightLimit;
    }
}
