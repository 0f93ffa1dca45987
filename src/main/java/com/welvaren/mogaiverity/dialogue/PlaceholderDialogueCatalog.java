/*
 * Keeps a fixed table that maps each dialogue cue to a small immutable pool of candidate lines.
 * Callers can get a cue's whole pool, or one line picked with a Random they supply. The table is
 * built once, when the class initialises. After that, every call reads the same unmodifiable map,
 * so callers need no setup step or locking.
 */
package com.welvaren.mogaiverity.dialogue;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Short placeholder line pools for each dialogue cue.
 */
public final class PlaceholderDialogueCatalog {
    /**
     * Filled by build() during class initialisation. The map and its lists are unmodifiable, so a
     * returned pool cannot be altered by the caller.
     */
    private static final Map<DialogueCue, List<String>> LINES = build();
    private PlaceholderDialogueCatalog() {}

    /**
     * A null cue throws NullPointerException. A cue with no registered pool gets an empty
     * immutable list instead of null.
     */
    public static List<String> lines(DialogueCue cue) {
        return LINES.getOrDefault(Objects.requireNonNull(cue, "cue"), List.of());
    }

    /**
     * Picks evenly among the cue's lines; for example, a three-line pool calls nextInt(3) and gets
     * an index from 0 to 2. The random argument is null-checked before the cue, which lines()
     * checks.
     */
    public static String random(DialogueCue cue, Random random) {
        Objects.requireNonNull(random, "random");
        List<String> lines = lines(cue);
        // Needed because nextInt throws on a bound of zero, so an unregistered cue yields an empty
        // string instead.
        if (lines.isEmpty()) return "";
        return lines.get(random.nextInt(lines.size()));
    }

    /**
     * Fills an EnumMap, then freezes it with Map.copyOf, which rejects null keys and values. Each
     * cue gets a pool of two to four lines.
     */
    private static Map<DialogueCue, List<String>> build() {
        EnumMap<DialogueCue, List<String>> map = new EnumMap<>(DialogueCue.class);
        put(map, DialogueCue.ACCEPT, "好，我跟着你。", "嗯，我来了。", "好，走吧。");
        put(map, DialogueCue.STOP_CONFIRM, "好，我在这里。", "嗯，我不动了。", "好，我在这等你。");
        put(map, DialogueCue.NON_OWNER_COMMAND, "我要听主人的。", "主人没让我这么做。", "这个要主人说才行。");
        put(map, DialogueCue.REFUSE, "……好吧。", "那我不等了。", "哦。那我自己待着。");

        put(map, DialogueCue.FALL_RESCUE, "掉落救援1", "掉落救援2", "掉落救援3");
        put(map, DialogueCue.LAVA_RESCUE, "岩浆救援1", "岩浆救援2", "岩浆救援3");
        put(map, DialogueCue.VILLAGER_FIRE_RESCUE, "村民救火1", "村民救火2");

        put(map, DialogueCue.MINE, "挖矿1", "挖矿2", "挖矿3");
        put(map, DialogueCue.CHOP_TREE, "砍树1", "砍树2", "砍树3");
        put(map, DialogueCue.FARM, "种田1", "种田2", "种田3");
        put(map, DialogueCue.CRAFT, "合成1", "合成2", "合成3", "合成4");
        put(map, DialogueCue.BUILD, "建造1", "建造2", "建造3");
        put(map, DialogueCue.STORE, "好，我去放东西。", "包里有东西，我去存一下。", "嗯，我去找箱子。");
        put(map, DialogueCue.TRADE, "交易1", "交易2", "交易3");

        put(map, DialogueCue.RETURN_HOME, "好，我回家。", "嗯，我回去了。", "知道了，我回家等着。");
        put(map, DialogueCue.IDLE_BUBBLE, "无聊冒泡1", "无聊冒泡2", "无聊冒泡3");
        put(map, DialogueCue.PRAISE_RESPONSE, "受到夸奖1", "受到夸奖2", "受到夸奖3");
        put(map, DialogueCue.GREETING_RESPONSE, "回应问候1", "回应问候2", "回应问候3");
        put(map, DialogueCue.UNKNOWN_RESPONSE, "没听懂1", "没听懂2");

        put(map, DialogueCue.HOME_SET, "好，这里是家。", "记住了，这里是家。", "嗯，我认这里了。");
        put(map, DialogueCue.HOME_ACCESS_DENIED, "不许进玩家家1", "不许进玩家家2");
        put(map, DialogueCue.HOME_ACCESS_ALLOWED, "允许进玩家家1", "允许进玩家家2");

        put(map, DialogueCue.FOLLOW_CLOSE, "好，我离你近一点。", "嗯，我贴着你走。", "知道了，不跑远。");
        put(map, DialogueCue.FOLLOW_LOCAL, "好，那我在附近玩。", "嗯，我不跑出太远。", "好，我自己逛一会。");
        put(map, DialogueCue.FREE_ROAM, "自由行动1", "自由行动2");

        put(map, DialogueCue.LOCATE_SELF, "位置回复1", "位置回复2");
        put(map, DialogueCue.TELEPORT_TO_PLAYER, "来了。", "嗯，我过来了。", "我在这。");

        put(map, DialogueCue.SMALL_ACTION_CONFIRM, "好。", "嗯。", "行。");

        put(map, DialogueCue.DISTRESS_CALL, "我找不到你了。", "你去哪了？我过不去。", "我在这里，你能来找我吗？");
        put(map, DialogueCue.PROMISE_CONFIRM, "好，我等你。", "嗯，我在这里等。", "那你要来找我。");
        put(map, DialogueCue.DISTRESS_FAILED, "……你没来。", "我等了很久。", "好吧，我不等了。");

        put(map, DialogueCue.FURNACE_SMELT_COMPLETE, "烧炼完成1", "烧炼完成2", "烧炼完成3");
        put(map, DialogueCue.FURNACE_FUEL_DEPLETED, "燃料耗尽1", "燃料耗尽2", "燃料耗尽3");
        return Map.copyOf(map);
    }

    /**
     * List.of makes an immutable list and throws if any line is null, so a bad entry fails while
     * the class initialises.
     */
    private static void put(EnumMap<DialogueCue, List<String>> map, DialogueCue cue, String... lines) {
        map.put(cue, List.of(lines));
    }
}
