/*
 * Keeps a client-side copy of companion state in static fields. update copies every field from a
 * sync packet except the QA checks and probability overrides, which updateQaState replaces as a
 * separate pair. The *Local setters change single values between syncs, and the next packet of the
 * matching kind overwrites them. Getters return whatever was last written, or the defaults below
 * before any packet has arrived.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.AffectionState;
import com.welvaren.mogaiverity.companionship.BehaviorProbabilityPolicy;
import com.welvaren.mogaiverity.companionship.FollowTier;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ManualClientState {
    private static int ballCount = 0;
    private static FollowTier mode = FollowTier.LEVEL_TWO;
    private static boolean stopped = false;
    private static int affection = AffectionState.DEFAULT;
    private static String ownerName = "--";
    private static String ballName = "Nightmare";
    private static String behavior = "待命中 / 未在附近";
    private static String heldItem = "空手";
    private static int hue = 0;
    /**
     * -1 means no dye colour; any other value holds only the 24 RGB bits.
     */
    private static int dyeRgb = -1;
    /**
     * Stays -1 until the first sync supplies a distance.
     */
    private static double distance = -1.0D;
    private static boolean villageProtectionEnabled = true;
    private static final Set<String> qaChecks = new LinkedHashSet<>();
    /**
     * Holds only ids with a non-AUTO percentage; ids that are absent read as AUTO.
     */
    private static final Map<String, Integer> probabilityOverrides = new LinkedHashMap<>();

    private ManualClientState() {}

    public static void update(ManualStateSyncPacket msg) {
        ballCount = msg.ballCount();
        mode = msg.mode();
        stopped = msg.stopped();
        affection = msg.affection();
        ownerName = msg.ownerName();
        ballName = msg.ballName();
        behavior = msg.behavior();
        heldItem = msg.heldItem();
        hue = msg.hue();
        dyeRgb = msg.dyeRgb();
        distance = msg.distance();
        villageProtectionEnabled = msg.villageProtectionEnabled();
    }

    public static int ballCount() { return ballCount; }
    public static FollowTier mode() { return mode; }
    public static boolean stopped() { return stopped; }
    public static int affection() { return affection; }
    public static String ownerName() { return ownerName; }
    public static String ballName() { return ballName; }
    public static String behavior() { return behavior; }
    public static String heldItem() { return heldItem; }
    public static int hue() { return hue; }
    public static int dyeRgb() { return dyeRgb; }

    public static void setColorLocal(int hueValue, int dyeRgbValue) {
        // Clamps the hue into 0..360, so 400 becomes 360 and -5 becomes 0.
        hue = Math.max(0, Math.min(360, hueValue));
        // Any negative input becomes -1; otherwise the high byte is dropped, so 0x01123456 is
        // stored as 0x123456.
        dyeRgb = dyeRgbValue < 0 ? -1 : dyeRgbValue & 0xFFFFFF;
    }
    public static double distance() { return distance; }

    public static boolean villageProtectionEnabled() { return villageProtectionEnabled; }

    public static void setVillageProtectionEnabledLocal(boolean value) {
        villageProtectionEnabled = value;
    }

    public static void updateQaChecks(Set<String> ids) {
        // Clearing first drops ids that are absent from the new set; a null set leaves no checks.
        qaChecks.clear();
        if (ids != null) qaChecks.addAll(ids);
    }

    public static void updateQaState(Set<String> ids, Map<String, Integer> overrides) {
        updateQaChecks(ids);
        probabilityOverrides.clear();
        if (overrides != null) probabilityOverrides.putAll(overrides);
    }

    public static int probabilityOverride(String id) {
        return probabilityOverrides.getOrDefault(id, BehaviorProbabilityPolicy.AUTO);
    }

    public static void setProbabilityOverrideLocal(String id, int percent) {
        // Removing the entry instead of storing AUTO keeps the map limited to real overrides.
        if (percent == BehaviorProbabilityPolicy.AUTO) {
            probabilityOverrides.remove(id);
        } else {
            probabilityOverrides.put(id, percent);
        }
    }

    public static boolean isQaChecked(String id) {
        return qaChecks.contains(id);
    }

    public static void setQaCheckedLocal(String id, boolean checked) {
        if (checked) {
            qaChecks.add(id);
        } else {
            qaChecks.remove(id);
        }
    }

    public static Set<String> qaChecks() {
        // Returns an unmodifiable snapshot, so later changes to the checks do not appear in it and
        // callers cannot edit the internal set.
        return Set.copyOf(qaChecks);
    }
}
