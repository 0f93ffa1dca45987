/*
 * A companion mob whose look, owner and short-lived states live in synced entity data, with timers
 * advanced on the server and a rolling animation computed on the client. Its colour comes from
 * either a 24-bit dye tint or a 0..360 hue; dye raises both, and being wet or in lava clears both.
 * On the server, colour changes are also copied into GlobalBallState and saved through
 * VerityCompanionController. Player interaction picks the entity up into an item, applies dye,
 * feeds it one edible item or opens its inventory menu. Damage is capped so it never dies.
 */
package eldalia.verity.entity.custom;

import com.welvaren.mogaiverity.companionship.GlobalBallChunkLoader;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityHelper;
import com.welvaren.mogaiverity.inventory.menu.VerityInventoryMenu;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.network.NetworkHooks;

public class VerityEntity extends PathfinderMob {
    /**
     * Synced flags and values; reading them on either side returns the value the server last set,
     * and each gets its default in m_8097_.
     */
    public static final EntityDataAccessor<Boolean> IS_TALKING =
            SynchedEntityData.m_135353_(VerityEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(VerityEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> VARIANT =
            SynchedEntityData.m_135353_(VerityEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> HUE =
            SynchedEntityData.m_135353_(VerityEntity.class, EntityDataSerializers.f_135028_);
    /**
     * -1 means no dye tint; any tint is stored masked to 0..0xFFFFFF, so it can never collide with
     * that sentinel.
     */
    private static final EntityDataAccessor<Integer> DYE_RGB =
            SynchedEntityData.m_135353_(VerityEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> GAZE_LOCKED =
            SynchedEntityData.m_135353_(VerityEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> WATER_STRUGGLING =
            SynchedEntityData.m_135353_(VerityEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<ItemStack> SHOWCASE_ITEM =
            SynchedEntityData.m_135353_(VerityEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Each of the three end ticks is compared against f_19797_ on the server; -1 or any
     * non-positive value means no pending expiry.
     */
    private int talkEndTick = -1;
    private int temporaryVariantEndTick = -1;
    private int showcaseEndTick = -1;
    /**
     * Roll angle and its previous value, updated only on the client; the angle is unbounded
     * because it is wrapped only when easing back.
     */
    public float clientRollAngle;
    public float clientRollAngleO;
    private boolean zombieAvoidanceActive = false;

    public VerityEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // The LAVA malus of 24 makes paths through lava costly rather than forbidden; the two
        // navigation flags are enabled so OpenDoorGoal has door routes to act on.
        this.m_21530_();
        this.m_21441_(BlockPathTypes.LAVA, 24.0F);
        if (this.m_21573_() instanceof GroundPathNavigation groundNavigation) {
            groundNavigation.m_26477_(true);
            groundNavigation.m_148214_(true);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(IS_TALKING, false);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(VARIANT, "happy");
        this.f_19804_.m_135372_(HUE, 0);
        this.f_19804_.m_135372_(DYE_RGB, -1);
        this.f_19804_.m_135372_(GAZE_LOCKED, false);
        this.f_19804_.m_135372_(WATER_STRUGGLING, false);
        this.f_19804_.m_135372_(SHOWCASE_ITEM, ItemStack.f_41583_);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(0, new OpenDoorGoal(this, true));
        this.f_21345_.m_25352_(1, new AvoidEntityGoal<>(this, Zombie.class, 8.0F, 1.05D, 1.25D) {
            @Override
            public boolean m_8036_() {
                if (!super.m_8036_()) {
                    return false;
                }
                // super.m_8036_ has already picked the zombie (f_25016_) and a flee path
                // (f_25018_); a controller detour within 9 replaces that path only if one can be
                // built. Returning true either way keeps the default flee when no detour exists.
                net.minecraft.world.phys.Vec3 detour = VerityCompanionController.get(VerityEntity.this)
                        .findObsessiveLootFleeDetour(this.f_25016_, 9.0D);
                if (detour != null) {
                    net.minecraft.world.level.pathfinder.Path detourPath = this.f_25019_.m_7864_(
                            net.minecraft.core.BlockPos.m_274446_(detour),
                            0);
                    if (detourPath != null) {
                        this.f_25018_ = detourPath;
                    }
                }
                return true;
            }

            @Override
            public void m_8056_() {
                // Set before super starts moving, so isZombieAvoidanceActive is already true by
                // the first flee step.
                zombieAvoidanceActive = true;
                super.m_8056_();
            }

            @Override
            public void m_8037_() {
                super.m_8037_();
                // Every 8 ticks the detour is rebuilt and driven at the fast speed 1.25, so the
                // escape route follows a moving zombie instead of the path chosen at start.
                if (this.f_25016_ != null && VerityEntity.this.f_19797_ % 8 == 0) {
                    net.minecraft.world.phys.Vec3 detour = VerityCompanionController.get(VerityEntity.this)
                            .findObsessiveLootFleeDetour(this.f_25016_, 9.0D);
                    if (detour != null) {
                        net.minecraft.world.level.pathfinder.Path detourPath = this.f_25019_.m_7864_(
                                net.minecraft.core.BlockPos.m_274446_(detour),
                                0);
                        if (detourPath != null) {
                            this.f_25018_ = detourPath;
                            this.f_25019_.m_26536_(detourPath, 1.25D);
                        }
                    }
                }
            }

            @Override
            public void m_8041_() {
                super.m_8041_();
                zombieAvoidanceActive = false;
            }
        });
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0D) {
            @Override
            public boolean m_8036_() {
                // Strolling is allowed only while m_20072_ holds and the controller permits shore
                // seeking, so on dry ground this goal never starts or continues.
                return VerityEntity.this.m_20072_()
                        && VerityCompanionController.get(VerityEntity.this).allowShoreSeeking()
                        && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return VerityEntity.this.m_20072_()
                        && VerityCompanionController.get(VerityEntity.this).allowShoreSeeking()
                        && super.m_8045_();
            }
        });
    }

    public boolean isZombieAvoidanceActive() {
        return zombieAvoidanceActive;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.washColorIfWet();
        // Re-adding the effect whenever it is missing, with duration -1, keeps it on the entity
        // even after something removes it.
        if (!this.m_9236_().m_5776_() && !this.m_21023_(MobEffects.f_19595_)) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19595_, -1, 0, false, false, true));
        }
        if (this.m_9236_().m_5776_()) {
            this.clientRollAngleO = this.clientRollAngle;
            double dx = this.m_20185_() - this.f_19854_;
            double dz = this.m_20189_() - this.f_19856_;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // While gaze-locked or struggling, the roll eases back toward the nearest upright
            // angle by at most 8 degrees per tick; for example a roll of 370 gives wrapped delta
            // -10, clamped to -8, so the roll becomes 362.
            if (this.isGazeLocked() || this.isWaterStruggling()) {
                float delta = Mth.m_14177_(-this.clientRollAngle);
                this.clientRollAngle += Mth.m_14036_(delta, -8.0F, 8.0F);
            } else if (horizontal > 0.005D) {
                // Roll grows with distance moved this tick: moving 0.1 blocks adds 15 degrees;
                // moves of 0.005 or less are ignored.
                this.clientRollAngle += (float) (horizontal * 150.0D);
            }
            // Returning here keeps the timers and chunk loading below server-only.
            return;
        }
        GlobalBallChunkLoader.keepLoaded(this);
        // talkEndTick > 0 is checked so talking started without a duration stays on until
        // stopTalking.
        if (this.isTalking() && this.talkEndTick > 0 && this.f_19797_ >= this.talkEndTick) {
            this.stopTalking();
        }
        if (this.temporaryVariantEndTick > 0 && this.f_19797_ >= this.temporaryVariantEndTick) {
            this.temporaryVariantEndTick = -1;
            this.setVariant("happy");
        }
        if (this.showcaseEndTick > 0 && this.f_19797_ >= this.showcaseEndTick) {
            this.showcaseEndTick = -1;
            this.f_19804_.m_135381_(SHOWCASE_ITEM, ItemStack.f_41583_);
        }
    }

    public Optional<UUID> getOwnerUUID() {
        return this.f_19804_.m_135370_(OWNER_UUID);
    }

    public void setOwnerUUID(UUID owner) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.ofNullable(owner));
    }

