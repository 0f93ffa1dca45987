/*
 * Passes a strength from PowerDropPacket to the next toss by the same player. Strengths wait in a
 * map keyed by UUID. The toss event removes the player's entry, and when the tossed entity holds a
 * Verity item, it multiplies that entity's velocity by the strength on all three axes.
 */
package com.welvaren.mogaiverity.powerdrop;

import com.welvaren.mogaiverity.companionship.VerityHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mogaiverity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PowerDropServerHandler {
    /**
     * Holds at most one pending strength per player; a new value replaces one that has not yet
     * been used.
     */
    private static final Map<UUID, Double> PLAYER_DROP_STRENGTHS = new ConcurrentHashMap<>();

    public static void setDropStrength(UUID playerUuid, double dropStrength) {
        PLAYER_DROP_STRENGTHS.put(playerUuid, dropStrength);
    }

    public static Double getDropStrength(UUID playerUuid) {
        return PLAYER_DROP_STRENGTHS.get(playerUuid);
    }

    @SubscribeEvent
    public static void onPlayerTossEvent(ItemTossEvent event) {
        // The entry is removed before the item check, so it is used up by the next toss even if
        // that toss gets no boost.
        Double dropStrength = PLAYER_DROP_STRENGTHS.remove(event.getPlayer().m_20148_());
        if (dropStrength == null) {
            return;
        }

        ItemEntity itemEntity = event.getEntity();
        if (itemEntity != null && VerityHelper.isVerityItem(itemEntity.m_32055_())) {
            Vec3 currentDelta = itemEntity.m_20184_();
            // Scaling is uniform, so the direction is kept. A strength of 2.5 turns a velocity of
            // (0.1, 0.2, 0.3) into (0.25, 0.5, 0.75).
            Vec3 newDelta = currentDelta.m_82542_(dropStrength, dropStrength, dropStrength);
            itemEntity.m_20256_(newDelta);
        }
    }
}
