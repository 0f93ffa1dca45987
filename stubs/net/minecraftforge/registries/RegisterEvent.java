// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once for each registry, when the host fills the registries. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }

    /** Puts an entry in this event's registry, if it is the registry given. */
    @SuppressWarnings("unchecked")
    public <T> void register(IForgeRegistry<T> target, net.minecraft.resources.ResourceLocation name, T value) {
        // Forge's version takes a registry key and a value supplier.
        if (target == registry) {
            ((ForgeRegistry<T>) target).register(name, value);
        }
    }
}
