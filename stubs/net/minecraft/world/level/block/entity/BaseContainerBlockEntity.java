// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.wrapper.InvWrapper;

/** A block entity with slots; its item handler capability wraps them. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items;
    private int openCount;
    private String lock = "";

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = new SimpleContainer(size);
    }

    /**
     * A refused player gets no locked message or sound here, unlike the game.
     */
    public boolean m_7525_(Player player) {
        return lock.isEmpty() || player.m_21205_().m_41788_() && player.m_21205_().m_41786_().getString().equals(lock);
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public int openCount() {
        return openCount;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // Every side gets a wrapper over all slots here; the game's furnace gives different slots
        // to the top, bottom and sides.
        if (capability == ForgeCapabilities.ITEM_HANDLER) {
            @SuppressWarnings("unchecked")
            LazyOptional<T> handler = LazyOptional.of(() -> (T) new InvWrapper(this));
            return handler;
        }
        return super.getCapability(capability, side);
    }

    @Override
    public int m_6643_() {
        return items.m_6643_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.m_8020_(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.m_6836_(slot, stack);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return items.m_7407_(slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return items.m_8016_(slot);
    }

    @Override
    public void m_6211_() {
        items.m_6211_();
    }

    @Override
    public void m_5856_(Player player) {
        // Every container counts its openers here; in the game the base container ignores opening,
        // and only some block entities, such as chests, track it.
        openCount++;
    }

    @Override
    public void m_5785_(Player player) {
        openCount = Math.max(0, openCount - 1);
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.m_6643_(); i++) {
            if (!items.m_8020_(i).m_41619_()) {
                CompoundTag entry = items.m_8020_(i).m_41739_(new CompoundTag());
                // The slot index is stored as an int here; the game stores it as a byte.
                entry.m_128405_("Slot", i);
                list.add(entry);
            }
        }
        // Unlike the game, the lock and any custom name are not written.
        tag.m_128365_("Items", list);
    }
}
