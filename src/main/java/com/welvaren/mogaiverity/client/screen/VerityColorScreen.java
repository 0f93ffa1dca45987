/*
 * Lets a player choose the ball colour from a fixed palette of 17 entries, ids -1 through 15, laid
 * out as a grid of buttons with the current pick marked. The choice stays in selectedId until the
 * screen closes. Closing through either path saves it only for a player with permission level 2,
 * by updating local client state and sending a SetBallHuePacket, then returns to the parent
 * screen.
 */
package com.welvaren.mogaiverity.client.screen;

import com.welvaren.mogaiverity.manual.BallColorPalette;
import com.welvaren.mogaiverity.manual.ManualClientState;
import com.welvaren.mogaiverity.manual.SetBallHuePacket;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class VerityColorScreen extends Screen {
    private final Screen parent;
    private int selectedId;

    public VerityColorScreen(Screen parent) {
        super(Component.m_237113_("Nightmare 颜色"));
        this.parent = parent;
        // A stored dye RGB below zero means no dye, so DEFAULT is preselected; otherwise the id is
        // looked up from the RGB.
        this.selectedId = ManualClientState.dyeRgb() >= 0
                ? BallColorPalette.idForRgb(ManualClientState.dyeRgb())
                : BallColorPalette.DEFAULT;
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        // Four 50-pixel columns with 3-pixel gaps span 209 pixels, so starting 104 left of centre
        // roughly centres the grid.
        int startX = centerX - 104;
        int startY = this.f_96544_ / 2 - 62;
        int buttonW = 50;
        int buttonH = 18;
        int gap = 3;

        for (int index = 0; index < 17; ++index) {
            // Index 0 maps to id -1; e.g. index 5 gives id 4, column 1, row 1, placed at
            // startX+53, startY+21.
            int id = index - 1;
            int col = index % 4;
            int row = index / 4;
            int x = startX + col * (buttonW + gap);
            int y = startY + row * (buttonH + gap);
            this.m_142416_(Button.m_253074_(labelFor(id), button -> {
                selectedId = id;
                // Labels are fixed when buttons are built, so the widgets are rebuilt to move the
                // ● mark to the new selection.
                this.m_232761_();
            }).m_252987_(x, y, buttonW, buttonH).m_253136_());
        }

        // Sits below the fifth row (row 4 holds only index 16), with the same 209-pixel width as
        // the grid.
        this.m_142416_(Button.m_253074_(Component.m_237113_(canEdit() ? "完成" : "返回"), button -> closeAndSave())
                .m_252987_(centerX - 104, startY + 5 * (buttonH + gap) + 4, 209, 20)
                .m_253136_());
    }

    private Component labelFor(int id) {
        String mark = selectedId == id ? "●" : "";
        return Component.m_237113_(mark + BallColorPalette.nameZh(id));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 90, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_,
                Component.m_237113_(canEdit() ? "固定色盘：原始红 + 原版 16 种染料色" : "只有 OP 可以修改球体颜色"),
                this.f_96543_ / 2,
                this.f_96544_ / 2 - 76,
                0xA0A0A0);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        closeAndSave();
    }

    private void closeAndSave() {
        if (canEdit()) {
            int id = BallColorPalette.normalize(selectedId);
            // DEFAULT is stored locally as RGB -1, the value the constructor reads as no dye.
            int rgb = id == BallColorPalette.DEFAULT ? -1 : BallColorPalette.rgb(id);
            ManualClientState.setColorLocal(BallColorPalette.hue(id), rgb);
            PowerDropNetwork.CHANNEL.sendToServer(new SetBallHuePacket(id));
        }
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    private boolean canEdit() {
        return f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.m_20310_(2);
    }
}
