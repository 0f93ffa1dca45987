// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Flees from the nearest entity of a class within maxDist: walks to a random spot farther from it, faster when it is within 7 blocks. */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected T f_25016_;
    protected final float maxDist;
    protected Path f_25018_;
    protected final PathNavigation f_25019_;
    protected final Class<T> avoidClass;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.f_25019_ = mob.m_21573_();
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        f_25016_ = null;
        double best = Double.MAX_VALUE;
        // There is no line-of-sight check here, unlike Minecraft's targeting conditions, which
        // skip entities the mob cannot see.
        for (T candidate : mob.m_9236_().m_6443_(avoidClass, mob.m_20191_().m_82377_(maxDist, 3.0D, maxDist),
                entity -> entity != mob && entity.m_6084_() && !(entity instanceof Player player && (player.m_5833_() || player.m_150110_().f_35937_)))) {
            double distance = candidate.m_20280_(mob);
            if (distance <= maxDist * maxDist && distance < best) {
                best = distance;
                f_25016_ = candidate;
            }
        }
        if (f_25016_ == null) {
            return false;
        }
        Vec3 away = DefaultRandomPos.getPosAway(mob, 16, 7, f_25016_.m_20182_());
        if (away == null || f_25016_.m_20238_(away) < f_25016_.m_20280_(mob)) {
            return false;
        }
        f_25018_ = f_25019_.m_26524_(away.f_82479_, away.f_82480_, away.f_82481_, 0);
        return f_25018_ != null;
    }

    @Override
    public boolean m_8045_() {
        return !f_25019_.m_26571_();
    }

    @Override
    public void m_8056_() {
        f_25019_.m_26536_(f_25018_, walkSpeedModifier);
    }

    @Override
    public void m_8041_() {
        f_25016_ = null;
    }

    @Override
    public void m_8037_() {
        if (f_25016_ != null) {
            f_25019_.setSpeedModifier(mob.m_20280_(f_25016_) < 49.0D ? sprintSpeedModifier : walkSpeedModifier);
        }
    }
}
