// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/**
 * One trade. The first cost paid is the base count, plus max(0, floor(base count * demand * price multiplier)),
 * plus the special price difference, kept between 1 and the item's stack size.
 */
public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int specialPriceDiff;
    private int demand;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    public ItemStack m_45352_() {
        return baseCostA;
    }

    public ItemStack m_45358_() {
        int base = baseCostA.m_41613_();
        ItemStack cost = baseCostA.m_41777_();
        int demandPrice = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        cost.m_41764_(Math.max(1, Math.min(base + demandPrice + specialPriceDiff, baseCostA.m_41741_())));
        return cost;
    }

    public ItemStack m_45364_() {
        return costB;
    }

    /**
     * Gives back a copy, so callers cannot change the offer's result; vanilla's getResult hands
     * out the stored stack itself.
     */
    public ItemStack m_45370_() {
        return result.m_41777_();
    }

    public boolean m_45380_() {
        return uses >= maxUses;
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public int getXp() {
        return xp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getDemand() {
        return demand;
    }

    public void setDemand(int demand) {
        this.demand = demand;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }

    public void m_45353_(int amount) {
        this.specialPriceDiff += amount;
    }
}
