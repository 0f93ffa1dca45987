/*
 * Drives the manual console's packets through the test channel, sent either by a non-operator or
 * by an operator. It then checks the server's replies and the shared GlobalBallState. The guest
 * logs in before the op, and firstBall relies on that order for who owns the ball. send sets the
 * channel's local player before each packet so the handler attributes it to that sender. Replies
 * are read as the last client delivery and chat feedback as the last received message.
 */
package com.welvaren.mogaiverity.manual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityHelper;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.List;
import java.util.Map;
import java.util.Set;

import eldalia.verity.entity.custom.VerityEntity;
import eldalia.verity.item.ModItems;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

class ManualConsolePacketsTest {
    /**
     * JUnit's default per-method lifecycle gives each test its own server and players.
     */
    private final MinecraftServer server = Main.startServer();
    private final ServerPlayer guest = Main.login(server, "Guest", false);
    private final ServerPlayer op = Main.login(server, "Op", true);

    /** The guest logged in first, so the first ball spawned for the guest, who owns it. */
    private VerityEntity firstBall() {
        Main.runTicks(server, 1);
        return GlobalBallManager.findLiveBall(server);
    }

    private void send(ServerPlayer from, Object packet) {
        // Must come before sendToServer, because the local player is the sender the server handler
        // sees.
        SimpleChannel.setLocalPlayer(from);
        PowerDropNetwork.CHANNEL.sendToServer(packet);
    }

    private Object lastReplyTo(ServerPlayer player) {
        List<SimpleChannel.Delivery> deliveries = PowerDropNetwork.CHANNEL.sentToClients();
        // Assumes at least one delivery exists; with an empty list, get(-1) throws.
        SimpleChannel.Delivery last = deliveries.get(deliveries.size() - 1);
        // This also confirms the reply went to the expected player, not just that something was
        // sent.
        assertEquals(player, last.player());
        return last.message();
    }

    private String lastMessage(ServerPlayer player) {
        List<String> messages = player.receivedMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    void theStateRequestIsAnsweredWithTheLiveBallsStateOrItsItemState() {
        VerityEntity ball = firstBall();
        // Affection is set directly so the reply can be matched against a known value.
        VerityCompanionController.get(ball).getAffection().set(73);
        send(op, new RequestManualStatePacket());
        ManualStateSyncPacket live = (ManualStateSyncPacket) lastReplyTo(op);
        assertEquals(1, live.ballCount());
        assertEquals(73, live.affection());
        // The op asks, but the reported owner is still the guest. The distance is measured from
        // the requesting op to the ball.
        assertEquals("Guest", live.ownerName());
        assertEquals(ball.getHue(), live.hue());
        assertEquals(op.m_20270_(ball), live.distance(), 1.0E-6D);

        // A sneaking interaction by the owner turns the ball into its carried form. The next reply
        // counts zero live balls and shows the placeholder behaviour text, while affection is kept
        // from the item state.
        guest.setShiftKeyDown(true);
        ball.interact(guest, InteractionHand.MAIN_HAND);
        send(op, new RequestManualStatePacket());
        ManualStateSyncPacket carried = (ManualStateSyncPacket) lastReplyTo(op);
        assertEquals(0, carried.ballCount());
        assertEquals("未加载 / 物品态", carried.behavior());
        assertEquals(73, carried.affection());
    }

    @Test
    void anOpClaimsTheBallAndSetsModeStopAndVillageProtectionAGuestIsRefusedInRed() {
        firstBall();
        send(guest, new SetGlobalModePacket(FollowTier.LEVEL_ONE));
        send(guest, new SetBallStoppedPacket(true));
        send(guest, new SetVillageProtectionPacket(false));
        GlobalBallState state = GlobalBallState.get(server);
        // Every guest packet is refused, so mode, stop and village protection keep their values
        // and the guest's last message starts with the red colour code.
        assertEquals(FollowTier.LEVEL_TWO, state.mode());
        assertFalse(state.stopped());
        assertTrue(state.villageProtectionEnabled());
        assertTrue(lastMessage(guest).startsWith("§c"));

        // The op's first mode change also makes the op the owner, and later stop and protection
        // packets then apply.
        send(op, new SetGlobalModePacket(FollowTier.LEVEL_ONE));
        assertTrue(state.isOwner(op.m_20148_()));
        assertEquals(FollowTier.LEVEL_ONE, state.mode());
        send(op, new SetBallStoppedPacket(true));
        assertTrue(state.stopped());
        send(op, new SetVillageProtectionPacket(false));
        assertFalse(state.villageProtectionEnabled());
    }

    @Test
    void theColourPickerRecoloursTheBallTheStateAndEveryOwnedBallItem() {
        VerityEntity ball = firstBall();
        ItemStack carried = new ItemStack(ModItems.VERITY_ITEM.get());
        // A guest-owned ball item is put in an inventory slot to show that recolouring also
        // reaches owned items outside the world.
        VerityHelper.setStackOwner(carried, guest.m_20148_());
        guest.m_150109_().m_6836_(5, carried);

        // The packet carries the normalized palette index. The ball entity, the saved state and
        // the carried stack must all get the palette RGB for index 11, and the state also stores
        // the hue.
        send(op, new SetBallHuePacket(BallColorPalette.normalize(11)));
        int rgb = BallColorPalette.rgb(11);
        assertEquals(rgb, ball.getDyeRgb());
        assertEquals(rgb, GlobalBallState.get(server).dyeRgb());
        assertEquals(BallColorPalette.hue(11), GlobalBallState.get(server).hue());
        assertEquals(rgb, VerityHelper.getStackDyeRgb(carried));
    }

    @Test
    void checklistTicksAreKeptPerPlayerAndOnlyAnOpSetsKnownProbabilityOverrides() {
        // Ticks are stored per player, and an id unknown to the catalog is dropped.
        send(guest, new SetQaChecklistItemPacket(ProbabilityFeatureCatalog.IDLE_ATTENTION, true));
        send(guest, new SetQaChecklistItemPacket("no.such.entry", true));
        assertEquals(Set.of(ProbabilityFeatureCatalog.IDLE_ATTENTION), QaChecklistStore.checked(guest));
        // The op's request returns the op's own empty set, not the guest's.
        send(op, new RequestQaChecklistPacket());
        assertEquals(Set.of(), ((QaChecklistSyncPacket) lastReplyTo(op)).checkedIds());

        // Overrides are refused from the guest and for an unknown feature id. Even from the op, 33
        // is refused, so the map stays empty.
        send(guest, new SetProbabilityOverridePacket(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 0));
        send(op, new SetProbabilityOverridePacket("no.such.feature", 50));
        send(op, new SetProbabilityOverridePacket(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 33));
        assertEquals(Map.of(), GlobalBallState.get(server).probabilityOverrides());
        send(op, new SetProbabilityOverridePacket(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 25));
        // An accepted override is answered with a checklist sync that carries the full override
        // map.
        assertEquals(Map.of(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 25),
                ((QaChecklistSyncPacket) lastReplyTo(op)).probabilityOverrides());
        assertEquals(25, GlobalBallState.get(server).probabilityOverride(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE));
    }
}
