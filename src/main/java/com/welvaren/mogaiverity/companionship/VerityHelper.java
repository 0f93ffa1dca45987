/*
 * Converts a Verity companion between its live entity form and an item stack, keeping owner,
 * affection, follow tier, stopped flag, semantic home and inventory in the stack's tag. It also
 * searches a server for an owner's companion in either form. The stack readers look in two places,
 * the top-level tag and a nested "EntityTag" compound. The stack writers update EntityTag only
 * when it already exists. createStackFromVerity and applyStackDataToVerity are the two halves of
 * the round trip and use the key constants declared below. The colour helpers store a clamped hue
 * and an optional 24-bit dye colour, where -1 from a getter means no dye.
 */
package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.manual.PlayerModeManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import eldalia.verity.entity.custom.VerityEntity;
import eldalia.verity.item.ModItems;

public final class VerityHelper {

    /**
     * Registry ids used as a fallback when an entity or item is not matched by its Java type.
     */
    public static final ResourceLocation VERITY_ENTITY_ID = new ResourceLocation("verity", "nightmare");
    public static final ResourceLocation VERITY_ITEM_ID = new ResourceLocation("verity", "nightmare_item");

    /**
     * createStackFromVerity writes each of these keys and applyStackDataToVerity reads each one
     * back; OWNER_TAG is also kept in the entity's persistent data.
     */
    public static final String OWNER_TAG = "MogaiOwner";
    public static final String INVENTORY_TAG = "Inventory";
    public static final String AFFECTION_TAG = "Affection";
    public static final String FOLLOW_TIER_TAG = "FollowTier";
    public static final String IS_STOPPED_TAG = "IsStopped";
    public static final String HOME_POS_TAG = "SemanticHomePos";
    public static final String HOME_DIM_TAG = "SemanticHomeDimension";

    private VerityHelper() {}

    /**
     * The instanceof test runs first and is already false for null, so the null check only guards
     * the registry lookup.
     */
    public static boolean isVerityEntity(Entity entity) {
        if (entity instanceof VerityEntity) return true;
        if (entity == null) return false;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key != null && key.equals(VERITY_ENTITY_ID);
    }

