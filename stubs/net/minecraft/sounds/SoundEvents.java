// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * Each sound here holds only its bare name as text, not the namespaced location the host's sound
 * events carry.
 */
public class SoundEvents {
    public static final SoundEvent f_144243_ = new SoundEvent("amethyst_block_chime");
    public static final SoundEvent f_11778_ = new SoundEvent("bucket_empty");
    public static final SoundEvent f_11781_ = new SoundEvent("bucket_fill");
    public static final SoundEvent f_11839_ = new SoundEvent("crop_planted");
    public static final SoundEvent f_11937_ = new SoundEvent("fire_extinguish");
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(new SoundEvent("ui_button_click"));
    public static final SoundEvent f_12507_ = new SoundEvent("villager_no");
    public static final SoundEvent f_12635_ = new SoundEvent("wood_place");
}
