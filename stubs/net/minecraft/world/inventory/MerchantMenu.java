// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * The trading menu. On the server its offers are the trader's; the level, progress bar and restock
 * flags hold what was set on it (as on the host, they reach the menu through the offers packet).
 */
public class MerchantMenu extends AbstractContainerMenu {
    private static final MenuType<MerchantMenu> MERCHANT = new MenuType<>(MerchantMenu::new);

    private final AbstractVillager trader;
    private MerchantOffers clientOffers = new MerchantOffers();
    private int merchantLevel;
    private boolean showProgressBar;
    private boolean canRestock;

    /** The client's menu, before the offers arrive. */
    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null);
    }

    public MerchantMenu(int containerId, Inventory inventory, AbstractVillager trader) {
        super(MERCHANT, containerId);
        this.trader = trader;
    }

    public MerchantOffers m_40075_() {
        return trader != null ? trader.m_6616_() : clientOffers;
    }

    public void setOffers(MerchantOffers offers) {
        this.clientOffers = offers;
    }

    public int m_40071_() {
        return merchantLevel;
    }

    public void setMerchantLevel(int level) {
        this.merchantLevel = level;
    }

    public boolean m_40076_() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean m_40074_() {
        return canRestock;
    }

    public void setCanRestock(boolean canRestock) {
        this.canRestock = canRestock;
    }

    @Override
    public boolean m_6875_(Player player) {
        return trader == null || trader.m_6084_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
