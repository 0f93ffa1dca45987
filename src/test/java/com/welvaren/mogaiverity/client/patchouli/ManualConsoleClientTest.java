/*
 * Drives the Patchouli manual end to end through a started server and the client. Right-clicking
 * the manual opens a BookPageScreen; render returns the page text, which is checked by substring.
 * click presses page buttons at screen coordinates, and their effects are read back from
 * GlobalBallState. The fields are instance fields, so under JUnit's default per-method lifecycle
 * each test starts its own server and logs in its own curator. The click coordinates follow the
 * page layout, so moving a button means updating the numbers here.
 */
package com.welvaren.mogaiverity.client.patchouli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.client.screen.VerityColorScreen;
import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.manual.BallColorPalette;
import com.welvaren.mogaiverity.manual.ProbabilityFeatureCatalog;
import com.welvaren.mogaiverity.manual.QaChecklistStore;

import java.util.Set;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import vazkii.patchouli.api.BookPageScreen;
import vazkii.patchouli.api.PatchouliAPI;

class ManualConsoleClientTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerPlayer curator = Main.login(server, "Curator", true);
    private final Minecraft client = Minecraft.m_91087_();

    /** The player turns the manual to that entry's page, as Patchouli opens it. */
    private void openPage(ServerPlayer reader, String entry, int page) {
        PatchouliAPI.get().openBookEntry(reader, new ResourceLocation("mogaiverity", "nightmare_manual"),
                new ResourceLocation("mogaiverity", entry), page);
        // One server tick runs after the entry is opened and before the caller renders or clicks.
        Main.runTicks(server, 1);
    }

    @Test
    void rightClickingTheManualShowsTheLiveBallOnItsPageAndTheOpButtonsDriveIt() {
        // The tick lets the login's ball exist before findLiveBall is called.
        Main.runTicks(server, 1);
        VerityEntity ball = GlobalBallManager.findLiveBall(server);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(curator, InteractionHand.MAIN_HAND));
        Main.runTicks(server, 1);
        // After the right-click, the f_91080_ field of the client is expected to hold the book
        // page.
        assertInstanceOf(BookPageScreen.class, client.f_91080_);
        assertTrue(client.render().contains("§8当前主人: §dCurator"));
        assertTrue(client.render().contains("§8主球: §1在线"));

        // The button at y 100 sets the follow mode to LEVEL_ONE and the one at y 117 stops the
        // ball; the status line shows the stopped control only after a tick.
        assertTrue(client.click(20, 100));
        assertEquals(FollowTier.LEVEL_ONE, GlobalBallState.get(server).mode());
        assertTrue(client.click(20, 117));
        assertTrue(GlobalBallState.get(server).stopped());
        Main.runTicks(server, 1);
        assertTrue(client.render().contains("§8控制: §6停留"));

        // The book screen is kept so that, after colour 11 is picked on VerityColorScreen and
        // confirmed at (100, 170), the client can be shown returning to that same screen object.
        Screen book = client.f_91080_;
        assertTrue(client.click(20, 134));
        assertInstanceOf(VerityColorScreen.class, client.f_91080_);
        assertTrue(client.click(60, 125));
        assertTrue(client.render().contains("●" + BallColorPalette.nameZh(11)));
        assertTrue(client.click(100, 170));
        // The confirmed colour reaches the live ball as BallColorPalette.rgb(11); it is not only
        // shown on the colour screen.
        assertEquals(BallColorPalette.rgb(11), ball.getDyeRgb());
        assertSame(book, client.f_91080_);
    }

    @Test
    void theVillagePageToggleIsTheOpsAndIdleForOthers() {
        openPage(curator, "overview/live_status", 1);
        assertTrue(client.render().contains("村庄守护：开启"));
        assertTrue(client.click(20, 82));
        assertFalse(GlobalBallState.get(server).villageProtectionEnabled());

        // Visitor logs in with the last login argument false, unlike the curator, and
        // SimpleChannel.setLocalPlayer makes the client act as that player.
        ServerPlayer guest = Main.login(server, "Visitor", false);
        SimpleChannel.setLocalPlayer(guest);
        openPage(guest, "overview/live_status", 1);
        assertTrue(client.render().contains("村庄守护：关闭（OP）"));
        // For this player the toggle click is refused, and village protection stays off as the
        // curator left it.
        assertFalse(client.click(20, 82));
        assertFalse(GlobalBallState.get(server).villageProtectionEnabled());
    }

    @Test
    void checklistRowsTickPerPlayerAndTheOpCyclesAProbability() {
        openPage(curator, "overview/qa_checklist", 1);
        assertTrue(client.render().contains("§0岩浆救援"));
        // Ticking a checklist row is stored per player, here under the curator as the single key
        // rescue.lava.
        assertTrue(client.click(10, 17));
        assertEquals(Set.of("rescue.lava"), QaChecklistStore.checked(curator));
        // The click at (70, 45) sets the LOW_HEALTH_RESCUE override to 0; the row's new colour and
        // the P:0% label appear only after the next tick.
        assertTrue(client.click(70, 45));
        assertEquals(0, GlobalBallState.get(server).probabilityOverride(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE));
        Main.runTicks(server, 1);
        assertTrue(client.render().contains("§2岩浆救援"));
        assertTrue(client.render().contains("P:0%"));
    }
}