    public void startTalking(int durationTicks) {
        this.f_19804_.m_135381_(IS_TALKING, true);
        // A positive duration ends talking that many ticks from now (tick 100 plus 40 ends at
        // 140); zero or negative means no automatic end.
        this.talkEndTick = durationTicks > 0 ? this.f_19797_ + durationTicks : -1;
    }

    public void stopTalking() {
        this.f_19804_.m_135381_(IS_TALKING, false);
        this.talkEndTick = -1;
    }

    public boolean isTalking() {
        return this.f_19804_.m_135370_(IS_TALKING);
    }

    public String getVariant() {
        return this.f_19804_.m_135370_(VARIANT);
    }

    public int getHue() {
        return this.f_19804_.m_135370_(HUE);
    }

    public void setHue(int hue) {
        // Clamped to 0..360, so -20 becomes 0 and 400 becomes 360.
        this.f_19804_.m_135381_(HUE, Math.max(0, Math.min(360, hue)));
    }

    public int getDyeRgb() {
        return this.f_19804_.m_135370_(DYE_RGB);
    }

    public boolean hasDyeTint() {
        return this.getDyeRgb() >= 0;
    }

    public void setDyeRgb(int rgb) {
        this.f_19804_.m_135381_(DYE_RGB, rgb & 0xFFFFFF);
    }

