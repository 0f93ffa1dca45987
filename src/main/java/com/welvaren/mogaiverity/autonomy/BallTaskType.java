/*
 * Orders ball tasks by interrupt priority; a task may interrupt a running one only with strictly
 * higher priority, and types at or above NIGHT_SAFETY count as forced priority.
 */
package com.welvaren.mogaiverity.autonomy;

/** Safety and player-explicit work outrank economy; idleness is below every concrete goal. */
public enum BallTaskType {
    PLAYER_FALL_RESCUE(1000),
    VILLAGER_FIRE_RESCUE(950),
    RETURN_STORAGE(850),
    PLAYER_COMMAND(800),
    NIGHT_SAFETY(700),
    FARM(400),
    CHOP_TREE(390),
    MINE(380),
    TRADE(360),
    BUILD(340),
    LIGHT_AREA(320),
    WANDER(100),
    IDLE(0);

    private final int interruptPriority;
    BallTaskType(int interruptPriority) { this.interruptPriority = interruptPriority; }
    public int interruptPriority() { return interruptPriority; }
    public boolean canInterrupt(BallTaskType running) {
        // A null running task can always be interrupted, while equal priorities never interrupt
        // each other.
        return running == null || interruptPriority > running.interruptPriority;
    }
    public boolean isForcedPriority() {
        return interruptPriority >= NIGHT_SAFETY.interruptPriority;
    }
}
