// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/** Strolls to dry land: in water within 15 blocks, else within 10 (rarely anywhere). */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    private final float probability = 0.001F;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected Vec3 getPosition() {
        if (mob.m_20072_()) {
            Vec3 land = LandRandomPos.m_148488_(mob, 15, 7);
            return land == null ? super.getPosition() : land;
        }
        return mob.m_217043_().m_188500_() >= probability ? LandRandomPos.m_148488_(mob, 10, 7) : super.getPosition();
    }
}
