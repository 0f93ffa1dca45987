// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** About one tick in five, targets the nearest living entity of the class within the follow range (and in sight when it must see). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval = 10;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(randomInterval / 2) != 0) {
            return false;
        }
        findTarget();
        return target != null;
    }

    protected void findTarget() {
        double range = getFollowDistance();
        target = null;
        double best = Double.MAX_VALUE;
        for (T candidate : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(range, 4.0D, range), this::canTarget)) {
            double distance = mob.m_20280_(candidate);
            if (distance <= range * range && distance < best) {
                best = distance;
                target = candidate;
            }
        }
    }

    /**
     * Unlike Minecraft, which also skips allies and entities the mob cannot attack and shortens
     * the range for invisible targets, this stub checks only life, spectator or invulnerable
     * players and line of sight.
     */
    private boolean canTarget(LivingEntity candidate) {
        if (candidate == mob || !candidate.m_6084_()) {
            return false;
        }
        if (candidate instanceof Player player && (player.m_5833_() || player.m_150110_().f_35937_)) {
            return false;
        }
        return !mustSee || canSee(candidate);
    }

    private boolean canSee(LivingEntity candidate) {
        Vec3 from = new Vec3(mob.m_20185_(), mob.m_20188_(), mob.m_20189_());
        Vec3 to = new Vec3(candidate.m_20185_(), candidate.m_20188_(), candidate.m_20189_());
        return mob.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob)).m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public void m_8056_() {
        mob.setTarget(target);
        targetMob = target;
        super.m_8056_();
    }
}