    public void clearDyeTint() {
        this.f_19804_.m_135381_(DYE_RGB, -1);
    }

    /**
     * A dye tint wins over the hue; otherwise the hue is turned into a fraction at full saturation
     * and value, where 360 wraps to 0 and so matches hue 0, and 120 gives 0.333.
     */
    public int getRenderRgb() {
        if (this.hasDyeTint()) {
            return this.getDyeRgb();
        }
        int hue = Math.max(0, Math.min(360, this.getHue()));
        return Mth.m_14169_((hue % 360) / 360.0F, 1.0F, 1.0F);
    }

    private void applyDye(DyeColor color) {
        // The dye's float components in 0..1 are scaled to 0..255 and packed as 0xRRGGBB.
        float[] diffuse = color.m_41068_();
        int r = Mth.m_14045_(Math.round(diffuse[0] * 255.0F), 0, 255);
        int g = Mth.m_14045_(Math.round(diffuse[1] * 255.0F), 0, 255);
        int b = Mth.m_14045_(Math.round(diffuse[2] * 255.0F), 0, 255);
        int rgb = (r << 16) | (g << 8) | b;
        this.setDyeRgb(rgb);
        int hue = rgbToHue(r, g, b);
        this.setHue(hue);
        // With a server available, the colour is also written into the shared GlobalBallState and
        // the controller's persistent data, so it outlives this entity.
        if (this.m_20194_() != null) {
            GlobalBallState state = GlobalBallState.get(this.m_20194_());
            state.setHue(hue);
            state.setDyeRgb(rgb);
            VerityCompanionController.get(this).saveToPersistentData();
        }
    }

    /**
     * Standard RGB-to-hue conversion in degrees; greys with max equal to min give 0. For
     * 255,128,0: red is max, d is 1, h is 0.502, giving 30. For 255,0,128: h is -0.502, giving
     * -30, which wraps to 330.
     */
    private static int rgbToHue(int r, int g, int b) {
        float rf = r / 255.0F;
        float gf = g / 255.0F;
        float bf = b / 255.0F;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float d = max - min;
        if (d <= 0.0001F) {
            return 0;
        }
        float h;
        if (max == rf) {
            h = ((gf - bf) / d) % 6.0F;
        } else if (max == gf) {
            h = ((bf - rf) / d) + 2.0F;
        } else {
            h = ((rf - gf) / d) + 4.0F;
        }
        int deg = Math.round(h * 60.0F);
        if (deg < 0) {
            deg += 360;
        }
        return Math.max(0, Math.min(360, deg));
    }

    private void washColorIfWet() {
        if (this.m_9236_().m_5776_()) {
            return;
        }
        // Skipping when there is neither tint nor hue avoids rewriting shared state and saving on
        // every tick the entity stays in water.
        if (!this.hasDyeTint() && this.getHue() == 0) {
            return;
        }
        if (!this.m_20071_() && !this.m_20077_()) {
            return;
        }
        this.clearDyeTint();
        this.setHue(0);
        if (this.m_20194_() != null) {
            GlobalBallState state = GlobalBallState.get(this.m_20194_());
            state.setHue(0);
            state.clearDyeRgb();
            VerityCompanionController.get(this).saveToPersistentData();
        }
    }

