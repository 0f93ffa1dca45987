// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The server: its three levels, players, commands and clock. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<String, Boolean> gameRules = new HashMap<>(Map.of("mobGriefing", true));
    private int tickCount;

    public MinecraftServer() {
        // The stub always creates exactly these three levels, while the game builds its levels
        // from the dimension registry, so datapack or mod dimensions can also exist there.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionType(false, 0)));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DimensionType(true, 15)));
        levels.put(Level.END, new ServerLevel(this, Level.END, new DimensionType(false, 0)));
    }

    public Iterable<ServerLevel> m_129785_() {
        return List.copyOf(levels.values());
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** A boolean game rule; false when unknown. */
    public boolean gameRule(String name) {
        // Any rule other than mobGriefing reads false here until it is set, whereas the game's
        // rules start at their own defaults; doFireTick, for example, defaults to true.
        return gameRules.getOrDefault(name, false);
    }

    public void setGameRule(String name, boolean value) {
        gameRules.put(name, value);
    }

    public int getTickCount() {
        return tickCount;
    }

    /** ServerTickEvent START, every level, PlayerTickEvent around each player's tick, ServerTickEvent END. */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) {
            level.tick();
        }
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            // The PlayerTickEvent pair is posted here even when the player's tick is skipped; in
            // Forge these events are fired from inside Player.tick itself.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            if (player.m_6084_()) {
                player.m_8119_();
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
