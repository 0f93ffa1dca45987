/*
 * Turns raw chat text, mostly Chinese, into an action request and a sentiment label using fixed
 * regular expressions. Both public methods first pass the text through normalize, so patterns only
 * ever see lowercased text with no whitespace or listed punctuation. route tries the ordered rules
 * and returns the first match's type and confidence. parseAffinity applies a roll-command
 * exemption, then negative patterns, then positive ones. All patterns are compiled once when the
 * class loads, and no state changes after that.
 */
package com.welvaren.mogaiverity.dialogue;

import com.welvaren.mogaiverity.api.semantic.SemanticRouter;
import com.welvaren.mogaiverity.companionship.SemanticAffinity;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Rule order decides overlaps: "不要跟我" also matches REFUSE_RETURN's "不要", but STOP_FOLLOW comes
 * earlier and wins.
 */
public final class FixedSemanticRouter implements SemanticRouter {

    /**
     * Pairs an action with the fixed confidence reported whenever its precompiled pattern is
     * found.
     */
    private record Rule(ActionType type, double confidence, Pattern pattern) { }

    // Checked in order; the first matching rule wins.
    private static final List<Rule> RULES = List.of(
        rule(ActionType.TELEPORT_TO_PLAYER, 1.0, "(?:tp|传送|瞬移).*(?:过来|回来|这里|这边|身边)|(?:来|到|回).*(?:我这|我这里|我这边|我身边)|快过来|赶紧过来|马上过来|快回来|马上回来|过来一下|回来一下|(?<!跟)过来|(?<!带.{0,8})回来"),
        rule(ActionType.LOCATE_SELF, 1.0, "你.*(?:在哪|哪里|哪儿)|(?:在哪|哪里|哪儿).*你|找不到你|你的位置|报(?:一下)?(?:点|位置|坐标)|坐标.*多少|位置.*哪里"),

        rule(ActionType.JUMP_ONCE, 1.0, "跳一下|跳一个|蹦一下|蹦一个|跳跳看|蹦跶一下"),
        rule(ActionType.STEP_FORWARD, 1.0, "(?:往前|向前|前面)(?:走|挪)(?:一下|一点|两步|几步)?|前走(?:一下|两步|几步)?"),
        rule(ActionType.MOVE_ASIDE, 1.0, "让开|让一下|让一让|挪开|挪一下|往边上(?:挪|走)(?:一下)?|旁边去|闪开"),
        rule(ActionType.EMOTE_HAPPY, 1.0, "笑一下|笑一个|笑给我看|开心点|开心一点|换个开心表情|摆个笑脸|乐一个"),
        rule(ActionType.ROLL_AROUND, 1.0, "滚一下|滚两下|滚一圈|滚两圈|随便滚滚|滚两步|动两下"),

        rule(ActionType.FOLLOW_TIER_ONE, 1.0, "一级跟随|贴身跟随|贴近点|贴近一点|靠近点|靠近一点|近点活动|附近活动|近距离活动|别跑远|不要跑远|就在我附近"),
        rule(ActionType.FOLLOW_TIER_TWO, 1.0, "二级跟随|自由跟随|自由活动|自己玩|自己去玩|自己玩去|去玩吧|去玩去|去去去+|一边玩去|一边去玩|去逛逛|随便逛|远点活动|远处活动|远距离活动|活动范围大点|自由探索"),
        rule(ActionType.STOP_FOLLOW, 0.99, "停止跟随|别跟了|不要跟了|别跟我|不要跟我|停一下|停下来|别动|不要动|原地待着|在这待着|在这里待着|在这等|这里等我|原地等我"),
        rule(ActionType.FOLLOW, 0.99, "跟着我|跟我走|跟随我|跟上|跟上来|来跟我|跟过来|走了跟上|一起走"),

        rule(ActionType.REFUSE_RETURN,
            1.0,
            "(?<!对)不(?:去|来|找|接|救|管|理|要)|别(?:去|来|找|接|救|管|理)|懒得(?:去|来|找|接|救|管|理)|没空(?:去|来|找|接|救|管|理)|不会(?:去|来|找|接|救)|自生自灭|不管你|不要你了|谁管你|自己待着|自己死外边|拒绝"),
        rule(ActionType.PROMISE_RETURN,
            1.0,
            "(?:对不起|抱歉|不好意思|我错了).*(?:来|去|接|找|救|同意|好|行)|(?:等|接|找|救).*(?:你|它)|(?:我|这就|马上).*(?:去接|来接|去找|来找)|带你回家|带.*回来|别怕|等着我|原地等|别乱跑"),
        rule(ActionType.SET_HOME, 1.0, "(?:把)?(?:这里|这儿|此处)(?:就)?(?:是|当作?|当成|作为|做)(?:我们?的?)?家|把这里当家|把这儿当家|这里是家|这儿是家|把这里设为家|把这儿设为家|设置这里为家|设置这儿为家"),
        rule(ActionType.RETURN_HOME, 0.98, "回家|回安全屋|回屋|回去休息|回家去|你回家|先回家"),
        rule(ActionType.STORE_ITEMS, 0.98, "存东西|存一下东西|存货|放箱子|放到箱子|去存东西|去放东西|收拾背包|整理背包|清背包|把东西放回去|把包清一下|回仓库")
    );

