// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;
    private final Level level;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
        this.level = player.m_9236_();
    }

    public Direction m_43719_() {
        return hit.m_82434_();
    }

    public BlockPos m_8083_() {
        return hit.m_82425_();
    }

    /**
     * Reads the hand on each call, while the game's context keeps the stack that was held when it
     * was made.
     */
    public ItemStack m_43722_() {
        return player.m_21120_(hand);
    }

    public Level m_43725_() {
        return level;
    }

    public Player m_43723_() {
        return player;
    }
}
