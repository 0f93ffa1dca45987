// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package vazkii.patchouli.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class PatchouliAPI {
    public static final ResourceLocation GUIDE_BOOK_ID = new ResourceLocation("patchouli", "guide_book");

    private static final IPatchouliAPI INSTANCE = new BookOpener();

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    /** Registers Patchouli's guide book item. */
    public static void bootstrap() {
        ForgeRegistry<Item> items = (ForgeRegistry<Item>) ForgeRegistries.ITEMS;
        if (!items.containsKey(GUIDE_BOOK_ID)) {
            items.register(GUIDE_BOOK_ID, new Item(new Item.Properties().m_41487_(1)));
        }
    }

    public interface IPatchouliAPI {
        void openBookEntry(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page);
    }

    /** One opened page: who, which book, which entry and page. */
    public record OpenedPage(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page) {}

    private static final class BookOpener implements IPatchouliAPI {
        private final List<OpenedPage> opened = new ArrayList<>();

        @Override
        public void openBookEntry(ServerPlayer player, ResourceLocation book, ResourceLocation entry, int page) {
            opened.add(new OpenedPage(player, book, entry, page));
            System.out.println("[book " + player.m_36316_().getName() + "] " + book + " " + entry + " page " + page);
        }
    }

    /** The pages opened so far, oldest first. */
    public static List<OpenedPage> openedPages() {
        return ((BookOpener) INSTANCE).opened;
    }
}
