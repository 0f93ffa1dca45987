// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<Boolean> f_26336_ = new MemoryModuleType<>("admiring_item");
    public static final MemoryModuleType<Boolean> f_26339_ = new MemoryModuleType<>("admiring_disabled");

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
