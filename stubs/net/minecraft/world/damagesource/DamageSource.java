// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public String type() {
        return type;
    }

    public Entity m_7639_() {
        return entity;
    }

    public boolean isFire() {
        return type.equals("lava") || type.equals("inFire") || type.equals("onFire");
    }
}
