// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package vazkii.patchouli.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** An open book page: its components are shown, drawn and clicked as Patchouli's entry screen does. */
public class BookPageScreen extends Screen implements IComponentRenderContext {
    private final List<ICustomComponent> components;
    private List<Component> tooltip = List.of();

    public BookPageScreen(Component title, List<ICustomComponent> components) {
        super(title);
        this.components = components;
    }

    @Override
    protected void m_7856_() {
        for (ICustomComponent component : components) {
            component.onDisplayed(this);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        tooltip = List.of();
        for (ICustomComponent component : components) {
            component.render(graphics, this, partialTick, mouseX, mouseY);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (Component line : tooltip) {
            // Tooltip lines are only recorded as strings in drawn(), not painted as a tooltip box.
            graphics.drawn().add(line.getString());
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        for (ICustomComponent component : components) {
            if (component.mouseClicked(this, mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setHoverTooltipComponents(List<Component> tooltip) {
        this.tooltip = new ArrayList<>(tooltip);
    }

    @Override
    public void addWidget(AbstractWidget widget, int pageNum) {
        // pageNum is ignored, so the widget stays on this screen for every page, unlike Patchouli,
        // which ties it to that page.
        m_142416_(widget);
    }
}
