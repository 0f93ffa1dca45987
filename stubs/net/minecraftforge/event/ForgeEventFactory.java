// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** Whether the entity may change the world: the server's mobGriefing game rule. */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        MinecraftServer server = level.m_7654_();
        return server == null || server.gameRule("mobGriefing");
    }
}
