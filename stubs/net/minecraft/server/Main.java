// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The stand-in server's start. It does the host's part only: makes the server, loads the mod as FML does,
 * logs one player (an op) in, and turns each line of standard input into that player's /command or chat,
 * running 20 ticks after each line.
 */
public final class Main {
    private static final String[] HOST_PACKAGES = {"net/", "com/mojang/", "vazkii/", "io/", "javax/"};

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = startServer();
        ServerPlayer player = login(server, args.length > 0 ? args[0] : "Dev", true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) {
                input(server, player, line.strip());
                runTicks(server, 20);
            }
        }
        System.out.println("[server] stopping");
    }

    /** A new server with the mod loaded and its commands registered. */
    public static MinecraftServer startServer() {
        MinecraftServer server = new MinecraftServer();
        loadMods();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        return server;
    }

    private static boolean loaded;

    /** Once per process, as FML: every @Mod class is built, every @Mod.EventBusSubscriber class registered, the registries filled. */
    public static synchronized void loadMods() {
        if (loaded) {
            return;
        }
        loaded = true;
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        for (Class<?> type : modClasses()) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                ModList.get().add(mod.value());
                construct(type, context);
            }
        }
        for (Class<?> type : modClasses()) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS)
                        .register(type);
            }
        }
        fireRegistration(context.getModEventBus());
    }

    /**
     * As FML after construction: a RegisterEvent per registry (items first, then the others by name), so every
     * DeferredRegister fills its registry; then EntityAttributeCreationEvent, and the client's FMLClientSetupEvent.
     */
    private static void fireRegistration(IEventBus modBus) {
        List<IForgeRegistry<?>> registries = List.of(ForgeRegistries.ITEMS,
                (IForgeRegistry<?>) (Object) BuiltInRegistries.f_279662_, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.MENU_TYPES);
        for (IForgeRegistry<?> registry : registries) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    private static void construct(Class<?> type, FMLJavaModLoadingContext context) {
        try {
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == FMLJavaModLoadingContext.class) {
                    constructor.newInstance(context);
                    return;
                }
            }
            type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + type.getName(), e);
        }
    }

    /** The mod's compiled classes: those beside this one that are not the host's. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        try {
            Path root = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    if (Stream.of(HOST_PACKAGES).anyMatch(name::startsWith)) {
                        continue;
                    }
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                            Main.class.getClassLoader()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    /** Logs a player in at the world spawn. */
    public static ServerPlayer login(MinecraftServer server, String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (op) {
            server.m_6846_().op(profile);
        }
        ServerPlayer player = server.m_6846_().placeNewPlayer(profile);
        SimpleChannel.offerLocalPlayer(player);
        return player;
    }

    /** A line from the player: /command, or chat (ServerChatEvent; if not cancelled, shown to everyone). */
    public static void input(MinecraftServer server, ServerPlayer player, String line) {
        if (line.startsWith("/")) {
            try {
                server.getCommands().execute(line.substring(1), new CommandSourceStack(server, player));
            } catch (CommandSyntaxException e) {
                player.m_213846_(Component.m_237113_("§c" + e.getMessage()));
            }
            return;
        }
        Component message = Component.m_237113_("<" + player.m_36316_().getName() + "> " + line);
        ServerChatEvent event = new ServerChatEvent(player, line, message);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            System.out.println(event.getMessage().getString());
        }
    }

    public static void runTicks(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.m_91087_().tick();
        }
    }
}
