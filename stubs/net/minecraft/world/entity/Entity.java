// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    protected final EntityType<?> type;
    protected Level level;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double f_19854_;
    public double f_19856_;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    protected boolean onGround;
    public float f_19789_;
    public int f_19797_;
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    private CompoundTag persistentData;
    private Component customName;
    private boolean removed;
    protected int remainingFireTicks;
    private boolean shiftKeyDown;
    private Vec3 serverPosition;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7380_(CompoundTag tag);

    protected abstract void m_7378_(CompoundTag tag);

    /** Gravity per tick; 0 for entities that do not fall. */
    protected double gravity() {
        return 0.08D;
    }

    /** On the client the entity does not move itself: it goes to where the server last put it. */
    public void m_8119_() {
        f_19854_ = x;
        f_19856_ = z;
        f_19797_++;
        if (level.m_5776_()) {
            m_6034_(serverPosition.f_82479_, serverPosition.f_82480_, serverPosition.f_82481_);
            return;
        }
        move();
        burn();
    }

    /** A client copy takes the server entity's position (reached at its next tick), rotation and synced data. */
    public void syncFrom(Entity server) {
        serverPosition = server.m_20182_();
        yRot = server.yRot;
        xRot = server.xRot;
        f_19804_.assignValues(server.f_19804_);
    }

    /** Falls, lands on solid blocks, keeps out of solid walls. */
    protected void move() {
        Vec3 delta = deltaMovement;
        if (!onGround || delta.f_82480_ > 0.0D) {
            delta = delta.m_82520_(0.0D, -gravity(), 0.0D);
        }
        double nx = x + delta.f_82479_;
        double nz = z + delta.f_82481_;
        // Walls are tested only at the single block that the feet move into, not against the whole
        // bounding box as in the game's collision.
        if (level.m_8055_(BlockPos.m_274561_(nx, y + 0.01D, nz)).m_280555_()) {
            nx = x;
            nz = z;
            delta = new Vec3(0.0D, delta.f_82480_, 0.0D);
        }
        double ny = y + delta.f_82480_;
        boolean landed = false;
        if (delta.f_82480_ <= 0.0D) {
            for (int by = (int) Math.floor(y); by >= (int) Math.floor(ny); by--) {
                if (level.m_8055_(new BlockPos((int) Math.floor(nx), by - 1, (int) Math.floor(nz))).m_280555_()
                        && by >= ny - 1.0E-7D && by <= y + 1.0E-7D) {
                    ny = by;
                    landed = true;
                    break;
                }
            }
        }
        if (!landed && !onGround && delta.f_82480_ < 0.0D) {
            f_19789_ -= (float) delta.f_82480_;
        }
        x = nx;
        y = ny;
        z = nz;
        if (m_20069_() || m_20077_()) {
            f_19789_ = 0.0F;
        }
        if (landed) {
            if (f_19789_ > 0.0F) {
                m_142535_(f_19789_, 1.0F, damageSources().fall());
            }
            f_19789_ = 0.0F;
            delta = new Vec3(delta.f_82479_ * 0.6D, 0.0D, delta.f_82481_ * 0.6D);
        }
        onGround = landed || (delta.f_82480_ == 0.0D && level.m_8055_(BlockPos.m_274561_(x, y - 0.01D, z)).m_280555_());
        double drag = m_20069_() ? 0.8D : 0.98D;
        deltaMovement = new Vec3(delta.f_82479_ * 0.91D, onGround ? 0.0D : delta.f_82480_ * drag, delta.f_82481_ * 0.91D);
    }

    /** Lava sets alight; water puts out. */
    protected void burn() {
        if (m_20077_()) {
            remainingFireTicks = Math.max(remainingFireTicks, 300);
            if (f_19797_ % 10 == 0) {
                m_6469_(damageSources().lava(), 4.0F);
            }
        } else if (m_20069_()) {
            remainingFireTicks = 0;
        } else if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0) {
                m_6469_(damageSources().onFire(), 1.0F);
            }
            remainingFireTicks--;
        }
    }

    public DamageSources m_269291_() {
        return damageSources();
    }

    protected DamageSources damageSources() {
        return new DamageSources();
    }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    public float m_20205_() {
        return type.width();
    }

    public float m_20206_() {
        return type.height();
    }

    public double m_20188_() {
        return y + type.height() * 0.85D;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public AABB m_20191_() {
        double half = type.width() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
        onGround = false;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19856_ = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** 0 yaw faces south (+z), 90 west; positive pitch looks down. */
    public Vec3 m_20252_(float partialTicks) {
        // The partialTicks argument is ignored, so the current rotation is always used; the game
        // interpolates from the previous tick's rotation.
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = m_146892_();
        return level.m_45547_(new ClipContext(eye, eye.m_82549_(m_20252_(partialTicks).m_82490_(distance)),
                ClipContext.Block.COLLIDER, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 delta) {
        this.deltaMovement = delta;
    }

    public void m_20334_(double dx, double dy, double dz) {
        m_20256_(new Vec3(dx, dy, dz));
    }

    public void m_5997_(double dx, double dy, double dz) {
        m_20256_(deltaMovement.m_82520_(dx, dy, dz));
    }

    public boolean m_6094_() {
        return false;
    }

    /** Two entities overlapping push each other apart. */
    public void m_7334_(Entity other) {
        double dx = other.x - x;
        double dz = other.z - z;
        double distance = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01D);
        if (other.m_6094_()) {
            other.m_5997_(dx / distance * 0.05D, 0.0D, dz / distance * 0.05D);
        }
        if (m_6094_()) {
            m_5997_(-dx / distance * 0.05D, 0.0D, -dz / distance * 0.05D);
        }
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public double m_20238_(Vec3 pos) {
        return m_20182_().m_82557_(pos);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    private boolean fluidAt(double atY, TagKey<Fluid> fluid) {
        return level.m_8055_(BlockPos.m_274561_(x, atY, z)).m_60819_().m_205070_(fluid);
    }

    public boolean m_204029_(TagKey<Fluid> fluid) {
        return fluidAt(m_20188_(), fluid);
    }

    public boolean m_20069_() {
        // Fluid is sampled only at the feet and at mid-height on the centre column, not over the
        // bounding box as the game does.
        return fluidAt(y, FluidTags.f_13131_) || fluidAt(y + type.height() / 2.0D, FluidTags.f_13131_);
    }

    public boolean m_20072_() {
        return m_20069_();
    }

    public boolean m_20071_() {
        return m_20069_();
    }

    public boolean m_20077_() {
        return fluidAt(y, FluidTags.f_13132_) || fluidAt(y + type.height() / 2.0D, FluidTags.f_13132_);
    }

    public boolean m_6060_() {
        return remainingFireTicks > 0;
    }

    public void m_20095_() {
        remainingFireTicks = 0;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20310_(int level) {
        return false;
    }

    public void m_213846_(Component message) {
    }

    public Component m_7770_() {
        return customName;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public Component m_5446_() {
        // Without a custom name, the type's toString is used here, not the translated type
        // description that the game returns.
        return customName != null ? customName : Component.m_237113_(type.toString());
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    /** Moves to another level: the entity is copied there through its saved data, this one is removed. */
    public Entity m_5489_(ServerLevel destination) {
        if (!(level instanceof ServerLevel) || destination == level || m_213877_()) {
            return null;
        }
        // No travel event is posted and no portal placement is looked up, so the copy keeps the
        // saved position and UUID.
        Entity copy = type.m_20615_(destination);
        if (copy == null) {
            return null;
        }
        copy.load(saveWithoutId(new CompoundTag()));
        m_146870_();
        destination.m_7967_(copy);
        return copy;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(new NumericTag(6, x));
        pos.add(new NumericTag(6, y));
        pos.add(new NumericTag(6, z));
        tag.m_128365_("Pos", pos);
        // Rotation is saved as two floats, YRot and XRot, where the game writes a single Rotation
        // list; motion, fire, fall distance and ground state are not saved here.
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        if (customName != null) {
            tag.m_128359_("CustomName", customName.getString());
        }
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) {
            m_6034_(((NumericTag) pos.get(0)).value().doubleValue(), ((NumericTag) pos.get(1)).value().doubleValue(),
                    ((NumericTag) pos.get(2)).value().doubleValue());
        }
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        if (tag.m_128441_("CustomName")) {
            customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
        m_7378_(tag);
    }

    /** Entities of a class within the box, not counting this one. */
    protected <T extends Entity> List<T> nearby(Class<T> type, AABB box) {
        return level.m_6443_(type, box, entity -> entity != this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (m_8077_() ? customName.getString() + ", " : "")
                + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }
}
