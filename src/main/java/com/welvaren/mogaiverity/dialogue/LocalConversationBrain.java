/*
 * Decides when a player's chat message is a conversation with their Verity companion and builds a
 * short canned reply for it. Each raw message is normalised and matched against an ordered list of
 * phrase patterns to get one intent. The reply comes from fixed phrases, live entity or controller
 * state, or the previous reply. A static per-player session map holds an expiry tick, a topic and
 * the last reply: commands and replies both renew it, "why" answers read its topic, and "repeat"
 * answers read its last reply.
 */
package com.welvaren.mogaiverity.dialogue;

import com.welvaren.mogaiverity.companionship.AffectionState;
import com.welvaren.mogaiverity.companionship.SemanticAffinity;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityInventory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import eldalia.verity.entity.custom.VerityEntity;

public final class LocalConversationBrain {
    /**
     * 400 ticks. A session stored at tick 1000 expires at 1400, so it is still live at 1400 and
     * gone at 1401.
     */
    public static final long SESSION_TICKS = 20L * 20L;

    enum Intent {
        GREETING, WHAT_DOING, HOW_ARE_YOU, WHO_ARE_YOU, AFFECTION, STRONG, PAIN, FEAR, ATTACK,
        DUMB, FOOD, SHOWCASE, INVENTORY, APOLOGY, THANKS, PRAISE, INSULT, WHY, REALLY, REPEAT,
        BYE, QUESTION, STATEMENT
    }

    /**
     * The topic is the key that whyReply switches on; lastReply is what a REPEAT intent gives
     * back.
     */
    private record Session(long expiresAt, String topic, String lastReply) {}

    /**
     * Shared by all players and keyed by player UUID. Entries are replaced on each command or
     * reply and removed only when hasActiveSession finds them expired.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private LocalConversationBrain() {}

    /**
     * Expiry is strict: now equal to expiresAt still counts as active. An expired entry is removed
     * here as a side effect.
     */
    public static boolean hasActiveSession(UUID player, long now) {
        Session session = SESSIONS.get(player);
        if (session == null) return false;
        if (now > session.expiresAt()) {
            SESSIONS.remove(player);
            return false;
        }
        return true;
    }

    /**
     * Checks run cheapest first: an active session, then explicit naming of the ball, then intent
     * plus nearness. WHY, REALLY, REPEAT, BYE, QUESTION and STATEMENT never open a conversation
     * alone. They continue one only inside a live session or when the text names or directly asks
     * the ball.
     */
    public static boolean shouldStartOrContinue(ServerPlayer owner, VerityEntity ball, String raw, long now) {
        if (owner == null || raw == null || raw.isBlank()) return false;
        if (hasActiveSession(owner.m_20148_(), now)) return true;
        String text = compact(raw);
        if (explicitlyAddressesBall(text)) return true;
        Intent intent = classify(raw);
        // Both must be in the same level, and the value is compared with 12 squared (144), not 12.
        boolean near = ball != null && ball.m_9236_() == owner.m_9236_() && ball.m_20280_(owner) <= 12.0 * 12.0;
        if (!near) return false;
        return switch (intent) {
            case GREETING, WHAT_DOING, HOW_ARE_YOU, WHO_ARE_YOU, AFFECTION, STRONG,
                    PAIN, FEAR, ATTACK, DUMB, FOOD, SHOWCASE, INVENTORY, APOLOGY, THANKS,
                    PRAISE, INSULT -> true;
            default -> false;
        };
    }

    /**
     * Records a topic so that a later "why" can be answered with the command's reason. The empty
     * lastReply means a REPEAT right after a command falls through to the generic "don't know"
     * reply.
     */
    public static void noteCommand(ServerPlayer owner, ActionType type, long now) {
        if (owner == null || type == null) return;
        String category = switch (type) {
            case FOLLOW, FOLLOW_TIER_ONE, FOLLOW_TIER_TWO, STOP_FOLLOW, TELEPORT_TO_PLAYER -> "follow";
            case SET_HOME, RETURN_HOME -> "home";
            case STORE_ITEMS -> "storage";
            case LOCATE_SELF -> "location";
            case PROMISE_RETURN, REFUSE_RETURN -> "lost";
            default -> "command";
        };
        SESSIONS.put(owner.m_20148_(), new Session(now + SESSION_TICKS, category, ""));
    }

