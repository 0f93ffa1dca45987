// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.common.world;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.fml.ModList;

/** Force-loading tickets, kept per level: one per mod, owner, chunk and ticking flag. */
public class ForgeChunkManager {
    public record Ticket(String modId, UUID owner, ChunkPos chunk, boolean ticking) {
    }

    /**
     * Tickets live only in memory here; Forge keeps them in the level's saved data, so they
     * outlast restarts.
     */
    private static final Map<ServerLevel, Set<Ticket>> TICKETS = new WeakHashMap<>();

    private ForgeChunkManager() {
    }

    /** Adds or removes a ticket; true when that changed the level's tickets. */
    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!ModList.get().isLoaded(modId)) {
            System.out.println("[forge] chunk forced by unknown mod " + modId + " ignored");
            return false;
        }
        Ticket ticket = new Ticket(modId, owner, new ChunkPos(chunkX, chunkZ), ticking);
        Set<Ticket> tickets = TICKETS.computeIfAbsent(level, l -> new LinkedHashSet<>());
        if (add) {
            boolean added = tickets.add(ticket);
            if (added) {
                level.m_6325_(chunkX, chunkZ);
            }
            return added;
        }
        return tickets.remove(ticket);
    }

    public static Set<Ticket> tickets(ServerLevel level) {
        return Set.copyOf(TICKETS.getOrDefault(level, Set.of()));
    }

    /** The chunks of the level that some ticket keeps loaded. */
    public static Set<ChunkPos> forcedChunks(ServerLevel level) {
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (Ticket ticket : TICKETS.getOrDefault(level, Set.of())) {
            chunks.add(ticket.chunk());
        }
        return chunks;
    }
}
