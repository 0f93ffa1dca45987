// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.phys.Vec3;

/** A straight walk toward a target: where it ends and whether that end is the target. */
public class Path {
    private final Vec3 end;
    private final boolean reached;
    private boolean done;

    public Path(Vec3 end, boolean reached) {
        this.end = end;
        this.reached = reached;
    }

    public Vec3 end() {
        return end;
    }

    public boolean m_77403_() {
        return reached;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone() {
        this.done = true;
    }
}
