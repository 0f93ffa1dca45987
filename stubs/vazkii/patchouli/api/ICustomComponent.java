// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package vazkii.patchouli.api;

import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;

/** A page component written by a mod, made by Patchouli from its JSON. */
public interface ICustomComponent {
    void build(int componentX, int componentY, int pageNum);

    void render(GuiGraphics graphics, IComponentRenderContext context, float partialTicks, int mouseX, int mouseY);

    void onVariablesAvailable(UnaryOperator<IVariable> lookup);

    default void onDisplayed(IComponentRenderContext context) {
    }

    default boolean mouseClicked(IComponentRenderContext context, double mouseX, double mouseY, int mouseButton) {
        return false;
    }
}
