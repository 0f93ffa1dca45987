/*
 * Supplies the FakePlayer that FakePlayerFactory holds for one fixed GameProfile, for any ball in
 * a server level. Before returning it, forBall moves it to the ball's position and rotation, so
 * callers read it as standing where the ball is.
 */
package com.welvaren.mogaiverity.companionship;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import eldalia.verity.entity.custom.VerityEntity;

/** Shared FakePlayer identity used by every ball. */
public final class BallPlayerIdentity {
    /**
     * A name-based UUID built from a fixed string, so the identity is the same across runs.
     */
    private static final UUID PROFILE_UUID = UUID.nameUUIDFromBytes(
            "mogaiverity:canonical-ball-player".getBytes(StandardCharsets.UTF_8)
    );
    private static final GameProfile PROFILE = new GameProfile(PROFILE_UUID, "Nightmare");

    private BallPlayerIdentity() {
    }

    public static FakePlayer forBall(VerityEntity ball) {
        // Returns null for a null ball or when m_9236_ is not a ServerLevel, so callers must
        // handle null.
        if (ball == null || !(ball.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        FakePlayer fake = FakePlayerFactory.get(level, PROFILE);
        // Position and rotation are reset on every call because all balls use the same profile. A
        // caller should finish with the result before the next forBall call moves it.
        fake.m_6021_(ball.m_20185_(), ball.m_20186_(), ball.m_20189_());
        fake.m_146922_(ball.m_146908_());
        fake.m_146926_(ball.m_146909_());
        return fake;
    }
}
