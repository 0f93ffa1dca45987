// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The SavedData of a level, in memory. save() writes each dirty one as {"data": its tag} under its name,
 * as the files of a world would hold them; a storage built from those tags loads them back.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();

    public DimensionDataStorage() {
    }

    public DimensionDataStorage(Map<String, CompoundTag> savedTags) {
        savedTags.forEach((name, tag) -> saved.put(name, tag.m_6426_()));
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag file = saved.get(name);
            data = file != null ? load.apply(file.m_128469_("data").m_6426_()) : create.get();
            cache.put(name, data);
        }
        return data;
    }

    /** Writes every dirty SavedData and marks it clean. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", data.m_7176_(new CompoundTag()));
                saved.put(name, file);
                data.setDirty(false);
            }
        });
    }

    /** What save() has written so far, by name. */
    public Map<String, CompoundTag> savedTags() {
        Map<String, CompoundTag> copy = new LinkedHashMap<>();
        saved.forEach((name, tag) -> copy.put(name, tag.m_6426_()));
        return copy;
    }
}
