// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_;
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final RandomSource random = RandomSource.create(m_19879_());
    private Entity lastHurtMob;
    private boolean dead;
    protected ItemStack useItem = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            health = tag.getFloat("Health");
        }
    }

    /** Posts LivingTickEvent first; a cancelled event skips the tick. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        tickEffects();
        aiStep();
    }

    protected void aiStep() {
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }

    @Override
    protected void burn() {
        if (!m_21023_(MobEffects.f_19607_)) {
            super.burn();
        } else if (m_20069_()) {
            remainingFireTicks = 0;
        }
    }

    public float m_21223_() {
        return health;
    }

    /**
     * Fixed at 20 in this stub, unlike Minecraft, which reads the entity's max-health attribute.
     */
    public float m_21233_() {
        return 20.0F;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public void heal(float amount) {
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6094_() {
        return m_6084_();
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // No jump-boost reduction and no Forge fall event here, unlike Minecraft, which subtracts
        // the jump-boost level before scaling and lets Forge cancel or change the fall.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0 || m_21023_(MobEffects.f_19591_)) {
            return false;
        }
        m_6469_(source, damage);
        return true;
    }

    /** LivingHurtEvent may change or cancel the damage; health at 0 dies. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || (source.isFire() && m_21023_(MobEffects.f_19607_))) {
            return false;
        }
        // This stub applies no armor or enchantment reduction and has no hurt cooldown, unlike
        // Minecraft, where repeated hits within the invulnerability window are reduced or ignored.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F) {
            return false;
        }
        m_21153_(health - event.getAmount());
        if (health <= 0.0F) {
            m_6667_(source);
        }
        return true;
    }

    /** LivingDeathEvent (cancelled: the entity lives on at what health it has), then the drops. */
    public void m_6667_(DamageSource source) {
        if (dead) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            // A cancelled death here lifts health to 1, unlike Minecraft, which just returns and
            // leaves health as it was.
            if (health <= 0.0F) {
                health = 1.0F;
            }
            return;
        }
        dead = true;
        health = 0.0F;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : dropsOnDeath()) {
            ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
            // 40 ticks here, unlike the 10-tick default pickup delay Minecraft gives items dropped
            // at death; drops also come only from equipment, with no loot table or experience.
            item.m_32010_(40);
            drops.add(item);
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops))) {
            drops.forEach(level::m_7967_);
        }
        onDeath();
    }

    /** What falls to the ground at death. */
    protected List<ItemStack> dropsOnDeath() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack stack : equipment.values()) {
            if (!stack.m_41619_()) {
                drops.add(stack);
            }
        }
        equipment.clear();
        return drops;
    }

    protected void onDeath() {
        m_146870_();
    }

    public RandomSource m_217043_() {
        return random;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        // The new instance replaces any existing one outright in this stub, unlike Minecraft,
        // which merges it into the existing instance, keeping the stronger or longer effect.
        effects.put(effect.m_19544_(), effect);
        if (effect.m_19544_() == MobEffects.f_19601_) {
            heal(4 << effect.m_19564_());
            effects.remove(effect.m_19544_());
        }
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public void startUsingItem(InteractionHand hand) {
        this.useItem = m_21120_(hand);
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.f_41583_;
    }

    /**
     * This method, m_6147_ and m_5803_ return a fixed false in this stub, unlike Minecraft, where
     * they follow the entity's actual state.
     */
    public boolean m_21255_() {
        return false;
    }

    public boolean m_6147_() {
        return false;
    }

    public boolean m_5803_() {
        return false;
    }

    public Entity lastHurtMob() {
        return lastHurtMob;
    }

    public void m_21335_(Entity entity) {
        this.lastHurtMob = entity;
    }
}
