/*
 * Keeps one server-wide record of a single companion ball: its owner, follow mode, stop flag,
 * colours, a stored item copy, the last known entity location, a death-return lock and
 * per-behaviour probability overrides. get fetches the shared instance from the server's
 * saved-data storage, building it with load when stored data exists and with the no-argument
 * constructor otherwise. Callers read through the accessors and change state through the setters,
 * most of which return early when nothing changes and otherwise end with the inherited SavedData
 * call. The save override writes the same keys that load reads.
 */
package com.welvaren.mogaiverity.companionship;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

import eldalia.verity.entity.custom.VerityEntity;

public final class GlobalBallState extends SavedData {

    private static final String DATA_NAME = "mogaiverity_global_ball";
    private static final String OWNER = "Owner";
    private static final String MODE = "FollowMode";
    private static final String STOPPED = "Stopped";
    private static final String HUE = "Hue";
    private static final String DYE_RGB = "DyeRgb";
    private static final String SNAPSHOT = "Snapshot";
    private static final String EVER_CREATED = "EverCreated";
    private static final String ENTITY_UUID = "EntityUuid";
    private static final String ENTITY_DIMENSION = "EntityDimension";
    private static final String ENTITY_CHUNK_X = "EntityChunkX";
    private static final String ENTITY_CHUNK_Z = "EntityChunkZ";
    private static final String DEATH_RETURN_OWNER = "DeathReturnOwner";
    private static final String PROBABILITY_OVERRIDES = "ProbabilityOverrides";
    private static final String VILLAGE_PROTECTION = "VillageProtection";

    private UUID owner;
    /**
     * Only LEVEL_ONE or LEVEL_TWO is ever stored here, because both load and setMode reject or
     * normalize other tiers.
     */
    private FollowTier mode = FollowTier.LEVEL_TWO;
    private boolean stopped;
    private int hue;
    /**
     * -1 means no dye. Every stored dye is masked to 24 bits, so a real dye is always in
     * 0..0xFFFFFF and never collides with the sentinel.
     */
    private int dyeRgb = -1;
    /**
     * Serialized copy of the ball item. hasSnapshot and snapshot treat a null tag and an empty tag
     * alike.
     */
    private CompoundTag snapshotTag;
    private boolean everCreated;
    private UUID entityUuid;
    private String entityDimension;
    private int entityChunkX;
    private int entityChunkZ;
    private UUID deathReturnOwner;
    /**
     * Holds only valid, non-AUTO percents. AUTO is represented by a missing entry.
     */
    private final Map<String, Integer> probabilityOverrides = new HashMap<>();
    /**
     * Defaults to true, and load keeps that default when the key is absent.
     */
    private boolean villageProtectionEnabled = true;

    public static GlobalBallState get(MinecraftServer server) {
        if (server == null) throw new IllegalArgumentException("server");
        return server.m_129783_().m_8895_().m_164861_(GlobalBallState::load, GlobalBallState::new, DATA_NAME);
    }

