// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/** Measures text as 6 pixels a character; colour codes take no room. */
public class Font {
    public int m_92895_(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }

    public FormattedText m_92854_(FormattedText text, int maxWidth) {
        String all = text.getString();
        int end = 0;
        while (end < all.length() && m_92895_(all.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return Component.m_237113_(all.substring(0, end));
    }
}
