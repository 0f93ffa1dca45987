/*
 * Keeps each player's QA checklist as id-to-true flags in a compound under PlayerPersisted in the
 * player's persistent data. checked reads the flags back and set adds or removes one, and both go
 * through QaChecklistCatalog.
 */
package com.welvaren.mogaiverity.manual;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class QaChecklistStore {
    private static final String ROOT = "MogaiVerityQaChecklist";

    private QaChecklistStore() {
    }

    /**
     * Creates the PlayerPersisted compound on first use, so readers and writers work on the same
     * stored compound.
     */
    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // 10 = compound tag type
        if (!data.m_128425_("PlayerPersisted", 10)) {
            data.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return data.m_128469_("PlayerPersisted");
    }

    public static Set<String> checked(ServerPlayer player) {
        CompoundTag root = persisted(player).m_128469_(ROOT);
        Set<String> out = new LinkedHashSet<>();
        for (String id : root.m_128431_()) {
            // Ids no longer in the catalog are skipped, so stale saved entries are not returned.
            if (root.m_128471_(id) && QaChecklistCatalog.containsId(id)) {
                out.add(id);
            }
        }
        return out;
    }

    public static void set(ServerPlayer player, String id, boolean checked) {
        if (!QaChecklistCatalog.containsId(id)) {
            return;
        }
        CompoundTag persisted = persisted(player);
        CompoundTag root = persisted.m_128469_(ROOT);
        if (checked) {
            root.m_128379_(id, true);
        } else {
            // Unchecking removes the key instead of storing false, so only checked ids stay
            // stored.
            root.m_128473_(id);
        }
        persisted.m_128365_(ROOT, root);
    }
}
