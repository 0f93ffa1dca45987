// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown item. Each tick it flies along its motion; the first living entity (other than its thrower
 * until it has left it) or block on the way is hit, else it moves on, slowed by drag and pulled by gravity.
 */
public abstract class ThrowableItemProjectile extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private Entity owner;
    private boolean leftOwner;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
        this.owner = shooter;
    }

    protected abstract Item m_7881_();

    public void m_37446_(ItemStack stack) {
        this.item = stack.m_41777_();
    }

    public ItemStack m_7846_() {
        return item.m_41619_() ? new ItemStack(m_7881_()) : item;
    }

    public Entity m_19749_() {
        return owner;
    }

    /** The effect of hitting: the entity hit, or null for a block, at the place of the hit. */
    protected abstract void onHit(Entity hit, Vec3 location);

    @Override
    protected double gravity() {
        return 0.03D;
    }

    @Override
    public void m_8119_() {
        f_19854_ = m_20185_();
        f_19856_ = m_20189_();
        f_19797_++;
        if (!leftOwner) {
            leftOwner = owner == null || !owner.m_20191_().intersects(m_20191_());
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        BlockHitResult blockHit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            to = blockHit.m_82450_();
        }
        Entity entityHit = null;
        double nearest = Double.MAX_VALUE;
        AABB path = new AABB(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_).m_82400_(1.0D);
        // Only living entities can be hit here; Minecraft tests every pickable entity.
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, path, this::canHit)) {
            Vec3 at = candidate.m_20191_().m_82400_(0.3D).clip(from, to).orElse(null);
            if (at != null && from.m_82557_(at) < nearest) {
                nearest = from.m_82557_(at);
                entityHit = candidate;
                to = at;
            }
        }
        // Forge's ProjectileImpactEvent is not posted here, so nothing can cancel the hit.
        if (entityHit != null || blockHit.m_6662_() != HitResult.Type.MISS) {
            // The projectile stops at the hit point here; in Minecraft it still moves by its full
            // motion after onHit.
            m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            onHit(entityHit, to);
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        Vec3 delta = m_20184_().m_82490_(m_20069_() ? 0.8D : 0.99D);
        m_20334_(delta.f_82479_, delta.f_82480_ - gravity(), delta.f_82481_);
    }

    private boolean canHit(LivingEntity entity) {
        return entity.m_6084_() && !entity.m_5833_() && (leftOwner || entity != owner);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (!item.m_41619_()) {
            tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }
}