    /**
     * Matches either the registered item object or the registry id, so an item registered under
     * VERITY_ITEM_ID counts even when it is not the same object.
     */
    public static boolean isVerityItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        if (item == ModItems.VERITY_ITEM.get()) return true;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key != null && key.equals(VERITY_ITEM_ID);
    }

    /**
     * Prefers the entity's own owner field, then the UUID saved under MogaiOwner in persistent
     * data; returns null when neither is set, so callers must check.
     */
    public static UUID getOwnerUuid(VerityEntity entity) {
        if (entity.getOwnerUUID().isPresent()) return entity.getOwnerUUID().get();
        CompoundTag data = entity.getPersistentData();
        if (data.m_128403_(OWNER_TAG)) return data.m_128342_(OWNER_TAG);
        return null;
    }

    /**
     * A null owner is ignored rather than clearing the owner. Both the owner field and the
     * persistent copy are written, so getOwnerUuid finds the owner either way.
     */
    public static void setOwnerUuid(VerityEntity entity, UUID owner) {
        if (owner == null) return;
        entity.setOwnerUUID(owner);
        entity.getPersistentData().m_128362_(OWNER_TAG, owner);
    }

    /**
     * Writes the owner under both MogaiOwner and OwnerUUID, and repeats both inside EntityTag only
     * when a compound (NBT type 10) of that name already exists; it never creates EntityTag.
     */
    public static void setStackOwner(ItemStack stack, UUID owner) {
        if (stack == null || stack.m_41619_() || owner == null) return;
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(OWNER_TAG, owner);
        tag.m_128362_("OwnerUUID", owner);
        if (tag.m_128425_("EntityTag", 10)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            entityTag.m_128362_(OWNER_TAG, owner);
            entityTag.m_128362_("OwnerUUID", owner);
        }
    }

    /**
     * Lookup order is top-level MogaiOwner, then EntityTag's MogaiOwner, then EntityTag's
     * OwnerUUID; the top-level OwnerUUID is not read here. The stack must be non-null, since it is
     * dereferenced without a check.
     */
    public static UUID getStackOwner(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        if (tag.m_128403_(OWNER_TAG)) return tag.m_128342_(OWNER_TAG);
        if (tag.m_128425_("EntityTag", 10)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            if (entityTag.m_128403_(OWNER_TAG)) return entityTag.m_128342_(OWNER_TAG);
            if (entityTag.m_128403_("OwnerUUID")) return entityTag.m_128342_("OwnerUUID");
        }
        return null;
    }

    /**
     * Fills a fresh tag from the entity first, then adds the controller's state, so the keys
     * written afterwards replace any saved keys of the same name.
     */
    public static ItemStack createStackFromVerity(VerityEntity entity) {
        ItemStack stack = new ItemStack(ModItems.VERITY_ITEM.get());
        CompoundTag tag = new CompoundTag();
        entity.m_7380_(tag);

        VerityCompanionController controller = VerityCompanionController.get(entity);
        UUID ownerId = getOwnerUuid(entity);
        if (ownerId != null) {
            tag.m_128362_(OWNER_TAG, ownerId);
            tag.m_128362_("OwnerUUID", ownerId);
        }

        tag.m_128405_(AFFECTION_TAG, controller.getAffection().value());
        tag.m_128359_(FOLLOW_TIER_TAG, controller.getFollowTier().name());
        tag.m_128379_(IS_STOPPED_TAG, controller.isStopped());

        // A home dimension is stored only alongside a home position; a dimension without a
        // position is not written.
        if (controller.getSemanticHomePos() != null) {
            tag.m_128356_(HOME_POS_TAG, controller.getSemanticHomePos().m_121878_());
            if (controller.getSemanticHomeDimension() != null) {
                tag.m_128359_(HOME_DIM_TAG, controller.getSemanticHomeDimension());
            }
        }

        // Every key must be in place before the EntityTag mirror is taken from this tag on the
        // next lines, or EntityTag would lack it.
        tag.m_128365_(INVENTORY_TAG, controller.getInventory().serializeNBT());
        // The same data is mirrored under EntityTag for spawning from the item
        CompoundTag entityTag = tag.m_6426_();
        tag.m_128365_("EntityTag", entityTag);

        stack.m_41751_(tag);
        if (entity.m_8077_()) {
            stack.m_41714_(entity.m_7770_());
        }
        return stack;
    }

    /**
     * Restores a companion from a stack, reading each value from the top-level tag first and from
     * EntityTag only when the top level lacks it. When EntityTag exists, the tag is applied to the
     * entity twice, with the nested data applied last. With no tag at all, the entity takes the
     * player's UUID as owner and the player's global mode, or LEVEL_TWO when there is no player.
     */
    public static void applyStackDataToVerity(ItemStack stack, VerityEntity entity, Player owner) {
        CompoundTag tag = stack.m_41783_();
        VerityCompanionController controller = VerityCompanionController.get(entity);

        if (tag != null) {
            entity.m_7378_(tag);
            // Defaults to the top-level tag, so when no EntityTag exists the fallback reads below
            // simply repeat the first lookup.
            CompoundTag entityTag = tag;
            if (tag.m_128425_("EntityTag", 10)) {
                entityTag = tag.m_128469_("EntityTag");
                entity.m_7378_(entityTag);
            }

            if (tag.m_128403_(OWNER_TAG)) {
                setOwnerUuid(entity, tag.m_128342_(OWNER_TAG));
            } else if (entityTag.m_128403_(OWNER_TAG)) {
                setOwnerUuid(entity, entityTag.m_128342_(OWNER_TAG));
            } else if (owner != null) {
                setOwnerUuid(entity, owner.m_20148_());
            }

            if (tag.m_128441_(AFFECTION_TAG)) controller.getAffection().set(tag.m_128451_(AFFECTION_TAG));
            else if (entityTag.m_128441_(AFFECTION_TAG)) controller.getAffection().set(entityTag.m_128451_(AFFECTION_TAG));

            // Tier priority is the stored name if it parses, otherwise the owner's global mode, or
            // LEVEL_TWO with no owner. An unknown name keeps the default because the exception is
            // swallowed; for example, a stored "FOO" with no owner gives LEVEL_TWO.
            FollowTier tier = FollowTier.LEVEL_TWO;
            if (owner != null) tier = PlayerModeManager.getGlobalMode(owner);
            if (tag.m_128441_(FOLLOW_TIER_TAG)) {
                try { tier = FollowTier.valueOf(tag.m_128461_(FOLLOW_TIER_TAG)); } catch (Exception ignored) {}
            } else if (entityTag.m_128441_(FOLLOW_TIER_TAG)) {
                try { tier = FollowTier.valueOf(entityTag.m_128461_(FOLLOW_TIER_TAG)); } catch (Exception ignored) {}
            }
            controller.setFollowTier(tier);

            if (tag.m_128441_(IS_STOPPED_TAG)) controller.setStopped(tag.m_128471_(IS_STOPPED_TAG));
            else if (entityTag.m_128441_(IS_STOPPED_TAG)) controller.setStopped(entityTag.m_128471_(IS_STOPPED_TAG));

            // The owner's global mode takes precedence over the stored state
            if (owner != null) {
                // With an owner present, this overwrites both the tier and the stopped flag chosen
                // above, so the stored values only survive when owner is null.
                controller.setFollowTier(PlayerModeManager.getGlobalMode(owner));
                controller.setStopped(PlayerModeManager.isGloballyStopped(owner));
            }

            // dim stays null when only the position was saved, and setSemanticHome receives that
            // null.
            if (tag.m_128441_(HOME_POS_TAG)) {
                String dim = tag.m_128441_(HOME_DIM_TAG) ? tag.m_128461_(HOME_DIM_TAG) : null;
                controller.setSemanticHome(dim, BlockPos.m_122022_(tag.m_128454_(HOME_POS_TAG)));
            } else if (entityTag.m_128441_(HOME_POS_TAG)) {
                String dim = entityTag.m_128441_(HOME_DIM_TAG) ? entityTag.m_128461_(HOME_DIM_TAG) : null;
                controller.setSemanticHome(dim, BlockPos.m_122022_(entityTag.m_128454_(HOME_POS_TAG)));
            }

            if (tag.m_128425_(INVENTORY_TAG, 10)) controller.getInventory().deserializeNBT(tag.m_128469_(INVENTORY_TAG));
            else if (entityTag.m_128425_(INVENTORY_TAG, 10)) controller.getInventory().deserializeNBT(entityTag.m_128469_(INVENTORY_TAG));

        } else if (owner != null) {
            setOwnerUuid(entity, owner.m_20148_());
            controller.setFollowTier(PlayerModeManager.getGlobalMode(owner));
        } else {
            controller.setFollowTier(FollowTier.LEVEL_TWO);
        }

        if (stack.m_41788_()) {
            entity.m_6593_(stack.m_41786_());
        }
    }

    /**
     * Casts whatever the registry holds under VERITY_ENTITY_ID to the companion's entity type.
     */
    public static EntityType<VerityEntity> getVerityEntityType() {
        return (EntityType<VerityEntity>) ForgeRegistries.ENTITY_TYPES.getValue(VERITY_ENTITY_ID);
    }

    /**
     * Returns the first companion found whose owner matches, going level by level. The match uses
     * getOwnerUuid, so owners kept only in persistent data count too. Returns null when nothing
     * matches or either argument is null.
     */
    public static VerityEntity findOwnedBall(MinecraftServer server, UUID owner) {
        if (server == null || owner == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof VerityEntity ball && owner.equals(getOwnerUuid(ball))) {
                    return ball;
                }
            }
        }
        return null;
    }

    /**
     * Checks four places in order and stops at the first owned companion item: each player's
     * inventory slots, then their ender chest, then item entities in every level, then the owner's
     * pending death-return stack. Each candidate must pass both isVerityItem and the owner match.
     */
    public static boolean hasOwnedBallItemLoaded(MinecraftServer server, UUID owner) {
        if (server == null || owner == null) return false;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Inventory inventory = player.m_150109_();
            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (stack.m_41619_()) continue;
                if (isVerityItem(stack) && owner.equals(getStackOwner(stack))) return true;
            }

            PlayerEnderChestContainer enderChest = player.m_36327_();
            for (int slot = 0; slot < enderChest.m_6643_(); slot++) {
                ItemStack stack = enderChest.m_8020_(slot);
                if (stack.m_41619_()) continue;
                if (isVerityItem(stack) && owner.equals(getStackOwner(stack))) return true;
            }
        }

        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof ItemEntity itemEntity) {
                    ItemStack stack = itemEntity.m_32055_();
                    if (stack.m_41619_()) continue;
                    if (isVerityItem(stack) && owner.equals(getStackOwner(stack))) return true;
                }
            }
        }

        // The pending stack sits in the PlayerPersisted compound of the owner's persistent data
        // under DeathReturnPolicy's key, and is only checked when the owner is found among the
        // server's players.
        ServerPlayer online = server.m_6846_().m_11259_(owner);
        if (online != null) {
            CompoundTag persisted = online.getPersistentData().m_128469_("PlayerPersisted");
            if (persisted.m_128425_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG, 10)) {
                ItemStack pending = ItemStack.m_41712_(persisted.m_128469_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG));
                if (!pending.m_41619_() && isVerityItem(pending) && owner.equals(getStackOwner(pending))) return true;
            }
        }

        return false;
    }

    /**
     * Does nothing for a null stack or a non-companion stack. The hue is clamped into 0..360, so
     * -15 stores 0 and 400 stores 360. EntityTag is updated only when it already exists.
     */
    public static void setStackHue(ItemStack stack, int hue) {
        if (stack == null || stack.m_41619_() || !isVerityItem(stack)) return;
        int clamped = Math.max(0, Math.min(360, hue));
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("VerityHue", clamped);
        tag.m_128473_("VerityDyeRgb");
        if (tag.m_128425_("EntityTag", 10)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            entityTag.m_128405_("VerityHue", clamped);
            entityTag.m_128473_("VerityDyeRgb");
        }
    }

    /**
     * Keeps only the low 24 bits of rgb, so 0xFF112233 is stored as 0x112233, and stores the
     * clamped hue beside it.
     */
    public static void setStackDyeRgb(ItemStack stack, int rgb, int hue) {
        if (stack == null || stack.m_41619_() || !isVerityItem(stack)) return;
        int exactRgb = rgb & 0xFFFFFF;
        int clampedHue = Math.max(0, Math.min(360, hue));
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("VerityHue", clampedHue);
        tag.m_128405_("VerityDyeRgb", exactRgb);
        if (tag.m_128425_("EntityTag", 10)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            entityTag.m_128405_("VerityHue", clampedHue);
            entityTag.m_128405_("VerityDyeRgb", exactRgb);
        }
    }

    /**
     * A negative dyeRgb, such as the -1 the getters return for no dye, selects hue-only colouring.
     */
    public static void applyStackColor(ItemStack stack, int hue, int dyeRgb) {
        if (dyeRgb >= 0) setStackDyeRgb(stack, dyeRgb, hue);
        else setStackHue(stack, hue);
    }

    /**
     * Reads EntityTag before the top-level tag, the reverse of getStackOwner. A stored value is
     * masked to 24 bits, so it is never negative and cannot be confused with the -1 for none.
     */
    public static int getStackDyeRgb(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !isVerityItem(stack)) return -1;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return -1;

        if (tag.m_128425_("EntityTag", 10)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            if (entityTag.m_128441_("VerityDyeRgb"))
                return entityTag.m_128451_("VerityDyeRgb") & 0xFFFFFF;
        }
        if (tag.m_128441_("VerityDyeRgb"))
            return tag.m_128451_("VerityDyeRgb") & 0xFFFFFF;

        return -1;
    }

    /**
     * Uses the dye colour when one is set. Otherwise it passes the hue as a fraction of a full
     * turn, with both other arguments at 1.0. Hue 360 wraps to 0 through the modulo, and hue 120
     * becomes about 0.333.
     */
    public static int getStackRenderRgb(ItemStack stack) {
        int rgb = getStackDyeRgb(stack);
        if (rgb >= 0) return rgb;
        int hue = getStackHue(stack);
        return Mth.m_14169_((hue % 360) / 360f, 1.0f, 1.0f);
    }

    /**
     * As in getStackDyeRgb, EntityTag is checked first. Values are clamped to 0..360 on read as
     * well, and the 0 returned when nothing applies is the same as a stored hue of 0.
     */
    public static int getStackHue(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !isVerityItem(stack)) return 0;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        if (tag.m_128425_("EntityTag", 10) && tag.m_128469_("EntityTag").m_128441_("VerityHue"))
            return Math.max(0, Math.min(360, tag.m_128469_("EntityTag").m_128451_("VerityHue")));
        if (tag.m_128441_("VerityHue"))
            return Math.max(0, Math.min(360, tag.m_128451_("VerityHue")));
        return 0;
    }
}