    public static GlobalBallState load(CompoundTag tag) {
        GlobalBallState state = new GlobalBallState();
        if (tag.m_128403_(OWNER)) state.owner = tag.m_128342_(OWNER);
        if (tag.m_128441_(MODE)) {
            try {
                // Unknown names throw from valueOf and are ignored, and tiers other than the two
                // levels are skipped, so both cases keep LEVEL_TWO.
                FollowTier parsed = FollowTier.valueOf(tag.m_128461_(MODE));
                if (parsed == FollowTier.LEVEL_ONE || parsed == FollowTier.LEVEL_TWO) state.mode = parsed;
            } catch (IllegalArgumentException ignored) {}
        }
        state.stopped = tag.m_128471_(STOPPED);
        // Same clamp as setHue: a stored 400 loads as 360 and -5 loads as 0.
        state.hue = Math.max(0, Math.min(360, tag.m_128451_(HUE)));
        // Save writes DyeRgb only when it is non-negative, so an absent key means no dye. A stored
        // 0x1FF0000 loads as 0xFF0000.
        state.dyeRgb = tag.m_128441_(DYE_RGB) ? tag.m_128451_(DYE_RGB) & 0xFFFFFF : -1;
        if (tag.m_128425_(SNAPSHOT, 10)) state.snapshotTag = tag.m_128469_(SNAPSHOT).m_6426_();
        // Data with a snapshot but no DyeRgb key takes its dye from the snapshot item when
        // VerityHelper reports a non-negative colour, and otherwise stays at -1.
        if (!tag.m_128441_(DYE_RGB) && state.snapshotTag != null) {
            ItemStack migrated = ItemStack.m_41712_(state.snapshotTag.m_6426_());
            int exact = VerityHelper.getStackDyeRgb(migrated);
            if (exact >= 0) state.dyeRgb = exact;
        }
        // A snapshot implies the ball existed, so everCreated is forced true even when its flag is
        // missing.
        state.everCreated = tag.m_128471_(EVER_CREATED) || state.snapshotTag != null;
        if (tag.m_128403_(ENTITY_UUID)) state.entityUuid = tag.m_128342_(ENTITY_UUID);
        if (tag.m_128441_(ENTITY_DIMENSION)) state.entityDimension = tag.m_128461_(ENTITY_DIMENSION);
        // Read without a presence check. Absent keys give 0, which matches the reset in
        // clearEntityLocation.
        state.entityChunkX = tag.m_128451_(ENTITY_CHUNK_X);
        state.entityChunkZ = tag.m_128451_(ENTITY_CHUNK_Z);
        if (tag.m_128403_(DEATH_RETURN_OWNER)) state.deathReturnOwner = tag.m_128342_(DEATH_RETURN_OWNER);
        if (tag.m_128441_(VILLAGE_PROTECTION)) state.villageProtectionEnabled = tag.m_128471_(VILLAGE_PROTECTION);
        if (tag.m_128425_(PROBABILITY_OVERRIDES, 10)) {
            CompoundTag overrides = tag.m_128469_(PROBABILITY_OVERRIDES);
            for (String key : overrides.m_128431_()) {
                int value = overrides.m_128451_(key);
                // Out-of-range and AUTO values are dropped to keep the map's invariant, so
                // probabilityOverride reads them back as AUTO.
                if (BehaviorProbabilityPolicy.isValidOverride(value) && value != BehaviorProbabilityPolicy.AUTO) {
                    state.probabilityOverrides.put(key, value);
                }
            }
        }
        return state;
    }

    /**
     * Optional fields are written only when set, matching load's presence checks. An empty
     * snapshot or an empty override map is omitted, so load sees it as absent.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (owner != null) tag.m_128362_(OWNER, owner);
        tag.m_128359_(MODE, mode.name());
        tag.m_128379_(STOPPED, stopped);
        tag.m_128405_(HUE, hue);
        if (dyeRgb >= 0) tag.m_128405_(DYE_RGB, dyeRgb);
        if (snapshotTag != null && !snapshotTag.m_128456_()) tag.m_128365_(SNAPSHOT, snapshotTag.m_6426_());
        tag.m_128379_(EVER_CREATED, everCreated);
        if (entityUuid != null) tag.m_128362_(ENTITY_UUID, entityUuid);
        if (entityDimension != null && !entityDimension.isBlank()) tag.m_128359_(ENTITY_DIMENSION, entityDimension);
        tag.m_128405_(ENTITY_CHUNK_X, entityChunkX);
        tag.m_128405_(ENTITY_CHUNK_Z, entityChunkZ);
        if (deathReturnOwner != null) tag.m_128362_(DEATH_RETURN_OWNER, deathReturnOwner);
        tag.m_128379_(VILLAGE_PROTECTION, villageProtectionEnabled);
        CompoundTag overrides = new CompoundTag();
        for (Map.Entry<String, Integer> entry : probabilityOverrides.entrySet()) {
            overrides.m_128405_(entry.getKey(), entry.getValue());
        }
        if (!overrides.m_128456_()) tag.m_128365_(PROBABILITY_OVERRIDES, overrides);
        return tag;
    }

    public UUID owner() { return owner; }

    /**
     * False when no owner is set or when uuid is null.
     */
    public boolean isOwner(UUID uuid) { return uuid != null && uuid.equals(owner); }

