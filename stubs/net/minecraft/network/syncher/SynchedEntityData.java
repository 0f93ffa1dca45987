// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Map<Integer, Object> values = new HashMap<>();

    /** Ids count up along the class chain, as each class defines its own after its parent's. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (NEXT_ID) {
            int id = NEXT_ID.merge(owner, 1, Integer::sum);
            return new EntityDataAccessor<>(owner.getName().hashCode() * 31 + id);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) {
            throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        }
        values.put(key.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) {
            throw new IllegalArgumentException("Unknown data key " + key.id());
        }
        return (T) values.get(key.id());
    }

    /** As the client receives them: every value of the server's copy, items copied. */
    public void assignValues(SynchedEntityData server) {
        server.values.forEach((id, value) -> values.put(id, value instanceof ItemStack stack ? stack.m_41777_() : value));
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        values.put(key.id(), value);
    }
}
