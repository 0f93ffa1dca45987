// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt flash and no white flash: u 0, v 10. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
