// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.DrawnEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws an item: here, notes it and where the pose puts it in the buffers that record a frame. */
public class ItemRenderer {
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                          PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
        if (buffers instanceof DrawnEntity drawn && !stack.m_41619_()) {
            drawn.item(stack, poseStack.m_85850_().m_252922_());
        }
    }
}