    public FollowTier mode() { return mode; }

    public boolean stopped() { return stopped; }

    public int hue() { return hue; }

    public int dyeRgb() { return dyeRgb; }

    public boolean everCreated() { return everCreated; }

    public boolean hasSnapshot() { return snapshotTag != null && !snapshotTag.m_128456_(); }

    public UUID entityUuid() { return entityUuid; }

    public String entityDimension() { return entityDimension; }

    public int entityChunkX() { return entityChunkX; }

    public int entityChunkZ() { return entityChunkZ; }

    /**
     * Needs both an entity id and a non-blank dimension. The chunk coordinates alone, which
     * default to 0, do not count.
     */
    public boolean hasEntityLocation() {
        return entityUuid != null && entityDimension != null && !entityDimension.isBlank();
    }

    public UUID deathReturnOwner() { return deathReturnOwner; }

    public boolean hasDeathReturnLock() { return deathReturnOwner != null; }

    public boolean isDeathReturnLockedTo(UUID uuid) { return uuid != null && uuid.equals(deathReturnOwner); }

    public boolean villageProtectionEnabled() { return villageProtectionEnabled; }

    /**
     * A null id and an id without an entry both give AUTO.
     */
    public int probabilityOverride(String id) {
        if (id == null) return BehaviorProbabilityPolicy.AUTO;
        return probabilityOverrides.getOrDefault(id, BehaviorProbabilityPolicy.AUTO);
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the internal map through it.
     */
    public Map<String, Integer> probabilityOverrides() { return Map.copyOf(probabilityOverrides); }

    /**
     * Blank ids and invalid percents are ignored. AUTO removes the entry instead of storing it.
     * Unlike the other setters, this one reaches the inherited call even when the value is
     * unchanged.
     */
    public void setProbabilityOverride(String id, int percent) {
        if (id == null || id.isBlank() || !BehaviorProbabilityPolicy.isValidOverride(percent)) return;
        if (percent == BehaviorProbabilityPolicy.AUTO) {
            probabilityOverrides.remove(id);
        } else {
            probabilityOverrides.put(id, percent);
        }
        m_77762_();
    }

    /**
     * Replaces a lock held by any other owner. Repeating the call for the current holder does
     * nothing.
     */
    public void beginDeathReturn(UUID ownerUuid) {
        if (ownerUuid == null) return;
        if (ownerUuid.equals(deathReturnOwner)) return;
        deathReturnOwner = ownerUuid;
        m_77762_();
    }

    /**
     * A null id releases any lock, and a non-null id releases only its own lock. With A holding
     * the lock, endDeathReturn(B) leaves A locked.
     */
    public void endDeathReturn(UUID ownerUuid) {
        if (deathReturnOwner == null) return;
        if (ownerUuid != null && !deathReturnOwner.equals(ownerUuid)) return;
        deathReturnOwner = null;
        m_77762_();
    }

    /**
     * Records the ball's UUID, the string form of its dimension key and the chunk of its block
     * position, and sets everCreated so a tracked ball counts as created.
     */
    public void trackEntity(VerityEntity ball) {
        if (ball == null || ball.m_9236_().m_5776_()) return;
        entityUuid = ball.m_20148_();
        entityDimension = ball.m_9236_().m_46472_().m_135782_().toString();
        // The chunk is the floor of the block coordinate over 16, so block x 35 gives chunk 2 and
        // block x -1 gives chunk -1.
        ChunkPos chunk = new ChunkPos(ball.m_20183_());
        entityChunkX = chunk.f_45578_;
        entityChunkZ = chunk.f_45579_;
        everCreated = true;
        m_77762_();
    }

    public void clearEntityLocation() {
        // Returns without change only when neither the id nor the dimension is set.
        if (entityUuid == null && entityDimension == null) return;
        entityUuid = null;
        entityDimension = null;
        entityChunkX = 0;
        entityChunkZ = 0;
        m_77762_();
    }

    public void markCreated() {
        if (everCreated) return;
        everCreated = true;
        m_77762_();
    }

    /**
     * Changes owner and rewrites the owner inside the stored snapshot, so a restored item carries
     * the new owner.
     */
    public void claimOwner(ServerPlayer player) {
        if (player == null) return;
        UUID next = player.m_20148_();
        if (next.equals(owner)) return;
        owner = next;
        rewriteSnapshotOwner(next);
        m_77762_();
    }

    /**
     * Sets the owner only the first time and never replaces an existing one.
     */
    public void initializeOwnerIfAbsent(UUID uuid) {
        if (owner != null || uuid == null) return;
        owner = uuid;
        rewriteSnapshotOwner(uuid);
        m_77762_();
    }

    public void setMode(FollowTier next) {
        // Any other value, including null or TRAVEL, becomes LEVEL_TWO.
        FollowTier normalized = next == FollowTier.LEVEL_ONE ? FollowTier.LEVEL_ONE : FollowTier.LEVEL_TWO;
        if (mode == normalized) return;
        mode = normalized;
        m_77762_();
    }

    public void setStopped(boolean value) {
        if (stopped == value) return;
        stopped = value;
        m_77762_();
    }

    public void setVillageProtectionEnabled(boolean value) {
        if (villageProtectionEnabled == value) return;
        villageProtectionEnabled = value;
        m_77762_();
    }

    public void setHue(int value) {
        int normalized = Math.max(0, Math.min(360, value));
        if (hue == normalized) return;
        hue = normalized;
        m_77762_();
    }

    public void setDyeRgb(int value) {
        // Masking keeps the sentinel reserved: setDyeRgb(-1) stores 0xFFFFFF instead of clearing
        // the dye, and clearDyeRgb is the way to clear it.
        int normalized = value & 0xFFFFFF;
        if (dyeRgb == normalized) return;
        dyeRgb = normalized;
        m_77762_();
    }

    public void clearDyeRgb() {
        if (dyeRgb < 0) return;
        dyeRgb = -1;
        m_77762_();
    }

    public ItemStack snapshot() {
        // Returns the shared empty stack when there is no snapshot. Otherwise it builds from a
        // copy, so changes to the returned stack do not reach snapshotTag.
        if (snapshotTag == null || snapshotTag.m_128456_()) return ItemStack.f_41583_;
        return ItemStack.m_41712_(snapshotTag.m_6426_());
    }

    /**
     * Empty stacks and stacks that are not Verity items are ignored. The copy gets the current
     * owner and colours before it is encoded, and later hue or dye changes do not update the
     * stored tag.
     */
    public void setSnapshot(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !VerityHelper.isVerityItem(stack)) return;
        ItemStack copy = stack.m_41777_();
        if (owner != null) VerityHelper.setStackOwner(copy, owner);
        VerityHelper.applyStackColor(copy, hue, dyeRgb);
        snapshotTag = copy.m_41739_(new CompoundTag());
        everCreated = true;
        m_77762_();
    }

    /**
     * Decodes, re-owns and re-encodes the snapshot, leaving it unchanged if it does not decode to
     * a Verity item. The callers run the inherited call themselves.
     */
    private void rewriteSnapshotOwner(UUID nextOwner) {
        if (snapshotTag == null || snapshotTag.m_128456_() || nextOwner == null) return;
        ItemStack stack = ItemStack.m_41712_(snapshotTag.m_6426_());
        if (stack.m_41619_() || !VerityHelper.isVerityItem(stack)) return;
        VerityHelper.setStackOwner(stack, nextOwner);
        snapshotTag = stack.m_41739_(new CompoundTag());
    }
}
