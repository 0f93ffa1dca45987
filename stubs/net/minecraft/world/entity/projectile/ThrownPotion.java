// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * A splash potion: where it lands, every living entity within 4 blocks gets its effects, the less the
 * farther (the entity hit gets them whole); then it is gone.
 */
public class ThrownPotion extends ThrowableItemProjectile {
    private static final EntityType<ThrownPotion> TYPE = registerType();

    public ThrownPotion(EntityType<ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(TYPE, shooter, level);
    }

    private static EntityType<ThrownPotion> registerType() {
        EntityType<ThrownPotion> type = new EntityType<>(ThrownPotion::new, 0.25F, 0.25F);
        ForgeRegistry<EntityType<?>> registry = (ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES;
        ResourceLocation id = new ResourceLocation("minecraft", "potion");
        if (!registry.containsKey(id)) {
            registry.register(id, type);
        }
        return type;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42736_;
    }

    @Override
    protected double gravity() {
        return 0.05D;
    }

    @Override
    protected void onHit(Entity hit, Vec3 location) {
        List<MobEffectInstance> effects = PotionUtils.m_43547_(m_7846_());
        // With no effects the potion just vanishes here; Minecraft's water potion douses fire and
        // hurts water-sensitive mobs, and lingering potions leave a cloud.
        if (!effects.isEmpty()) {
            for (LivingEntity target : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(4.0D, 2.0D, 4.0D), LivingEntity::m_6084_)) {
                double distanceSqr = m_20280_(target);
                if (distanceSqr >= 16.0D) {
                    continue;
                }
                double factor = target == hit ? 1.0D : 1.0D - Math.sqrt(distanceSqr) / 4.0D;
                for (MobEffectInstance effect : effects) {
                    apply(target, effect, factor);
                }
            }
        }
        // No splash particles or sound are sent here, unlike Minecraft.
        m_146870_();
    }

    private static void apply(LivingEntity target, MobEffectInstance effect, double factor) {
        MobEffect kind = effect.m_19544_();
        if (kind == MobEffects.f_19601_) {
            target.heal((int) (factor * (4 << effect.m_19564_()) + 0.5D));
            return;
        }
        int duration = (int) (factor * effect.m_19557_() + 0.5D);
        if (duration > 20) {
            target.m_7292_(new MobEffectInstance(kind, duration, effect.m_19564_()));
        }
    }
}
