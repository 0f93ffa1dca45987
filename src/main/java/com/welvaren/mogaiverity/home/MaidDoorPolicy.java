/*
 * Door rules for a mob: which door states it may operate, and when a door it opened should be
 * closed again.
 */
package com.welvaren.mogaiverity.home;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MaidDoorPolicy {
    /** 2.25 = 1.5 blocks squared distance from door. */
    public static final double SAFE_PASS_DIST_SQR = 2.25;

    /** Extra collision probe margin for a door-sized box. */
    public static final double DOOR_CLEARANCE_BOX_INFLATE = 0.5;

    private MaidDoorPolicy() {
    }

    public static boolean isOperableWoodenDoor(BlockState state) {
        if (state == null) return false;
        // One specific block is excluded before the tag test, so it never counts even if it
        // carries the tag.
        if (state.m_60713_(Blocks.f_50166_)) return false;
        return state.m_204336_(BlockTags.f_13095_);
    }

    public static boolean shouldCloseDoor(
            boolean openedByThisMob,
            double distanceToDoorSqr,
            boolean hasLivingInDoorway
    ) {
        // Example: at 1.2 blocks the squared distance 1.44 is below 2.25, so the door stays open;
        // at 2 blocks (4.0) it closes unless something living is in the doorway.
        if (!openedByThisMob) return false;
        if (distanceToDoorSqr < SAFE_PASS_DIST_SQR) return false;
        return !hasLivingInDoorway;
    }
}
