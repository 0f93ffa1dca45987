/*
 * Renders a live status panel and three buttons inside a Patchouli book page. Every value shown is
 * read from ManualClientState, which render refreshes by sending RequestManualStatePacket to the
 * server at most once per 20 counts of the player's f_19797_ while the page is drawn. build stores
 * the component origin, and render, drawButton and mouseClicked all lay out relative to it; the
 * buttons share one x and width and differ only by their Y constants. Clicks count only for the
 * left button and when m_20310_(2) passes. The mode and stop buttons send packets derived from the
 * current client-side state and then clear the request timer so fresh state is fetched, while the
 * color button opens VerityColorScreen.
 */
package com.welvaren.mogaiverity.client.patchouli;

import com.welvaren.mogaiverity.client.screen.VerityColorScreen;
import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.manual.BallColorPalette;
import com.welvaren.mogaiverity.manual.ManualClientState;
import com.welvaren.mogaiverity.manual.RequestManualStatePacket;
import com.welvaren.mogaiverity.manual.SetBallStoppedPacket;
import com.welvaren.mogaiverity.manual.SetGlobalModePacket;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.api.IVariable;

/**
 * Patchouli 自定义页面组件：在魔典页面嵌入主球实时状态 + 按钮。
 * OP 可直接点按钮切换跟随模式、停留状态和球体颜色。
 */
public class LiveStatusComponent implements ICustomComponent {
    private transient int x;
    private transient int y;
    /**
     * Integer.MIN_VALUE is a sentinel meaning "request on the next render"; both construction and
     * click() leave it in this state.
     */
    private transient int lastRequestTick = Integer.MIN_VALUE;

    private static final int BTN_X = 2;
    private static final int BTN_W = 112;
    private static final int BTN_H = 14;
    /**
     * Offsets are measured from the component origin. Buttons are 14 high on a 17-unit step, which
     * leaves a 3-unit gap between them, so the hit tests below never overlap.
     */
    private static final int MODE_Y = 98;
    private static final int STOP_Y = 115;
    private static final int COLOR_Y = 132;

    @Override
    public void build(int componentX, int componentY, int pageBottom) {
        this.x = componentX;
        this.y = componentY;
    }

    @Override
    public void onVariablesAvailable(UnaryOperator<IVariable> lookup) {
    }

    @Override
    public void render(GuiGraphics graphics, IComponentRenderContext context, float partialTicks, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // When either is null, nothing is drawn and no request is sent.
        if (player == null || mc.f_91073_ == null) return;

        // The sentinel is tested separately because f_19797_ minus Integer.MIN_VALUE overflows
        // int. For example, 100 - MIN_VALUE wraps to a negative number, which would fail the >= 20
        // test and block the first request.
        if (lastRequestTick == Integer.MIN_VALUE
                || player.f_19797_ - lastRequestTick >= 20) {
            lastRequestTick = player.f_19797_;
            PowerDropNetwork.CHANNEL.sendToServer(new RequestManualStatePacket());
        }

        FollowTier currentMode = ManualClientState.mode();
        int ballCount = ManualClientState.ballCount();
        String affectionStr = formatAffection(ManualClientState.affection());
        // A negative distance means unknown and is shown as "--". Otherwise one decimal is shown,
        // so 3.14 becomes "3.1 格".
        String distStr = ManualClientState.distance() >= 0
                ? String.format("%.1f 格", ManualClientState.distance())
                : "--";
        // A negative dye value means no dye, so the palette's DEFAULT entry is used.
        int paletteId = ManualClientState.dyeRgb() >= 0
                ? BallColorPalette.idForRgb(ManualClientState.dyeRgb())
                : BallColorPalette.DEFAULT;

        graphics.m_280056_(mc.f_91062_, "§l《Nightmare 控制台》", x, y, 0x111111, false);
        graphics.m_280509_(x, y + 10, x + 116, y + 11, 0xFF888888);

        // The status rows start below the divider at y+10. Ten rows 8 apart put the last one at
        // y+86, which is above the first button at y+98.
        int curY = y + 14;
        int spacing = 8;
        graphics.m_280056_(mc.f_91062_, "§8名称: §0" + ManualClientState.ballName(), x, curY, 0, false);
        curY += spacing;

        graphics.m_280056_(mc.f_91062_, "§8当前主人: §d" + ManualClientState.ownerName(), x, curY, 0, false);
        curY += spacing;

        graphics.m_280056_(mc.f_91062_, "§8主球: §1" + (ballCount > 0 ? "在线" : "未加载 / 物品态"), x, curY, 0, false);
        curY += spacing;

        // Any mode other than LEVEL_ONE is shown as free, which matches how mouseClicked toggles.
        String modeDisplay = currentMode == FollowTier.LEVEL_ONE ? "§2贴身 5格" : "§9自由 32格";
        graphics.m_280056_(mc.f_91062_, "§8模式: " + modeDisplay, x, curY, 0, false);
        curY += spacing;

        graphics.m_280056_(mc.f_91062_, "§8控制: " + (ManualClientState.stopped() ? "§6停留" : "§2跟随"), x, curY, 0, false);
        curY += spacing;

        graphics.m_280056_(mc.f_91062_, "§8当前行为: §5" + ManualClientState.behavior(), x, curY, 0, false);
        curY += spacing;

        graphics.m_280056_(mc.f_91062_, "§8好感: §c" + affectionStr, x, curY, 0, false);
        curY += spacing;

        graphics.m_280056_(mc.f_91062_, "§8颜色: §7" + BallColorPalette.nameZh(paletteId), x, curY, 0, false);
        curY += spacing;

        graphics.m_280056_(mc.f_91062_, "§8主手: §8" + ManualClientState.heldItem(), x, curY, 0, false);
        curY += spacing;

        graphics.m_280056_(mc.f_91062_, "§8距离: §3" + distStr, x, curY, 0, false);

        // Computed once per frame; it picks the button labels, the tooltip text and the shading
        // that drawButton receives as active.
        boolean admin = player.m_20310_(2);
        drawButton(graphics, mc, MODE_Y, admin
                ? (currentMode == FollowTier.LEVEL_ONE ? "切换：自由跟随" : "切换：贴身跟随")
                : "跟随模式（OP）", admin);
        drawButton(graphics, mc, STOP_Y, admin
                ? (ManualClientState.stopped() ? "恢复跟随" : "原地停留")
                : "跟随/停留（OP）", admin);
        drawButton(graphics, mc, COLOR_Y, admin
                ? "球体颜色（" + BallColorPalette.nameZh(paletteId) + "）"
                : "球体颜色（OP）", admin);

        // These use the same rectangles as mouseClicked. Non-admins still get a tooltip, just a
        // different message.
        if (inside(x + BTN_X, y + MODE_Y, BTN_W, BTN_H, mouseX, mouseY)) {
            context.setHoverTooltipComponents(List.of(Component.m_237113_(admin
                    ? "§a修改全局主球活动范围；修改者会成为新主人"
                    : "§7只有 OP 可以修改")));
        } else if (inside(x + BTN_X, y + STOP_Y, BTN_W, BTN_H, mouseX, mouseY)) {
            context.setHoverTooltipComponents(List.of(Component.m_237113_(admin
                    ? "§6只改跟随/停留；修改者会成为新主人"
                    : "§7只有 OP 可以修改")));
        } else if (inside(x + BTN_X, y + COLOR_Y, BTN_W, BTN_H, mouseX, mouseY)) {
            context.setHoverTooltipComponents(List.of(Component.m_237113_(admin
                    ? "§7固定色盘：原始红 + 原版16种染料色"
                    : "§7只有 OP 可以修改")));
        }
    }

