/*
 * Maps a palette index to a packed 0xRRGGBB colour taken from the matching DyeColor, to a hue in
 * degrees, back from colour to index, and to a Chinese display name. Any index outside 0–15
 * collapses to DEFAULT (-1), which stands for the fixed DEFAULT_RGB colour, and rgb is the base
 * that hue and idForRgb build on.
 */
package com.welvaren.mogaiverity.manual;

import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;

public final class BallColorPalette {
    public static final int DEFAULT = -1;
    public static final int DEFAULT_RGB = 0xFF0000;

    private BallColorPalette() {}

    /**
     * Only 0..15 pass through; for example 16 or -5 both become -1, so callers can pass raw stored
     * values.
     */
    public static int normalize(int id) {
        return id >= 0 && id < 16 ? id : DEFAULT;
    }

    public static int rgb(int id) {
        id = normalize(id);
        if (id == DEFAULT) {
            return DEFAULT_RGB;
        }

        // Each of the three float channels is scaled by 255, rounded and held within 0..255, then
        // packed as r<<16 | g<<8 | b with no alpha byte.
        float[] diffuse = DyeColor.m_41053_(id).m_41068_();
        int r = Mth.m_14045_(Math.round(diffuse[0] * 255.0F), 0, 255);
        int g = Mth.m_14045_(Math.round(diffuse[1] * 255.0F), 0, 255);
        int b = Mth.m_14045_(Math.round(diffuse[2] * 255.0F), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    public static int hue(int id) {
        int rgb = rgb(id);
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        float rf = r / 255.0F;
        float gf = g / 255.0F;
        float bf = b / 255.0F;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float d = max - min;
        // Equal channels (white, greys, black) have no hue, so they report 0.
        if (d <= 0.0001F) {
            return 0;
        }
        float h;
        // This is the usual RGB-to-hue sector formula, where each branch places the result in
        // 60-degree sectors; for DEFAULT_RGB, rf=1, gf=bf=0, so h=0 and the hue is 0.
        if (max == rf) {
            h = ((gf - bf) / d) % 6.0F;
        } else if (max == gf) {
            h = ((bf - rf) / d) + 2.0F;
        } else {
            h = ((rf - gf) / d) + 4.0F;
        }
        int deg = Math.round(h * 60.0F);
        // Only the red branch can go negative; for example h=-0.5 gives -30, which wraps to 330,
        // and the final clamp keeps results in 0..360.
        if (deg < 0) {
            deg += 360;
        }
        return Math.max(0, Math.min(360, deg));
    }

    public static int idForRgb(int rgb) {
        // The top byte is dropped so ARGB input still matches; the scan returns the first index
        // whose colour is equal, or -1 when none is.
        rgb &= 0x00FFFFFF;
        for (int id = 0; id < 16; id++) {
            if (rgb(id) == rgb) {
                return id;
            }
        }
        return DEFAULT;
    }

    public static String nameZh(int id) {
        // Out-of-range ids reach the default name through normalize.
        return switch (normalize(id)) {
            case 0 -> "白色";
            case 1 -> "橙色";
            case 2 -> "品红";
            case 3 -> "淡蓝";
            case 4 -> "黄色";
            case 5 -> "黄绿";
            case 6 -> "粉色";
            case 7 -> "灰色";
            case 8 -> "淡灰";
            case 9 -> "青色";
            case 10 -> "紫色";
            case 11 -> "蓝色";
            case 12 -> "棕色";
            case 13 -> "绿色";
            case 14 -> "红色";
            case 15 -> "黑色";
            default -> "原始红";
        };
    }
}
