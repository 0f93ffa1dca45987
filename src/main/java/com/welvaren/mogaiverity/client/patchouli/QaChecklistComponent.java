/*
 * Shows one page of up to five QA checklist entries from a named catalog group, starting at
 * offset. It draws a done count for the whole group, a checkbox per entry, a width-limited trigger
 * line and, for entries in ProbabilityFeatureCatalog, a probability label. Check and override
 * state come from ManualClientState, which is refreshed by RequestQaChecklistPacket at most every
 * 40 counts of the player's f_19797_ while rendering. Clicking a row toggles its checked flag both
 * locally and on the server; clicking the probability label cycles the override through
 * BehaviorProbabilityPolicy.nextQaOverride, but only when m_20310_(2) passes. render and
 * mouseClicked recompute the same row geometry so the hit areas line up with what is drawn.
 */
package com.welvaren.mogaiverity.client.patchouli;

import com.welvaren.mogaiverity.companionship.BehaviorProbabilityPolicy;
import com.welvaren.mogaiverity.manual.ManualClientState;
import com.welvaren.mogaiverity.manual.ProbabilityFeatureCatalog;
import com.welvaren.mogaiverity.manual.QaChecklistCatalog;
import com.welvaren.mogaiverity.manual.RequestQaChecklistPacket;
import com.welvaren.mogaiverity.manual.SetProbabilityOverridePacket;
import com.welvaren.mogaiverity.manual.SetQaChecklistItemPacket;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.sounds.SoundEvents;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.api.IVariable;

/**
 * Patchouli 自定义页面组件：紧凑验收框，把真机验收项显示为可点击的复选框。
 */
public final class QaChecklistComponent implements ICustomComponent {
    /**
     * group selects the catalog list, offset is the first index shown and title is the header
     * text.
     */
    public String group = "core";
    public int offset = 0;
    public String title = "实机验收";

    private transient int x;
    private transient int y;
    /**
     * The Integer.MIN_VALUE sentinel forces a request on the next render; clicks reset it to this
     * value.
     */
    private transient int lastRequestTick = Integer.MIN_VALUE;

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
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // The sentinel is tested first because subtracting Integer.MIN_VALUE would overflow int.
        if (lastRequestTick == Integer.MIN_VALUE || mc.f_91074_.f_19797_ - lastRequestTick >= 40) {
            lastRequestTick = mc.f_91074_.f_19797_;
            PowerDropNetwork.CHANNEL.sendToServer(new RequestQaChecklistPacket());
        }

        List<QaChecklistCatalog.Entry> all = QaChecklistCatalog.group(group);
        // The page is clamped to the list size. With 12 entries and offset 10, end is 12 and two
        // rows are drawn; with an offset at or past the size, only the header is drawn.
        int end = Math.min(all.size(), offset + 5);
        int checked = 0;
        // The count covers the whole group, not just the visible page.
        for (QaChecklistCatalog.Entry entry : all) if (ManualClientState.isQaChecked(entry.id())) checked++;

        int contentX = x + 2;
        int contentW = 112;
        graphics.m_280056_(mc.f_91062_, "§l" + title, contentX, y, 0x222222, false);
        String progress = checked + "/" + all.size();
        // Right-aligned: the text starts at contentX+112 minus its width.
        graphics.m_280056_(mc.f_91062_, "§8" + progress, contentX + contentW - mc.f_91062_.m_92895_(progress), y, 0x666666, false);
        graphics.m_280509_(contentX, y + 10, contentX + contentW, y + 11, 0xFF999999);

