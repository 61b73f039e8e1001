/*
 * Keeps per-entity tribe state in prefixed keys of the entity's persistent CompoundTag. Static
 * getters fall back to empty, false, zero or GUARD when the entity is null or a key is missing.
 * Setters ignore null arguments rather than clearing keys, so clearUniversalData is the way to
 * remove state. setCommandMode also updates sitting on tamable animals and stamps the game time of
 * a combat reset, which getCombatResetGameTime reads back. A six-slot mob inventory is stored as a
 * list of slot-tagged item compounds, and conversion helpers carry selected saved NBT, health and
 * all persistent data from one entity to another.
 */
package com.mibefen.tribesandlegion.data;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stores universal tribe data in the entity's vanilla PersistentData.
 */
public final class UniversalTameData {
    /**
     * Every key shares the UniversalTribes_ prefix, which clearUniversalData and copyUniversalData
     * match on to find this class's entries, so a new key must keep it.
     */
    public static final String KEY_IS_TAMED = "UniversalTribes_IsTamed";
    public static final String KEY_TRIBE_ID = "UniversalTribes_TribeId";
    public static final String KEY_COMMAND_MODE = "UniversalTribes_CommandMode";
    public static final String KEY_OWNER_UUID = "UniversalTribes_OwnerUUID";
    public static final String KEY_HOME_DIMENSION = "UniversalTribes_HomeDimension";
    public static final String KEY_HOME_X = "UniversalTribes_HomeX";
    public static final String KEY_HOME_Y = "UniversalTribes_HomeY";
    public static final String KEY_HOME_Z = "UniversalTribes_HomeZ";
    public static final String KEY_STAY_DIMENSION = "UniversalTribes_StayDimension";
    public static final String KEY_STAY_X = "UniversalTribes_StayX";
    public static final String KEY_STAY_Y = "UniversalTribes_StayY";
    public static final String KEY_STAY_Z = "UniversalTribes_StayZ";
    public static final String KEY_TRIBE_CHILD = "UniversalTribes_TribeChild";
    public static final String KEY_PARENT_ENTITY_UUID = "UniversalTribes_ParentEntityUUID";
    public static final String KEY_MOB_INVENTORY = "UniversalTribes_MobInventory";
    public static final String KEY_COMBAT_RESET_GAME_TIME = "UniversalTribes_CombatResetGameTime";

    private UniversalTameData() {
    }

    public static boolean isTamed(Entity entity) {
        // getBoolean reads false when the key is missing, so an entity that was never touched
        // counts as untamed.
        return entity != null && entity.getPersistentData().getBoolean(KEY_IS_TAMED);
    }

    public static void setTamed(Entity entity, boolean tamed) {
        if (entity != null) {
            entity.getPersistentData().putBoolean(KEY_IS_TAMED, tamed);
        }
    }

    public static Optional<UUID> getTribeId(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }

        CompoundTag data = entity.getPersistentData();
        // hasUUID rejects a missing key or a value of the wrong type, and the catch below turns an
        // IllegalArgumentException from getUUID into an empty result instead of letting it reach
        // callers.
        if (!data.hasUUID(KEY_TRIBE_ID)) {
            return Optional.empty();
        }

