// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the mob in a straight line toward the end of its path, speedModifier times its movement speed in blocks
 * a tick; it climbs one block, drops down, and stops short of cells it may not enter. Twenty ticks without
 * progress make it stuck, which stops the path.
 */
public abstract class PathNavigation {
    private static final double STEP = 0.25D;
    private static final int MAX_DROP = 3;

    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    private boolean stuck;
    private int ticksWithoutProgress;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path m_26524_(double x, double y, double z, int accuracy) {
        return m_7864_(BlockPos.m_274561_(x, y, z), accuracy);
    }

    public Path m_6570_(Entity entity, int accuracy) {
        return m_7864_(entity.m_20183_(), accuracy);
    }

    /** A path toward the block; it reaches it when the walk ends within accuracy (Manhattan) of it. Null outside the world. */
    public Path m_7864_(BlockPos target, int accuracy) {
        if (!level.m_46739_(target)) {
            return null;
        }
        Vec3 goal = new Vec3(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
        Vec3 end = walkEnd(goal);
        BlockPos endBlock = BlockPos.m_274561_(end.f_82479_, end.f_82480_, end.f_82481_);
        int manhattan = Math.abs(endBlock.m_123341_() - target.m_123341_()) + Math.abs(endBlock.m_123342_() - target.m_123342_())
                + Math.abs(endBlock.m_123343_() - target.m_123343_());
        return new Path(end, manhattan <= accuracy);
    }

    /** Where a straight walk from the mob toward goal gets: the last cell it could enter. */
    private Vec3 walkEnd(Vec3 goal) {
        double x = mob.m_20185_();
        double z = mob.m_20189_();
        int y = (int) Math.floor(mob.m_20186_() + 1.0E-4D);
        double dx = goal.f_82479_ - x;
        double dz = goal.f_82481_ - z;
        double length = Math.sqrt(dx * dx + dz * dz);
        int steps = (int) Math.ceil(length / STEP);
        Vec3 last = new Vec3(x, y, z);
        BlockPos cell = BlockPos.m_274561_(x, y, z);
        for (int i = 1; i <= steps; i++) {
            double t = Math.min(1.0D, i * STEP / length);
            double px = x + dx * t;
            double pz = z + dz * t;
            BlockPos next = new BlockPos((int) Math.floor(px), y, (int) Math.floor(pz));
            if (!next.equals(cell)) {
                Integer nextY = enterableY(next, y);
                if (nextY == null) {
                    return last;
                }
                y = nextY;
                cell = new BlockPos(next.m_123341_(), y, next.m_123343_());
            }
            last = new Vec3(px, y, pz);
        }
        return last;
    }

    /** The feet height at which the mob enters this column coming from fromY: the same, one up, or at most three down. */
    private Integer enterableY(BlockPos column, int fromY) {
        BlockPos pos = new BlockPos(column.m_123341_(), fromY, column.m_123343_());
        if (canEnter(pos)) {
            int drop = 0;
            while (BlockPathTypes.of(level, pos) == BlockPathTypes.OPEN) {
                if (drop++ == MAX_DROP || !canEnter(pos.m_7495_())) {
                    return null;
                }
                pos = pos.m_7495_();
            }
            return pos.m_123342_();
        }
        BlockPos up = pos.m_7494_();
        if (level.m_8055_(pos).m_280555_() && canEnter(up)) {
            return up.m_123342_();
        }
        return null;
    }

    private boolean canEnter(BlockPos pos) {
        return mob.getPathfindingMalus(BlockPathTypes.of(level, pos)) >= 0.0F;
    }

    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        return m_26536_(m_26524_(x, y, z, 1), speedModifier);
    }

    public boolean m_26536_(Path path, double speedModifier) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speedModifier;
        this.ticksWithoutProgress = 0;
        return true;
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public Path getPath() {
        return path;
    }

    public boolean m_26571_() {
        return path == null || path.isDone();
    }

    public boolean m_26577_() {
        return stuck;
    }

    public void m_26573_() {
        path = null;
    }

    public void tick() {
        if (m_26571_()) {
            return;
        }
        Vec3 end = path.end();
        double dx = end.f_82479_ - mob.m_20185_();
        double dz = end.f_82481_ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double speed = speedModifier * mob.movementSpeed();
        if (distance < 1.0E-3D) {
            path.setDone();
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
        double move = Math.min(speed, distance);
        double nx = mob.m_20185_() + dx / distance * move;
        double nz = mob.m_20189_() + dz / distance * move;
        BlockPos from = mob.m_20183_();
        BlockPos next = BlockPos.m_274561_(nx, mob.m_20186_(), nz);
        double ny = mob.m_20186_();
        if (!next.equals(from)) {
            Integer enterY = enterableY(next, from.m_123342_());
            if (enterY == null) {
                noProgress();
                return;
            }
            if (enterY > from.m_123342_()) {
                ny = enterY;
            }
        }
        mob.m_6034_(nx, ny, nz);
        ticksWithoutProgress = 0;
        stuck = false;
        if (move >= distance - 1.0E-6D) {
            path.setDone();
        }
    }

    private void noProgress() {
        if (++ticksWithoutProgress >= 20) {
            stuck = true;
            m_26573_();
        }
    }
}