        int rowY = y + 15;
        for (int i = offset; i < end; i++) {
            QaChecklistCatalog.Entry entry = all.get(i);
            boolean done = ManualClientState.isQaChecked(entry.id());
            // The 10x10 box sits at contentX+100, which is 12 units in from the right edge.
            int boxX = contentX + contentW - 12;
            int boxY = rowY + 1;
            graphics.m_280637_(boxX, boxY, 10, 10, done ? 0xFF2E7D32 : 0xFF555555);
            if (done) {
                graphics.m_280509_(boxX + 2, boxY + 2, boxX + 8, boxY + 8, 0xFF388E3C);
                graphics.m_280056_(mc.f_91062_, "✓", boxX + 2, boxY + 1, 0xFFFFFF, false);
            }
            int titleColor = done ? 0x2E7D32 : 0x222222;
            graphics.m_280056_(mc.f_91062_, (done ? "§2" : "§0") + entry.title(), contentX, rowY, titleColor, false);
            boolean adjustable = ProbabilityFeatureCatalog.contains(entry.id());
            // Adjustable rows stop the trigger at 64 so the probability label, drawn at
            // contentX+65, fits; other rows get 99, which ends just before the box.
            int triggerWidth = adjustable ? contentW - 48 : contentW - 13;
            // The trigger is cut to triggerWidth by the font's m_92854_, and the full text appears
            // in the tooltip instead.
            FormattedText shortened = mc.f_91062_.m_92854_(Component.m_237113_(entry.trigger()), triggerWidth);
            graphics.m_280056_(mc.f_91062_, shortened.getString(), contentX, rowY + 9, 0x777777, false);
            if (adjustable) {
                int override = ManualClientState.probabilityOverride(entry.id());
                // The AUTO value is shown as "P:自動"-style automatic text in grey; any other value
                // is shown as a percentage in orange.
                String pText = override == BehaviorProbabilityPolicy.AUTO ? "P:自动" : "P:" + override + "%";
                int pColor = override == BehaviorProbabilityPolicy.AUTO ? 0x555555 : 0x9C4D00;
                graphics.m_280056_(mc.f_91062_, pText, contentX + contentW - 47, rowY + 9, pColor, false);
            }
            // Hover covers 18 units of each 20-unit row: the title at rowY and the trigger at
            // rowY+9.
            if (isLocalAreaHovered(contentX, rowY, contentW, 18, mouseX, mouseY)) {
                List<Component> tips = new ArrayList<>();
                tips.add(Component.m_237113_((done ? "§a已验收：" : "§e待验收：") + entry.title()));
                tips.add(Component.m_237113_("§7" + entry.trigger()));
                if (adjustable) {
                    tips.add(Component.m_237113_("§6点击下方概率：自动→0→25→50→75→100%（OP）"));
                }
                tips.add(Component.m_237113_("§8右侧框只记录验收，不会开关功能"));
                context.setHoverTooltipComponents(tips);
            }
            rowY += 20;
        }
    }

    @Override
    public boolean mouseClicked(IComponentRenderContext context, double mouseX, double mouseY, int mouseButton) {
        if (mouseButton != 0) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        List<QaChecklistCatalog.Entry> all = QaChecklistCatalog.group(group);
        int end = Math.min(all.size(), offset + 5);
        int contentX = x + 2;
        int contentW = 112;
        int rowY = y + 15;
        for (int i = offset; i < end; i++) {
            QaChecklistCatalog.Entry entry = all.get(i);
            // The label area runs from contentX+62 to contentX+100, up to the box edge. It is
            // tested before the row toggle because it lies inside the row area; otherwise a label
            // click would also flip the checkbox.
            if (ProbabilityFeatureCatalog.contains(entry.id())
                    && isLocalAreaHovered(contentX + contentW - 50, rowY + 7, 38, 12, mouseX, mouseY)) {
                if (mc.f_91074_.m_20310_(2)) {
                    int next = BehaviorProbabilityPolicy.nextQaOverride(ManualClientState.probabilityOverride(entry.id()));
                    // Updating the local state first makes the next render show the new value
                    // before the server replies.
                    ManualClientState.setProbabilityOverrideLocal(entry.id(), next);
                    PowerDropNetwork.CHANNEL.sendToServer(new SetProbabilityOverridePacket(entry.id(), next));
                    mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                    lastRequestTick = Integer.MIN_VALUE;
                } else {
                    // A non-OP click on the label only plays a different sound, yet still returns
                    // true so the row toggle below is not reached.
                    mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
                }
                return true;
            }
            // The whole row, from rowY-2 to rowY+17, toggles the check, not only the box.
            if (isLocalAreaHovered(contentX, rowY - 2, contentW, 19, mouseX, mouseY)) {
                boolean next = !ManualClientState.isQaChecked(entry.id());
                ManualClientState.setQaCheckedLocal(entry.id(), next);
                PowerDropNetwork.CHANNEL.sendToServer(new SetQaChecklistItemPacket(entry.id(), next));
                // A higher pitch signals checking and a lower pitch signals unchecking.
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, next ? 1.05F : 0.85F));
                lastRequestTick = Integer.MIN_VALUE;
                return true;
            }
            rowY += 20;
        }
        return false;
    }

    private static boolean isLocalAreaHovered(int left, int top, int width, int height, double mouseX, double mouseY) {
        // Half-open bounds, matching the inside test used by LiveStatusComponent.
        return mouseX >= left && mouseY >= top && mouseX < left + width && mouseY < top + height;
    }
}
