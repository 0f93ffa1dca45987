/*
 * Hero of the Village price rules for trades the ball makes for its owner, and the reverse for
 * players a villager holds a grudge against. heroDiscount turns an effect amplifier into a count.
 * heroCostA subtracts that count from the first cost, and the cancel method hands it to every
 * offer through m_45353_.
 */
package com.welvaren.mogaiverity.village;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** 村庄英雄价：球替主人交易时的英雄折扣，以及打过村民的玩家不给英雄价。 */
public final class VillageHeroTradePolicy {
    private VillageHeroTradePolicy() {
    }

    /** 该等级的村庄英雄对这笔交易少收的数量，至少 1。 */
    public static int heroDiscount(MerchantOffer offer, int amplifier) {
        // The rate grows 0.0625 per amplifier: amplifier 0 gives 0.3, so a base count of 10 gives
        // floor(3.0) = 3. A base of 2 gives floor(0.6) = 0, which the max raises to 1.
        double rate = 0.3D + 0.0625D * amplifier;
        return Math.max((int) Math.floor(rate * offer.m_45352_().m_41613_()), 1);
    }

    /** 扣除村庄英雄折扣后的第一份材料。 */
    public static ItemStack heroCostA(MerchantOffer offer, int amplifier) {
        ItemStack cost = offer.m_45358_();
        // An empty stack is returned as is, so it is never forced up to count 1.
        if (cost.m_41619_()) {
            return cost;
        }
        // The count is clamped between 1 and m_41741_() of the stack. For example, cost 10 with
        // discount 3 becomes 7, and cost 1 with discount 1 stays 1.
        cost.m_41764_(Math.max(1, Math.min(cost.m_41613_() - heroDiscount(offer, amplifier), cost.m_41741_())));
        return cost;
    }

    /** 玩家打过这个村民（声望为负、涨了价）时，把英雄折扣加回去；改了价格返回 true。 */
    public static boolean cancelHeroDiscountForRaisedPriceVillager(Villager villager, ServerPlayer player, MerchantOffers offers) {
        MobEffectInstance hero = player.m_21124_(MobEffects.f_19595_);
        // Acts only when the player has the effect, offers exist and m_35532_ for this player is
        // negative; a value of zero counts as not raised.
        if (hero == null || offers == null || villager.m_35532_(player) >= 0) {
            return false;
        }
        boolean changed = false;
        // changed turns true as soon as any offer exists, so an empty offers list returns false.
        for (MerchantOffer offer : offers) {
            offer.m_45353_(heroDiscount(offer, hero.m_19564_()));
            changed = true;
        }
        return changed;
    }
}
