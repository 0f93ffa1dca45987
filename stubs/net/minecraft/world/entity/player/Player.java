// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    /** The menu the player has open; null when none. */
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
    }

    /** Closes the open menu: its removed() runs and the player has none open. */
    public void m_6915_() {
        if (f_36096_ != null) {
            AbstractContainerMenu menu = f_36096_;
            // Minecraft's player falls back to its inventory menu rather than null.
            f_36096_ = null;
            menu.m_6877_(this);
        }
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public PlayerEnderChestContainer m_36327_() {
        return enderChest;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (!inventory.m_8020_(i).m_41619_()) {
                CompoundTag entry = inventory.m_8020_(i).m_41739_(new CompoundTag());
                // Slot is an int, armour 36-39, offhand 40; Minecraft saves a byte, armour
                // 100-103, offhand 150.
                entry.m_128405_("Slot", i);
                items.add(entry);
            }
        }
        tag.m_128365_("Inventory", items);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            inventory.m_6836_(items.m_128728_(i).m_128451_("Slot"), ItemStack.m_41712_(items.m_128728_(i)));
        }
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.m_8020_(40);
            // Armour comes from the entity here, not from inventory slots 36-39 as in Minecraft.
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.m_6836_(inventory.selected, stack);
            case OFFHAND -> inventory.m_6836_(40, stack);
            default -> super.m_8061_(slot, stack);
        }
    }

    /** The item leaves the player forwards; ItemTossEvent may cancel it. */
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) {
            return null;
        }
        // randomly is ignored; Minecraft throws the item in a random direction when it is true.
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.m_32010_(40);
        item.setThrower(m_20148_());
        Vec3 look = m_20154_();
        item.m_20334_(look.f_82479_ * 0.3D, look.f_82480_ * 0.3D + 0.1D, look.f_82481_ * 0.3D);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) {
            return null;
        }
        level.m_7967_(item);
        return item;
    }

    /** What the host does when the player right-clicks a block: RightClickBlock, unless cancelled the held item's useOn. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, hit.m_82425_());
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        // Minecraft lets the clicked block react before the item's useOn; here the block is
        // skipped.
        ItemStack stack = m_21120_(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().m_6225_(new UseOnContext(this, hand, hit));
    }

    /** A player's death drops the whole inventory. */
    @Override
    protected List<ItemStack> dropsOnDeath() {
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            // The keepInventory game rule is not consulted here, unlike Minecraft.
            ItemStack stack = inventory.m_8016_(i);
            if (!stack.m_41619_()) {
                drops.add(stack);
            }
        }
        return drops;
    }

    /** A dead player stays until respawned. */
    @Override
    protected void onDeath() {
    }
}
