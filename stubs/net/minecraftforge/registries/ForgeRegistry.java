// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.registries;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.ResourceLocation;

/** An id-to-entry map in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V>, DefaultedRegistry<V> {
    /**
     * Entries live only in this insertion-ordered map, without Forge's numeric ids, so a key
     * missing from it makes getValue give null where Forge's defaulted registries give their
     * default.
     */
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public void register(ResourceLocation key, V value) {
        if (entries.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration " + key);
        }
        entries.put(key, value);
    }

    @Override
    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public ResourceLocation m_7981_(V value) {
        return getKey(value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return entries.get(key);
    }

    public boolean containsKey(ResourceLocation key) {
        return entries.containsKey(key);
    }

    @Override
    public Iterator<V> iterator() {
        return entries.values().iterator();
    }
}
