// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** Along the entity's view: the nearest matching entity before the first block, else that block. */
    public static HitResult m_278180_(Entity viewer, Predicate<Entity> filter, double distance) {
        Vec3 eye = viewer.m_146892_();
        Vec3 end = eye.m_82549_(viewer.m_20154_().m_82490_(distance));
        // Blocks are traced by their outline shapes here, where the game's ProjectileUtil traces
        // their collision shapes.
        HitResult blockHit = viewer.m_9236_().m_45547_(
                new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        double reach = blockHit.m_6662_() == HitResult.Type.MISS ? distance * distance : eye.m_82557_(blockHit.m_82450_());
        EntityHitResult best = null;
        AABB sweep = new AABB(eye.f_82479_, eye.f_82480_, eye.f_82481_, end.f_82479_, end.f_82480_, end.f_82481_).m_82400_(1.0D);
        for (Entity entity : viewer.m_9236_().m_6443_(Entity.class, sweep, e -> e != viewer && filter.test(e))) {
            var hit = entity.m_20191_().m_82400_(0.3D).clip(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < reach) {
                reach = eye.m_82557_(hit.get());
                best = new EntityHitResult(entity, hit.get());
            }
        }
        return best != null ? best : blockHit;
    }
}
