/*
 * Listens on the Forge event bus for block breaks, turns the broken block's state into an
 * ObservedPlayerAction, and hands it to each nearby VerityEntity that the breaker owns.
 * determineAction is the only classifier. When it yields NONE, when the player is null, or when
 * m_5776_ on the player's level is true, nothing is recorded. Each matching ball's
 * VerityCompanionController receives the action, position, state and one shared timestamp through
 * recordObservation.
 */
package com.welvaren.mogaiverity.companionship;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import eldalia.verity.entity.custom.VerityEntity;

@Mod.EventBusSubscriber(modid = "mogaiverity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ObservationEventHandler {
    private ObservationEventHandler() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Null players and levels where m_5776_ is true return here, so the ServerLevel cast
        // further down is reached only after this check passes.
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        BlockState state = event.getState();
        ObservedPlayerAction action = determineAction(state);
        if (action == ObservedPlayerAction.NONE) {
            return;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();
        AABB searchBox = player.m_20191_().m_82400_(64.0D);
        // Read once, so every ball notified by the same break stores the same time.
        long currentTime = level.m_46467_();

        // Only balls inside the box grown by 64.0 around the player are considered, and only those
        // whose stored owner UUID equals the breaker's m_20148_ qualify; a null owner UUID never
        // matches.
        for (VerityEntity verity : level.m_6443_(VerityEntity.class, searchBox,
            ball -> player.m_20148_().equals(VerityHelper.getOwnerUuid(ball)))) {
            VerityCompanionController.get(verity).recordObservation(action, event.getPos(), state, currentTime);
        }
    }

    private static ObservedPlayerAction determineAction(BlockState state) {
        // Checks run in order and the first match wins, so a block matched here counts as
        // BREAK_GRASS even if a later tag would also match it.
        if (state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_)
            || state.m_60713_(Blocks.f_50035_) || state.m_60713_(Blocks.f_50360_)) {
            return ObservedPlayerAction.BREAK_GRASS;
        }
        if (state.m_204336_(BlockTags.f_13106_)) {
            return ObservedPlayerAction.CHOP_TREE;
        }
        if (state.m_204336_(Tags.Blocks.ORES_COAL)) {
            return ObservedPlayerAction.MINE_EXPOSED_COAL;
        }
        if (state.m_204336_(Tags.Blocks.ORES_IRON)) {
            return ObservedPlayerAction.MINE_EXPOSED_IRON;
        }
        return ObservedPlayerAction.NONE;
    }
}
