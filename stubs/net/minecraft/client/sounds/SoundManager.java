// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Keeps the sounds played, in order. */
public class SoundManager {
    private final List<String> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound.sound().toString());
    }

    public List<String> played() {
        return played;
    }
}
