// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = new EntityType<>(ItemEntity::new, 0.25F, 0.25F);
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;
    private boolean unlimitedLifetime;
    private UUID thrower;

    public ItemEntity(EntityType<ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE, level);
        // Unlike Minecraft, which gives a new item a random yaw and a small random push, this stub
        // leaves it at rest.
        m_6034_(x, y, z);
        this.item = stack;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected double gravity() {
        return 0.04D;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) {
            tag.m_128362_("Thrower", thrower);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    public void m_32010_(int delay) {
        this.pickupDelay = delay;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void m_149678_() {
        this.unlimitedLifetime = true;
    }

    public void setThrower(UUID thrower) {
        this.thrower = thrower;
    }

    public UUID thrower() {
        return thrower;
    }

    public Entity m_19749_() {
        if (thrower == null) {
            return null;
        }
        return level instanceof ServerLevel serverLevel ? serverLevel.m_8791_(thrower) : level.m_46003_(thrower);
    }

    /** The item's onEntityItemUpdate runs first and may take the tick over; then it falls, ages and is picked up. */
    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        if (item.m_41720_().onEntityItemUpdate(item, this)) {
            return;
        }
        super.m_8119_();
        // Minecraft never counts down a delay of 32767; here every positive delay counts down.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (!unlimitedLifetime && ++age >= LIFETIME) {
            m_146870_();
            return;
        }
        // Minecraft picks items up from the player's tick and merges nearby equal stacks; this
        // stub picks up here and never merges.
        if (pickupDelay == 0) {
            for (Player player : level.m_6443_(Player.class, m_20191_().m_82377_(1.0D, 0.5D, 1.0D), Player::m_6084_)) {
                playerTouch(player);
                if (m_213877_()) {
                    return;
                }
            }
        }
    }

    private void playerTouch(Player player) {
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) {
            return;
        }
        ItemStack before = item.m_41777_();
        int count = item.m_41613_();
        player.m_150109_().m_36054_(item);
        if (item.m_41613_() < count) {
            ItemStack taken = before.m_41777_();
            taken.m_41764_(count - item.m_41613_());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, taken));
        }
        if (item.m_41619_()) {
            m_146870_();
        }
    }
}
