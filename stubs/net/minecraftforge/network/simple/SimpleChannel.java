// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A packet channel within one process: each message is encoded into a buffer by its index, decoded, and
 * handed to its handler — on the server with the client's player as sender, on a client with none.
 */
public class SimpleChannel {
    /** A message as its receiver decoded it; player is the sender (to the server) or the receiver (to a client). */
    public record Delivery(ServerPlayer player, Object message) {
    }

    private static ServerPlayer localPlayer;

    private final ResourceLocation name;
    private final Map<Integer, IndexedMessageCodec.MessageHandler<?>> byIndex = new TreeMap<>();
    private final List<Delivery> toServer = new ArrayList<>();
    private final List<Delivery> toClients = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> IndexedMessageCodec.MessageHandler<MSG> registerMessage(int index, Class<MSG> messageType,
            BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index " + index + " is not a byte");
        }
        if (byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Message index " + index + " is already used on channel " + name);
        }
        IndexedMessageCodec.MessageHandler<MSG> handler =
                new IndexedMessageCodec.MessageHandler<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, handler);
        return handler;
    }

    /** From the client: the local player's message reaches the server with that player as sender. */
    public <MSG> void sendToServer(MSG message) {
        if (localPlayer == null) {
            throw new IllegalStateException("No client player to send from on channel " + name);
        }
        Object decoded = deliver(message, localPlayer);
        toServer.add(new Delivery(localPlayer, decoded));
    }

    /** From the server: each target player's client decodes and handles the message, without a sender. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        for (ServerPlayer player : target.players()) {
            Object decoded = deliver(message, null);
            toClients.add(new Delivery(player, decoded));
        }
    }

    private Object deliver(Object message, ServerPlayer sender) {
        IndexedMessageCodec.MessageHandler<?> codec = codecOf(message.getClass());
        ByteBuf wire = Unpooled.buffer();
        wire.writeByte(codec.index());
        codec.encode(message, new FriendlyByteBuf(wire));
        return receive(wire, sender);
    }

    private <MSG> MSG receive(ByteBuf wire, ServerPlayer sender) {
        @SuppressWarnings("unchecked")
        IndexedMessageCodec.MessageHandler<MSG> codec = (IndexedMessageCodec.MessageHandler<MSG>) byIndex.get((int) wire.readUnsignedByte());
        MSG decoded = codec.decode(new FriendlyByteBuf(wire));
        if (wire.isReadable()) {
            System.out.println("[network] " + name + ": " + wire.readableBytes() + " bytes left after decoding "
                    + codec.messageType().getSimpleName());
        }
        codec.handle(decoded, new NetworkEvent.Context(sender));
        return decoded;
    }

    private IndexedMessageCodec.MessageHandler<?> codecOf(Class<?> type) {
        for (IndexedMessageCodec.MessageHandler<?> codec : byIndex.values()) {
            if (codec.messageType() == type) {
                return codec;
            }
        }
        throw new IllegalArgumentException("Invalid message " + type.getName() + " on channel " + name);
    }

    /** Messages the server received on this channel, in order. */
    public List<Delivery> sentToServer() {
        return toServer;
    }

    /** Messages clients received on this channel, in order. */
    public List<Delivery> sentToClients() {
        return toClients;
    }

    public static ServerPlayer localPlayer() {
        return localPlayer;
    }

    public static void setLocalPlayer(ServerPlayer player) {
        localPlayer = player;
    }

    /** The player becomes the client's player unless one is still logged in on that player's server. */
    public static void offerLocalPlayer(ServerPlayer player) {
        if (localPlayer == null || localPlayer.m_20194_() != player.m_20194_()
                || !player.m_20194_().m_6846_().m_11314_().contains(localPlayer)) {
            localPlayer = player;
        }
    }
}
