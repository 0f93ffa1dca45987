// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A random spot on dry ground near the mob: the picked column's surface, out of water. */
public class LandRandomPos {
    private LandRandomPos() {
    }

    public static Vec3 m_148488_(PathfinderMob mob, int horizontal, int vertical) {
        return RandomPos.generate(mob, horizontal, vertical, null, 0.0D, pos -> onLand(mob, pos, vertical));
    }

    public static Vec3 m_148521_(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        Vec3 direction = mob.m_20182_().m_82546_(away);
        return RandomPos.generate(mob, horizontal, vertical, direction, Math.PI / 2.0D, pos -> onLand(mob, pos, vertical));
    }

    /** Moves up out of solid blocks and down to the ground; null in water, too far off, or where the mob may not stand. */
    private static BlockPos onLand(PathfinderMob mob, BlockPos pos, int vertical) {
        Level level = mob.m_9236_();
        int limit = mob.m_20183_().m_123342_() + vertical;
        while (level.m_8055_(pos).m_280555_()) {
            if (pos.m_123342_() >= limit) {
                return null;
            }
            pos = pos.m_7494_();
        }
        int floor = mob.m_20183_().m_123342_() - vertical;
        while (!level.m_8055_(pos.m_7495_()).m_280555_()) {
            if (pos.m_123342_() <= floor || !level.m_46739_(pos.m_7495_())) {
                return null;
            }
            pos = pos.m_7495_();
        }
        if (level.m_8055_(pos).m_60819_().m_205070_(FluidTags.f_13131_) || !RandomPos.passable(mob, pos)) {
            return null;
        }
        return pos;
    }
}
