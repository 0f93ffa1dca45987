// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A flat world: bedrock at the bottom, stone, three layers of dirt, grass at y = 63, air above,
 * except where blocks were set; with its entities, block entities and clock.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int GROUND_Y = 63;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean clientSide;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /**
     * Fixed seed, so every level replays the same random sequence on each run; vanilla seeds the
     * level's random source unpredictably.
     */
    private final RandomSource random = RandomSource.create(42L);
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation(id));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public DimensionType m_6042_() {
        return dimensionType;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public abstract MinecraftServer m_7654_();

    public RandomSource m_213780_() {
        return random;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Fixed at -64 for every dimension; vanilla reads the floor from the dimension type.
     */
    public int m_141937_() {
        return MIN_Y;
    }

    public boolean m_46739_(BlockPos pos) {
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    private static BlockState generated(int y) {
        if (y < MIN_Y || y > GROUND_Y) return Blocks.f_50016_.m_49966_();
        if (y == MIN_Y) return Blocks.BEDROCK.m_49966_();
        if (y == GROUND_Y) return Blocks.GRASS_BLOCK.m_49966_();
        return y >= GROUND_Y - 3 ? Blocks.DIRT.m_49966_() : Blocks.STONE.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : generated(pos.m_123342_());
    }

    /**
     * The flags are ignored, so no neighbour updates or client sync happen; every set also throws
     * away the old block entity and makes a new one, even when the block kind is unchanged, where
     * vanilla keeps it.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46739_(pos)) {
            return false;
        }
        long key = pos.m_121878_();
        blocks.put(key, state);
        blockEntities.remove(key);
        BlockEntity blockEntity = state.m_60734_().newBlockEntity(pos.m_7949_(), state);
        if (blockEntity != null) {
            blockEntity.setLevel(this);
            blockEntities.put(key, blockEntity);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** Breaks the block; with drops, they fall as item entities. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        // A block that holds a fluid is refused here; vanilla breaks it and leaves its fluid in
        // place.
        if (state.m_60795_() || !state.m_60819_().m_76178_()) {
            return false;
        }
        if (drop) {
            for (ItemStack stack : Block.m_49874_(state, null, pos, m_7702_(pos), breaker, ItemStack.f_41583_)) {
                // Drops appear at a fixed point inside the block; vanilla scatters them with a
                // random offset.
                m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.25D, pos.m_123343_() + 0.5D, stack));
            }
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_121878_());
    }

    /** The positions of the block entities in the 16x16 column. */
    public Set<BlockPos> blockEntityPositionsIn(ChunkPos chunk) {
        Set<BlockPos> found = new HashSet<>();
        for (long key : blockEntities.keySet()) {
            BlockPos pos = BlockPos.m_122022_(key);
            if (pos.m_123341_() >> 4 == chunk.f_45578_ && pos.m_123343_() >> 4 == chunk.f_45579_) {
                found.add(pos);
            }
        }
        return found;
    }

    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** Every chunk of the flat world is there: a view of its column. */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return m_6325_(chunkX, chunkZ);
    }

    /** Crack overlay on a block: shown by clients only. */
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    /** Vibrations: nothing listens in the stand-in. */
    public void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context) {
    }

    /** Block light: each light source gives its level less the steps to it. */
    public int m_45517_(net.minecraft.world.level.LightLayer layer, BlockPos pos) {
        // Sky light is always full, whatever the time or cover; block light is the emission less
        // the straight-line step count, for example 14 from a torch three steps away gives 11,
        // with no blocking by opaque blocks, unlike vanilla's propagation.
        if (layer == net.minecraft.world.level.LightLayer.SKY) {
            return 15;
        }
        int light = 0;
        for (Map.Entry<Long, BlockState> entry : blocks.entrySet()) {
            int emission = entry.getValue().m_60734_().lightEmission();
            if (emission > light) {
                BlockPos source = BlockPos.m_122022_(entry.getKey());
                int steps = Math.abs(source.m_123341_() - pos.m_123341_()) + Math.abs(source.m_123342_() - pos.m_123342_())
                        + Math.abs(source.m_123343_() - pos.m_123343_());
                light = Math.max(light, emission - steps);
            }
        }
        return light;
    }

    /** The block above the highest one that blocks motion in the column. */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored, so every type gets the same motion-blocking answer.
        int top = GROUND_Y;
        for (long key : blocks.keySet()) {
            BlockPos set = BlockPos.m_122022_(key);
            if (set.m_123341_() == pos.m_123341_() && set.m_123343_() == pos.m_123343_()) {
                top = Math.max(top, set.m_123342_());
            }
        }
        for (int y = top; y >= MIN_Y; y--) {
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_280555_()) {
                return new BlockPos(pos.m_123341_(), y + 1, pos.m_123343_());
            }
        }
        return new BlockPos(pos.m_123341_(), MIN_Y, pos.m_123343_());
    }

    /** Walks the ray block by block; stops at a solid block, or at a fluid when asked. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        double length = Math.sqrt(from.m_82557_(to));
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        BlockPos previous = BlockPos.m_274446_(from);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 point = new Vec3(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t, from.f_82480_ + (to.f_82480_ - from.f_82480_) * t,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            BlockPos pos = BlockPos.m_274446_(point);
            BlockState state = m_8055_(pos);
            boolean hits = state.m_280555_() || (context.block() == ClipContext.Block.OUTLINE && !state.m_60795_() && state.m_60819_().m_76178_())
                    || (context.fluid() != ClipContext.Fluid.NONE && !state.m_60819_().m_76178_());
            if (hits) {
                return new BlockHitResult(point, enteredFace(previous, pos, to.m_82546_(from)), pos, false);
            }
            previous = pos;
        }
        Vec3 delta = to.m_82546_(from);
        return new BlockHitResult(to, enteredFace(previous, BlockPos.m_274446_(to), delta), BlockPos.m_274446_(to), true);
    }

    private static Direction enteredFace(BlockPos before, BlockPos hit, Vec3 delta) {
        if (before.m_123342_() != hit.m_123342_()) return hit.m_123342_() < before.m_123342_() ? Direction.UP : Direction.DOWN;
        if (before.m_123341_() != hit.m_123341_()) return hit.m_123341_() < before.m_123341_() ? Direction.EAST : Direction.WEST;
        if (before.m_123343_() != hit.m_123343_()) return hit.m_123343_() < before.m_123343_() ? Direction.SOUTH : Direction.NORTH;
        return delta.f_82480_ <= 0.0D ? Direction.UP : Direction.DOWN;
    }

    /**
     * Sounds go nowhere in this stub; vanilla sends them to nearby players.
     */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Posts EntityJoinLevelEvent; a cancelled event keeps the entity out. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entity.setLevel(this);
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> entities() {
        return List.copyOf(entities);
    }

    public Entity m_6815_(int id) {
        for (Entity entity : entities) {
            if (entity.m_19879_() == id) return entity;
        }
        return null;
    }

    public Player m_46003_(UUID uuid) {
        for (Entity entity : entities) {
            if (entity instanceof Player player && player.m_20148_().equals(uuid)) return player;
        }
        return null;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
