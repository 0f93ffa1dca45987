// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.phys.Vec3;

/** Used while the mob walks into a door block (a block whose id ends in _door) and its navigation may open doors. */
public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    private BlockPos doorPos;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean m_8036_() {
        if (!(mob.m_21573_() instanceof GroundPathNavigation navigation) || !navigation.canOpenDoors() || navigation.m_26571_()) {
            return false;
        }
        Vec3 look = mob.m_20154_();
        BlockPos ahead = BlockPos.m_274561_(mob.m_20185_() + look.f_82479_, mob.m_20186_(), mob.m_20189_() + look.f_82481_);
        for (BlockPos pos : new BlockPos[] {mob.m_20183_(), ahead}) {
            if (mob.m_9236_().m_8055_(pos).m_60734_().id().getPath().endsWith("_door")) {
                doorPos = pos;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return closeDoor && doorPos != null && mob.m_20238_(Vec3.m_82512_(doorPos)) < 2.25D;
    }

    @Override
    public void m_8041_() {
        doorPos = null;
    }
}
