/*
 * Tests which containers the ball may use and which of its items it keeps when depositing. The
 * first test starts a server and level, places blocks and checks access for an owner player. The
 * other two need no world: they use SimpleContainer inventories wrapped as IItemHandler, or plain
 * numbers for the durability rule.
 */
package com.welvaren.mogaiverity.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import org.junit.jupiter.api.Test;

class StoragePolicyTest {
    @Test
    void onlyOrdinaryOpenableChestsAndBarrelsAreUsed() {
        MinecraftServer server = Main.startServer();
        ServerLevel level = server.m_129783_();
        ServerPlayer owner = Main.login(server, "Keeper", false);
        // classifyBlock gets only default block states here. Two block kinds come back as the
        // chest and barrel types, and two others as DISALLOWED.
        assertEquals(StoragePolicy.AllowedContainerType.ORDINARY_CHEST, StoragePolicy.classifyBlock(Blocks.f_50087_.m_49966_()));
        assertEquals(StoragePolicy.AllowedContainerType.ORDINARY_BARREL, StoragePolicy.classifyBlock(Blocks.f_50618_.m_49966_()));
        assertEquals(StoragePolicy.AllowedContainerType.DISALLOWED, StoragePolicy.classifyBlock(Blocks.f_50325_.m_49966_()));
        assertEquals(StoragePolicy.AllowedContainerType.DISALLOWED, StoragePolicy.classifyBlock(Blocks.f_50265_.m_49966_()));

        BlockPos chest = new BlockPos(3, 64, 3);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        assertTrue(StoragePolicy.isContainerAccessible(level, chest, level.m_8055_(chest), level.m_7702_(chest), owner));
        // Putting stone at chest.m_7494_() makes the same chest inaccessible. The check therefore
        // looks at that neighbouring block as well as the chest's own state and entity.
        level.m_7731_(chest.m_7494_(), Blocks.STONE.m_49966_(), 3);
        assertFalse(StoragePolicy.isContainerAccessible(level, chest, level.m_8055_(chest), level.m_7702_(chest), owner));

        BlockPos barrel = new BlockPos(6, 64, 3);
        level.m_7731_(barrel, Blocks.f_50618_.m_49966_(), 3);
        ((BaseContainerBlockEntity) level.m_7702_(barrel)).setLock("key");
        assertFalse(StoragePolicy.isContainerAccessible(level, barrel, level.m_8055_(barrel), level.m_7702_(barrel), owner));
    }

    @Test
    void depositKeepsTheBestToolsAndTradeProduce() {
        SimpleContainer ball = new SimpleContainer(6);
        ball.m_6836_(0, new ItemStack(Items.IRON_PICKAXE));
        ball.m_6836_(1, new ItemStack(Items.DIAMOND_PICKAXE));
        ball.m_6836_(2, new ItemStack(Items.WHEAT, 5));
        ball.m_6836_(3, new ItemStack(Items.DIRT, 10));
        ball.m_6836_(4, new ItemStack(Items.IRON_AXE));
        IItemHandler ballHandler = new InvWrapper(ball);
        IItemHandler chest = new InvWrapper(new SimpleContainer(27));

        // Eleven items move: the iron pickaxe (1) and the dirt (10). The diamond pickaxe and the
        // axe stay as retained slots. The 5 wheat also stays although slot 2 is not in
        // getRetainedSlots, so depositEligibleItems keeps it by another rule.
        assertEquals(Set.of(1, 4), ToolPreservationPolicy.getRetainedSlots(ballHandler));
        assertTrue(StoragePolicy.hasInsertableSpace(ballHandler, chest));
        assertEquals(11, StoragePolicy.depositEligibleItems(ballHandler, chest));
        assertTrue(ball.m_8020_(0).m_41619_());
        assertTrue(ball.m_8020_(1).m_150930_(Items.DIAMOND_PICKAXE));
        assertEquals(5, ball.m_8020_(2).m_41613_());
        assertTrue(ball.m_8020_(3).m_41619_());
        // A container holding only a retained tool reports nothing to unload.
        assertFalse(ToolPreservationPolicy.hasItemsToUnload(new InvWrapper(singleSlot(new ItemStack(Items.IRON_AXE)))));
    }

    private static SimpleContainer singleSlot(ItemStack stack) {
        SimpleContainer container = new SimpleContainer(1);
        container.m_6836_(0, stack);
        return container;
    }

    @Test
    void lowDurabilityIsFifteenUsesOrATenthLeft() {
        // Low durability means uses left are at most the larger of 15 and a tenth of the maximum.
        // With maximum 100, damage 85 leaves 15 (low) and damage 84 leaves 16 (not low). With
        // maximum 1000, damage 900 leaves 100 (low) and damage 899 leaves 101 (not low).
        assertTrue(ToolPreservationPolicy.isLowDurability(true, 100, 85));
        assertFalse(ToolPreservationPolicy.isLowDurability(true, 100, 84));
        assertTrue(ToolPreservationPolicy.isLowDurability(true, 1000, 900));
        assertFalse(ToolPreservationPolicy.isLowDurability(true, 1000, 899));
        // With its first flag false, isLowDurability returns false even at 1 use left. With its
        // second flag false, isEnchantedLowDurability does the same.
        assertFalse(ToolPreservationPolicy.isLowDurability(false, 1000, 999));
        assertFalse(ToolPreservationPolicy.isEnchantedLowDurability(true, false, 100, 99));
    }
}
