/*
 * Renders a manual page block about village protection and a button that toggles it. build stores
 * the origin, and onDisplayed places the button relative to that origin and registers it, so build
 * must run first. render polls the server with RequestManualStatePacket at most every 20 steps of
 * f_19797_, draws fixed text rows, and relabels and enables the button from ManualClientState and
 * m_20310_(2). A click reaches toggle, which flips the local state, sends
 * SetVillageProtectionPacket, plays a sound and resets lastRequestTick so the next render polls
 * again at once.
 */
package com.welvaren.mogaiverity.client.patchouli;

import com.welvaren.mogaiverity.manual.ManualClientState;
import com.welvaren.mogaiverity.manual.RequestManualStatePacket;
import com.welvaren.mogaiverity.manual.SetVillageProtectionPacket;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.api.IVariable;

/**
 * Patchouli page component that describes village protection and exposes its toggle.
 * State is read from {@link ManualClientState}.
 */
public final class VillageProtectionComponent implements ICustomComponent {
    private transient int x;
    private transient int y;
    /**
     * Integer.MIN_VALUE marks that no request has been sent yet. render tests for it before
     * subtracting, because subtracting it would overflow: 100 - MIN_VALUE wraps to a negative
     * number below 20, and no request would ever be sent.
     */
    private transient int lastRequestTick = Integer.MIN_VALUE;
    /**
     * Stays null until onDisplayed runs, and render skips the label and tooltip updates while it
     * is null.
     */
    private transient Button toggleButton;

    @Override
    public void build(int componentX, int componentY, int pageBottom) {
        this.x = componentX;
        this.y = componentY;
    }

    @Override
    public void onVariablesAvailable(UnaryOperator<IVariable> lookup) {
    }

    @Override
    public void onDisplayed(IComponentRenderContext context) {
        // The button starts with an empty message because render sets its label every frame. It
        // sits at y + 78, below the last text row at y + 66.
        toggleButton = Button.m_253074_(Component.m_237119_(), button -> toggle())
                .m_252987_(x + 2, y + 78, 112, 18)
                .m_253136_();
        context.addWidget(toggleButton, 1);
    }

    @Override
    public void render(GuiGraphics graphics, IComponentRenderContext context, float partialTicks,
            int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // When either client field is null, nothing is drawn and no request is sent.
            return;
        }
        // For example, after a request at 100, a counter of 119 sends nothing and 120 sends the
        // next request.
        if (lastRequestTick == Integer.MIN_VALUE || mc.f_91074_.f_19797_ - lastRequestTick >= 20) {
            lastRequestTick = mc.f_91074_.f_19797_;
            PowerDropNetwork.CHANNEL.sendToServer(new RequestManualStatePacket());
        }

        graphics.m_280056_(mc.f_91062_, "§l村庄守护", x, y, 0x222222, false);
        graphics.m_280509_(x, y + 10, x + 116, y + 11, 0xFF999999);
        graphics.m_280056_(mc.f_91062_, "§732格内：", x, y + 18, 0x666666, false);
        graphics.m_280056_(mc.f_91062_, "§2玩家获得村庄英雄 I", x, y + 30, 0x226622, false);
        graphics.m_280056_(mc.f_91062_, "§4Bad Omen 不会触发袭击", x, y + 42, 0x772222, false);
        graphics.m_280056_(mc.f_91062_, "§4已有袭击会被终止", x, y + 54, 0x772222, false);
        graphics.m_280056_(mc.f_91062_, "§8打过你的村民不给英雄价", x, y + 66, 0x666666, false);

        if (toggleButton != null) {
            // Read every frame so that f_93623_ and the label follow a change in permission while
            // the page stays open. Without permission the button is disabled and its label carries
            // the OP suffix.
            boolean admin = mc.f_91074_.m_20310_(2);
            boolean enabled = ManualClientState.villageProtectionEnabled();
            toggleButton.f_93623_ = admin;
            toggleButton.m_93666_(Component.m_237113_(admin
                    ? (enabled ? "村庄守护：开启" : "村庄守护：关闭")
                    : (enabled ? "村庄守护：开启（OP）" : "村庄守护：关闭（OP）")));
            // The tooltip is shown only while m_274382_ holds for the button, and its text depends
            // on admin.
            if (toggleButton.m_274382_()) {
                context.setHoverTooltipComponents(List.of(Component.m_237113_(admin
                        ? "§e同时控制 32 格英雄光环与袭击屏蔽"
                        : "§7只有 OP 可以修改全局村庄守护")));
            }
        }
    }

    @Override
    public boolean mouseClicked(IComponentRenderContext context, double mouseX, double mouseY, int mouseButton) {
        // Returning false leaves clicks to the widget added in onDisplayed.
        return false;
    }

    private void toggle() {
        Minecraft mc = Minecraft.m_91087_();
        // The check is repeated here rather than relying on f_93623_, which was last set during a
        // render.
        if (mc.f_91074_ == null || !mc.f_91074_.m_20310_(2)) {
            return;
        }
        boolean next = !ManualClientState.villageProtectionEnabled();
        // The local value is set before the packet goes out, so the next render shows the new
        // label without waiting for a reply.
        ManualClientState.setVillageProtectionEnabledLocal(next);
        PowerDropNetwork.CHANNEL.sendToServer(new SetVillageProtectionPacket(next));
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        // Clears the throttle so the next render asks the server for its state instead of waiting
        // out the 20-step gap.
        lastRequestTick = Integer.MIN_VALUE;
    }
}