    /**
     * owner must be non-null because its UUID is read without a check. An expired previous session
     * gives topic "chat" for whyReply, but its lastReply is still used by REPEAT.
     */
    public static String reply(ServerPlayer owner, VerityEntity ball, VerityCompanionController controller,
                               String raw, SemanticAffinity affinity, long now) {
        Intent intent = classify(raw);
        Session previous = SESSIONS.get(owner.m_20148_());
        String topic = previous != null && now <= previous.expiresAt() ? previous.topic() : "chat";
        String reply;
        // REPEAT with no stored reply, or a blank one, falls into the switch and gets its generic
        // reply.
        if (intent == Intent.REPEAT && previous != null && previous.lastReply() != null && !previous.lastReply().isBlank()) {
            reply = previous.lastReply();
        } else if (intent == Intent.WHY) {
            reply = whyReply(topic, controller);
        } else {
            reply = switch (intent) {
                case GREETING -> pick(owner, "嗯，我在。", "你好。", "我在这里。", "嗯？");
                case WHAT_DOING -> controller != null
                        ? controller.conversationActivitySummary()
                        : "在你手里。";
                case HOW_ARE_YOU -> howReply(ball, controller);
                case WHO_ARE_YOU -> "我是 Nightmare。你的球。";
                case AFFECTION -> affectionReply(controller);
                case STRONG -> pick(owner, "不知道。反正我好像坏不掉。", "应该挺结实的。",
                        "我没试过。我一直都还在。");
                case PAIN -> pick(owner, "会疼一下。然后就好了。", "挨打会难受一下。不会坏。", "会红温一会。");
                case FEAR -> pick(owner, "会。他们打我我就跑。", "会躲。不会打回去。", "怪打我，我就离远一点。");
                case ATTACK -> pick(owner, "我不会打架。", "不会。我只会躲。", "我不知道怎么打人。");
                case DUMB -> pick(owner, "……我会种地。", "我会开门。", "我还会买东西。", "我不是很会想。");
                case FOOD -> pick(owner, "能吃的我都吃。", "你给什么能吃的，我就吃什么。", "河豚也能吃。会难受一下。");
                case SHOWCASE -> showcaseReply(ball);
                case INVENTORY -> inventoryReply(controller);
                case APOLOGY -> pick(owner, "没事。", "嗯，没关系。", "我还跟着你。");
                case THANKS -> pick(owner, "嗯。", "不用谢。", "好。");
                case PRAISE -> pick(owner, "嘿嘿。", "嗯！", "我会继续。", "真的？");
                case INSULT -> pick(owner, "……我会做的。", "哦。", "我可能是有点笨。", "我还是会跟着你。");
                case REALLY -> pick(owner, "真的。", "嗯。真的。", "我没骗你。");
                case BYE -> pick(owner, "好。", "嗯，我跟着。", "等会见。");
                case QUESTION -> pick(owner, "不知道。", "这个我不会。", "我没想过。", "你告诉我。");
                case STATEMENT -> affinity == SemanticAffinity.NEGATIVE
                        ? pick(owner, "哦……", "我听见了。", "嗯。")
                        : pick(owner, "嗯。", "我听着。", "哦。", "好。");
                // Covers only a REPEAT that had nothing to repeat; a WHY is handled above and
                // never reaches the switch.
                case WHY, REPEAT -> "不知道。";
            };
        }
        // WHY, REPEAT and REALLY keep the current topic, so asking "why" twice gives the same
        // reason.
        String nextTopic = topicFor(intent, topic);
        SESSIONS.put(owner.m_20148_(), new Session(now + SESSION_TICKS, nextTopic, reply));
        return reply;
    }

