// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.npc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

/**
 * Each hit by a player adds 25 (up to 200) to that player's minor-negative gossip; the reputation is its
 * negative. Starting to trade applies the special prices: a bad reputation raises each first cost by
 * -floor(reputation * price multiplier), Hero of the Village lowers it by max(1, floor((0.3 + 0.0625 * amplifier) * base count)).
 * The prices go back when the trading player leaves.
 */
public class Villager extends AbstractVillager {
    private static final int HURT_GOSSIP = 25;
    private static final int MAX_MINOR_NEGATIVE = 200;

    private final Map<UUID, Integer> minorNegativeGossip = new HashMap<>();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public Villager(Level level) {
        this(EntityType.VILLAGER, level);
    }

    public int m_35532_(Player player) {
        return -minorNegativeGossip.getOrDefault(player.m_20148_(), 0);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof Player player) {
            minorNegativeGossip.merge(player.m_20148_(), HURT_GOSSIP, (a, b) -> Math.min(MAX_MINOR_NEGATIVE, a + b));
        }
        return hurt;
    }

    /** The player opens trading: special prices for that player, then it is the trading player. */
    public void startTrading(Player player) {
        int reputation = m_35532_(player);
        if (reputation != 0) {
            for (MerchantOffer offer : offers) {
                offer.m_45353_(-(int) Math.floor(reputation * offer.getPriceMultiplier()));
            }
        }
        MobEffectInstance hero = player.m_21124_(MobEffects.f_19595_);
        if (hero != null) {
            double rate = 0.3D + 0.0625D * hero.m_19564_();
            for (MerchantOffer offer : offers) {
                offer.m_45353_(-Math.max((int) Math.floor(rate * offer.m_45352_().m_41613_()), 1));
            }
        }
        m_7189_(player);
    }

    @Override
    public void m_7189_(Player player) {
        boolean stopping = m_7962_() != null && player == null;
        super.m_7189_(player);
        if (stopping) {
            for (MerchantOffer offer : offers) {
                offer.setSpecialPriceDiff(0);
            }
        }
    }
}
