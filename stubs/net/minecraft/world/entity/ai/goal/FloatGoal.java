// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** In water or lava the mob keeps swimming up. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        // Any water counts here, unlike Minecraft, which also checks the water's depth.
        return mob.m_20069_() || mob.m_20077_();
    }

    @Override
    public void m_8037_() {
        if (mob.m_217043_().m_188500_() < 0.8D) {
            mob.m_21569_().m_24901_();
        }
    }
}
