/*
 * Draws each companion entity as a tinted cube centred on its box, turned to its yaw and rolled by
 * a client-side angle interpolated between ticks. If the entity has a showcase item, that item is
 * drawn above the cube. Texture, colour, roll angles and item all come from the entity, and the
 * cube mesh comes from VerityItemRenderer.renderCube.
 */
package eldalia.verity.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import eldalia.verity.entity.custom.VerityEntity;
import eldalia.verity.item.client.VerityItemRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** 世界里的球：带表情贴图、按颜色染色、随走动滚动的方块球，展示中的物品浮在头顶。 */
public final class VerityRenderer extends EntityRenderer<VerityEntity> {
    /**
     * Taken once from the provider context and used only for the showcase item.
     */
    private final ItemRenderer itemRenderer;

    public VerityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public ResourceLocation m_5478_(VerityEntity entity) {
        return entity.getTextureRL();
    }

    @Override
    public void m_7392_(VerityEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // The hitbox size becomes the cube's scale, so the drawn ball matches the entity's
        // collision box.
        float width = entity.m_20205_();
        float height = entity.m_20206_();
        poseStack.m_85836_();
        // Moving up half the height first puts the origin at the box centre, so the yaw and roll
        // below turn the cube about its middle, not its feet.
        poseStack.m_85837_(0.0D, height / 2.0D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
        // 绕身体侧向的轴滚动
        poseStack.m_252781_(Axis.f_252529_.m_252977_(
                Mth.m_14179_(partialTick, entity.clientRollAngleO, entity.clientRollAngle)));
        // Scaling comes after the rotations, and the cube spans -0.5 to 0.5, so the result is
        // exactly width by height by width around the centre; a 0.6 by 0.6 entity gives a 0.6
        // cube.
        poseStack.m_85841_(width, height, width);
        // The texture is read through m_5478_ on every frame, so a change in the entity's texture
        // shows on the next draw.
        VerityItemRenderer.renderCube(poseStack.m_85850_(), buffers.m_6299_(RenderType.m_110458_(this.m_5478_(entity))),
                -0.5F, 0.5F, entity.getRenderRgb(), packedLight, OverlayTexture.f_118083_);
        // Popping drops the roll and the scale, so the item below starts from the entity's
        // untransformed origin.
        poseStack.m_85849_();

        ItemStack shown = entity.getShowcaseItem();
        if (!shown.m_41619_()) {
            poseStack.m_85836_();
            // The item sits 0.3 above the top of the box and turns with the yaw but not the roll.
            poseStack.m_85837_(0.0D, height + 0.3D, 0.0D);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
            this.itemRenderer.m_269128_(shown, ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_,
                    poseStack, buffers, entity.m_9236_(), entity.m_19879_());
            poseStack.m_85849_();
        }
        // super runs only after both pushes are popped, so the base renderer gets the stack as it
        // was passed in.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
