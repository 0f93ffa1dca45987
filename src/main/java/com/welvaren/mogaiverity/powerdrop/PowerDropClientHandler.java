/*
 * Runs the client side of a charged drop of the held Verity item. At the start of each tick it
 * cancels any charge when there is no player or world, or when a screen is open. When the player
 * is not holding a Verity item, it only eases the FOV back. While the drop key is down it starts
 * the timer once, records the control state, swallows queued drop presses and widens the FOV. On
 * release it sends the computed strength to the server and performs the local drop. The static
 * fields carry this state between ticks and feed the FOV event.
 */
package com.welvaren.mogaiverity.powerdrop;

import com.welvaren.mogaiverity.companionship.VerityHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mogaiverity", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PowerDropClientHandler {
    private static float fovMultiplier = 1.0F;
    /**
     * Set whenever charging ends, so that handleFovReset shrinks fovMultiplier back to 1 over the
     * following ticks.
     */
    private static boolean isFovResetting = false;
    /**
     * Sampled only when charging starts and later sent as the entire-stack flag, so changing it
     * mid-charge has no effect.
     */
    private static boolean ctrlPressedInitially = false;
    private static boolean isCharging = false;
    private static long chargeStartTime = 0;

    @SubscribeEvent
    public static void handleClientTick(TickEvent.ClientTickEvent event) {
        // Only the START phase is handled, so the logic runs once per client tick.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            resetChargingState();
            return;
        }

        // With a screen open the charge is dropped without sending anything, and the FOV easing
        // pauses until the screen closes.
        if (mc.f_91080_ != null) {
            if (isCharging) {
                resetChargingState();
            }
            return;
        }

        ItemStack selected = player.m_21205_();
        boolean holdingSphere = !selected.m_41619_() && VerityHelper.isVerityItem(selected);
        if (!holdingSphere) {
            if (isCharging) {
                resetChargingState();
            }
            handleFovReset();
            return;
        }

        boolean dropKeyDown = mc.f_91066_.f_92094_.m_90857_();
        if (dropKeyDown) {
            if (!isCharging) {
                isCharging = true;
                chargeStartTime = System.currentTimeMillis();
                ctrlPressedInitially = Screen.m_96637_();
            }

            // swallow queued drop presses so the vanilla drop does not fire while charging
            while (mc.f_91066_.f_92094_.m_90859_()) {
            }

            long chargeDuration = System.currentTimeMillis() - chargeStartTime;
            // Holds of 100 ms or less leave the FOV as it is, so quick taps do not flicker the
            // view.
            if (chargeDuration > PowerDropChargeLogic.MIN_TIME_BEFORE_FOV_EFFECTS_MS) {
                fovMultiplier = PowerDropChargeLogic.getFovMultiplier(chargeDuration);
            }
            return;
        }

        if (isCharging) {
            long chargeDuration = System.currentTimeMillis() - chargeStartTime;
            // A release after one second or more sends 4.0, and a release at 500 ms sends about
            // 2.25.
            double dropStrength = PowerDropChargeLogic.getChargeFactor(chargeDuration);
            // Drains presses still queued on this tick so that only the drop below handles this
            // release.
            while (mc.f_91066_.f_92094_.m_90859_()) {
            }
            PowerDropNetwork.CHANNEL.sendToServer(new PowerDropPacket(ctrlPressedInitially, dropStrength));
            player.m_150109_().m_182403_(ctrlPressedInitially);
            isCharging = false;
            chargeStartTime = 0;
            isFovResetting = true;
            return;
        }

        handleFovReset();
    }

    @SubscribeEvent
    public static void onGetFieldOfView(ComputeFovModifierEvent event) {
        // The multiplier is applied only while it differs from exactly 1, and handleFovReset snaps
        // it to 1.0 when it gets close.
        if (fovMultiplier != 1.0F) {
            event.setNewFovModifier(event.getFovModifier() * fovMultiplier);
        }
    }

    private static void resetChargingState() {
        isCharging = false;
        chargeStartTime = 0;
        isFovResetting = true;
    }

    private static void handleFovReset() {
        if (!isFovResetting) {
            return;
        }

        float diff = fovMultiplier - 1.0F;
        if (Math.abs(diff) < 0.008F) {
            fovMultiplier = 1.0F;
            isFovResetting = false;
        } else {
            // Each tick closes a third of the remaining gap, for example 1.375 → 1.25 → 1.167. It
            // snaps to 1 once the gap is under 0.008.
            fovMultiplier -= diff / 3.0F;
        }
    }

    public static boolean isCharging() {
        return isCharging;
    }

    public static float getFovMultiplier() {
        return fovMultiplier;
    }
}
