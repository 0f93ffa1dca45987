/*
 * Registers one VerityItem under the "verity" namespace through a deferred register that is
 * attached to the mod event bus.
 */
package eldalia.verity.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "verity");

    /**
     * The item id is nightmare_item. The supplier runs only when registration fires, not when the
     * class loads.
     */
    public static final RegistryObject<Item> VERITY_ITEM =
            ITEMS.register("nightmare_item",
                    () -> new VerityItem(new Item.Properties()
                            .m_41487_(1)
                            .m_41486_()));

    private ModItems() {
    }

    /**
     * Call this before registration events fire, or nothing in ITEMS gets registered.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