    private void drawButton(GuiGraphics graphics, Minecraft mc, int localY, String text, boolean active) {
        int left = x + BTN_X;
        int top = y + localY;
        graphics.m_280509_(left, top, left + BTN_W, top + BTN_H, active ? 0xFFBDBDBD : 0xFF8A8A8A);
        graphics.m_280637_(left, top, BTN_W, BTN_H, active ? 0xFF4A4A4A : 0xFF666666);
        // Text is centered within the 112-unit button. For example, text 60 wide starts at
        // left+26; text wider than 112 gets a negative offset and starts left of the button.
        int tx = left + (BTN_W - mc.f_91062_.m_92895_(text)) / 2;
        graphics.m_280056_(mc.f_91062_, text, tx, top + 3, active ? 0x202020 : 0x555555, false);
    }

    @Override
    public boolean mouseClicked(IComponentRenderContext context, double mouseX, double mouseY, int mouseButton) {
        // Returning false reports the click as unhandled to Patchouli.
        if (mouseButton != 0) return false; // 只处理左键
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        if (!mc.f_91074_.m_20310_(2)) return false; // 非OP不响应

        if (inside(x + BTN_X, y + MODE_Y, BTN_W, BTN_H, mouseX, mouseY)) {
            // The toggle target comes from the client copy of the mode, so it reflects the last
            // state received from the server.
            FollowTier target = ManualClientState.mode() == FollowTier.LEVEL_ONE
                    ? FollowTier.LEVEL_TWO
                    : FollowTier.LEVEL_ONE;
            PowerDropNetwork.CHANNEL.sendToServer(new SetGlobalModePacket(target));
            click(mc);
            return true;
        }

        if (inside(x + BTN_X, y + STOP_Y, BTN_W, BTN_H, mouseX, mouseY)) {
            // Sends the negation of the client-side stopped flag.
            PowerDropNetwork.CHANNEL.sendToServer(new SetBallStoppedPacket(!ManualClientState.stopped()));
            click(mc);
            return true;
        }

        if (inside(x + BTN_X, y + COLOR_Y, BTN_W, BTN_H, mouseX, mouseY)) {
            // Unlike click(), this path leaves lastRequestTick as it is; mc.f_91080_ is handed to
            // the new screen.
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
            mc.m_91152_(new VerityColorScreen(mc.f_91080_));
            return true;
        }

        return false;
    }

    private void click(Minecraft mc) {
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        // Because the sentinel is reset, the next render fetches the server's result of this
        // change right away instead of waiting up to 20 counts.
        lastRequestTick = Integer.MIN_VALUE; // 下一 render 会重新请求
    }

    private static boolean inside(double left, double top, double width, double height, double mx, double my) {
        // Half-open bounds: with left 10 and width 112, x values from 10 up to but not including
        // 122 are inside.
        return mx >= left && my >= top && mx < left + width && my < top + height;
    }

    /**
     * Each tier's lower bound is inclusive, so 40 reads "40 / 100 (友好)". Negative values fall into
     * the first tier and values above 100 into the last, while the "/ 100" suffix stays fixed.
     */
    private static String formatAffection(int value) {
        String tier;
        if (value < 20) tier = "初识";
        else if (value < 40) tier = "熟悉";
        else if (value < 60) tier = "友好";
        else if (value < 80) tier = "信任";
        else tier = "亲密";
        return value + " / 100 (" + tier + ")";
    }
}
