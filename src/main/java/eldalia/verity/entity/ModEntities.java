/*
 * Declares the one entity type in a deferred register under the "verity" namespace. register hooks
 * it to the mod bus. register must get the mod bus before the registry and attribute events fire;
 * otherwise the type and its attributes are never added.
 */
package eldalia.verity.entity;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "verity");

    /**
     * Registered under the path "nightmare" with a 0.6 by 0.6 box; the builder is finished with
     * the same string.
     */
    public static final RegistryObject<EntityType<VerityEntity>> VERITY_ENTITY =
            ENTITY_TYPES.register("nightmare",
                    () -> EntityType.Builder.m_20704_(VerityEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6F, 0.6F)
                            .m_20712_("nightmare"));

    private ModEntities() {
    }

    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
        // This typed addListener form lets a private method handle the event without
        // @SubscribeEvent.
        modBus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, ModEntities::registerAttributes);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // VERITY_ENTITY.get() succeeds here because attribute creation fires after entity types
        // are registered.
        event.put(VERITY_ENTITY.get(), VerityEntity.createAttributes().m_22265_());
    }
}
