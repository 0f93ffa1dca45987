// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerPlayer;

/** The client's view of the logged-in player: each client tick copies its age, permission and inventory. */
public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_36316_());
        this.server = server;
        sync();
    }

    public ServerPlayer serverPlayer() {
        return server;
    }

    public void sync() {
        f_19797_ = server.f_19797_;
        m_150109_().selected = server.m_150109_().selected;
        for (int i = 0; i < server.m_150109_().m_6643_(); i++) {
            m_150109_().m_6836_(i, server.m_150109_().m_8020_(i).m_41777_());
        }
    }

    @Override
    public boolean m_20310_(int level) {
        return server.m_20310_(level);
    }
}
