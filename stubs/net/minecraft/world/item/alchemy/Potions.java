// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.item.alchemy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** The potions the mod names, each under its id. */
public class Potions {
    private static final Map<ResourceLocation, Potion> BY_ID = new HashMap<>();

    public static final Potion f_43598_ = register("empty", new Potion());
    public static final Potion f_43623_ = register("healing", new Potion(new MobEffectInstance(MobEffects.f_19601_, 1, 0)));

    private static Potion register(String id, Potion potion) {
        BY_ID.put(new ResourceLocation(id), potion);
        return potion;
    }

    /** The potion with this id; empty when there is none. */
    public static Potion byId(String id) {
        return BY_ID.getOrDefault(new ResourceLocation(id), f_43598_);
    }

    public static ResourceLocation idOf(Potion potion) {
        for (Map.Entry<ResourceLocation, Potion> entry : BY_ID.entrySet()) {
            if (entry.getValue() == potion) {
                return entry.getKey();
            }
        }
        return new ResourceLocation("empty");
    }
}
