/*
 * Stateless static rules for when the companion moves carried items into a nearby chest or barrel.
 * A storage attempt can be built from them in order: gate on canPerformStorage and fullness, roll
 * with storageActivitySelected, vet a block with classifyBlock and isContainerAccessible, fetch
 * its handler with getContainerItemHandler, then deposit. hasInsertableSpace and
 * depositEligibleItems apply the same filter, skipping slots from
 * ToolPreservationPolicy.getRetainedSlots and protected crop items, so a positive space check
 * means at least one item can actually move.
 */
package com.welvaren.mogaiverity.storage;

import com.welvaren.mogaiverity.companionship.FollowTier;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrappedChestBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Policy helpers for deciding when Moga should unload carried items into a
 * nearby ordinary storage container.
 */
public final class StoragePolicy {
    /**
     * Compared inclusively by isWithinPlayerBoundary, so a container exactly 32.0 away still
     * counts as within range.
     */
    public static final double MAX_PLAYER_CONTAINER_DISTANCE = 32.0D;

    /**
     * storageActivitySelected(int) selects only a roll of 0, so a roll drawn from 0 up to this
     * bound (exclusive) selects one time in ten.
     */
    public static final int STORAGE_ACTIVITY_ROLL_BOUND = 10;
    /**
     * storageChanceForFullness interpolates linearly between these two bounds: fullness 0 gives
     * 0.05, 0.5 gives 0.25, and 1 gives 0.45.
     */
    public static final double MIN_STORAGE_CHANCE = 0.05D;
    public static final double MAX_STORAGE_CHANCE = 0.45D;
    public static final long AUTO_STORAGE_ROLL_INTERVAL_TICKS = 600L;
    public static final long AUTO_STORAGE_SUCCESS_COOLDOWN_TICKS = 1200L;

    private StoragePolicy() {
    }

    public enum AllowedContainerType {
        ORDINARY_CHEST,
        ORDINARY_BARREL,
        DISALLOWED
    }

    public static boolean canPerformStorage(FollowTier tier, boolean isStopped) {
        return tier == FollowTier.LEVEL_TWO && !isStopped;
    }

    /**
     * A total of zero or fewer slots is never full, and an occupied count above the total still
     * counts as full.
     */
    public static boolean isInventoryFull(int totalSlots, int occupiedSlots) {
        return totalSlots > 0 && occupiedSlots >= totalSlots;
    }

    /**
     * Slots whose stack's m_41619_ returns false are counted as occupied. A null or zero-slot
     * handler returns false before any counting.
     */
    public static boolean isInventoryFull(IItemHandler inventory) {
        if (inventory == null || inventory.getSlots() == 0) {
            return false;
        }

        int occupied = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (!inventory.getStackInSlot(slot).m_41619_()) {
                occupied++;
            }
        }

