/*
 * Item-form renderer for the ball and the owner of the cube mesh the entity renderer also draws.
 * The item path reads a colour from the stack and draws a half-size cube centred in the item's
 * unit space. renderCube emits six faces of four vertices from the fixed corner table, giving
 * every vertex one opaque colour.
 */
package eldalia.verity.item.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.welvaren.mogaiverity.companionship.VerityHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** 物品形态的球：按物品数据里的颜色画一个方块球。 */
public final class VerityItemRenderer extends BlockEntityWithoutLevelRenderer {
    /** 六个面：法线，再是四个角 (x, y, z)，0 为最小边、1 为最大边。 */
    private static final float[][] FACES = {
            {0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1},
            {0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0},
            {0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {-1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0},
            {1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}
    };
    /** 每个角在贴图上的 (u, v)。 */
    private static final float[][] CORNER_UV = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

    /**
     * Reads the running client instance, so it can only be built on the client side.
     */
    public VerityItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                          MultiBufferSource buffers, int packedLight, int packedOverlay) {
        int rgb = VerityHelper.getStackRenderRgb(stack);
        // 0.25 to 0.75 is a half-size cube centred in the 0 to 1 item space.
        renderCube(poseStack.m_85850_(), buffers.m_6299_(RenderType.m_110451_()), 0.25F, 0.75F, rgb,
                packedLight, packedOverlay);
    }

    /** 物品和实体共用的方块球：从 min 到 max 的立方体，每个顶点染成 rgb。 */
    public static void renderCube(PoseStack.Pose pose, VertexConsumer consumer, float min, float max, int rgb,
                                  int packedLight, int packedOverlay) {
        // Unpacks 0xRRGGBB, dropping any top byte; alpha is always 255. For example, 0x33CC99
        // gives r 51, g 204 and b 153.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Each 0 or 1 in FACES maps to min or max: min + 1 * (max - min) = max.
        float size = max - min;
        for (float[] face : FACES) {
            // The offset 3 + corner * 3 skips the three normal values at the front of each row;
            // for example, corner 2 reads x, y and z from indices 9, 10 and 11.
            for (int corner = 0; corner < 4; corner++) {
                // Parts go in the entity vertex format's order: position, colour, UV, overlay,
                // light, normal. m_5752_ then closes the vertex. Positions pass through the pose
                // matrix and the normal through the normal matrix.
                consumer.m_252986_(pose.m_252922_(), min + face[3 + corner * 3] * size,
                                min + face[4 + corner * 3] * size, min + face[5 + corner * 3] * size)
                        .m_6122_(r, g, b, 255)
                        .m_7421_(CORNER_UV[corner][0], CORNER_UV[corner][1])
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(pose.m_252943_(), face[0], face[1], face[2])
                        .m_5752_();
            }
        }
    }
}
