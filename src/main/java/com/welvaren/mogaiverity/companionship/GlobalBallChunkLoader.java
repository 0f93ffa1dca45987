/*
 * Keeps one tracked VerityEntity's chunk force-loaded through Forge chunk tickets, with the ball's
 * UUID, dimension string and chunk stored in the server's GlobalBallState. keepLoaded adds a
 * ticket at the ball's chunk, removes the ticket at the stored location, and then records the new
 * location. release removes the stored ticket and clears the location. getTrackedBall reads that
 * stored location back to find the entity. Dimensions are saved as the string form of the level
 * key and matched against the server's levels by findLevel.
 */
package com.welvaren.mogaiverity.companionship;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

import eldalia.verity.entity.custom.VerityEntity;

public final class GlobalBallChunkLoader {
    private GlobalBallChunkLoader() {
    }

    public static void keepLoaded(VerityEntity ball) {
        if (ball == null || ball.m_9236_().m_5776_() || !(ball.m_9236_() instanceof ServerLevel current)) {
            return;
        }
        MinecraftServer server = current.m_7654_();
        GlobalBallState state = GlobalBallState.get(server);
        ChunkPos now = ball.m_146902_();
        UUID nowUuid = ball.m_20148_();
        String nowDim = current.m_46472_().m_135782_().toString();
        // If the ball is still in the stored chunk, no ticket work is done. Moving from chunk
        // (3,5) to (4,5), for example, adds a ticket at (4,5) and removes the one at (3,5).
        boolean unchanged = state.hasEntityLocation()
                && nowUuid.equals(state.entityUuid())
                && nowDim.equals(state.entityDimension())
                && now.f_45578_ == state.entityChunkX()
                && now.f_45579_ == state.entityChunkZ();
        if (unchanged) {
            return;
        }
        ForgeChunkManager.forceChunk(current, "mogaiverity", nowUuid, now.f_45578_, now.f_45579_, true, true);

        // The removal uses the stored UUID, so a ticket left by a different, earlier ball is
        // released under that ball's UUID. If its dimension no longer matches any level, the old
        // ticket stays in place.
        if (state.hasEntityLocation()) {
            ServerLevel oldLevel = findLevel(server, state.entityDimension());
            if (oldLevel != null) {
                ForgeChunkManager.forceChunk(oldLevel, "mogaiverity", state.entityUuid(), state.entityChunkX(), state.entityChunkZ(), false, true);
            }
        }
        // The location is recorded only after the ticket calls, because the removal above must
        // still read the previous location.
        state.trackEntity(ball);
    }

    public static void release(VerityEntity ball) {
        if (ball == null || ball.m_20194_() == null) {
            return;
        }
        MinecraftServer server = ball.m_20194_();
        GlobalBallState state = GlobalBallState.get(server);
        // With no stored location, the fallback removes a ticket at the ball's current chunk
        // instead.
        if (state.hasEntityLocation()) {
            ServerLevel oldLevel = findLevel(server, state.entityDimension());
            if (oldLevel != null) {
                ForgeChunkManager.forceChunk(oldLevel, "mogaiverity", state.entityUuid(), state.entityChunkX(), state.entityChunkZ(), false, true);
            }
        } else if (ball.m_9236_() instanceof ServerLevel level) {
            ChunkPos pos = ball.m_146902_();
            ForgeChunkManager.forceChunk(level, "mogaiverity", ball.m_20148_(), pos.f_45578_, pos.f_45579_, false, true);
        }
        // The location is cleared even when the stored level could not be found.
        state.clearEntityLocation();
    }

    /**
     * Returns null when there is no server, no stored location or no matching level, or when the
     * UUID does not resolve to a VerityEntity.
     */
    public static VerityEntity getTrackedBall(MinecraftServer server) {
        if (server == null) {
            return null;
        }
        GlobalBallState state = GlobalBallState.get(server);
        if (!state.hasEntityLocation()) {
            return null;
        }
        ServerLevel level = findLevel(server, state.entityDimension());
        if (level == null) {
            return null;
        }
        // Load the stored chunk so the entity can be looked up by UUID
        level.m_6325_(state.entityChunkX(), state.entityChunkZ());
        Entity entity = level.m_8791_(state.entityUuid());
        return entity instanceof VerityEntity ball ? ball : null;
    }

    /**
     * Does a linear scan of the server's levels, comparing each level key's string form with the
     * stored dimension string. It returns null for a null argument or when nothing matches.
     */
    private static ServerLevel findLevel(MinecraftServer server, String dimension) {
        if (server == null || dimension == null) {
            return null;
        }
        for (ServerLevel level : server.m_129785_()) {
            if (dimension.equals(level.m_46472_().m_135782_().toString())) {
                return level;
            }
        }
        return null;
    }
}