        return isInventoryFull(inventory.getSlots(), occupied);
    }

    public static boolean storageActivitySelected(int randomRoll) {
        return randomRoll == 0;
    }

    public static double storageChanceForFullness(double fullness) {
        // Clamping makes out-of-range input such as 1.4 or -0.2 behave as 1.0 or 0.0.
        double f = Math.max(0.0D, Math.min(1.0D, fullness));
        return MIN_STORAGE_CHANCE + (MAX_STORAGE_CHANCE - MIN_STORAGE_CHANCE) * f;
    }

    public static boolean storageActivitySelected(double fullness, double randomRoll) {
        // The roll must lie in [0, chance). For example, fullness 0.5 gives a chance of 0.25, so a
        // roll of 0.2 selects and 0.3 does not; negative rolls never select.
        return randomRoll >= 0.0D && randomRoll < storageChanceForFullness(fullness);
    }

    public static boolean isWithinPlayerBoundary(double distanceToPlayer) {
        return distanceToPlayer <= MAX_PLAYER_CONTAINER_DISTANCE;
    }

    public static AllowedContainerType classifyBlock(BlockState state) {
        if (state == null) {
            return AllowedContainerType.DISALLOWED;
        }

        Block block = state.m_60734_();
        // The exclusions come before the ChestBlock branch because TrappedChestBlock is a
        // ChestBlock subclass and would otherwise be classified as an ordinary chest.
        if (block instanceof TrappedChestBlock || state.m_60713_(Blocks.f_50325_)) {
            return AllowedContainerType.DISALLOWED;
        }
        if (block instanceof EnderChestBlock || state.m_60713_(Blocks.f_50265_)) {
            return AllowedContainerType.DISALLOWED;
        }
        // Shulker boxes are refused outright even though they hold items.
        if (block instanceof ShulkerBoxBlock) {
            return AllowedContainerType.DISALLOWED;
        }
        if (block instanceof ChestBlock || state.m_60713_(Blocks.f_50087_)) {
            return AllowedContainerType.ORDINARY_CHEST;
        }
        if (block instanceof BarrelBlock || state.m_60713_(Blocks.f_50618_)) {
            return AllowedContainerType.ORDINARY_BARREL;
        }

        return AllowedContainerType.DISALLOWED;
    }

    public static boolean isAllowedContainerType(BlockState state) {
        return classifyBlock(state) != AllowedContainerType.DISALLOWED;
    }

    public static boolean isContainerAccessible(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, Player owner) {
        if (level == null || pos == null || state == null || blockEntity == null) {
            return false;
        }
        if (!isAllowedContainerType(state)) {
            return false;
        }
        
        // This check runs only when the block entity is a BaseContainerBlockEntity and an owner is
        // given; it refuses when m_7525_ returns false for the owner.
        if (blockEntity instanceof BaseContainerBlockEntity container) {
            if (owner != null && !container.m_7525_(owner)) {
                return false;
            }
        }
        
        // For chests, the block is also refused whenever ChestBlock.m_51508_ returns true at this
        // position.
        if (state.m_60734_() instanceof ChestBlock) {
            if (ChestBlock.m_51508_(level, pos)) {
                return false;
            }
        }

        // An item handler is required on the top face or with no side, the same two lookups
        // getContainerItemHandler tries.
        return blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).isPresent() 
                || blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, null).isPresent();
    }

    public static IItemHandler getContainerItemHandler(BlockEntity blockEntity) {
        if (blockEntity == null) return null;
        // The top-face capability is preferred, then the sideless one; null is returned when
        // neither is present.
        return blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP)
            .orElseGet(() -> blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null));
    }

    public static boolean isProtectedTradeProduceId(String itemId) {
        // Matching is by exact namespaced item id, so only these four crop items are held back
        // from storage.
        return "minecraft:wheat".equals(itemId)
            || "minecraft:carrot".equals(itemId)
            || "minecraft:potato".equals(itemId)
            || "minecraft:beetroot".equals(itemId);
    }

    public static boolean isProtectedTradeProduce(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        // The item's registry key is converted to a string and checked against the protected ids;
        // a null key is treated as unprotected.
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return key != null && isProtectedTradeProduceId(key.toString());
    }

    public static boolean isStorageEligible(ItemStack stack) {
        return stack != null && !stack.m_41619_() && !isProtectedTradeProduce(stack);
    }

    public static boolean hasInsertableSpace(IItemHandler ballInventory, IItemHandler containerInventory) {
        if (ballInventory == null || containerInventory == null) {
            return false;
        }

        Set<Integer> retainedSlots = ToolPreservationPolicy.getRetainedSlots(ballInventory);

        for (int i = 0; i < ballInventory.getSlots(); i++) {
            if (retainedSlots.contains(i)) {
                continue;
            }

            ItemStack stack = ballInventory.getStackInSlot(i);
            if (!isStorageEligible(stack)) {
                continue;
            }

            // The insert is simulated on a copy, so neither the container nor the carried stack
            // changes. Any drop in count means at least one item fits, and the method returns true
            // at the first such slot.
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(containerInventory, stack.m_41777_(), true);
            if (remainder.m_41613_() < stack.m_41613_()) {
                return true;
            }
        }

        return false;
    }

    public static int depositEligibleItems(IItemHandler ballInventory, IItemHandler containerInventory) {
        if (ballInventory == null || containerInventory == null) {
            return 0;
        }

        Set<Integer> retainedSlots = ToolPreservationPolicy.getRetainedSlots(ballInventory);
        int itemsDeposited = 0;

        for (int i = 0; i < ballInventory.getSlots(); i++) {
            if (retainedSlots.contains(i)) {
                continue;
            }

            ItemStack stack = ballInventory.getStackInSlot(i);
            if (!isStorageEligible(stack)) {
                continue;
            }

            // This is a real insert; the returned remainder is the part of the stack the container
            // could not take.
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(containerInventory, stack, false);

            // For example, a stack of 64 with a remainder of 10 adds 54 to the total, and the slot
            // is set to the remaining 10; the slot is rewritten only when the handler is
            // modifiable.
            if (remainder.m_41613_() != stack.m_41613_()) {
                itemsDeposited += stack.m_41613_() - remainder.m_41613_();
                if (ballInventory instanceof IItemHandlerModifiable modifiable) {
                    modifiable.setStackInSlot(i, remainder);
                }
            }
        }

        return itemsDeposited;
    }
}
