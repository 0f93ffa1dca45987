// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A block kind: its id, whether it is solid, air, replaceable or a fluid, the light it gives, its tags,
 * the properties of its states and the block entity it carries.
 */
public class Block extends BlockBehaviour implements ItemLike {
    private final ResourceLocation id;
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private boolean solid = true;
    private boolean air;
    private boolean replaceable;
    private boolean requiresTool;
    private boolean needsFloor;
    private int lightEmission;
    private Fluid fluid = Fluids.EMPTY;
    private BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;
    private BlockState defaultState;

    public Block(String id) {
        this.id = new ResourceLocation(id);
    }

    public ResourceLocation id() {
        return id;
    }

    public Block air() {
        this.air = true;
        this.solid = false;
        this.replaceable = true;
        return this;
    }

    public Block passable() {
        this.solid = false;
        return this;
    }

    public Block replaceable() {
        this.solid = false;
        this.replaceable = true;
        return this;
    }

    public Block fluid(Fluid fluid) {
        this.fluid = fluid;
        return replaceable();
    }

    public Block light(int emission) {
        this.lightEmission = emission;
        return this;
    }

    public Block toolRequired() {
        this.requiresTool = true;
        return this;
    }

    /** Stands only on a solid block. */
    public Block onFloor() {
        this.needsFloor = true;
        return this;
    }

    @SafeVarargs
    public final Block tagged(TagKey<Block>... tags) {
        this.tags.addAll(List.of(tags));
        return this;
    }

    public <T extends Comparable<T>> Block property(Property<T> property, T value) {
        defaults.put(property, value);
        return this;
    }

    public Block withBlockEntity(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        this.blockEntity = factory;
        return this;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public boolean isAir() {
        return air;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public boolean requiresTool() {
        return requiresTool;
    }

    public int lightEmission() {
        return lightEmission;
    }

    public FluidState fluidState() {
        return new FluidState(fluid);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return !needsFloor || level.m_8055_(pos.m_7495_()).m_280555_();
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    public BlockState m_49966_() {
        if (defaultState == null) {
            defaultState = new BlockState(this, defaults);
        }
        return defaultState;
    }

    @Override
    public Item m_5456_() {
        // Takes the item registered under the block's own id, or Items.AIR when there is none;
        // vanilla maps each block to the item that places it, whatever its id.
        Item item = ForgeRegistries.ITEMS.getValue(id);
        return item == null ? net.minecraft.world.item.Items.AIR : item;
    }

    /** What breaking the block drops: the block's own item, if it has one. */
    public List<ItemStack> drops(BlockState state) {
        // No loot table is used: the block's own item drops whatever the tool and even when a tool
        // is required, unlike vanilla's loot-table drops.
        List<ItemStack> drops = new ArrayList<>();
        Item item = m_5456_();
        if (!air && fluid == Fluids.EMPTY && item != net.minecraft.world.item.Items.AIR) {
            drops.add(new ItemStack(item));
        }
        return drops;
    }

    /**
     * The level, position, block entity, entity and tool are all ignored here; vanilla passes them
     * into the loot table.
     */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) {
        return state.m_60734_().drops(state);
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
