/*
 * Keeps one server-wide snapshot of the ball item in GlobalBallState, fed from a held stack, a
 * live ball entity, or an older per-player entry, and builds a default item when none exists. Each
 * write path first lets the incoming owner claim the global owner if none is set, and then makes
 * the stored data follow that global owner. Stack and legacy writes take hue and dye only while
 * the state reports it was never created. load prefers the global snapshot and moves the
 * per-player entry into it, and loadOrDefault falls back to a newly built item.
 */
package com.welvaren.mogaiverity.companionship;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import eldalia.verity.entity.custom.VerityEntity;
import eldalia.verity.item.ModItems;

public final class MainBallSnapshotStore {
    public static final String SNAPSHOT_KEY = "MogaiMainBallSnapshot";

    private MainBallSnapshotStore() {
    }

    public static void save(ServerPlayer contextPlayer, ItemStack stack) {
        if (contextPlayer == null || contextPlayer.m_20194_() == null) {
            return;
        }
        saveGlobal(contextPlayer.m_20194_(), stack);
    }

    public static void saveFromStack(MinecraftServer server, ItemStack stack) {
        saveGlobal(server, stack);
    }

    public static void saveFromEntity(VerityEntity ball) {
        if (ball == null || ball.m_9236_().m_5776_() || ball.m_20194_() == null) {
            return;
        }
        GlobalBallState global = GlobalBallState.get(ball.m_20194_());
        UUID owner = VerityHelper.getOwnerUuid(ball);
        global.initializeOwnerIfAbsent(owner);
        // When the ball names a different owner than the global one, the entity is changed to
        // match the global owner, so the first recorded owner wins.
        if (global.owner() != null && !global.owner().equals(owner)) {
            VerityHelper.setOwnerUuid(ball, global.owner());
        }
        // Unlike stack saves, entity saves always overwrite hue, and they clear the dye when the
        // ball has none.
        global.setHue(ball.getHue());
        if (ball.hasDyeTint()) {
            global.setDyeRgb(ball.getDyeRgb());
        } else {
            global.clearDyeRgb();
        }
        global.setSnapshot(VerityHelper.createStackFromVerity(ball));
    }

    public static ItemStack load(ServerPlayer requester) {
        if (requester == null || requester.m_20194_() == null) {
            return ItemStack.f_41583_;
        }

        GlobalBallState global = GlobalBallState.get(requester.m_20194_());
        ItemStack globalSnapshot = global.snapshot();
        if (!globalSnapshot.m_41619_()) {
            return globalSnapshot;
        }

        CompoundTag persisted = requester.getPersistentData().m_128469_("PlayerPersisted");
        if (persisted.m_128425_(SNAPSHOT_KEY, 10)) {
            ItemStack legacy = ItemStack.m_41712_(persisted.m_128469_(SNAPSHOT_KEY));
            if (!legacy.m_41619_() && VerityHelper.isVerityItem(legacy)) {
                UUID legacyOwner = VerityHelper.getStackOwner(legacy);
                // The requesting player becomes the owner only when the legacy stack has none, and
                // either one takes effect only if no global owner is set yet.
                global.initializeOwnerIfAbsent(legacyOwner != null ? legacyOwner : requester.m_20148_());
                if (!global.everCreated()) {
                    global.setHue(VerityHelper.getStackHue(legacy));
                    int dye = VerityHelper.getStackDyeRgb(legacy);
                    // A negative dye value means no dye, so the stored dye is left as it was.
                    if (dye >= 0) {
                        global.setDyeRgb(dye);
                    }
                }
                global.setSnapshot(legacy);
                // Returns the state's stored snapshot rather than the legacy stack, so callers get
                // whatever the state keeps.
                return global.snapshot();
            }
        }
        return ItemStack.f_41583_;
    }

    public static ItemStack loadOrDefault(ServerPlayer requester) {
        if (requester == null || requester.m_20194_() == null) {
            return ItemStack.f_41583_;
        }
        ItemStack saved = load(requester);
        if (!saved.m_41619_()) {
            return saved;
        }
        GlobalBallState global = GlobalBallState.get(requester.m_20194_());
        global.initializeOwnerIfAbsent(requester.m_20148_());
        UUID owner = global.owner() != null ? global.owner() : requester.m_20148_();
        ItemStack stack = new ItemStack(ModItems.VERITY_ITEM.get());
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(VerityHelper.OWNER_TAG, owner);
        // The owner is written under the helper's key and again under "OwnerUUID".
        tag.m_128362_("OwnerUUID", owner);
        tag.m_128405_(VerityHelper.AFFECTION_TAG, AffectionState.DEFAULT);
        tag.m_128359_(VerityHelper.FOLLOW_TIER_TAG, global.mode().name());
        tag.m_128379_(VerityHelper.IS_STOPPED_TAG, global.stopped());
        tag.m_128405_("VerityHue", global.hue());
        // The entity tag is a copy made before it is added to the tag, so it holds owner,
        // affection, mode, stop flag and hue but not itself.
        CompoundTag entityTag = tag.m_6426_();
        tag.m_128365_("EntityTag", entityTag);
        stack.m_41751_(tag);
        stack.m_41714_(Component.m_237113_("Nightmare"));
        global.setSnapshot(stack);
        return global.snapshot();
    }

    private static void saveGlobal(MinecraftServer server, ItemStack stack) {
        if (server == null || stack == null || stack.m_41619_() || !VerityHelper.isVerityItem(stack)) {
            return;
        }
        GlobalBallState global = GlobalBallState.get(server);
        UUID stackOwner = VerityHelper.getStackOwner(stack);
        global.initializeOwnerIfAbsent(stackOwner);
        // A stack with no owner, saved while no global owner exists, is dropped without a write.
        if (global.owner() == null) {
            return;
        }
        if (!global.everCreated()) {
            global.setHue(VerityHelper.getStackHue(stack));
            int dye = VerityHelper.getStackDyeRgb(stack);
            if (dye >= 0) {
                global.setDyeRgb(dye);
            }
        }
        // Changes are made on a copy, so the caller's stack keeps its own owner and colour while
        // the stored copy gets the global owner, hue and dye.
        ItemStack canonical = stack.m_41777_();
        VerityHelper.setStackOwner(canonical, global.owner());
        VerityHelper.applyStackColor(canonical, global.hue(), global.dyeRgb());
        global.setSnapshot(canonical);
    }
}
