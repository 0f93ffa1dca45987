// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(0, 2.0F),
    STONE(1, 4.0F),
    IRON(2, 6.0F),
    DIAMOND(3, 8.0F),
    GOLD(0, 12.0F);

    private final int level;
    private final float speed;

    Tiers(int level, float speed) {
        this.level = level;
        this.speed = speed;
    }

    @Override
    public int m_6604_() {
        return level;
    }

    @Override
    public float m_6624_() {
        return speed;
    }
}
