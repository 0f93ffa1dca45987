// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    /** Minecraft and Forge, and Patchouli, whose stand-in is here. */
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge", "patchouli"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void add(String modId) {
        loaded.add(modId);
    }

    public void remove(String modId) {
        loaded.remove(modId);
    }
}
