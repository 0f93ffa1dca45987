/*
 * Fixed catalog of manual in-game test cases; each case is an id, a title and the steps that
 * trigger it. Several ids reuse ProbabilityFeatureCatalog constants rather than literals.
 * Everything is built once in static fields: CORE holds the ordered cases, GROUPS maps group names
 * to lists, and IDS holds the same ids as a set for fast membership checks.
 */
package com.welvaren.mogaiverity.manual;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class QaChecklistCatalog {
    public record Entry(String id, String title, String trigger) {}

    private static final List<Entry> CORE = List.of(
            new Entry("follow.modes", "跟随模式切换", "聊天说 跟着我 / 贴身跟随 / 自由活动 / 停下来"),
            new Entry("follow.come", "呼唤回来", "走远后聊天说 过来"),
            new Entry("chat.where", "报告位置", "聊天说 你在哪"),
            new Entry("home.set", "设家与回家", "在床边说 这里是家，再说 回家"),
            new Entry("rescue.fall", "摔落救援", "背包给它水桶，从高处跳下"),
            new Entry("rescue.lava", "岩浆救援", "靠近岩浆并走进去"),
            new Entry(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, "低血量治疗", "给它治疗喷溅药水，把血量降到很低"),
            new Entry("defense.owner", "保护主人", "让怪物攻击你"),
            new Entry(ProbabilityFeatureCatalog.IDLE_ATTENTION, "闲时注意力", "站着不动，看它回望、表演或闲逛"),
            new Entry(ProbabilityFeatureCatalog.IMITATE_WORK, "模仿干活", "在它附近砍树或挖煤铁"),
            new Entry(ProbabilityFeatureCatalog.IMITATE_GRASS, "模仿除草", "在它附近打掉草"),
            new Entry(ProbabilityFeatureCatalog.STORAGE_PRESSURE, "自动存箱", "先打开附近箱子，让它背包变满"),
            new Entry("storage.request", "要求存东西", "打开箱子后聊天说 存东西"),
            new Entry("farm.harvest", "收割补种", "在成熟农田旁待一会"),
            new Entry("trade.villager", "村民交易", "给它绿宝石，带它到村民旁"),
            new Entry("lost.distress", "走失求助", "把它困住后走远"),
            new Entry("item.recall", "物品召回", "手持球物品右键方块"),
            new Entry("item.powerdrop", "蓄力投掷", "按住丢弃键蓄力后松开")
    );

    /**
     * Only the "core" group exists, so any other name falls through to the default in group.
     */
    private static final Map<String, List<Entry>> GROUPS = Map.of("core", CORE);

    /**
     * Derived from CORE, so containsId always agrees with all(). toUnmodifiableSet keeps one copy
     * of a repeated id instead of failing.
     */
    private static final Set<String> IDS = CORE.stream()
            .map(Entry::id)
            .collect(Collectors.toUnmodifiableSet());

    private QaChecklistCatalog() {}

    /**
     * The null test is needed because sets built by toUnmodifiableSet throw on contains(null)
     * rather than returning false.
     */
    public static boolean containsId(String id) {
        return id != null && IDS.contains(id);
    }

    /**
     * Returns CORE itself in catalog order; List.of made it unmodifiable, so callers cannot change
     * it.
     */
    public static List<Entry> all() {
        return CORE;
    }

    /**
     * An unknown group name gives an empty list rather than null.
     */
    public static List<Entry> group(String group) {
        return GROUPS.getOrDefault(group, List.of());
    }
}
