// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<String> received = new ArrayList<>();
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos sleepingPos;
    private MerchantOffers sentOffers;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    /** Prints {@code [to NAME] text} and keeps the line. */
    @Override
    public void m_213846_(Component message) {
        // The line is only kept and printed to standard output; the game sends it to the player's
        // client as a system chat packet.
        received.add(message.getString());
        System.out.println("[to " + m_36316_().getName() + "] " + message.getString());
    }

    /** Every line sent to this player so far. */
    public List<String> receivedMessages() {
        return received;
    }

    @Override
    public boolean m_20310_(int level) {
        // Any op passes every level up to 4 here, whereas the game compares with the op entry's
        // own permission level, which can be lower than 4.
        return server.m_6846_().isOp(m_36316_()) && level <= 4;
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos) {
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
    }

    @Override
    public boolean m_5803_() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos bed) {
        this.sleepingPos = bed;
    }

    public void stopSleeping() {
        this.sleepingPos = null;
    }

    public boolean m_182294_(boolean all) {
        ItemStack stack = m_150109_().m_182403_(all);
        return m_36176_(stack, false) != null;
    }

    public void m_9243_() {
    }

    /** The trade screen's offers as last sent to this player's client. */
    public MerchantOffers sentOffers() {
        return sentOffers;
    }

    public void m_7662_(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) {
        // The offers are only recorded; the game sends them to the client in a packet.
        this.sentOffers = offers;
    }

    /** A player moves between levels as it is. */
    @Override
    public Entity m_5489_(ServerLevel destination) {
        // No Forge travel or changed-dimension event is posted here, and the position is kept as
        // it was.
        if (destination == level) {
            return this;
        }
        level.removeEntity(this);
        level = destination;
        destination.addPlayer(this);
        return this;
    }
}
