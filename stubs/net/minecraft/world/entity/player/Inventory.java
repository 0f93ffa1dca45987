// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armour slots (36-39) and the offhand (40). */
public class Inventory implements Container {
    public final Player f_35978_;
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.f_41583_));
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    @Override
    public int m_6643_() {
        return slots.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // An index outside 0-40 throws here, whereas Minecraft's Inventory ignores it.
        slots.set(slot, stack);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return m_8020_(slot).m_41620_(amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        slots.set(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6211_() {
        Collections.fill(slots, ItemStack.f_41583_);
    }

    public ItemStack getSelected() {
        return m_8020_(selected);
    }

    public int m_36062_() {
        for (int i = 0; i < 36; i++) {
            if (slots.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /** Merges into matching stacks, then the first free slot; the stack given keeps what did not fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Minecraft first tops up the selected hotbar slot and then the offhand before the other
        // slots; this merges in slot order only.
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack here = slots.get(i);
            if (!here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                int moved = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
                if (moved > 0) {
                    here.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36062_();
            if (free < 0) {
                return false;
            }
            slots.set(free, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
        }
        return true;
    }

    public ItemStack m_182403_(boolean all) {
        ItemStack held = getSelected();
        return held.m_41619_() ? ItemStack.f_41583_ : m_7407_(selected, all ? held.m_41613_() : 1);
    }
}
