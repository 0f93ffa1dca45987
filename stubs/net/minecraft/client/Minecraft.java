// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DrawnEntity;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The client of this one process, as in single player: its player is the view of the channel's local player.
 * Each client tick posts ClientTickEvent, ticks the client's level and draws a frame: the world's entities that
 * have a renderer (an entity whose look changed is printed) and the open screen (printed when its text changed).
 */
public class Minecraft {
    public static final int GUI_WIDTH = 320;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final SoundManager soundManager = new SoundManager();
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    private int mouseX = -1;
    private int mouseY = -1;
    private List<String> lastFrame = List.of();
    private List<DrawnEntity> drawnEntities = List.of();
    private final Map<UUID, String> looks = new HashMap<>();
    private float fovModifier = 1.0F;

    public static Minecraft m_91087_() {
        INSTANCE.followLocalPlayer();
        return INSTANCE;
    }

    private void followLocalPlayer() {
        ServerPlayer local = SimpleChannel.localPlayer();
        if (local == null || local.m_213877_()) {
            f_91074_ = null;
            f_91073_ = null;
        } else if (f_91074_ == null || f_91074_.serverPlayer() != local) {
            f_91073_ = new ClientLevel(local.m_9236_().m_46472_(), local.m_9236_().m_6042_());
            f_91074_ = new LocalPlayer(f_91073_, local);
            f_91080_ = null;
        }
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** One client tick: the player's view is updated, ClientTickEvent START, the level, END, then a frame. */
    public void tick() {
        if (f_91074_ != null) {
            f_91074_.sync();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) {
            f_91073_.tick(f_91074_.serverPlayer());
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        renderWorld();
        render();
    }

    /** The field of view's modifier that the last frame's ComputeFovModifierEvent returned. */
    public float fovModifier() {
        return fovModifier;
    }

    /** What the last frame drew of each entity. */
    public List<DrawnEntity> drawnEntities() {
        return drawnEntities;
    }

    /** As the game renderer: the field of view for the player, then every entity copy (each has a renderer), drawn from its feet. */
    private void renderWorld() {
        List<DrawnEntity> frame = new ArrayList<>();
        if (f_91074_ != null) {
            ComputeFovModifierEvent fov = new ComputeFovModifierEvent(f_91074_, 1.0F);
            MinecraftForge.EVENT_BUS.post(fov);
            fovModifier = fov.getNewFovModifier();
            for (Entity entity : f_91073_.entities()) {
                DrawnEntity drawn = new DrawnEntity(entity);
                EntityRenderers.rendererFor(entity).m_7392_(entity, entity.m_146908_(), 1.0F, new PoseStack(), drawn, 0xF000F0);
                frame.add(drawn);
                String look = drawn.toString();
                if (!look.equals(looks.put(entity.m_20148_(), look))) {
                    System.out.println("[world] " + drawn);
                }
            }
        }
        drawnEntities = frame;
    }

    /** Draws the open screen with the mouse where it is; returns the strings drawn. */
    public List<String> render() {
        if (f_91080_ == null) {
            lastFrame = List.of();
            return lastFrame;
        }
        GuiGraphics graphics = new GuiGraphics();
        f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
        if (!graphics.drawn().equals(lastFrame)) {
            System.out.println("[screen] " + String.join(" | ", graphics.drawn()));
        }
        lastFrame = List.copyOf(graphics.drawn());
        return lastFrame;
    }

    /** The mouse moves there and the left button clicks the open screen. */
    public boolean click(int x, int y) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.mouseClicked(x, y, 0);
    }
}
