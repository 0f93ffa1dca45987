/*
 * Checks what the client frame draws for the ball after server ticks: its textures, colour set,
 * vertices and shown items. drawnBallOnceTrue is the shared probe. Each check reads the
 * DrawnEntity it returns after a server-side action: dyeing, a typed input, a stack passed to
 * m_36176_, or a hit.
 */
package eldalia.verity.entity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.companionship.GlobalBallManager;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DrawnEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class VerityRendererTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerPlayer owner = Main.login(server, "Watcher", true);

    /** The ball as the client's frame drew it, after ticks until the test holds (at most the given number). */
    private DrawnEntity drawnBallOnceTrue(int ticks, Predicate<DrawnEntity> test) {
        DrawnEntity drawn = null;
        // The loop stops early once a drawing passes the test. If none passes, the last drawing is
        // returned anyway and the caller's assertion fails. orElseThrow fails at once if no ball
        // is drawn, and 0 ticks gives null.
        for (int i = 0; i < ticks && (drawn == null || !test.test(drawn)); i++) {
            Main.runTicks(server, 1);
            drawn = Minecraft.m_91087_().drawnEntities().stream()
                    .filter(d -> d.entity() instanceof VerityEntity).findFirst().orElseThrow();
        }
        return drawn;
    }

    private static ResourceLocation texture(String name) {
        return new ResourceLocation("verity", "textures/entity/" + name + ".png");
    }

    /** A cube not rolled has only its bottom and top heights, 0 and the ball's 0.6. */
    private static boolean rolled(DrawnEntity drawn) {
        // Any vertex whose y is more than 1.0E-4 from both 0 and 0.6 means the cube is turned. An
        // unrolled cube's 24 vertices sit only at those two heights.
        return drawn.vertices().stream().anyMatch(v -> Math.abs(v.y) > 1.0E-4F && Math.abs(v.y - 0.6F) > 1.0E-4F);
    }

    @Test
    void theBallIsDrawnWithItsFaceColourRollAndShownItem() {
        DrawnEntity drawn = drawnBallOnceTrue(1, d -> true);
        assertEquals(List.of(texture("happy")), drawn.textures());
        // The ball starts as a single 24-vertex cube, six faces of four, coloured 0xFF0000 with
        // one texture.
        assertEquals(Set.of(0xFF0000), drawn.colours());
        assertEquals(24, drawn.vertices().size());
        assertFalse(rolled(drawn));

        VerityEntity ball = GlobalBallManager.findLiveBall(server);
        owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.BLUE_DYE));
        ball.interact(owner, InteractionHand.MAIN_HAND);
        assertEquals(Set.of(0x3040B0), drawnBallOnceTrue(1, d -> true).colours());

        // After the owner moves 12 blocks away and sends the typed input, the talking texture
        // shows within one tick and a rolled cube within 40.
        owner.m_6021_(ball.m_20185_() + 12.0D, 64.0D, ball.m_20189_());
        Main.input(server, owner, "跟着我");
        assertEquals(List.of(texture("happy_talking")), drawnBallOnceTrue(1, d -> true).textures());
        assertTrue(rolled(drawnBallOnceTrue(40, VerityRendererTest::rolled)));

        owner.m_36176_(new ItemStack(Items.BREAD, 3), false);
        drawn = drawnBallOnceTrue(200, d -> !d.items().isEmpty());
        DrawnEntity.ShownItem shown = drawn.items().get(0);
        assertTrue(shown.stack().m_150930_(Items.BREAD));
        // The shown bread is drawn above the 0.6 top of the body.
        assertTrue(shown.at().y > 0.6F);

        ball.m_6469_(ball.m_269291_().m_269333_(owner), 2.0F);
        assertEquals(List.of(texture("hurt")), drawnBallOnceTrue(1, d -> true).textures());
    }
}