    /**
     * Order decides overlaps because the first match wins. For example, "你好吗" skips GREETING
     * because of its negative lookahead and lands on HOW_ARE_YOU. "为什么不打" skips WHY and lands on
     * ATTACK, and "厉害吗" hits STRONG before PRAISE can see "厉害".
     */
    static Intent classify(String raw) {
        String t = compact(raw);
        if (t.matches(".*(再说一遍|重复一遍|你刚说什么|刚才说什么).*")) return Intent.REPEAT;
        if (t.matches(".*(为什么(?!不打)|为啥|咋回事|怎么回事).*")) return Intent.WHY;
        if (t.matches(".*(真的|真的吗|真哒|当真).*")) return Intent.REALLY;
        if (t.matches(".*(拜拜|再见|晚安|走了|我走了).*")) return Intent.BYE;
        if (t.matches(".*(你好(?!吗)|嗨|哈喽|早上好|晚上好|在吗).*")) return Intent.GREETING;
        if (t.matches(".*(在干嘛|干什么|做什么|忙什么|你在干啥).*")) return Intent.WHAT_DOING;
        if (t.matches(".*(你好吗|怎么样了|还好吗|没事吧).*")) return Intent.HOW_ARE_YOU;
        if (t.matches(".*(你是谁|叫什么|什么球).*")) return Intent.WHO_ARE_YOU;
        if (t.matches(".*(喜欢我|爱我|喜欢主人|喜欢不喜欢).*")) return Intent.AFFECTION;
        if (t.matches(".*(强不强|厉害吗|无敌|会不会死|死得掉|能死吗).*")) return Intent.STRONG;
        if (t.matches(".*(疼不疼|痛不痛|疼吗|会疼|痛吗).*")) return Intent.PAIN;
        if (t.matches(".*(怕不怕|害怕|怕怪|怕僵尸|怕骷髅).*")) return Intent.FEAR;
        if (t.matches(".*(为什么不打|怎么不打|会打架|打怪|攻击).*")) return Intent.ATTACK;
        if (t.matches(".*(傻不傻|笨不笨|是不是傻|怎么这么傻).*")) return Intent.DUMB;
        if (t.matches(".*(饿不饿|想吃|吃什么|能吃|喜欢吃).*")) return Intent.FOOD;
        if (t.matches(".*(头上|顶着|拿的什么|拿了什么|买的什么|捡的什么).*")) return Intent.SHOWCASE;
        if (t.matches(".*(背包里|包里有什么|有什么东西|库存).*")) return Intent.INVENTORY;
        if (t.matches(".*(对不起|抱歉|我错了|不好意思).*")) return Intent.APOLOGY;
        if (t.matches(".*(谢谢|多谢|谢了).*")) return Intent.THANKS;
        if (t.matches(".*(好棒|厉害|可爱|真乖|喜欢你|好球).*")) return Intent.PRAISE;
        if (t.matches(".*(笨|蠢|垃圾|坏球|没用|烦死|讨厌).*")) return Intent.INSULT;
        // Runs only after every keyword pattern misses. The '?' check works because compact maps
        // full-width question marks to '?' and keeps them.
        if (t.contains("?") || t.contains("吗") || t.contains("呢") || t.startsWith("怎么") || t.startsWith("什么") || t.startsWith("谁")) {
            return Intent.QUESTION;
        }
        return Intent.STATEMENT;
    }

    /**
     * Expects compacted text, so names match in any letter case. The last rule needs "你" together
     * with a question marker or a question word.
     */
    private static boolean explicitlyAddressesBall(String text) {
        if (text.contains("nightmare") || text.contains("oc球") || text.contains("小球") || text.contains("球球")) return true;
        if (text.startsWith("球") || text.contains("这个球") || text.contains("那球")) return true;
        return text.contains("你") && (text.contains("?") || text.contains("吗") || text.contains("呢") || text.contains("怎么") || text.contains("为什么") || text.contains("干嘛"));
    }

