/*
 * Decides which slots of an inventory are kept back when unloading: at most one pickaxe and one
 * axe, each the highest-scoring of its category. Items are put into a category by item class or
 * tag, then scored from tier level, speed, enchantment and remaining durability. The IItemHandler
 * entry points turn each slot into a ToolSlotData record and hand the list to
 * calculateRetainedSlotsFromData, so live inventories and prebuilt lists are ranked by the same
 * rules. The low-durability checks use two thresholds. Every member is static and no state is
 * shared between calls.
 */
package com.welvaren.mogaiverity.storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.items.IItemHandler;

public final class ToolPreservationPolicy {
    /**
     * Remaining durability at or below this count is low on its own, whatever the tool's maximum.
     */
    public static final int LOW_DURABILITY_THRESHOLD_ABSOLUTE = 15;
    /**
     * Also low when remaining durability is at most this fraction of the maximum; either threshold
     * is enough.
     */
    public static final double LOW_DURABILITY_THRESHOLD_RATIO = 0.10D;

    private ToolPreservationPolicy() {
    }

    public enum ToolCategory {
        PICKAXE,
        AXE,
        OTHER
    }

    /**
     * Snapshot of one slot, so retention can be computed without live item stacks.
     */
    public record ToolSlotData(
        int slot,
        ToolCategory category,
        int tierLevel,
        float speed,
        boolean enchanted,
        boolean damageable,
        int maxDamage,
        int currentDamage,
        boolean empty
    ) {
        /**
         * Unlike nonTool, this sets empty to true, so the slot is skipped entirely and never
         * counts as something to unload.
         */
        public static ToolSlotData empty(int slot) {
            return new ToolSlotData(slot, ToolCategory.OTHER, 0, 1.0F, false, false, 0, 0, true);
        }

        /**
         * Always marks the tool damageable and non-empty.
         */
        public static ToolSlotData of(int slot, ToolCategory category, int tierLevel, float speed, boolean enchanted, int maxDamage, int currentDamage) {
            return new ToolSlotData(slot, category, tierLevel, speed, enchanted, true, maxDamage, currentDamage, false);
        }

        /**
         * A filled slot that is never retained because its category is OTHER, so hasItemsToUnload
         * counts it.
         */
        public static ToolSlotData nonTool(int slot) {
            return new ToolSlotData(slot, ToolCategory.OTHER, 0, 1.0F, false, false, 0, 0, false);
        }
    }

    /**
     * A null stack gives OTHER. The pickaxe test runs first, so an item that passes both the
     * pickaxe and the axe test is a PICKAXE.
     */
    public static ToolCategory getToolCategory(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return ToolCategory.OTHER;
        }
        
        if (stack.m_41720_() instanceof PickaxeItem || stack.m_204117_(ItemTags.f_271360_)) {
            return ToolCategory.PICKAXE;
        }
        if (stack.m_41720_() instanceof AxeItem || stack.m_204117_(ItemTags.f_271207_)) {
            return ToolCategory.AXE;
        }
        
