/*
 * Carries the QA checklist state to the client: a set of checked item ids and per-feature
 * probability percentages. encode writes each collection as a count followed by its entries, and
 * decode reads them back in the same order. While decoding it caps counts at the catalog sizes and
 * drops ids or values that the catalogs and policy reject. handle then applies the result to the
 * client-side manual state on the main thread.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.BehaviorProbabilityPolicy;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record QaChecklistSyncPacket(Set<String> checkedIds,
                                    Map<String, Integer> probabilityOverrides) {
    /**
     * Both collections are copied into unmodifiable ones, so later changes to the caller's set or
     * map do not reach the packet. A null element, key or value throws NullPointerException here.
     */
    public QaChecklistSyncPacket {
        checkedIds = Set.copyOf(checkedIds);
        probabilityOverrides = Map.copyOf(probabilityOverrides);
    }

    public static void encode(QaChecklistSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.checkedIds.size());
        for (String id : msg.checkedIds) {
            buf.m_130072_(id, 96);
        }
        // The override block follows the id block in the stream, so decode has to read the ids
        // first.
        buf.m_130130_(msg.probabilityOverrides.size());
        for (Map.Entry<String, Integer> entry : msg.probabilityOverrides.entrySet()) {
            buf.m_130072_(entry.getKey(), 96);
            buf.m_130130_(entry.getValue());
        }
    }

    public static QaChecklistSyncPacket decode(FriendlyByteBuf buf) {
        // The claimed count is capped at the catalog size, so a stream claiming 1000 ids against a
        // 40-entry catalog reads at most 40 strings.
        int size = Math.min(buf.m_130242_(), QaChecklistCatalog.all().size());
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; i < size; i++) {
            String id = buf.m_130136_(96);
            if (QaChecklistCatalog.containsId(id)) {
                ids.add(id);
            }
        }
        int overrideSize = Math.min(buf.m_130242_(), ProbabilityFeatureCatalog.all().size());
        Map<String, Integer> overrides = new LinkedHashMap<>();
        for (int i = 0; i < overrideSize; i++) {
            String id = buf.m_130136_(96);
            int percent = buf.m_130242_();
            // An entry is kept only if its id is a known feature, the percent passes the policy,
            // and the percent is not AUTO. AUTO is dropped even though it is valid, so the map
            // holds only explicit percentages.
            if (ProbabilityFeatureCatalog.contains(id)
                    && BehaviorProbabilityPolicy.isValidOverride(percent)
                    && percent != BehaviorProbabilityPolicy.AUTO) {
                overrides.put(id, percent);
            }
        }
        return new QaChecklistSyncPacket(ids, overrides);
    }

    public static void handle(QaChecklistSyncPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork moves the update onto the main thread, and unsafeRunWhenOn limits it to the
        // client distribution, so a dedicated server that receives this packet does nothing with
        // it.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ManualClientState.updateQaState(msg.checkedIds, msg.probabilityOverrides)));
        ctx.setPacketHandled(true);
    }
}
