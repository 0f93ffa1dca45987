package com.welvaren.mogaiverity.manual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityHelper;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.List;
import java.util.Map;
import java.util.Set;

import eldalia.verity.entity.ModEntities;
import eldalia.verity.entity.custom.VerityEntity;
import eldalia.verity.item.ModItems;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

class ManualConsolePacketsTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerPlayer op = Main.login(server, "Op", true);
    private final ServerPlayer guest = Main.login(server, "Guest", false);

    private VerityEntity liveBallOwnedBy(ServerPlayer owner) {
        VerityEntity ball = ModEntities.VERITY_ENTITY.get().m_20615_(server.m_129783_());
        VerityHelper.setOwnerUuid(ball, owner.m_20148_());
        GlobalBallState.get(server).initializeOwnerIfAbsent(owner.m_20148_());
        ball.m_6034_(4.5D, 64.0D, 0.5D);
        server.m_129783_().m_7967_(ball);
        Main.runTicks(server, 1);
        return ball;
    }

    private void send(ServerPlayer from, Object packet) {
        SimpleChannel.setLocalPlayer(from);
        PowerDropNetwork.CHANNEL.sendToServer(packet);
    }

    private Object lastReplyTo(ServerPlayer player) {
        List<SimpleChannel.Delivery> deliveries = PowerDropNetwork.CHANNEL.sentToClients();
        SimpleChannel.Delivery last = deliveries.get(deliveries.size() - 1);
        assertEquals(player, last.player());
        return last.message();
    }

    private String lastMessage(ServerPlayer player) {
        List<String> messages = player.receivedMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    void theStateRequestIsAnsweredWithTheLiveBallsStateOrThatNoneWasMade() {
        send(guest, new RequestManualStatePacket());
        ManualStateSyncPacket none = (ManualStateSyncPacket) lastReplyTo(guest);
        assertEquals(0, none.ballCount());
        assertEquals("尚未生成", none.behavior());

        VerityEntity ball = liveBallOwnedBy(op);
        VerityCompanionController.get(ball).getAffection().set(73);
        send(guest, new RequestManualStatePacket());
        ManualStateSyncPacket live = (ManualStateSyncPacket) lastReplyTo(guest);
        assertEquals(1, live.ballCount());
        assertEquals(73, live.affection());
        assertEquals("Op", live.ownerName());
        assertEquals(ball.getHue(), live.hue());
        assertEquals(guest.m_20270_(ball), live.distance(), 1.0E-6D);
    }

    @Test
    void anOpClaimsTheBallAndSetsModeStopAndVillageProtectionAGuestIsRefusedInRed() {
        liveBallOwnedBy(guest);
        send(guest, new SetGlobalModePacket(FollowTier.LEVEL_ONE));
        send(guest, new SetBallStoppedPacket(true));
        send(guest, new SetVillageProtectionPacket(false));
        GlobalBallState state = GlobalBallState.get(server);
        assertEquals(FollowTier.LEVEL_TWO, state.mode());
        assertFalse(state.stopped());
        assertTrue(state.villageProtectionEnabled());
        assertTrue(lastMessage(guest).startsWith("§c"));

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
        VerityEntity ball = liveBallOwnedBy(op);
        ItemStack carried = new ItemStack(ModItems.VERITY_ITEM.get());
        VerityHelper.setStackOwner(carried, op.m_20148_());
        guest.m_150109_().m_6836_(5, carried);

        send(op, new SetBallHuePacket(BallColorPalette.normalize(11)));
        int rgb = BallColorPalette.rgb(11);
        assertEquals(rgb, ball.getDyeRgb());
        assertEquals(rgb, GlobalBallState.get(server).dyeRgb());
        assertEquals(BallColorPalette.hue(11), GlobalBallState.get(server).hue());
        assertEquals(rgb, VerityHelper.getStackDyeRgb(carried));
    }

    @Test
    void checklistTicksAreKeptPerPlayerAndOnlyAnOpSetsKnownProbabilityOverrides() {
        send(guest, new SetQaChecklistItemPacket(ProbabilityFeatureCatalog.IDLE_ATTENTION, true));
        send(guest, new SetQaChecklistItemPacket("no.such.entry", true));
        assertEquals(Set.of(ProbabilityFeatureCatalog.IDLE_ATTENTION), QaChecklistStore.checked(guest));
        send(op, new RequestQaChecklistPacket());
        assertEquals(Set.of(), ((QaChecklistSyncPacket) lastReplyTo(op)).checkedIds());

        send(guest, new SetProbabilityOverridePacket(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 0));
        send(op, new SetProbabilityOverridePacket("no.such.feature", 50));
        send(op, new SetProbabilityOverridePacket(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 33));
        assertEquals(Map.of(), GlobalBallState.get(server).probabilityOverrides());
        send(op, new SetProbabilityOverridePacket(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 25));
        assertEquals(Map.of(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 25),
                ((QaChecklistSyncPacket) lastReplyTo(op)).probabilityOverrides());
        assertEquals(25, GlobalBallState.get(server).probabilityOverride(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE));
    }
}
