/*
 * Covers how the manual book is handed out and used on a test server. A book is recognised by the
 * patchouli:book string in its item tag matching ManualItemHelper.BOOK_ID, and the counting helper
 * checks that in every inventory slot. The tests cover the one-time first-login gift and message,
 * the two commands that hand out more copies, and refusal while Patchouli is missing from the mod
 * list. They also cover the right-click handler that opens a fixed entry only for this book, and
 * the checklist store's filtering to catalog ids.
 */
package com.welvaren.mogaiverity.manual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import vazkii.patchouli.api.PatchouliAPI;

class ManualTest {
    /**
     * Counts matching slots rather than items, so a stack of several books counts once.
     */
    private static int manuals(ServerPlayer player) {
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            // Stacks without a tag give null and are skipped.
            CompoundTag tag = player.m_150109_().m_8020_(i).m_41783_();
            if (tag != null && ManualItemHelper.BOOK_ID.equals(tag.m_128461_("patchouli:book"))) count++;
        }
        return count;
    }

    @Test
    void manualIsGivenOnFirstLoginAndByCommandsOnlyWithPatchouli() {
        MinecraftServer server = Main.startServer();
        ServerPlayer player = Main.login(server, "Reader", false);
        assertEquals(1, manuals(player));
        assertTrue(player.receivedMessages().get(0).contains("观察手册"));

        // Logging in again under the same name must neither give a second book nor repeat the
        // greeting, so the first-login mark survives the reconnect.
        server.m_6846_().remove(player);
        ServerPlayer again = Main.login(server, "Reader", false);
        assertEquals(1, manuals(again));
        assertTrue(again.receivedMessages().isEmpty());

        // Each command adds one book, taking the count from 1 to 3. Messages start empty after the
        // reconnect, so index 1 is the reply to the second command.
        Main.input(server, again, "/mogaiverity manual");
        Main.input(server, again, "/mogaiverity guide");
        assertEquals(3, manuals(again));
        assertTrue(again.receivedMessages().get(1).startsWith("§a[Nightmare] 已补发"));

        // The entry is removed to simulate the missing mod and restored in finally so later tests
        // still see it. The command then adds nothing and replies in red, and giveManual for a new
        // player returns false.
        ModList.get().remove("patchouli");
        try {
            Main.input(server, again, "/mogaiverity guide");
            assertEquals(3, manuals(again));
            assertTrue(again.receivedMessages().get(2).startsWith("§c[Nightmare] 未检测到 Patchouli"));
            assertFalse(ManualItemHelper.giveManual(Main.login(server, "Newcomer", false)));
        } finally {
            ModList.get().add("patchouli");
        }
    }

    @Test
    void rightClickingTheManualOpensTheLiveStatusEntryAndOtherBooksAreLeftAlone() {
        MinecraftServer server = Main.startServer();
        ServerPlayer player = Main.login(server, "Opener", false);
        PlayerInteractEvent.RightClickItem click = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        // Forge's post returns true when the event is cancelled, which the handler does after
        // opening the book with SUCCESS.
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        assertEquals(InteractionResult.SUCCESS, click.getCancellationResult());
        // The last opened page records which book and entry were shown.
        PatchouliAPI.OpenedPage page = PatchouliAPI.openedPages().get(PatchouliAPI.openedPages().size() - 1);
        assertEquals("mogaiverity:nightmare_manual", page.book().toString());
        assertEquals("mogaiverity:overview/live_status", page.entry().toString());

        // Once its book id is rewritten, the same manual stack no longer triggers the handler, so
        // the event is not cancelled.
        ItemStack other = ManualItemHelper.createManualStack();
        other.m_41783_().m_128359_("patchouli:book", "other:book");
        player.m_21008_(InteractionHand.MAIN_HAND, other);
        assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)));
    }

    @Test
    void qaChecksKeepOnlyCatalogIdsAndCanBeUnticked() {
        MinecraftServer server = Main.startServer();
        ServerPlayer player = Main.login(server, "Checker", false);
        QaChecklistStore.set(player, ProbabilityFeatureCatalog.IMITATE_WORK, true);
        QaChecklistStore.set(player, "follow.modes", true);
        QaChecklistStore.set(player, "not.an.entry", true);
        // Catalog ids are kept while an id outside the catalog is dropped.
        assertEquals(Set.of(ProbabilityFeatureCatalog.IMITATE_WORK, "follow.modes"), QaChecklistStore.checked(player));
        // Setting false removes the id from the set.
        QaChecklistStore.set(player, "follow.modes", false);
        assertEquals(Set.of(ProbabilityFeatureCatalog.IMITATE_WORK), QaChecklistStore.checked(player));
        // Every probability feature id must also be an entry in the core checklist group, so
        // adding a feature without an entry fails here.
        assertTrue(QaChecklistCatalog.group("core").stream().map(QaChecklistCatalog.Entry::id).toList()
                .containsAll(ProbabilityFeatureCatalog.all()));
    }
}
