// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.network.simple;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class IndexedMessageCodec {
    private IndexedMessageCodec() {
    }

    /** One registered message kind: its index, class, codec and handler. */
    public static class MessageHandler<MSG> {
        private final int index;
        private final Class<MSG> messageType;
        private final BiConsumer<MSG, FriendlyByteBuf> encoder;
        private final Function<FriendlyByteBuf, MSG> decoder;
        private final BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler;

        /**
         * No network direction is kept here, so a message is handled whichever way it travels;
         * Forge's handler can be tied to one direction and ignores messages arriving the other
         * way.
         */
        MessageHandler(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                       Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.index = index;
            this.messageType = messageType;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
        }

        int index() {
            return index;
        }

        Class<MSG> messageType() {
            return messageType;
        }

        void encode(Object message, FriendlyByteBuf buffer) {
            encoder.accept(messageType.cast(message), buffer);
        }

        MSG decode(FriendlyByteBuf buffer) {
            return decoder.apply(buffer);
        }

        void handle(MSG message, NetworkEvent.Context context) {
            handler.accept(message, () -> context);
        }
    }
}
