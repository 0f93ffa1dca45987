// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package vazkii.patchouli.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Stands in for Patchouli's API: opening an entry records the page, and for the client's own
 * player it loads that page from book resources on the class path and shows it as a screen.
 */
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
            if (player == SimpleChannel.localPlayer()) {
                // Patchouli itself sends the open request to the player's client; here only the
                // local player gets a screen, and calls for any other player are just recorded and
                // printed.
                Minecraft.m_91087_().m_91152_(loadPage(book, entry, page));
            }
        }
    }

    private static final Gson GSON = new Gson();

    /**
     * As Patchouli reads a book: book.json from the data, the entry from the book's en_us contents; a page whose type
     * is a template of the book has that template's custom components, each made from its JSON by Gson and built.
     */
    private static BookPageScreen loadPage(ResourceLocation book, ResourceLocation entry, int page) {
        String bookPath = "patchouli_books/" + book.getPath() + "/";
        read("data/" + book.getNamespace() + "/" + bookPath + "book.json");
        String contents = "assets/" + book.getNamespace() + "/" + bookPath + "en_us/";
        JsonObject entryJson = read(contents + "entries/" + entry.getPath() + ".json");
        JsonObject pageJson = entryJson.getAsJsonArray("pages").get(page).getAsJsonObject();
        ResourceLocation type = new ResourceLocation(pageJson.get("type").getAsString());
        List<ICustomComponent> components = new ArrayList<>();
        if (type.getNamespace().equals(book.getNamespace())) {
            for (JsonElement element : read(contents + "templates/" + type.getPath() + ".json").getAsJsonArray("components")) {
                JsonObject json = element.getAsJsonObject();
                if (json.get("type").getAsString().equals("patchouli:custom")) {
                    ICustomComponent component = (ICustomComponent) GSON.fromJson(json, componentClass(json.get("class").getAsString()));
                    component.build(json.has("x") ? json.get("x").getAsInt() : 0, json.has("y") ? json.get("y").getAsInt() : 0, page);
                    // Patchouli resolves template variables before passing them to components;
                    // this stub hands each variable back unchanged.
                    component.onVariablesAvailable(variable -> variable);
                    components.add(component);
                }
            }
        }
        return new BookPageScreen(Component.m_237113_(entryJson.get("name").getAsString()), components);
    }

    private static Class<?> componentClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Custom component class not found: " + name, e);
        }
    }

    private static JsonObject read(String path) {
        try (InputStream in = PatchouliAPI.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("Book resource missing: " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The pages opened so far, oldest first. */
    public static List<OpenedPage> openedPages() {
        return ((BookOpener) INSTANCE).opened;
    }
}
