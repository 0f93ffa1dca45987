// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    protected final MerchantOffers offers = new MerchantOffers();
    private Player tradingPlayer;
    private int villagerXp;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers m_6616_() {
        return offers;
    }

    public Player m_7962_() {
        return tradingPlayer;
    }

    public void m_7189_(Player player) {
        this.tradingPlayer = player;
    }

    public boolean m_35306_() {
        return tradingPlayer != null;
    }

    public int m_7809_() {
        return villagerXp;
    }

    /** A trade was made: the offer is used once more and its xp goes to the villager. */
    public void m_6996_(MerchantOffer offer) {
        offer.increaseUses();
        villagerXp += offer.getXp();
    }
}