        try {
            return Optional.of(data.getUUID(KEY_TRIBE_ID));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public static void setTribeId(Entity entity, UUID tribeId) {
        if (entity != null && tribeId != null) {
            entity.getPersistentData().putUUID(KEY_TRIBE_ID, tribeId);
        }
    }

    public static CommandMode getCommandMode(Entity entity) {
        if (entity == null) {
            return CommandMode.GUARD;
        }

        // An absent key reads as an empty string, which is passed to CommandMode.fromName
        // unchanged.
        return CommandMode.fromName(entity.getPersistentData().getString(KEY_COMMAND_MODE));
    }

    public static void setCommandMode(Entity entity, CommandMode commandMode) {
        if (entity == null) {
            return;
        }

        // Read before the write so the combat-reset check below compares against the old mode.
        CommandMode previous = getCommandMode(entity);
        // A null mode is stored as GUARD, matching what getCommandMode returns for a null entity.
        CommandMode resolved = commandMode == null ? CommandMode.GUARD : commandMode;
        entity.getPersistentData().putString(KEY_COMMAND_MODE, resolved.name());
        syncTamableSitting(entity, resolved);
        // Stamps a combat reset only on a real change that leaves PASSIVE, enters PASSIVE or
        // enters FOLLOW. For example, GUARD to FOLLOW and PASSIVE to GUARD both stamp, while
        // FOLLOW to GUARD and GUARD to GUARD do not.
        if (previous != resolved && (previous == CommandMode.PASSIVE
            || resolved == CommandMode.PASSIVE
            || resolved == CommandMode.FOLLOW)) {
            markCombatReset(entity);
        }
    }

    /**
     * Only TamableAnimal entities are touched, and both the sit order and the pose are set, so
     * PASSIVE makes them sit and every other mode makes them stand.
     */
    private static void syncTamableSitting(Entity entity, CommandMode commandMode) {
        if (entity instanceof TamableAnimal tamable) {
            boolean shouldSit = commandMode == CommandMode.PASSIVE;
            tamable.setOrderedToSit(shouldSit);
            tamable.setInSittingPose(shouldSit);
        }
    }

    public static void markCombatReset(Entity entity) {
        if (entity != null) {
            // Stores the level's game time at the moment of the reset; getCombatResetGameTime
            // returns 0 when none was ever stored.
            entity.getPersistentData().putLong(KEY_COMBAT_RESET_GAME_TIME, entity.level().getGameTime());
        }
    }

    public static long getCombatResetGameTime(Entity entity) {
        if (entity == null) {
            return 0L;
        }

        return entity.getPersistentData().getLong(KEY_COMBAT_RESET_GAME_TIME);
    }

    public static void clearUniversalData(Entity entity) {
        if (entity == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        // Iterates a snapshot of the keys because removing entries from the tag while walking its
        // live key set would fail. Keys without the prefix stay in place.
        for (String key : List.copyOf(data.getAllKeys())) {
            if (key.startsWith("UniversalTribes_")) {
                data.remove(key);
            }
        }
    }

    public static Optional<UUID> getOwnerUUID(Entity entity) {
        if (entity == null || !entity.getPersistentData().hasUUID(KEY_OWNER_UUID)) {
            return Optional.empty();
        }

        try {
            return Optional.of(entity.getPersistentData().getUUID(KEY_OWNER_UUID));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public static void setOwnerUUID(Entity entity, UUID ownerUUID) {
        if (entity != null && ownerUUID != null) {
            entity.getPersistentData().putUUID(KEY_OWNER_UUID, ownerUUID);
        }
    }

    public static boolean isTribeChild(Entity entity) {
        return entity != null && entity.getPersistentData().getBoolean(KEY_TRIBE_CHILD);
    }

    public static void setTribeChild(Entity entity, boolean tribeChild) {
        if (entity != null) {
            entity.getPersistentData().putBoolean(KEY_TRIBE_CHILD, tribeChild);
        }
    }

    public static Optional<UUID> getParentEntityUUID(Entity entity) {
        if (entity == null || !entity.getPersistentData().hasUUID(KEY_PARENT_ENTITY_UUID)) {
            return Optional.empty();
        }

        try {
            return Optional.of(entity.getPersistentData().getUUID(KEY_PARENT_ENTITY_UUID));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public static void setParentEntityUUID(Entity entity, UUID parentEntityUUID) {
        if (entity != null && parentEntityUUID != null) {
            entity.getPersistentData().putUUID(KEY_PARENT_ENTITY_UUID, parentEntityUUID);
        }
    }

    /**
     * Yields a position only when all three coordinates exist. The dimension is not checked here,
     * so callers pair this with isHomeInCurrentDimension.
     */
    public static Optional<BlockPos> getHomePos(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.contains(KEY_HOME_X) || !data.contains(KEY_HOME_Y) || !data.contains(KEY_HOME_Z)) {
            return Optional.empty();
        }

        return Optional.of(new BlockPos(
            data.getInt(KEY_HOME_X),
            data.getInt(KEY_HOME_Y),
            data.getInt(KEY_HOME_Z)
        ));
    }

    public static void setHome(Entity entity, BlockPos pos) {
        if (entity == null || pos == null) {
            return;
        }

        // Without a dimension argument, the entity's current dimension is recorded alongside the
        // position.
        setHome(entity, entity.level().dimension(), pos);
    }

    public static void setHome(Entity entity, ResourceKey<Level> dimension, BlockPos pos) {
        if (entity == null || dimension == null || pos == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        data.putString(KEY_HOME_DIMENSION, dimension.location().toString());
        data.putInt(KEY_HOME_X, pos.getX());
        data.putInt(KEY_HOME_Y, pos.getY());
        data.putInt(KEY_HOME_Z, pos.getZ());
    }

    public static Optional<BlockPos> getStayPos(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.contains(KEY_STAY_X) || !data.contains(KEY_STAY_Y) || !data.contains(KEY_STAY_Z)) {
            return Optional.empty();
        }

        return Optional.of(new BlockPos(
            data.getInt(KEY_STAY_X),
            data.getInt(KEY_STAY_Y),
            data.getInt(KEY_STAY_Z)
        ));
    }

    public static void setStayPos(Entity entity, BlockPos pos) {
        if (entity == null || pos == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        // The stay position is always tied to the dimension the entity is in when it is set,
        // unlike setHome, which can take another dimension.
        data.putString(KEY_STAY_DIMENSION, entity.level().dimension().location().toString());
        data.putInt(KEY_STAY_X, pos.getX());
        data.putInt(KEY_STAY_Y, pos.getY());
        data.putInt(KEY_STAY_Z, pos.getZ());
    }

    public static boolean isStayInCurrentDimension(Entity entity) {
        if (entity == null) {
            return false;
        }

        String savedDimension = entity.getPersistentData().getString(KEY_STAY_DIMENSION);
        if (savedDimension.isBlank()) {
            // No saved dimension counts as the current dimension.
            return true;
        }

        // Compares the full namespaced identifier text, which is the same form setStayPos writes.
        ResourceLocation currentDimension = entity.level().dimension().location();
        return currentDimension.toString().equals(savedDimension);
    }

    /**
     * Applies the same blank-means-current rule as isStayInCurrentDimension, but to the home
     * dimension key.
     */
    public static boolean isHomeInCurrentDimension(Entity entity) {
        if (entity == null) {
            return false;
        }

        String savedDimension = entity.getPersistentData().getString(KEY_HOME_DIMENSION);
        if (savedDimension.isBlank()) {
            // No saved dimension counts as the current dimension.
            return true;
        }

        ResourceLocation currentDimension = entity.level().dimension().location();
        return currentDimension.toString().equals(savedDimension);
    }

    // ===== Mob Inventory Methods =====
    
    private static final int MOB_INVENTORY_SIZE = 6;
    /**
     * This is the largest count written to NBT, and setMobInventoryItems trims each stack to it
     * before saving.
     */
    private static final int MAX_SERIALIZABLE_STACK_SIZE = 99;

    /**
     * Gets the mob's inventory items (6 slots).
     * Slots with nothing stored hold empty stacks.
     */
    public static NonNullList<ItemStack> getMobInventoryItems(Entity entity) {
        NonNullList<ItemStack> items = NonNullList.withSize(MOB_INVENTORY_SIZE, ItemStack.EMPTY);
        if (entity == null) {
            return items;
        }

        CompoundTag data = entity.getPersistentData();
        // getList yields an empty list when the key is absent or is not a list of compounds, so an
        // entity with no saved inventory reads as six empty slots.
        var listTag = data.getList(KEY_MOB_INVENTORY, Tag.TAG_COMPOUND);
        for (int i = 0; i < listTag.size(); i++) {
            var itemTag = listTag.getCompound(i);
            int slot = itemTag.getInt("Slot");
            // Entries with an out-of-range slot are skipped. If two entries share a slot, the
            // later one wins.
            if (slot >= 0 && slot < items.size()) {
                items.set(slot, ItemStack.parseOptional(entity.registryAccess(), itemTag));
            }
        }

        return items;
    }

    /**
     * Sets the mob's inventory items (6 slots).
     * Overwrites the current inventory.
     */
    public static void setMobInventoryItems(Entity entity, NonNullList<ItemStack> items) {
        if (entity == null || items == null) {
            return;
        }

        ListTag listTag = new ListTag();
        // Only the first six entries are read. A shorter list writes fewer slots, and because the
        // whole list is replaced below, slots beyond it come back empty.
        for (int i = 0; i < Math.min(MOB_INVENTORY_SIZE, items.size()); i++) {
            ItemStack stack = items.get(i);
            // Empty stacks get no entry, and getMobInventoryItems fills any missing slot with an
            // empty stack.
            if (!stack.isEmpty()) {
                // Limit the stack size to the max serializable value
                ItemStack sanitized = stack.copy();
                // Trimming a copy leaves the caller's stack unchanged; for example, a stack of 120
                // is saved with a count of 99.
                sanitized.limitSize(MAX_SERIALIZABLE_STACK_SIZE);
                CompoundTag itemTag = sanitized.saveOptional(entity.registryAccess()) instanceof CompoundTag c ? c : new CompoundTag();
                // The slot index is stored inside the item compound so getMobInventoryItems can
                // put the item back in the same slot.
                itemTag.putInt("Slot", i);
                listTag.add(itemTag);
            }
        }

        entity.getPersistentData().put(KEY_MOB_INVENTORY, listTag);
    }

    public static void copyUniversalData(Entity source, Entity target) {
        if (source == null || target == null) {
            return;
        }

        CompoundTag sourceData = source.getPersistentData();
        CompoundTag targetData = target.getPersistentData();
        // Each prefixed value is copied so the two entities don't share mutable tags. Target keys
        // that the source lacks are left as they are.
        for (String key : sourceData.getAllKeys()) {
            if (key.startsWith("UniversalTribes_")) {
                targetData.put(key, sourceData.get(key).copy());
            }
        }
    }

    /**
     * Copies serializable conversion data from a source entity into a target entity.
     * This does not copy the source UUID or generic dimension/position.
     */
    public static void copyEntityDataForConversion(Entity source, Entity target) {
        if (source == null || target == null) {
            return;
        }

        // Both entities are saved so that the target's own NBT, including its UUID and position,
        // is the base. Only the listed keys are overlaid from the source before the load.
        CompoundTag sourceNbt = source.saveWithoutId(new CompoundTag());
        CompoundTag targetNbt = target.saveWithoutId(new CompoundTag());
        copySafeConversionKeys(sourceNbt, targetNbt);

        // After the load, health is set again and clamped to the target's maximum. Persistent data
        // is copied last so the source's entries land on top of whatever the load restored.
        target.load(targetNbt);
        copySafeHealth(source, target);
        copyPersistentData(source, target);
    }

    private static void copySafeHealth(Entity source, Entity target) {
        if (!(source instanceof LivingEntity sourceLiving) || !(target instanceof LivingEntity targetLiving)) {
            return;
        }

        float sourceHealth = sourceLiving.getHealth();
        // A source at zero or negative health leaves the target's health as it is.
        if (sourceHealth <= 0.0F) {
            return;
        }

        // Clamps to between 1 and the target's maximum. A source at 30 going into a target with a
        // maximum of 20 gets 20, and a source at 0.4 gets 1.
        targetLiving.setHealth(Math.max(1.0F, Math.min(sourceHealth, targetLiving.getMaxHealth())));
    }

    private static void copyPersistentData(Entity source, Entity target) {
        CompoundTag sourceData = source.getPersistentData();
        CompoundTag targetData = target.getPersistentData();
        // Unlike copyUniversalData, every persistent key is copied, not only the prefixed ones.
        // Keys that only the target has are kept.
        for (String key : sourceData.getAllKeys()) {
            targetData.put(key, sourceData.get(key).copy());
        }
    }

    private static void copySafeConversionKeys(CompoundTag source, CompoundTag target) {
        // Only keys present in the source are written, so a missing key leaves the target's own
        // saved value in place.
        copyIfPresent(source, target, "CustomName");
        copyIfPresent(source, target, "CustomNameVisible");
        copyIfPresent(source, target, "Silent");
        copyIfPresent(source, target, "NoGravity");
        copyIfPresent(source, target, "Glowing");
        copyIfPresent(source, target, "Invulnerable");
        copyIfPresent(source, target, "Health");
        copyIfPresent(source, target, "AbsorptionAmount");
        copyIfPresent(source, target, "Air");
        copyIfPresent(source, target, "FallDistance");
        copyIfPresent(source, target, "Fire");
        copyIfPresent(source, target, "CanPickUpLoot");
        copyIfPresent(source, target, "PersistenceRequired");
        copyIfPresent(source, target, "LeftHanded");
        // A conversion that keeps equipment has already moved it to the target and left the
        // source's lists empty, so only gear the source still holds is carried over.
        copyEquipmentIfHeld(source, target, "ArmorItems");
        copyEquipmentIfHeld(source, target, "HandItems");
        copyIfPresent(source, target, "ArmorDropChances");
        copyIfPresent(source, target, "HandDropChances");
        // Both effect key names are tried so the effects are carried whichever name the saved data
        // uses.
        copyIfPresent(source, target, "ActiveEffects");
        // Since 1.20.5 the game saves effects under this name.
        copyIfPresent(source, target, "active_effects");
        copyIfPresent(source, target, "Attributes");
    }

    private static void copyEquipmentIfHeld(CompoundTag source, CompoundTag target, String key) {
        // An absent key gives an empty list, so nothing is copied.
        ListTag items = source.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            // Empty compounds stand for empty slots, and one non-empty entry is enough to copy the
            // whole list. For example, a four-entry armor list holding one item is copied with its
            // empty entries included.
            if (!items.getCompound(i).isEmpty()) {
                target.put(key, items.copy());
                return;
            }
        }
    }

    private static void copyIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.contains(key)) {
            // The value is copied so later changes to either tag don't reach the other.
            target.put(key, source.get(key).copy());
        }
    }
}
