/*
 * Decides whether a chatter category may speak at a game tick by checking, in order, the global
 * enable flag, an owner-silence check that applies only to IDLE, and a per-category cooldown
 * measured from the tick last recorded by markSpoken. canSpeak only reads state, so callers must
 * call markSpoken after actually speaking and markOwnerMessage whenever the owner chats.
 */
package com.welvaren.mogaiverity.chatter;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * 基于 game time 的闲聊门禁。
 * <ul>
 * <li><b>主人沉默门禁</b>：只有主人 {@link ChatterPolicy#ownerSilenceBeforeIdleTicks()} tick 没发言后才允许 IDLE</li>
 * <li><b>分类别冷却</b>：每个 {@link ChatterCategory} 独立时钟，避免某一类硬锁全部</li>
 * </ul>
 * 本类不引用 MC 运行时类型。
 */
public final class ChatterGate {
    private final ChatterPolicy policy;
    private final OwnerSilenceGate ownerSilence = new OwnerSilenceGate();
    /**
     * Holds only categories that have spoken; a missing entry is treated as never spoken.
     */
    private final Map<ChatterCategory, Long> lastSpokenTick = new EnumMap<>(ChatterCategory.class);

    public ChatterGate(ChatterPolicy policy) {
        this.policy = Objects.requireNonNull(policy, "policy");
    }

    /** 收到主人聊天时调用。 */
    public void markOwnerMessage(long gameTick) {
        ownerSilence.markOwnerMessage(gameTick);
    }

    /** 该类别此刻是否允许开口。 */
    public boolean canSpeak(ChatterCategory category, long gameTick) {
        if (!policy.enabled()) {
            return false;
        }
        // IDLE 类别额外受“主人沉默”门禁
        if (category == ChatterCategory.IDLE
                && !ownerSilence.idleChatterEligible(gameTick, policy.ownerSilenceBeforeIdleTicks())) {
            return false;
        }
        // 从未开口时取一个足够早、相减又不会溢出的时刻
        long last = lastSpokenTick.getOrDefault(category, Long.MIN_VALUE / 4);
        // The cooldown is inclusive. With last speech at tick 1000 and a 1800-tick cooldown, tick
        // 2799 gives 1799 and is refused, while tick 2800 is allowed.
        return gameTick - last >= policy.cooldownFor(category);
    }

    public void markSpoken(ChatterCategory category, long gameTick) {
        lastSpokenTick.put(category, gameTick);
    }

    /** 距主人上次发言的 tick 数。 */
    public long ownerQuietTicks(long gameTick) {
        return ownerSilence.quietTicks(gameTick);
    }
}