    /**
     * Matching uses find, so any substring counts: "棒" alone already covers "好棒".
     */
    private static final List<Pattern> POSITIVE_PATTERNS = List.of(
        Pattern.compile("好棒|棒|厉害|可爱|喜欢你|真乖|好球|乖|谢谢|多谢", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
    );
    /**
     * Contains "滚", which is why parseAffinity exempts roll commands before checking these.
     */
    private static final List<Pattern> NEGATIVE_PATTERNS = List.of(
        Pattern.compile("笨|蠢|垃圾|傻|坏球|没用|别烦|烦死|讨厌|滚", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
    );

    @Override
    public SemanticAffinity parseAffinity(String rawText) {
        String text = normalize(rawText);
        // Rolling commands contain "滚" but are not insults.
        if (text.matches(".*(?:滚一下|滚两下|滚一圈|滚两圈|随便滚滚|滚两步).*")) {
            return SemanticAffinity.NEUTRAL;
        }
        // Negatives are checked before positives, so "好棒但是傻" is NEGATIVE.
        for (Pattern pattern : NEGATIVE_PATTERNS) {
            if (pattern.matcher(text).find()) {
                return SemanticAffinity.NEGATIVE;
            }
        }
        for (Pattern pattern : POSITIVE_PATTERNS) {
            if (pattern.matcher(text).find()) {
                return SemanticAffinity.POSITIVE;
            }
        }
        return SemanticAffinity.NEUTRAL;
    }

    @Override
    public ActionRequest route(String rawText) {
        String text = normalize(rawText);
        // Null input, or input made only of stripped punctuation such as "？？", ends up here with
        // confidence 0.0.
        if (text.isEmpty()) {
            return new ActionRequest(ActionType.UNKNOWN, text, 0.0);
        }
        for (Rule rule : RULES) {
            // find means a rule can match anywhere in the text. The request carries the normalized
            // text, not the raw input.
            if (rule.pattern().matcher(text).find()) {
                return new ActionRequest(rule.type(), text, rule.confidence());
            }
        }
        // Text that no rule matches is treated as small talk with low confidence.
        return new ActionRequest(ActionType.IDLE_CHAT, text, 0.35);
    }

    private static Rule rule(ActionType type, double confidence, String regex) {
        // The case flags matter only for Latin letters such as "tp", which normalize has already
        // lowercased anyway.
        return new Rule(type, confidence, Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
    }

    /**
     * Example: "TP 过来！" becomes "tp过来", which route maps to TELEPORT_TO_PLAYER.
     */
    static String normalize(String raw) {
        if (raw == null) {
            return "";
        }
        return raw.toLowerCase(Locale.ROOT)
            .replace('？', '?')
            .replace('！', '!')
            .replaceAll("[\\s，。！？、,.!?~～]+", "")
            .trim();
    }
}
