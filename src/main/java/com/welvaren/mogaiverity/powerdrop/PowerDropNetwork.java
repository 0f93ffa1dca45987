/*
 * Creates the mod's single network channel and gives each message type a fixed index. Both sides
 * accept each other only when they report the same protocol string. init must run before any
 * packet is sent, and both sides must register the same index for each class, because the index is
 * what tells the receiver how to decode a message.
 */
package com.welvaren.mogaiverity.powerdrop;

import com.welvaren.mogaiverity.manual.ManualStateSyncPacket;
import com.welvaren.mogaiverity.manual.QaChecklistSyncPacket;
import com.welvaren.mogaiverity.manual.RequestManualStatePacket;
import com.welvaren.mogaiverity.manual.RequestQaChecklistPacket;
import com.welvaren.mogaiverity.manual.SetBallHuePacket;
import com.welvaren.mogaiverity.manual.SetBallStoppedPacket;
import com.welvaren.mogaiverity.manual.SetGlobalModePacket;
import com.welvaren.mogaiverity.manual.SetProbabilityOverridePacket;
import com.welvaren.mogaiverity.manual.SetQaChecklistItemPacket;
import com.welvaren.mogaiverity.manual.SetVillageProtectionPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class PowerDropNetwork {
    /**
     * The same string is used as the offered version and in both acceptance checks, so changing it
     * makes older peers refuse the connection.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("mogaiverity", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    private PowerDropNetwork() {
    }

    /**
     * Each index must stay unique and tied to its class. A new message takes the next free number,
     * 11, and changing an existing number breaks compatibility unless the protocol string changes
     * too.
     */
    public static void init() {
        CHANNEL.registerMessage(0, PowerDropPacket.class, PowerDropPacket::encode, PowerDropPacket::decode, PowerDropPacket::handle);
        CHANNEL.registerMessage(1, SetGlobalModePacket.class, SetGlobalModePacket::encode, SetGlobalModePacket::decode, SetGlobalModePacket::handle);
        CHANNEL.registerMessage(2, RequestManualStatePacket.class, RequestManualStatePacket::encode, RequestManualStatePacket::decode, RequestManualStatePacket::handle);
        CHANNEL.registerMessage(3, ManualStateSyncPacket.class, ManualStateSyncPacket::encode, ManualStateSyncPacket::decode, ManualStateSyncPacket::handle);
        CHANNEL.registerMessage(4, SetBallHuePacket.class, SetBallHuePacket::encode, SetBallHuePacket::decode, SetBallHuePacket::handle);
        CHANNEL.registerMessage(5, RequestQaChecklistPacket.class, RequestQaChecklistPacket::encode, RequestQaChecklistPacket::decode, RequestQaChecklistPacket::handle);
        CHANNEL.registerMessage(6, QaChecklistSyncPacket.class, QaChecklistSyncPacket::encode, QaChecklistSyncPacket::decode, QaChecklistSyncPacket::handle);
        CHANNEL.registerMessage(7, SetQaChecklistItemPacket.class, SetQaChecklistItemPacket::encode, SetQaChecklistItemPacket::decode, SetQaChecklistItemPacket::handle);
        CHANNEL.registerMessage(8, SetBallStoppedPacket.class, SetBallStoppedPacket::encode, SetBallStoppedPacket::decode, SetBallStoppedPacket::handle);
        CHANNEL.registerMessage(9, SetProbabilityOverridePacket.class, SetProbabilityOverridePacket::encode, SetProbabilityOverridePacket::decode, SetProbabilityOverridePacket::handle);
        CHANNEL.registerMessage(10, SetVillageProtectionPacket.class, SetVillageProtectionPacket::encode, SetVillageProtectionPacket::decode, SetVillageProtectionPacket::handle);
    }
}
