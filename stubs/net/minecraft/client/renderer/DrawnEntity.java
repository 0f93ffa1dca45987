// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * What one entity was drawn with in a frame: the buffers handed to its renderer record the textures of the
 * render types asked for, each vertex (from the entity's feet) with its colour, and the items drawn.
 */
public final class DrawnEntity implements MultiBufferSource {
    private final Entity entity;
    private final List<ResourceLocation> textures = new ArrayList<>();
    private final List<Vector3f> vertices = new ArrayList<>();
    private final Set<Integer> colours = new LinkedHashSet<>();
    private final List<ShownItem> items = new ArrayList<>();

    public DrawnEntity(Entity entity) {
        this.entity = entity;
    }

    public record ShownItem(ItemStack stack, Vector3f at) {
    }

    public Entity entity() {
        return entity;
    }

    public List<ResourceLocation> textures() {
        return textures;
    }

    public List<Vector3f> vertices() {
        return vertices;
    }

    /** The vertex colours, 0xRRGGBB, each once. */
    public Set<Integer> colours() {
        return colours;
    }

    public List<ShownItem> items() {
        return items;
    }

    public void item(ItemStack stack, Matrix4f pose) {
        items.add(new ShownItem(stack.m_41777_(), pose.transformPosition(new Vector3f())));
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        if (type.texture() != null) {
            textures.add(type.texture());
        }
        return new VertexConsumer() {
            @Override
            public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                vertices.add(pose.transformPosition(new Vector3f(x, y, z)));
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                colours.add((red << 16) | (green << 8) | blue);
                return this;
            }

            @Override
            public VertexConsumer m_7421_(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer m_86008_(int overlay) {
                return this;
            }

            @Override
            public VertexConsumer m_85969_(int light) {
                return this;
            }

            @Override
            public VertexConsumer m_5601_(float x, float y, float z) {
                return this;
            }

            @Override
            public void m_5752_() {
            }
        };
    }

    /** The look, without the pose: type, textures, colours and items, e.g. "verity:nightmare verity:textures/entity/happy.png #3040B0". */
    @Override
    public String toString() {
        StringBuilder look = new StringBuilder(entity.m_6095_().toString());
        textures.forEach(texture -> look.append(' ').append(texture));
        colours.forEach(rgb -> look.append(String.format(" #%06X", rgb)));
        items.forEach(item -> look.append(" + ").append(item.stack().m_41720_()));
        return look.toString();
    }
}
