package com.welvaren.mogaiverity.rescue;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks water blocks placed during rescues and removes them after a delay,
 * via a static queue that is processed on the server level tick event.
 *
 * <p>Each entry records its dimension as a {@code ResourceKey<Level>}, and only
 * entries matching the ticking level's dimension are processed.
 */
@Mod.EventBusSubscriber(modid = "mogaiverity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RescueWaterTracker {

    /** Default delay in ticks before scheduled water is removed. */
    public static final long REMOVAL_DELAY_TICKS = 100L;

    /**
     * A concurrent queue lets entries be added while the tick loop iterates, without
     * ConcurrentModificationException. Its iterator is weakly consistent, so an entry added
     * mid-tick may be seen this tick or the next.
     */
    private static final ConcurrentLinkedQueue<WaterEntry> ENTRIES = new ConcurrentLinkedQueue<>();

    public record WaterEntry(ResourceKey<Level> dimension, BlockPos pos, long removalTick) {}

    private RescueWaterTracker() {}

    /**
     * Removal falls due REMOVAL_DELAY_TICKS after the level's m_46467_() at the time of the call.
     */
    public static void scheduleWaterRemoval(Level level, BlockPos pos) {
        scheduleWaterRemoval(level, pos, level.m_46467_() + REMOVAL_DELAY_TICKS);
    }

    public static void scheduleWaterRemoval(Level level, BlockPos pos, long removalTick) {
        if (level == null || pos == null) return;
        // Levels for which m_5776_() is true are never queued, matching the same skip in
        // onLevelTick.
        if (level.m_5776_()) return;
        ENTRIES.add(new WaterEntry(level.m_46472_(), pos.m_7949_(), removalTick));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Entries are handled once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        Level level = event.level;
        ResourceKey<Level> dim = level.m_46472_();
        long currentTick = level.m_46467_();

        Iterator<WaterEntry> it = ENTRIES.iterator();
        while (it.hasNext()) {
            WaterEntry entry = it.next();
            // Entries of other dimensions or not yet due stay queued
            if (!entry.dimension().equals(dim)) continue;
            if (currentTick < entry.removalTick()) continue;
            BlockPos pos = entry.pos();
            // Unloaded chunks keep their entry until loaded; the block is removed only if it is still water
            if (!level.m_46805_(pos)) continue;
            // The entry is dropped before the water check, so a position that no longer holds
            // water is forgotten, not retried.
            it.remove();
            if (!(level.m_8055_(pos).m_60713_(Blocks.f_49990_))) continue;
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            level.m_5594_(null, pos, SoundEvents.f_11781_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    /**
     * Drops pending entries in every dimension. Any water they pointed at is left in place.
     */
    public static void clearAll() {
        ENTRIES.clear();
    }
}