    public boolean isGazeLocked() {
        return this.f_19804_.m_135370_(GAZE_LOCKED);
    }

    public void setGazeLocked(boolean locked) {
        this.f_19804_.m_135381_(GAZE_LOCKED, locked);
    }

    public boolean isWaterStruggling() {
        return this.f_19804_.m_135370_(WATER_STRUGGLING);
    }

    public void setWaterStruggling(boolean struggling) {
        this.f_19804_.m_135381_(WATER_STRUGGLING, struggling);
    }

    public ItemStack getShowcaseItem() {
        return this.f_19804_.m_135370_(SHOWCASE_ITEM);
    }

    public void setShowcaseItem(ItemStack stack, int durationTicks) {
        // The stored item is a copy and a null or empty stack clears the showcase; a non-positive
        // duration still shows the item for 1 tick.
        ItemStack shown = stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
        this.f_19804_.m_135381_(SHOWCASE_ITEM, shown);
        this.showcaseEndTick = shown.m_41619_() ? -1 : this.f_19797_ + Math.max(1, durationTicks);
    }

    public void setVariant(String variant) {
        // Only "hurt" is kept; any other name, including null, becomes "happy". Setting a variant
        // this way also cancels a pending temporary revert.
        if (!"hurt".equals(variant)) {
            variant = "happy";
        }
        this.temporaryVariantEndTick = -1;
        this.f_19804_.m_135381_(VARIANT, variant);
    }

    public void setTemporaryVariant(String variant, int durationTicks) {
        if (!"hurt".equals(variant)) {
            variant = "happy";
        }
        this.f_19804_.m_135381_(VARIANT, variant);
        // A non-positive duration reverts to "happy" on the next server tick.
        this.temporaryVariantEndTick = durationTicks > 0 ? this.f_19797_ + durationTicks : this.f_19797_ + 1;
    }

    public ResourceLocation getTextureRL() {
        String variant = this.getVariant();
        String texture = variant;
        // Only the happy variant gains a talking texture; a hurt face stays unchanged while
        // talking.
        if (this.isTalking() && ("neutral".equals(variant) || "happy".equals(variant))) {
            texture = variant + "_talking";
        }
        return new ResourceLocation("verity", "textures/entity/" + texture + ".png");
    }

    public boolean isPlayerLookingAtMe(Player player) {
        // Compares the player's unit view direction with the unit vector from the player's eyes to
        // this entity's mid-height; a dot product above 0.96 means within about 16 degrees of
        // straight ahead.
        net.minecraft.world.phys.Vec3 look = player.m_20252_(1.0F).m_82541_();
        net.minecraft.world.phys.Vec3 toward = this.m_20182_()
                .m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D)
                .m_82546_(player.m_146892_())
                .m_82541_();
        return look.m_82526_(toward) > 0.96D;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand clicks pass, so each click is handled once, with the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        UUID owner = VerityHelper.getOwnerUuid(this);
        // With an owner only that player may pick it up; with no owner the player needs permission
        // level 2.
        boolean canPickUpBall = owner != null ? owner.equals(player.m_20148_()) : player.m_20310_(2);

