// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * The client's view of a level: a client copy of each server entity near the player that the client can draw
 * (this stand-in draws only the types with a registered renderer), kept up with the server each client tick.
 */
public class ClientLevel extends Level {
    /** How far from the player the server sends entities: ten chunks. */
    private static final double TRACKING_RANGE = 160.0D;

    private final Map<UUID, Entity> copies = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    /** Copies come and go with the server's entities near the viewer and take their state; then each copy ticks. */
    public void tick(ServerPlayer viewer) {
        Map<UUID, Entity> near = new HashMap<>();
        for (Entity entity : viewer.m_9236_().entities()) {
            if (!entity.m_213877_() && EntityRenderers.has(entity.m_6095_())
                    && entity.m_20280_(viewer) <= TRACKING_RANGE * TRACKING_RANGE) {
                near.put(entity.m_20148_(), entity);
            }
        }
        copies.entrySet().removeIf(entry -> {
            boolean gone = !near.containsKey(entry.getKey());
            if (gone) {
                removeEntity(entry.getValue());
            }
            return gone;
        });
        near.forEach((id, entity) -> {
            Entity copy = copies.get(id);
            if (copy == null) {
                copy = entity.m_6095_().m_20615_(this);
                copy.setUUID(id);
                copy.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
                if (!m_7967_(copy)) {
                    return;
                }
                copies.put(id, copy);
            }
            copy.syncFrom(entity);
        });
        for (Entity copy : entities()) {
            copy.m_8119_();
        }
    }
}
