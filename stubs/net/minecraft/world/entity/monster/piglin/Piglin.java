// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.monster.piglin;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Bartering: an adult piglin picks up a gold ingot lying within reach, admires it for 120 ticks holding it in
 * its off hand, then throws a random barter item toward the nearest player (or straight ahead). Hurt by a
 * player it stops admiring and will not admire for 400 ticks.
 */
public class Piglin extends AbstractPiglin {
    private static final long ADMIRE_DURATION = 120L;
    /**
     * Minecraft draws barter items from a weighted loot table with many more entries; here it is
     * one of these five, equally likely.
     */
    private static final List<ItemStack> BARTER_LOOT = List.of(new ItemStack(Items.ENDER_PEARL, 2), new ItemStack(Items.STRING, 5),
            new ItemStack(Items.LEATHER, 3), new ItemStack(Items.IRON_NUGGET, 12), new ItemStack(Items.QUARTZ, 8));

    private final Brain<Piglin> brain = new Brain<>();

    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }

    public Piglin(Level level) {
        this(EntityType.PIGLIN, level);
    }

    public Brain<Piglin> m_6274_() {
        return brain;
    }

    @Override
    protected void customServerAiStep() {
        brain.tick();
        if (brain.m_21874_(MemoryModuleType.f_26336_)) {
            return;
        }
        if (m_21206_().m_150930_(Items.f_42417_)) {
            m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            ItemStack loot = BARTER_LOOT.get(m_217043_().m_188503_(BARTER_LOOT.size())).m_41777_();
            BehaviorUtils.m_22613_(this, loot, barterTarget());
            return;
        }
        if (m_34667_() && !brain.m_21874_(MemoryModuleType.f_26339_)) {
            pickUpGold();
        }
    }

    private Vec3 barterTarget() {
        Player nearest = null;
        for (Player player : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(16.0D), Player::m_6084_)) {
            if (nearest == null || m_20280_(player) < m_20280_(nearest)) {
                nearest = player;
            }
        }
        // With no player near, Minecraft throws toward a random nearby land spot rather than two
        // blocks straight ahead.
        return nearest != null ? nearest.m_20182_() : m_20182_().m_82549_(m_20154_().m_82490_(2.0D));
    }

    private void pickUpGold() {
        // Minecraft's piglin walks to gold it sees; this stub only takes gold within its box grown
        // one block sideways.
        for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82377_(1.0D, 0.0D, 1.0D),
                drop -> !drop.hasPickUpDelay() && drop.m_32055_().m_150930_(Items.f_42417_))) {
            ItemStack gold = item.m_32055_().m_41620_(1);
            if (item.m_32055_().m_41619_()) {
                item.m_146870_();
            }
            m_21008_(InteractionHand.OFF_HAND, gold);
            brain.setMemoryWithExpiry(MemoryModuleType.f_26336_, true, ADMIRE_DURATION);
            return;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof Player) {
            if (brain.m_21874_(MemoryModuleType.f_26336_)) {
                brain.eraseMemory(MemoryModuleType.f_26336_);
                m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            }
            brain.setMemoryWithExpiry(MemoryModuleType.f_26339_, true, 400L);
        }
        return hurt;
    }
}
