/*
 * Container menu for a ball's 36-slot inventory, followed by the player's 27 main slots and 9
 * hotbar slots. The buffer constructor resolves the ball from an entity id read from the buffer
 * and backs the grid with a fresh container. The entity constructor uses the inventory from
 * VerityCompanionController. Both go through the private constructor, whose fixed slot order
 * m_7648_ depends on. On close, the backing container receives m_5785_, and when the ball's level
 * does not report m_5776_, the controller saves its persistent data.
 */
package com.welvaren.mogaiverity.inventory.menu;

import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import eldalia.verity.entity.custom.VerityEntity;

/**
 * Player-opened 36-slot inventory for one loaded ball.
 */
public final class VerityInventoryMenu extends AbstractContainerMenu {
    public static final int BALL_SLOTS = 36;
    public static final int BALL_ROWS = 4;
    private final VerityEntity ball;
    private final Container ballInventory;

    public VerityInventoryMenu(int windowId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(windowId, playerInventory, resolveBall(playerInventory, extraData), new SimpleContainer(BALL_SLOTS));
    }

    public VerityInventoryMenu(int windowId, Inventory playerInventory, VerityEntity ball) {
        this(windowId, playerInventory, ball,
                ball != null ? VerityCompanionController.get(ball).getInventory()
                        : new SimpleContainer(BALL_SLOTS));
    }

    private VerityInventoryMenu(int windowId, Inventory playerInventory,
                                VerityEntity ball, Container backing) {
        super(ModMenus.VERITY_INVENTORY.get(), windowId);
        this.ball = ball;
        this.ballInventory = backing;
        ballInventory.m_5856_(playerInventory.f_35978_);

        // Menu indexes 0..35 are the ball grid, 36..62 are the player's main rows and 63..71 are
        // the hotbar; for example, ball slot 10 (row 1, col 1) sits at x 26, y 36.
        for (int row = 0; row < BALL_ROWS; ++row) {
            for (int col = 0; col < 9; ++col) {
                int slot = col + row * 9;
                this.m_38897_(new Slot(ballInventory, slot, 8 + col * 18, 18 + row * 18));
            }
        }
        int playerInventoryY = 103;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Player inventory indexes 9..35 hold the main rows, so the +9 skips indexes 0..8,
                // which the hotbar loop below adds.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                        8 + col * 18, playerInventoryY + row * 18));
            }
        }
        int hotbarY = 161;
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, hotbarY));
        }
    }

    private static VerityEntity resolveBall(Inventory playerInventory, FriendlyByteBuf extraData) {
        // extraData must start with the ball's entity id as an int; a null buffer or an id that
        // does not resolve to a VerityEntity gives a null ball.
        if (extraData == null) return null;
        Entity entity = playerInventory.f_35978_.m_9236_().m_6815_(extraData.readInt());
        return entity instanceof VerityEntity verity ? verity : null;
    }

    public VerityEntity getBall() {
        return this.ball;
    }

    @Override
    public boolean m_6875_(Player player) {
        // When the player's level reports m_5776_, the menu stays valid unconditionally; otherwise
        // the ball must exist, pass m_6084_, fail m_213877_, and share the player's level object.
        if (player.m_9236_().m_5776_()) return true;
        return this.ball != null && this.ball.m_6084_() && !this.ball.m_213877_()
                && player.m_9236_() == this.ball.m_9236_();
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        this.ballInventory.m_5785_(player);
        // With a null ball the grid was a fresh container with no controller behind it, so there
        // is nothing to save.
        if (this.ball != null && !this.ball.m_9236_().m_5776_()) {
            VerityCompanionController.get(this.ball).saveToPersistentData();
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return result;
        ItemStack source = slot.m_7993_();
        result = source.m_41777_();
        // A ball slot moves into the player range 36..end with the flag set to true, a player slot
        // moves into 0..35, and a failed move returns EMPTY.
        if (index < BALL_SLOTS) {
            if (!this.m_38903_(source, BALL_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(source, 0, BALL_SLOTS, false)) {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is set to EMPTY; otherwise m_6654_ is called on it.
        if (source.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return result;
    }
}