        return ToolCategory.OTHER;
    }

    public static boolean isPickaxe(ItemStack stack) {
        return getToolCategory(stack) == ToolCategory.PICKAXE;
    }

    public static boolean isAxe(ItemStack stack) {
        return getToolCategory(stack) == ToolCategory.AXE;
    }

    public static boolean isEnchanted(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        return stack.m_41793_();
    }

    public static boolean isLowDurability(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41763_()) {
            return false;
        }
        // Reaches the overload only for stacks that pass the same check getRetainedSlots stores as
        // the damageable flag.
        return isLowDurability(true, stack.m_41776_(), stack.m_41773_());
    }

    /**
     * Example: max 1561, damage 1400 leaves 161, ratio about 0.103, so not low; damage 1410 leaves
     * 151, ratio about 0.097, so low. Max 250, damage 240 leaves 10, which is under the absolute
     * threshold.
     */
    public static boolean isLowDurability(boolean damageable, int maxDamage, int currentDamage) {
        if (!damageable || maxDamage <= 0) {
            return false;
        }
        int remaining = maxDamage - currentDamage;
        // Damage at or beyond the maximum always counts as low.
        if (remaining <= 0) {
            return true;
        }
        double ratio = (double) remaining / (double) maxDamage;
        return remaining <= LOW_DURABILITY_THRESHOLD_ABSOLUTE || ratio <= LOW_DURABILITY_THRESHOLD_RATIO;
    }

    public static boolean isEnchantedLowDurability(ItemStack stack) {
        return isEnchanted(stack) && isLowDurability(stack);
    }

    public static boolean isEnchantedLowDurability(boolean damageable, boolean enchanted, int maxDamage, int currentDamage) {
        return enchanted && isLowDurability(damageable, maxDamage, currentDamage);
    }

    public static double getToolScore(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0.0D;
        }
        int tierLevel = 0;
        float speed = 1.0F;
        // Items without a tier keep tier 0 and speed 1.0, the same defaults the empty and nonTool
        // factories use.
        if (stack.m_41720_() instanceof TieredItem tiered) {
            tierLevel = tiered.m_43314_().m_6604_();
            speed = tiered.m_43314_().m_6624_();
        }
        boolean enchanted = isEnchanted(stack);
        int max = stack.m_41776_();
        // A stack that fails the damageable check is scored with its full maximum as remaining
        // durability.
        int remaining = stack.m_41763_() ? max - stack.m_41773_() : max;
        return calculateToolScore(tierLevel, speed, enchanted, remaining);
    }

    /**
     * Example: tier 3, speed 8, enchanted, 1000 remaining gives 3000 + 400 + 500 + 1000 = 4900.
     * Durability is added one-to-one, so it can outweigh tier: tier 2, speed 6, 1500 remaining
     * (3800) beats tier 3, speed 8, 100 remaining (3500).
     */
    public static double calculateToolScore(int tierLevel, float speed, boolean enchanted, int remainingDurability) {
        double score = tierLevel * 1000.0D;
        score += speed * 50.0D;
        if (enchanted) {
            score += 500.0D;
        }
        // Negative remaining durability is clamped to zero and cannot lower the score below the
        // tier, speed and enchantment parts.
        score += Math.max(0, remainingDurability);
        return score;
    }

    public static boolean shouldSwitchAway(boolean isEnchanted, boolean isLowDurability, boolean hasReplacement) {
        return false;
    }

    /**
     * Returns at most two slots, the best pickaxe and the best axe. Null or empty input gives an
     * empty set, and null or empty entries are skipped.
     */
    public static Set<Integer> calculateRetainedSlotsFromData(List<ToolSlotData> slots) {
        Set<Integer> retained = new HashSet<>();
        if (slots == null || slots.isEmpty()) {
            return retained;
        }

        // A slot of -1 means no tool of that category was found. The -1 starting score lets the
        // first candidate with a non-negative score win.
        int bestPickaxeSlot = -1;
        double bestPickaxeScore = -1.0D;
        int bestAxeSlot = -1;
        double bestAxeScore = -1.0D;

        for (ToolSlotData data : slots) {
            if (data == null || data.empty()) {
                continue;
            }
            
            int remaining = data.damageable() ? data.maxDamage() - data.currentDamage() : data.maxDamage();
            double score = calculateToolScore(data.tierLevel(), data.speed(), data.enchanted(), remaining);
            
            // The comparison is strict, so on equal scores the slot listed earlier stays retained.
            if (data.category() == ToolCategory.PICKAXE && score > bestPickaxeScore) {
                bestPickaxeScore = score;
                bestPickaxeSlot = data.slot();
            } else if (data.category() == ToolCategory.AXE && score > bestAxeScore) {
                bestAxeScore = score;
                bestAxeSlot = data.slot();
            }
        }

        if (bestPickaxeSlot >= 0) {
            retained.add(bestPickaxeSlot);
        }
        if (bestAxeSlot >= 0) {
            retained.add(bestAxeSlot);
        }

        return retained;
    }

    private static ToolSlotData findDataBySlot(List<ToolSlotData> slots, int slot) {
        for (ToolSlotData data : slots) {
            if (data != null && data.slot() == slot) {
                return data;
            }
        }
        return null;
    }

    private static int findBackupSlotFromData(List<ToolSlotData> slots, ToolCategory category, int excludeSlot) {
        int bestBackupSlot = -1;
        double bestBackupScore = -1.0D;

        for (ToolSlotData data : slots) {
            if (data == null || data.empty() || data.slot() == excludeSlot) {
                continue;
            }
            if (data.category() != category) {
                continue;
            }
            
            boolean enchantedLow = isEnchantedLowDurability(data.damageable(), data.enchanted(), data.maxDamage(), data.currentDamage());
            int remaining = data.damageable() ? data.maxDamage() - data.currentDamage() : data.maxDamage();
            double score = calculateToolScore(data.tierLevel(), data.speed(), data.enchanted(), remaining);
            
            // Worn enchanted tools rank below any other candidate
            if (enchantedLow) {
                score -= 10000.0D;
            }
            
            if (score > bestBackupScore) {
                bestBackupScore = score;
                bestBackupSlot = data.slot();
            }
        }

        return bestBackupSlot;
    }

    /**
     * A null inventory gives an empty set. Otherwise every slot, including non-tools, becomes a
     * record in slot order before ranking.
     */
    public static Set<Integer> getRetainedSlots(IItemHandler inventory) {
        if (inventory == null) {
            return Set.of();
        }
        
        List<ToolSlotData> slots = new ArrayList<>(inventory.getSlots());
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (stack.m_41619_()) {
                slots.add(ToolSlotData.empty(i));
            } else {
                ToolCategory category = getToolCategory(stack);
                int tierLevel = 0;
                float speed = 1.0F;
                if (stack.m_41720_() instanceof TieredItem tiered) {
                    tierLevel = tiered.m_43314_().m_6604_();
                    speed = tiered.m_43314_().m_6624_();
                }
                // Tool data is read directly from the stack, so the damage values and damageable
                // flag match what getToolScore uses.
                slots.add(new ToolSlotData(i, category, tierLevel, speed, isEnchanted(stack), stack.m_41763_(), stack.m_41776_(), stack.m_41773_(), false));
            }
        }
        return calculateRetainedSlotsFromData(slots);
    }

    /**
     * Slots out of range, a null inventory and empty slots are all ineligible. The retained set is
     * rebuilt on each call, so each query scans the whole inventory.
     */
    public static boolean isSlotEligibleForDeposit(IItemHandler inventory, int slot) {
        if (inventory == null || slot < 0 || slot >= inventory.getSlots()) {
            return false;
        }
        
        ItemStack stack = inventory.getStackInSlot(slot);
        if (stack.m_41619_()) {
            return false;
        }
        
        return !getRetainedSlots(inventory).contains(slot);
    }

    /**
     * True as soon as one non-empty slot is outside the retained set, so an inventory holding only
     * the kept pickaxe and axe returns false.
     */
    public static boolean hasItemsToUnload(IItemHandler inventory) {
        if (inventory == null) {
            return false;
        }
        
        Set<Integer> retained = getRetainedSlots(inventory);
        
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (!retained.contains(i) && !inventory.getStackInSlot(i).m_41619_()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Same rule as the inventory overload, applied to records. A null or empty list gives false.
     */
    public static boolean hasItemsToUnload(List<ToolSlotData> slots) {
        if (slots == null) {
            return false;
        }

        Set<Integer> retained = calculateRetainedSlotsFromData(slots);

        for (ToolSlotData data : slots) {
            if (data != null && !data.empty() && !retained.contains(data.slot())) {
                return true;
            }
        }

        return false;
    }
}
