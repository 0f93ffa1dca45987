// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random spot the mob may stand in (any height), near it, toward or away from a point. */
public class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return RandomPos.generate(mob, horizontal, vertical, null, 0.0D, pos -> RandomPos.passable(mob, pos) ? pos : null);
    }

    public static Vec3 m_148412_(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double maxRadians) {
        Vec3 direction = towards.m_82546_(mob.m_20182_());
        return RandomPos.generate(mob, horizontal, vertical, direction, maxRadians, pos -> RandomPos.passable(mob, pos) ? pos : null);
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        Vec3 direction = mob.m_20182_().m_82546_(away);
        return RandomPos.generate(mob, horizontal, vertical, direction, Math.PI / 2.0D, pos -> RandomPos.passable(mob, pos) ? pos : null);
    }
}
