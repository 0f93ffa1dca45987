// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.raid;

import net.minecraft.core.BlockPos;

public class Raid {
    private final int id;
    private final BlockPos center;
    private boolean active = true;

    public Raid(int id, BlockPos center) {
        this.id = id;
        this.center = center;
    }

    public int getId() {
        return id;
    }

    public BlockPos getCenter() {
        return center;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Here stopped means only not active; Minecraft tracks stopping apart from being active.
     */
    public boolean isStopped() {
        return !active;
    }

    public void m_37774_() {
        this.active = false;
    }
}
