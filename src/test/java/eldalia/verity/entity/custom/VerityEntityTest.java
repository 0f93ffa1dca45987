/*
 * Tests how a right-click on the ball is routed by who clicks, what they hold and whether they
 * sneak. Each test starts a server, logs the owner in and ticks once so the ball exists.
 * rightClick sets the main-hand stack and the sneak flag before calling interact. The assertions
 * then read the ball's liveness, the player's open menu and the owner's inventory.
 */
package eldalia.verity.entity.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.client.screen.VerityInventoryScreen;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.VerityHelper;
import com.welvaren.mogaiverity.inventory.menu.VerityInventoryMenu;

import java.util.stream.IntStream;

import eldalia.verity.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class VerityEntityTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerPlayer owner = Main.login(server, "Owner", false);
    /**
     * Declared after owner, so the ball spawned by the owner's login exists when firstBall runs.
     */
    private final VerityEntity ball = firstBall();

    /** The owner's login spawned the first ball near the owner. */
    private VerityEntity firstBall() {
        Main.runTicks(server, 1);
        return GlobalBallManager.findLiveBall(server);
    }

    private void rightClick(ServerPlayer player, ItemStack held, boolean sneaking) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        player.setShiftKeyDown(sneaking);
        ball.interact(player, InteractionHand.MAIN_HAND);
    }

    @Test
    void theOwnerSneakClickPicksTheBallUpButAStrangersOpensItsMenu() {
        ServerPlayer stranger = Main.login(server, "Stranger", false);
        // A sneaking stranger does not pick the ball up. The ball stays alive and the menu opens
        // as it would for a plain click.
        rightClick(stranger, ItemStack.f_41583_, true);
        assertTrue(ball.m_6084_());
        assertInstanceOf(VerityInventoryMenu.class, stranger.f_36096_);

        rightClick(owner, ItemStack.f_41583_, true);
        assertFalse(ball.m_6084_());
        // The carried item is found by scanning every inventory slot. It must record the owner's
        // UUID as its stack owner.
        ItemStack carried = IntStream.range(0, owner.m_150109_().m_6643_()).mapToObj(owner.m_150109_()::m_8020_)
                .filter(stack -> stack.m_150930_(ModItems.VERITY_ITEM.get())).findFirst().orElseThrow();
        assertEquals(owner.m_20148_(), VerityHelper.getStackOwner(carried));
    }

    @Test
    void aDyeRecoloursTheBallAndIsUsedUpAPlainClickOpensTheMenu() {
        ItemStack dye = new ItemStack(Items.RED_DYE, 2);
        rightClick(owner, dye, false);
        // A dye click uses one of the two dyes, sets the colour to 0xB03030 and opens no menu.
        assertEquals(1, dye.m_41613_());
        assertEquals(0xB03030, ball.getDyeRgb());
        assertNull(owner.f_36096_);

        rightClick(owner, ItemStack.f_41583_, false);
        assertInstanceOf(VerityInventoryMenu.class, owner.f_36096_);
        // A plain click opens both the server menu and the client inventory screen.
        assertInstanceOf(VerityInventoryScreen.class, Minecraft.m_91087_().f_91080_);
    }
}
