// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0xF0F0F0),
    ORANGE(0xF08020),
    MAGENTA(0xC040C0),
    LIGHT_BLUE(0x60A0E0),
    YELLOW(0xF0E030),
    LIME(0x80D020),
    PINK(0xF090B0),
    GRAY(0x505050),
    LIGHT_GRAY(0x9A9A9A),
    CYAN(0x20A0A0),
    PURPLE(0x8030B0),
    BLUE(0x3040B0),
    BROWN(0x805030),
    GREEN(0x507020),
    RED(0xB03030),
    BLACK(0x202020);

    private final float[] diffuse;

    DyeColor(int rgb) {
        this.diffuse = new float[] {(rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F};
    }

    public static DyeColor m_41053_(int id) {
        return id >= 0 && id < values().length ? values()[id] : WHITE;
    }

    public float[] m_41068_() {
        // A copy is handed out here; Minecraft returns its own array.
        return diffuse.clone();
    }
}
