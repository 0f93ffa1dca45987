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

import org.joml.Matrix4f;

/** 物品形态的球：按物品数据里的颜色画一个方块球。 */
public final class VerityItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final float MIN = 0.25F;
    private static final float MAX = 0.75F;

    /** 六个面，每面四个角 (x, y, z) 与法线。 */
    private static final float[][] FACES = {
            {0, -1, 0, MIN, MIN, MIN, MAX, MIN, MIN, MAX, MIN, MAX, MIN, MIN, MAX},
            {0, 1, 0, MIN, MAX, MIN, MIN, MAX, MAX, MAX, MAX, MAX, MAX, MAX, MIN},
            {0, 0, -1, MIN, MIN, MIN, MIN, MAX, MIN, MAX, MAX, MIN, MAX, MIN, MIN},
            {0, 0, 1, MIN, MIN, MAX, MAX, MIN, MAX, MAX, MAX, MAX, MIN, MAX, MAX},
            {-1, 0, 0, MIN, MIN, MIN, MIN, MIN, MAX, MIN, MAX, MAX, MIN, MAX, MIN},
            {1, 0, 0, MAX, MIN, MIN, MAX, MAX, MIN, MAX, MAX, MAX, MAX, MIN, MAX}
    };

    public VerityItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                          MultiBufferSource buffers, int packedLight, int packedOverlay) {
        int rgb = VerityHelper.getStackRenderRgb(stack);
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110451_());
        for (float[] face : FACES) {
            for (int corner = 0; corner < 4; corner++) {
                consumer.m_252986_(pose, face[3 + corner * 3], face[4 + corner * 3], face[5 + corner * 3])
                        .m_6122_(r, g, b, 255)
                        .m_7421_(0.0F, 0.0F)
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_5601_(face[0], face[1], face[2])
                        .m_5752_();
            }
        }
    }
}
