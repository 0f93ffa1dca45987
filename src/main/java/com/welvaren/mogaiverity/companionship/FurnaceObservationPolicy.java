/*
 * Turns successive furnace snapshots into smelt-complete and fuel-depleted events, and decides
 * whether to speak about them. The caller builds a FurnaceState from the first snapshot, then
 * passes each later snapshot to updateFurnace. updateFurnace compares the snapshot with the stored
 * flags, reports at most one event and updates the flags for the next call. shouldSpeak lets a
 * first occurrence through and otherwise applies a cooldown and a random chance.
 */
package com.welvaren.mogaiverity.companionship;

/** Pure decisions for furnace work observation. */
public final class FurnaceObservationPolicy {
    public static final double OBSERVE_RANGE = 32.0;
    /**
     * Squared so that callers can compare squared distances without a square root: 32 gives 1024.
     */
    public static final double OBSERVE_RANGE_SQR = OBSERVE_RANGE * OBSERVE_RANGE;
    public static final long COOLDOWN_TICKS = 200L;
    public static final double DEFAULT_TRIGGER_CHANCE = 0.4;

    private FurnaceObservationPolicy() {
    }

    public static boolean isWithinObserveRange(double distanceSqr) {
        return distanceSqr <= OBSERVE_RANGE_SQR;
    }

    public enum FurnaceEvent {
        NONE,
        SMELT_COMPLETE,
        FUEL_DEPLETED
    }

    public static class FurnaceState {
        private boolean hasRawMaterial;
        private boolean wasCooking;
        private boolean hadFuel;
        private boolean wasLit;

        public FurnaceState(int initialRawCount, int initialCookingProgress,
                int initialFuelCount, int initialLitTime) {
            this.hasRawMaterial = initialRawCount > 0;
            // Lit time alone counts as both cooking and having fuel, so a burning furnace with an
            // empty fuel slot still starts as fueled.
            this.wasCooking = initialCookingProgress > 0 || initialLitTime > 0;
            this.hadFuel = initialFuelCount > 0 || initialLitTime > 0;
            this.wasLit = initialLitTime > 0;
        }

        public boolean hasRawMaterial() {
            return this.hasRawMaterial;
        }

        public boolean wasCooking() {
            return this.wasCooking;
        }

        public boolean hadFuel() {
            return this.hadFuel;
        }

        public boolean wasLit() {
            return this.wasLit;
        }
    }

    public static FurnaceEvent updateFurnace(FurnaceState state, int rawCount,
            int cookingProgress, int fuelCount, int litTime) {
        FurnaceEvent event = FurnaceEvent.NONE;
        boolean isLit = litTime > 0;

        // Fires when raw material was seen while cooking and the input slot is now empty. Clearing
        // both flags stops the event from repeating.
        if (state.hasRawMaterial && state.wasCooking && rawCount == 0) {
            event = FurnaceEvent.SMELT_COMPLETE;
            state.hasRawMaterial = false;
            state.wasCooking = false;
        } else if (rawCount == 0 && !state.wasCooking) {
            state.hasRawMaterial = false;
        }

        // Checked only when no smelt event fired on this call. If both happen on one snapshot,
        // SMELT_COMPLETE is reported, and because hadFuel and wasLit stay set, FUEL_DEPLETED
        // follows on a later call if the furnace is still empty and unlit.
        if (event == FurnaceEvent.NONE && state.hadFuel && state.wasLit
                && fuelCount == 0 && litTime == 0) {
            event = FurnaceEvent.FUEL_DEPLETED;
            state.hadFuel = false;
            state.wasLit = false;
        }

        // The flags are raised after the event checks so that they describe this snapshot for the
        // next call.
        if (rawCount > 0) {
            state.hasRawMaterial = true;
            if (cookingProgress > 0 || isLit) {
                state.wasCooking = true;
            }
        }
        if (fuelCount > 0 || isLit) {
            state.hadFuel = true;
            if (isLit) {
                state.wasLit = true;
            }
        }

        return event;
    }

    public static boolean shouldSpeak(boolean firstTimeForThisType,
            long currentGameTick, long lastSpokenTick,
            long cooldownTicks, double randomRoll, double triggerChance) {
        if (firstTimeForThisType) {
            return true;
        }
        // For example, with a cooldown of 200 and a last speech at 1000, tick 1150 stays silent
        // and tick 1200 goes on to the random roll.
        if (currentGameTick - lastSpokenTick < cooldownTicks) {
            return false;
        }
        return randomRoll < triggerChance;
    }
}
