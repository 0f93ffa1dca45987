/*
 * Draws the container screen for VerityInventoryMenu with the vanilla 54-slot chest texture,
 * joining a ball-slot section of BALL_ROWS rows to the player-inventory section below it.
 */
package com.welvaren.mogaiverity.client.screen;

import com.welvaren.mogaiverity.inventory.menu.VerityInventoryMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class VerityInventoryScreen extends AbstractContainerScreen<VerityInventoryMenu> {
    private static final ResourceLocation CONTAINER_LOCATION = new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");

    public VerityInventoryScreen(VerityInventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97727_ = 186;
        // Places the inventory label 94 pixels above the bottom of the 186-pixel panel, at y 92.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn after the container so the hover tooltip lands on top.
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        // 17 pixels of title band plus 18 per slot row; the second blit takes the 96-pixel
        // player-inventory part from texture row 126, so with 4 rows the panel is 17+72+96 = 185
        // pixels tall.
        int topHeight = 17 + VerityInventoryMenu.BALL_ROWS * 18;
        graphics.m_280218_(CONTAINER_LOCATION, x, y, 0, 0, this.f_97726_, topHeight);
        graphics.m_280218_(CONTAINER_LOCATION, x, y + topHeight, 0, 126, this.f_97726_, 96);
    }
}
