// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class BehaviorUtils {
    private BehaviorUtils() {
    }

    /** Drops the stack from just below the thrower's eyes, flying toward the target at 0.3 a tick, thrown by it. */
    public static void m_22613_(LivingEntity entity, ItemStack stack, Vec3 target) {
        ItemEntity item = new ItemEntity(entity.m_9236_(), entity.m_20185_(), entity.m_20188_() - 0.3D, entity.m_20189_(), stack);
        item.setThrower(entity.m_20148_());
        Vec3 direction = target.m_82546_(entity.m_20182_());
        item.m_20256_(direction.m_82541_().m_82490_(0.3D));
        item.m_32010_(10);
        entity.m_9236_().m_7967_(item);
    }
}
