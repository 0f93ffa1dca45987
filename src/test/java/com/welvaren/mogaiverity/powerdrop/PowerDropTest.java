/*
 * Checks the charged throw of the ball item. The server handler for the power-drop packet scales
 * the tossed item's velocity by the strength, clamped to between 1 and 4. On the client, holding
 * the key zooms the view and releasing it sends the charged packet. powerDrop gives the player an
 * owned ball and sends the packet as that player. It then finds the tossed entity near the player
 * and returns its motion.
 */
package com.welvaren.mogaiverity.powerdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.companionship.VerityHelper;

import java.util.List;

import eldalia.verity.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

class PowerDropTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerPlayer player = Main.login(server, "Thrower", false);

    private Vec3 powerDrop(double strength) {
        ItemStack ball = new ItemStack(ModItems.VERITY_ITEM.get());
        VerityHelper.setStackOwner(ball, player.m_20148_());
        player.m_21008_(InteractionHand.MAIN_HAND, ball);
        SimpleChannel.setLocalPlayer(player);
        PowerDropNetwork.CHANNEL.sendToServer(new PowerDropPacket(false, strength));
        // Takes the first item entity found near the player, assuming it is the one just tossed.
        ItemEntity tossed = server.m_129783_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(4.0D), item -> true).get(0);
        tossed.m_146870_();
        return tossed.m_20184_();
    }

    @Test
    void theReleasedChargeMultipliesTheTossSpeedWithinOneToFourTimes() {
        Vec3 plain = powerDrop(1.0D);
        // Strength 2.5 scales the base velocity 2.5 times. 9.0 is clamped to 4, and 0.2 is raised
        // to 1 and gives the unscaled velocity.
        assertEquals(plain.m_82490_(2.5D), powerDrop(2.5D));
        assertEquals(plain.m_82490_(4.0D), powerDrop(9.0D));
        assertEquals(plain, powerDrop(0.2D));
    }

    @Test
    void holdingDropWithTheBallZoomsAndReleasingSendsTheChargedThrow() throws InterruptedException {
        ItemStack ball = new ItemStack(ModItems.VERITY_ITEM.get());
        VerityHelper.setStackOwner(ball, player.m_20148_());
        player.m_21008_(InteractionHand.MAIN_HAND, ball);
        Minecraft client = Minecraft.m_91087_();
        // The key is held over two ticks with a 300 ms gap so the charge can grow, and a
        // field-of-view modifier above 1 shows the zoom.
        client.f_91066_.f_92094_.setDown(true);
        Main.runTicks(server, 1);
        Thread.sleep(300L);
        Main.runTicks(server, 1);
        assertTrue(client.fovModifier() > 1.0F);

        client.f_91066_.f_92094_.setDown(false);
        Main.runTicks(server, 1);
        List<SimpleChannel.Delivery> sent = PowerDropNetwork.CHANNEL.sentToServer();
        PowerDropPacket release = (PowerDropPacket) sent.get(sent.size() - 1).message();
        // After this short hold the released strength lies strictly between 1 and 4, and the ball
        // has left the main hand.
        assertTrue(release.getDropStrength() > 1.0D && release.getDropStrength() < 4.0D);
        assertTrue(player.m_21205_().m_41619_());
    }
}
