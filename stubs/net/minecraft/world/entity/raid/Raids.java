// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.raid;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** The raids of a level; stopped raids are dropped on the level's next tick. */
public class Raids {
    private final Map<Integer, Raid> raids = new LinkedHashMap<>();
    private int nextId = 1;

    /** Starts a raid on the village at center, as a player with Bad Omen entering it would. */
    public Raid startRaid(BlockPos center) {
        Raid raid = new Raid(nextId++, center);
        raids.put(raid.getId(), raid);
        return raid;
    }

    /** The active raid whose center is nearest to pos, closer than the square root of distanceSq. */
    public Raid m_37970_(BlockPos pos, int distanceSq) {
        Raid nearest = null;
        double best = distanceSq;
        for (Raid raid : raids.values()) {
            double distance = raid.getCenter().m_123331_(pos);
            if (raid.isActive() && distance < best) {
                nearest = raid;
                best = distance;
            }
        }
        return nearest;
    }

    public void tick() {
        raids.values().removeIf(Raid::isStopped);
    }
}
