/*
 * Tests the ball's item form. An owned item places the ball, and a second owned item moves a live
 * ball. A dropped owned item turns back into the ball, and while no ball lives, the dropped item
 * catches a falling owner. pickUpTheFirstBall is the shared setup. It ticks so the login ball
 * spawns, sneak-clicks it into an item, then removes that stack from the inventory, leaving no
 * ball in the world.
 */
package eldalia.verity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.VerityHelper;

import java.util.List;
import java.util.stream.IntStream;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class VerityItemTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();
    private final ServerPlayer owner = Main.login(server, "Owner", false);

    private ItemStack ballItem(ServerPlayer owner) {
        ItemStack stack = new ItemStack(ModItems.VERITY_ITEM.get());
        // A null owner leaves the item unowned, as the stranger case below needs.
        if (owner != null) {
            VerityHelper.setStackOwner(stack, owner.m_20148_());
        }
        return stack;
    }

    private void useOnGrass(ServerPlayer player, ItemStack stack, int x, int z) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        BlockPos grass = new BlockPos(x, 63, z);
        // Clicks the top face of the block at y 63, so a placed ball stands at y 64 in the
        // column's centre: 3.5, 64, 3.5 for x 3 and z 3.
        player.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(grass), Direction.UP, grass, false));
    }

    /** The owner's login spawned the first ball; a sneak-click puts it back in the inventory, and it is taken out. */
    private ItemStack pickUpTheFirstBall() {
        Main.runTicks(server, 1);
        owner.setShiftKeyDown(true);
        GlobalBallManager.findLiveBall(server).interact(owner, InteractionHand.MAIN_HAND);
        // Sneak is cleared again so later clicks by the owner are plain ones.
        owner.setShiftKeyDown(false);
        int slot = IntStream.range(0, owner.m_150109_().m_6643_())
                .filter(i -> VerityHelper.isVerityItem(owner.m_150109_().m_8020_(i))).findFirst().orElseThrow();
        return owner.m_150109_().m_8016_(slot);
    }

    private List<VerityEntity> balls() {
        // The search box spans -64 to 64 on x and z and -64 to 320 on y, which covers every
        // position these tests use.
        return level.m_6443_(VerityEntity.class, new AABB(-64, -64, -64, 64, 320, 64), ball -> true);
    }

    @Test
    void anOwnedItemPlacesTheBallThenMovesTheLiveOneAndAStrangersPlainItemDoesNothing() {
        ItemStack first = pickUpTheFirstBall();
        assertTrue(balls().isEmpty());
        useOnGrass(owner, first, 3, 3);
        assertTrue(first.m_41619_());
        VerityEntity ball = balls().get(0);
        assertEquals(new Vec3(3.5D, 64.0D, 3.5D), ball.m_20182_());
        Main.runTicks(server, 1);
        assertEquals(ball, GlobalBallManager.findLiveBall(server));
        assertEquals(owner.m_20148_(), VerityHelper.getOwnerUuid(ball));

        ItemStack second = ballItem(owner);
        // While a ball lives, a second owned item is used up and moves that ball instead of adding
        // another.
        useOnGrass(owner, second, 9, 3);
        assertTrue(second.m_41619_());
        assertEquals(List.of(ball), balls());
        assertEquals(new Vec3(9.5D, 64.0D, 3.5D), ball.m_20182_());

        ServerPlayer stranger = Main.login(server, "Stranger", false);
        ItemStack plain = ballItem(null);
        // The stranger's unowned item keeps its count of 1, and the ball stays at 9.5, 64, 3.5.
        useOnGrass(stranger, plain, -5, -5);
        assertEquals(1, plain.m_41613_());
        assertEquals(new Vec3(9.5D, 64.0D, 3.5D), ball.m_20182_());
    }

    @Test
    void aDroppedOwnedItemBecomesTheBallAfterTwentyTicksAtRest() {
        ItemEntity dropped = owner.m_36176_(pickUpTheFirstBall(), false);
        // Waits until the item lands, because the 20 ticks at rest count from there. After 19 more
        // ticks there is still no ball. The 20th tick removes the item and puts the ball at its
        // exact resting position.
        while (!dropped.m_20096_()) {
            Main.runTicks(server, 1);
        }
        Main.runTicks(server, 19);
        assertTrue(balls().isEmpty());
        Vec3 restingAt = dropped.m_20182_();
        Main.runTicks(server, 1);
        assertFalse(dropped.m_6084_());
        assertEquals(restingAt, balls().get(0).m_20182_());
    }

    @Test
    void whileNoBallLivesTheDroppedItemCatchesItsFallingOwnerWithWater() {
        ItemEntity dropped = new ItemEntity(level, 20.5D, 64.0D, 20.5D, pickUpTheFirstBall());
        level.m_7967_(dropped);
        // The owner starts 2 blocks above y 64, falling at -2.5 per tick with fall distance 30.
        // After one tick the item at 20.5 has not moved, the block at 0, 64, 0 is Blocks.f_49990_,
        // and still no ball exists.
        owner.m_6021_(0.5D, 66.0D, 0.5D);
        owner.m_20334_(0.0D, -2.5D, 0.0D);
        owner.f_19789_ = 30.0F;
        Main.runTicks(server, 1);
        assertEquals(0.5D, dropped.m_20185_());
        assertTrue(level.m_8055_(new BlockPos(0, 64, 0)).m_60713_(Blocks.f_49990_));
        assertTrue(balls().isEmpty());
    }
}