        if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
            if (player.m_6144_() && canPickUpBall) {
                VerityCompanionController controller = VerityCompanionController.get(this);
                // Data is saved before the item stack is built, so the stack carries current
                // state; chunk loading and the controller are released before the entity is
                // removed. A stack that does not fit in the inventory is dropped.
                controller.saveToPersistentData();
                ItemStack stack = VerityHelper.createStackFromVerity(this);
                if (!serverPlayer.m_150109_().m_36054_(stack)) {
                    serverPlayer.m_36176_(stack, false);
                }
                GlobalBallChunkLoader.release(this);
                VerityCompanionController.remove(this);
                this.m_146870_();
            } else {
                ItemStack offered = player.m_21120_(hand);
                if (offered.m_41720_() instanceof DyeItem dye) {
                    this.applyDye(dye.m_41089_());
                    // Players for whom f_35937_ is set keep their dye and food.
                    if (!serverPlayer.m_150110_().f_35937_) {
                        offered.m_41774_(1);
                    }
                    this.setTemporaryVariant("happy", 20);
                } else if (!offered.m_41619_() && offered.m_41614_()) {
                    // One item is eaten through a copy, so the player's stack is only shrunk
                    // below; any leftover stack the item returns is given back or dropped.
                    ItemStack one = offered.m_41777_();
                    one.m_41764_(1);
                    ItemStack remainder = one.m_41671_(this.m_9236_(), this);
                    if (!serverPlayer.m_150110_().f_35937_) {
                        offered.m_41774_(1);
                        if (!remainder.m_41619_() && !serverPlayer.m_150109_().m_36054_(remainder.m_41777_())) {
                            serverPlayer.m_36176_(remainder.m_41777_(), false);
                        }
                    }
                    this.setTemporaryVariant("happy", 30);
                } else {
                    // The entity id is written into the open-screen buffer so the client side can
                    // find which entity the menu belongs to.
                    NetworkHooks.openScreen(
                            serverPlayer,
                            new SimpleMenuProvider((windowId, playerInventory, menuPlayer) -> new VerityInventoryMenu(windowId, playerInventory, this), this.m_5446_()),
                            buf -> buf.writeInt(this.m_19879_())
                    );
                }
            }
        }

        // The result depends only on the side, not on which branch ran.
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Zero or negative amounts go through unchanged, with no healing or hurt face.
        if (amount <= 0.0F) {
            return super.m_6469_(source, amount);
        }

        // Health is filled, damage is capped at max minus 1 and health is filled again after a
        // hit, so no single hit can kill. With max 20 a hit of 50 applies 19; with max health 1 or
        // less it applies 0.01.
        float maxHealth = Math.max(1.0F, this.m_21233_());
        this.m_21153_(maxHealth);
        float nonLethalDamage = Math.min(amount, Math.max(0.01F, maxHealth - 1.0F));
        boolean damaged = super.m_6469_(source, nonLethalDamage);
        if (damaged) {
            this.m_21153_(maxHealth);
            this.setTemporaryVariant("hurt", 30);
            Entity attacker = source.m_7639_();
            // The controller is told only on the server and only when the source names an
            // attacker.
            if (!this.m_9236_().m_5776_() && attacker != null) {
                VerityCompanionController.get(this).onHurtByAttacker(attacker);
            }
        }
        return damaged;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Always returning false means falls never deal damage.
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
        super.m_7334_(entity);
        // Any pushing player is passed on, not only the owner; the controller receives every one.
        if (!this.m_9236_().m_5776_() && entity instanceof Player player) {
            VerityCompanionController.get(this).onPushedByOwner(player);
        }
    }

    @Override
    public boolean m_6094_() {
        return true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.getOwnerUUID().ifPresent(uuid -> tag.m_128362_("OwnerUUID", uuid));
        tag.m_128359_("VerityVariant", this.getVariant());
        tag.m_128405_("VerityHue", this.getHue());
        // The dye key is written only when a tint exists, so on load its absence means no tint.
        if (this.hasDyeTint()) {
            tag.m_128405_("VerityDyeRgb", this.getDyeRgb());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading goes through the setters, so hue is clamped, dye masked and unknown variants
        // become "happy".
        if (tag.m_128403_("OwnerUUID")) {
            this.setOwnerUUID(tag.m_128342_("OwnerUUID"));
        }
        if (tag.m_128441_("VerityVariant")) {
            this.setVariant(tag.m_128461_("VerityVariant"));
        }
        if (tag.m_128441_("VerityHue")) {
            this.setHue(tag.m_128451_("VerityHue"));
        }
        if (tag.m_128441_("VerityDyeRgb")) {
            this.setDyeRgb(tag.m_128451_("VerityDyeRgb"));
        } else {
            this.clearDyeTint();
        }
    }

    /**
     * Base attributes for this mob type: 20, 0.2, 48 and 0 for the four attributes set below.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.2D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 0.0D);
    }
}
