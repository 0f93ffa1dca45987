// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected final PathNavigation navigation;
    protected final LookControl lookControl;
    protected final JumpControl jumpControl;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
    private boolean persistenceRequired;
    private boolean jumping;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        m_8099_();
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    protected void m_8099_() {
    }

    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22278_, 0.0D)
                .m_22268_(Attributes.f_22279_, 0.7D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    /** The value its type's registered attributes give, else the attribute's default. */
    public double attributeValue(Attribute attribute) {
        // Reads only the type's registered base values, so modifiers never apply here, unlike
        // Minecraft, whose per-entity attribute map adds them.
        AttributeSupplier supplier = DefaultAttributes.m_22297_(m_6095_());
        return supplier != null ? supplier.getValue(attribute) : attribute.defaultValue();
    }

    @Override
    public float m_21233_() {
        return (float) attributeValue(Attributes.f_22276_);
    }

    public double movementSpeed() {
        return attributeValue(Attributes.f_22279_);
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public JumpControl m_21569_() {
        return jumpControl;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public float getPathfindingMalus(BlockPathTypes type) {
        return pathfindingMalus.getOrDefault(type, type.malus());
    }

    public void m_21441_(BlockPathTypes type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    /** What the host calls when a player right-clicks the mob. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        // No leash, name-tag or spawn-egg handling runs before m_6071_ in this stub, unlike
        // Minecraft's Mob.interact.
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** One tick of AI: target goals, goals, navigation, look control, jump. */
    @Override
    protected void aiStep() {
        super.aiStep();
        if (m_9236_().m_5776_() || !m_6084_()) {
            return;
        }
        if (target != null && (!target.m_6084_() || target.m_213877_())) {
            target = null;
        }
        // Both selectors do their full update every tick and there is no move-control step, unlike
        // Minecraft, which re-evaluates goals only every other tick.
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        customServerAiStep();
        lookControl.tick();
        jumpControl.tick();
        if (jumping) {
            jumpFromGround();
        }
    }

    protected void customServerAiStep() {
    }

    /** On ground a jump of 0.42 up; in water or lava a swim stroke upward. */
    private void jumpFromGround() {
        Vec3 delta = m_20184_();
        if (m_20069_() || m_20077_()) {
            // A swim stroke adds 0.1 here, unlike Minecraft, which adds 0.04 scaled by swim speed.
            m_20334_(delta.f_82479_, delta.f_82480_ + 0.1D, delta.f_82481_);
        } else if (m_20096_()) {
            m_20334_(delta.f_82479_, 0.42D, delta.f_82481_);
        }
    }
}
