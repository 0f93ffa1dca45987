// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package vazkii.patchouli.api;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public interface IComponentRenderContext {
    void setHoverTooltipComponents(List<Component> tooltip);

    void addWidget(AbstractWidget widget, int pageNum);
}
