/*
 * Registers one creative tab under the "verity" namespace whose icon and only entry are the ball
 * item. The item is read inside suppliers, so ModItems only has to be registered by the time the
 * tab is built, not when this class loads.
 */
package eldalia.verity.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeModeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "verity");

    /**
     * The title is a literal Component, not a translation key, so it reads the same in every
     * language.
     */
    public static final RegistryObject<CreativeModeTab> VERITY_TAB =
            CREATIVE_MODE_TABS.register("verity_tab",
                    () -> CreativeModeTab.m_257815_()
                            .m_257941_(Component.m_237113_("Nightmare"))
                            .m_257737_(() -> new ItemStack(ModItems.VERITY_ITEM.get()))
                            .m_257501_((parameters, output) -> output.m_246326_(ModItems.VERITY_ITEM.get()))
                            .m_257652_());

    private ModCreativeModeTabs() {
    }

    public static void register(IEventBus modBus) {
        CREATIVE_MODE_TABS.register(modBus);
    }
}
