// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raids;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Raids raids = new Raids();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type) {
        super(dimension, type, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public Raids m_8905_() {
        return raids;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** Puts a storage in place, e.g. one built from the tags another level saved. */
    public void setDataStorage(DimensionDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }

    public Iterable<Entity> m_8583_() {
        return List.copyOf(entities);
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.m_20148_().equals(uuid)) return entity;
        }
        return null;
    }

    /** Players enter without EntityJoinLevelEvent's say, as the host places them. */
    public void addPlayer(ServerPlayer player) {
        player.setLevel(this);
        if (!entities.contains(player)) {
            entities.add(player);
        }
    }

    /** One tick of this level: its clocks, LevelTickEvent START, every entity but the players, the furnaces, END. */
    public void tick() {
        gameTime++;
        dayTime++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        for (Entity entity : List.copyOf(entities)) {
            if (entity instanceof ServerPlayer || entity.m_213877_()) {
                continue;
            }
            entity.m_8119_();
        }
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity instanceof AbstractFurnaceBlockEntity furnace) {
                AbstractFurnaceBlockEntity.m_155013_(this, furnace.getBlockPos(), m_8055_(furnace.getBlockPos()), furnace);
            }
        }
        raids.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }
}
