/*
 * Watches furnaces near a companion entity and has its controller send a dialogue cue to the owner
 * when a furnace finishes smelting or runs out of fuel. Every tenth call to tick scans the chunks
 * around the entity, reads each nearby furnace's slot counts and cook and burn timers, and passes
 * them with that furnace's recorded state to FurnaceObservationPolicy, which names the event and
 * decides whether to speak. Both cues pass the same last-spoken tick to shouldSpeak, while each
 * cue has its own first-report flag. Entries for furnaces that left range, were unloaded or were
 * replaced are pruned at the end of each scan.
 */
package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.dialogue.DialogueCue;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.Vec3;

import eldalia.verity.entity.custom.VerityEntity;

public final class FurnaceObservationTracker {

    private static final int SCAN_INTERVAL_TICKS = 10;
    private final Map<BlockPos, FurnaceObservationPolicy.FurnaceState> trackedFurnaces = new HashMap<>();
    private boolean firstSmeltReported = false;
    private boolean firstFuelReported = false;
    /**
     * Starts far below any real game time, so the first shouldSpeak check sees a large gap since
     * the last cue; a spoken cue of either kind overwrites it.
     */
    private long lastSpokenGameTick = -99999L;
    private int tickCooldown = 0;

    public void tick(VerityEntity ball, VerityCompanionController controller) {
        Level level = ball.m_9236_();
        UUID ownerId = VerityHelper.getOwnerUuid(ball);
        if (level.m_5776_() || ownerId == null) return;

        // The countdown starts at 0, so the first call drops it to -1 and scans at once, then
        // resets it to 10; the next nine calls count 9 down to 1 and return, and the tenth reaches
        // 0 and scans again. It is reset before the owner lookup, so a missing owner still waits a
        // full interval.
        if (--tickCooldown > 0) return;
        tickCooldown = SCAN_INTERVAL_TICKS;

        Player owner = level.m_46003_(ownerId);
        if (owner == null) return;

        long gameTime = level.m_46467_();
        BlockPos ballPos = ball.m_20183_();
        // A radius of 2 around the entity's chunk covers a 5 by 5 square of 25 chunks.
        int chunkRadius = 2;
        int centerChunkX = SectionPos.m_123171_(ballPos.m_123341_());
        int centerChunkZ = SectionPos.m_123171_(ballPos.m_123343_());

        for (int cx = centerChunkX - chunkRadius; cx <= centerChunkX + chunkRadius; cx++) {
            for (int cz = centerChunkZ - chunkRadius; cz <= centerChunkZ + chunkRadius; cz++) {
                // With false as the last argument, a chunk that is not already available comes
                // back null instead of being loaded, and is skipped.
                ChunkAccess chunk = level.m_6522_(cx, cz, ChunkStatus.f_62326_, false);
                if (chunk == null) continue;

                for (BlockPos pos : chunk.m_5928_()) {
                    // Squared distance against a squared range keeps the test free of a square
                    // root.
                    if (ball.m_20238_(Vec3.m_82512_(pos)) > FurnaceObservationPolicy.OBSERVE_RANGE_SQR) continue;

                    BlockEntity be = level.m_7702_(pos);
                    if (!(be instanceof AbstractFurnaceBlockEntity furnace)) continue;

                    // Slot 0 supplies the raw item count and slot 1 the fuel count, while cook
                    // progress and burn time come from the saved tag.
                    CompoundTag furnaceTag = furnace.m_187482_();
                    int rawCount = furnace.m_8020_(0).m_41613_();
                    int cookingProgress = furnaceTag.m_128451_("CookTime");
                    int fuelCount = furnace.m_8020_(1).m_41613_();
                    int litTime = furnaceTag.m_128451_("BurnTime");

                    FurnaceObservationPolicy.FurnaceState state = trackedFurnaces.get(pos);
                    if (state == null) {
                        // First sighting only records a baseline; events need a previous state to compare against
                        trackedFurnaces.put(pos.m_7949_(), new FurnaceObservationPolicy.FurnaceState(rawCount, cookingProgress, fuelCount, litTime));
                        continue;
                    }

                    // Compares the current readings with the stored state for this position and
                    // returns an event, or neither of the two handled below.
                    FurnaceObservationPolicy.FurnaceEvent observed = FurnaceObservationPolicy.updateFurnace(
                            state, rawCount, cookingProgress, fuelCount, litTime
                    );

                    if (observed == FurnaceObservationPolicy.FurnaceEvent.SMELT_COMPLETE) {
                        // The first argument is true until a smelt cue has been spoken once, and
                        // the entity's random double is tested against the default trigger chance.
                        boolean speak = FurnaceObservationPolicy.shouldSpeak(
                                !firstSmeltReported,
                                gameTime,
                                lastSpokenGameTick,
                                FurnaceObservationPolicy.COOLDOWN_TICKS,
                                ball.m_217043_().m_188500_(),
                                FurnaceObservationPolicy.DEFAULT_TRIGGER_CHANCE
                        );
                        if (speak) {
                            firstSmeltReported = true;
                            lastSpokenGameTick = gameTime;
                            controller.sendDialogue(owner, DialogueCue.FURNACE_SMELT_COMPLETE);
                        }
                    } else if (observed == FurnaceObservationPolicy.FurnaceEvent.FUEL_DEPLETED) {
                        boolean speak = FurnaceObservationPolicy.shouldSpeak(
                                !firstFuelReported,
                                gameTime,
                                lastSpokenGameTick,
                                FurnaceObservationPolicy.COOLDOWN_TICKS,
                                ball.m_217043_().m_188500_(),
                                FurnaceObservationPolicy.DEFAULT_TRIGGER_CHANCE
                        );
                        if (speak) {
                            firstFuelReported = true;
                            lastSpokenGameTick = gameTime;
                            controller.sendDialogue(owner, DialogueCue.FURNACE_FUEL_DEPLETED);
                        }
                    }
                }
            }
        }

        // Clean up furnaces that are no longer in loaded chunks, too far away or no longer furnaces
        trackedFurnaces.entrySet().removeIf(entry -> {
            BlockPos pos = entry.getKey();
            return ball.m_20238_(Vec3.m_82512_(pos)) > FurnaceObservationPolicy.OBSERVE_RANGE_SQR || !level.m_46805_(pos) || !(level.m_7702_(pos) instanceof AbstractFurnaceBlockEntity);
        });
    }

    /**
     * Read-only views of the tracker's state, with no effect on scanning.
     */
    public boolean isFirstSmeltReported() {
        return firstSmeltReported;
    }

    public boolean isFirstFuelReported() {
        return firstFuelReported;
    }

    public int getTrackedFurnacesCount() {
        return trackedFurnaces.size();
    }
}
