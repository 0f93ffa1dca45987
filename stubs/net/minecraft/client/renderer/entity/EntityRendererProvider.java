// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Makes an entity type's renderer once the client has what renderers need. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    final class Context {
        private final ItemRenderer itemRenderer;

        public Context(ItemRenderer itemRenderer) {
            this.itemRenderer = itemRenderer;
        }

        public ItemRenderer m_174025_() {
            return itemRenderer;
        }
    }
}
