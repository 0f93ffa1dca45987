package com.welvaren.mogaiverity.chatter;

/**
 * 自主闲聊的配置；所有时长单位为 Minecraft tick（20 tick = 1 秒）。
 *
 * @param enabled                       总开关；false 时永不主动开口
 * @param ownerSilenceBeforeIdleTicks   主人上次发言后至少多久（tick）才允许 IDLE 闲聊
 * @param idleCooldownTicks             IDLE 条目的最小间隔
 * @param workCooldownTicks             WORK 条目最小间隔
 * @param eventCooldownTicks            EVENT 条目最小间隔
 */
public record ChatterPolicy(boolean enabled, long ownerSilenceBeforeIdleTicks,
        long idleCooldownTicks, long workCooldownTicks, long eventCooldownTicks) {

    public ChatterPolicy {
        if (ownerSilenceBeforeIdleTicks < 0L || idleCooldownTicks < 0L || workCooldownTicks < 0L || eventCooldownTicks < 0L) {
            throw new IllegalArgumentException("chatter ticks cannot be negative");
        }
    }

    public static ChatterPolicy defaults() {
        // 主人沉默 30 秒起才闲聊
        return new ChatterPolicy(true, 600L, 1_800L, 1_200L, 200L);
    }

    public long cooldownFor(ChatterCategory category) {
        return switch (category) {
            case IDLE -> idleCooldownTicks;
            case WORK -> workCooldownTicks;
            case EVENT -> eventCooldownTicks;
        };
    }
}
