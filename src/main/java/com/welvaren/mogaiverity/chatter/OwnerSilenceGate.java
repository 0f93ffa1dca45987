/*
 * Gates idle chatter on owner silence: markOwnerMessage records the latest owner tick, and the
 * query methods measure time elapsed since it.
 */
package com.welvaren.mogaiverity.chatter;

/**
 * 记录主人上次发言的时刻，主人发言后一段时间内不允许 IDLE 闲聊。
 */
public final class OwnerSilenceGate {
    private long lastOwnerMessageTick = Long.MIN_VALUE;
    private boolean ownerHasSpoken = false;

    public void markOwnerMessage(long gameTick) {
        if (gameTick < 0) {
            throw new IllegalArgumentException("gameTick cannot be negative");
        }
        ownerHasSpoken = true;
        lastOwnerMessageTick = gameTick;
    }

    /**
     * 主人距上次发言是否已达到配置沉默时长。
     *
     * <p>从未发言视为已沉默（首次加载不需等待）。</p>
     */
    public boolean idleChatterEligible(long gameTick, long silenceTicks) {
        if (gameTick < 0 || silenceTicks < 0) {
            throw new IllegalArgumentException("ticks cannot be negative");
        }
        // Checked first because subtracting the Long.MIN_VALUE default would overflow.
        if (!ownerHasSpoken) {
            return true;
        }
        // Example: last message at 100 and silence 40 means tick 140 is eligible (40 >= 40), but
        // tick 139 is not.
        return gameTick - lastOwnerMessageTick >= silenceTicks;
    }

    /** 距主人上次发言的经过 tick；从未发言返回 {@link Long#MAX_VALUE}。 */
    public long quietTicks(long gameTick) {
        if (!ownerHasSpoken) {
            return Long.MAX_VALUE;
        }
        // Clamped to zero when gameTick precedes the recorded message tick.
        return Math.max(0L, gameTick - lastOwnerMessageTick);
    }
}
