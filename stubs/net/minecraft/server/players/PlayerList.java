// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equals(name)) return player;
        }
        return null;
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    /** The player appears at the world spawn and PlayerLoggedInEvent is posted. */
    public ServerPlayer placeNewPlayer(GameProfile profile) {
        // New players go to the surface of column 0, 0 of the overworld, not to the level's shared
        // spawn point as in the game.
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        BlockPos spawn = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274561_(0, 0, 0));
        player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        if (saved.containsKey(profile.getId())) {
            player.load(saved.get(profile.getId()));
        }
        player.setOnGround(true);
        players.add(player);
        level.addPlayer(player);
        server.m_129927_().add(profile);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * The host's respawn after death: a new player for the profile at the world spawn takes the dead one's place;
     * as Forge's restoreFrom, it keeps the "PlayerPersisted" data and posts Clone; then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer dead) {
        // Respawn always uses column 0, 0 of the overworld, because the dead player's stored
        // respawn position and dimension are never read, unlike the game's respawn.
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, dead.m_36316_());
        BlockPos spawn = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274561_(0, 0, 0));
        player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        player.setOnGround(true);
        if (dead.getPersistentData().m_128441_("PlayerPersisted")) {
            player.getPersistentData().m_128365_("PlayerPersisted", dead.getPersistentData().m_128469_("PlayerPersisted"));
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        dead.m_9236_().removeEntity(dead);
        players.set(players.indexOf(dead), player);
        level.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** PlayerLoggedOutEvent is posted, then the player is saved and leaves. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Saved tags live only in this map for the server object's lifetime, while the game writes
        // them to the world's playerdata files.
        saved.put(player.m_20148_(), player.saveWithoutId(new CompoundTag()));
        player.m_9236_().removeEntity(player);
        players.remove(player);
    }
}
