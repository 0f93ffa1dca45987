/*
 * Checks the fixed rule router that turns a chat line into an action request and an affinity. Each
 * sample phrase must route to its action type. A rule match has confidence 0.99, free text falls
 * back to IDLE_CHAT at 0.35, and null or punctuation-only input becomes UNKNOWN. Affinity tests
 * show that insults win over praise and that phrases built on the roll word stay neutral.
 */
package com.welvaren.mogaiverity.dialogue;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static com.welvaren.mogaiverity.companionship.SemanticAffinity.*;
import static com.welvaren.mogaiverity.dialogue.ActionType.*;
import static org.junit.jupiter.api.Assertions.*;

class FixedSemanticRouterTest {
    private final FixedSemanticRouter router = new FixedSemanticRouter();

    @Test
    void mapsEachCommandFamilyToItsActionInRuleOrder() {
        Map<String, ActionType> cases = Map.ofEntries(
            Map.entry("tp到我身边", TELEPORT_TO_PLAYER), Map.entry("快 过来！", TELEPORT_TO_PLAYER),
            Map.entry("你在哪里？", LOCATE_SELF),
            Map.entry("跳一下", JUMP_ONCE), Map.entry("往前走两步", STEP_FORWARD),
            Map.entry("让开", MOVE_ASIDE), Map.entry("笑一个", EMOTE_HAPPY), Map.entry("滚一圈", ROLL_AROUND),
            Map.entry("贴身跟随", FOLLOW_TIER_ONE),
            Map.entry("自己去玩", FOLLOW_TIER_TWO), Map.entry("去去去去", FOLLOW_TIER_TWO),
            Map.entry("别跟我走", STOP_FOLLOW), Map.entry("原地等我", STOP_FOLLOW),
            Map.entry("跟着我", FOLLOW), Map.entry("跟过来", FOLLOW),
            Map.entry("我不去接你", REFUSE_RETURN), Map.entry("自生自灭吧", REFUSE_RETURN),
            Map.entry("对不起，我这就去接你", PROMISE_RETURN), Map.entry("带你回家", PROMISE_RETURN),
            Map.entry("我会带你回来", PROMISE_RETURN),
            Map.entry("把这里当作我们的家", SET_HOME),
            Map.entry("你回家", RETURN_HOME),
            Map.entry("整理背包", STORE_ITEMS), Map.entry("把东西放回去", STORE_ITEMS));
        // The phrase is passed as the assertion message, so a failure names the line that routed
        // wrong.
        cases.forEach((text, type) -> assertEquals(type, router.route(text).type(), text));
        assertEquals(0.99, router.route("跟着我").confidence());
        // Normalisation drops spaces and the trailing "～", so the padded phrase gives the same
        // text as the plain one.
        assertEquals("跟着我", router.route(" 跟着 我～").normalizedText());
        // Unmatched text becomes IDLE_CHAT at 0.35, with the trailing full stop removed from the
        // normalised text.
        assertEquals(new ActionRequest(IDLE_CHAT, "今天天气不错", 0.35), router.route("今天天气不错。"));
        assertEquals(new ActionRequest(UNKNOWN, "", 0.0), router.route(null));
        // A line of only spaces and punctuation normalises to nothing and routes to UNKNOWN, the
        // same as null.
        assertEquals(UNKNOWN, router.route(" ，。 ").type());
    }

    @Test
    void mapsPraiseAndInsultToAffinityButRollCommandsStayNeutral() {
        assertEquals(POSITIVE, router.parseAffinity("你真棒"));
        assertEquals(POSITIVE, router.parseAffinity("谢谢！"));
        assertEquals(NEGATIVE, router.parseAffinity("笨蛋"));
        assertEquals(NEGATIVE, router.parseAffinity("滚"));
        // A line with both praise and an insult gives NEGATIVE, so the insult decides.
        assertEquals(NEGATIVE, router.parseAffinity("好棒但是好傻"));
        // The bare roll word is NEGATIVE, but each of these roll phrases must stay NEUTRAL, even
        // with a space inside.
        for (String roll : new String[] {"滚一下", "滚两下", "滚一圈", "滚两圈", "随便滚滚", "滚 两步"}) {
            assertEquals(NEUTRAL, router.parseAffinity(roll), roll);
        }
        assertEquals(NEUTRAL, router.parseAffinity("你好"));
        assertEquals(NEUTRAL, router.parseAffinity(null));
    }
}
