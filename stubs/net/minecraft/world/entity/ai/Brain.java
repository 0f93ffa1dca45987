// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** The memories of a mob; a memory set with an expiry is forgotten after that many ticks. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> values = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> timeToLive = new HashMap<>();

    public boolean m_21874_(MemoryModuleType<?> type) {
        return values.containsKey(type);
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        values.put(type, value);
        timeToLive.remove(type);
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        values.put(type, value);
        timeToLive.put(type, ticks);
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        values.remove(type);
        timeToLive.remove(type);
    }

    public void tick() {
        timeToLive.replaceAll((type, ticks) -> ticks - 1);
        timeToLive.entrySet().removeIf(entry -> {
            if (entry.getValue() <= 0) {
                values.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }
}