    /**
     * Checks run in priority order: water trouble first, then a dodging activity summary, then
     * distress. Anything else gives the default answer.
     */
    private static String howReply(VerityEntity ball, VerityCompanionController controller) {
        if (ball != null && ball.isWaterStruggling()) return "不太好。水里。";
        if (controller != null) {
            String state = controller.conversationActivitySummary();
            if (state.contains("躲")) return "刚刚有人打我。我在躲。";
            if (controller.isDistressActive()) return "我找不到你。";
        }
        return "挺好的。";
    }

    /**
     * Thresholds are inclusive. An affection of 60 gives the second reply, and a missing
     * controller falls back to the default affection value.
     */
    private static String affectionReply(VerityCompanionController controller) {
        int affection = controller == null ? AffectionState.DEFAULT : controller.getAffection().value();
        if (affection >= 80) return "喜欢。你是主人。";
        if (affection >= 50) return "喜欢跟着你。";
        if (affection >= 25) return "嗯。我还是会跟着你。";
        return "……我还是认得你。";
    }

    private static String showcaseReply(VerityEntity ball) {
        if (ball == null) return "没有顶东西。";
        ItemStack shown = ball.getShowcaseItem();
        if (shown.m_41619_()) return "现在没有。刚才的收起来了。";
        return "这个。" + shown.m_41786_().getString() + "。";
    }

    /**
     * Lists each non-empty slot in slot order as name×count, separated by "、". Two stacks of 3 and
     * 1 give "有A×3、B×1。".
     */
    private static String inventoryReply(VerityCompanionController controller) {
        if (controller == null) return "现在在你手里。";
        VerityInventory inv = controller.getInventory();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (!text.isEmpty()) text.append("、");
            text.append(stack.m_41786_().getString()).append("×").append(stack.m_41613_());
        }
        return text.isEmpty() ? "包里是空的。" : "有" + text + "。";
    }

    private static String whyReply(String topic, VerityCompanionController controller) {
        return switch (topic) {
            case "follow" -> "因为你让我跟着。";
            case "home" -> "因为你说那里是家。";
            case "storage" -> "因为包里有东西。";
            case "lost" -> "因为我找不到你。";
            case "attack" -> "因为我不会打架。";
            case "fear" -> "因为它会打我。";
            case "affection" -> "因为你是主人。";
            // "activity" is set only by a WHAT_DOING question, so the reason matches the summary
            // given just before.
            case "activity" -> controller != null ? controller.conversationActivityReason() : "不知道。";
            default -> "不知道。";
        };
    }

    private static String topicFor(Intent intent, String previous) {
        return switch (intent) {
            case WHAT_DOING -> "activity";
            case AFFECTION -> "affection";
            case FEAR -> "fear";
            case ATTACK -> "attack";
            case SHOWCASE -> "showcase";
            case INVENTORY -> "inventory";
            case WHY, REPEAT, REALLY -> previous;
            default -> "chat";
        };
    }

    /**
     * Removes whitespace and common Chinese and ASCII punctuation, including '!' after its
     * full-width form is mapped. '?' stays so that question detection still works.
     */
    private static String compact(String raw) {
        if (raw == null) return "";
        return raw.toLowerCase(Locale.ROOT)
                .replace('？', '?')
                .replace('！', '!')
                .replaceAll("[\\s，。！、,.!~～]+", "")
                .trim();
    }

    /**
     * floorMod keeps the index in range even when the sum is negative: seed -7 with three values
     * gives index 2. The same owner state always picks the same phrase.
     */
    private static String pick(ServerPlayer owner, String... values) {
        if (values.length == 0) return "";
        int seed = owner == null ? 0 : owner.f_19797_ + owner.m_20148_().hashCode();
        return values[Math.floorMod(seed, values.length)];
    }
}
