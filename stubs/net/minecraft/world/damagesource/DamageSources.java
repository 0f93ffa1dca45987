// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource("mob", attacker);
    }

    /**
     * Fresh each call; Minecraft reuses one.
     */
    public DamageSource fall() {
        return new DamageSource("fall", null);
    }

    public DamageSource lava() {
        return new DamageSource("lava", null);
    }

    public DamageSource onFire() {
        return new DamageSource("onFire", null);
    }

    public DamageSource generic() {
        return new DamageSource("generic", null);
    }
}
