// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.util;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

/** Ten tries at a random offset from the mob; the first that the check accepts. */
public class RandomPos {
    private RandomPos() {
    }

    /** An offset within horizontal and vertical ranges; with a direction, within maxRadians of it. */
    static BlockPos offset(RandomSource random, int horizontal, int vertical, Vec3 direction, double maxRadians) {
        int dy = random.m_188503_(2 * vertical + 1) - vertical;
        if (direction == null) {
            return new BlockPos(random.m_188503_(2 * horizontal + 1) - horizontal, dy, random.m_188503_(2 * horizontal + 1) - horizontal);
        }
        double angle = Math.atan2(direction.f_82481_, direction.f_82479_) + (2.0D * random.m_188500_() - 1.0D) * maxRadians;
        double distance = Math.sqrt(random.m_188500_()) * Math.sqrt(2.0D) * horizontal;
        double dx = distance * Math.cos(angle);
        double dz = distance * Math.sin(angle);
        if (Math.abs(dx) > horizontal || Math.abs(dz) > horizontal) {
            return null;
        }
        return new BlockPos((int) Math.round(dx), dy, (int) Math.round(dz));
    }

    static Vec3 generate(PathfinderMob mob, int horizontal, int vertical, Vec3 direction, double maxRadians,
            Function<BlockPos, BlockPos> accept) {
        // Unlike Minecraft, which makes all ten tries and keeps the accepted spot with the mob's
        // highest walk target value, this stub returns the first accepted spot.
        for (int i = 0; i < 10; i++) {
            BlockPos offset = offset(mob.m_217043_(), horizontal, vertical, direction, maxRadians);
            if (offset == null) {
                continue;
            }
            BlockPos pos = mob.m_20183_().m_7918_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
            if (!mob.m_9236_().m_46739_(pos)) {
                continue;
            }
            BlockPos accepted = accept.apply(pos);
            if (accepted != null) {
                return Vec3.m_82539_(accepted);
            }
        }
        return null;
    }

    static boolean passable(PathfinderMob mob, BlockPos pos) {
        return mob.getPathfindingMalus(BlockPathTypes.of(mob.m_9236_(), pos)) >= 0.0F;
    }
}
