/*
 * Keeps a persistent map from each evoker's UUID to the UUIDs of the vexes linked to it. get
 * fetches the single instance from the overworld's data storage, building it with the constructor
 * or with load. track, removeEvoker and removeVex change the map and call setDirty only when
 * something actually changed, which is what makes the game write the data out later through save.
 * load reads back the same NBT layout that save writes, and getVexes hands out snapshots so
 * callers can iterate while vexes remove themselves.
 */
package com.mibefen.tribesandlegion.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Links each tamed evoker to the vexes it summoned, so the vexes can die with it even after a
 * restart. Kept in the overworld's data storage so every dimension shares one instance.
 */
public class EvokerVexSavedData extends SavedData {
    /**
     * Storage key for this data; renaming it would leave links saved under the old key unread.
     */
    private static final String DATA_NAME = "tribes_and_legion_evoker_vexes";

    /**
     * An evoker whose vexes have all been removed keeps an empty set until removeEvoker runs, and
     * save writes such an evoker with an empty Vexes list.
     */
    private final Map<UUID, Set<UUID>> vexesByEvoker = new HashMap<>();

    public static EvokerVexSavedData get(ServerLevel level) {
        // The level passed in is used only to reach the server, so a call from any level returns
        // the same instance; the factory uses the constructor when nothing is stored yet and load
        // when something is.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(EvokerVexSavedData::new, EvokerVexSavedData::load), DATA_NAME);
    }

    public void track(Entity evoker, Entity vex) {
        // A missing evoker or vex is ignored rather than recorded under a null key.
        if (evoker == null || vex == null) {
            return;
        }
        // computeIfAbsent creates the set on the evoker's first vex; HashSet.add returns false for
        // a vex already in it, so tracking the same pair twice does not mark the data dirty.
        if (vexesByEvoker.computeIfAbsent(evoker.getUUID(), id -> new HashSet<>()).add(vex.getUUID())) {
            setDirty();
        }
    }

    /**
     * Returns a copy, because a vex killed while the caller iterates removes itself through its
     * own death event.
     */
    public Set<UUID> getVexes(UUID evokerUUID) {
        Set<UUID> vexes = vexesByEvoker.get(evokerUUID);
        // An unknown evoker gets an empty immutable set, and a known one gets an unmodifiable
        // snapshot, so writes through the result never reach the map.
        return vexes == null ? Set.of() : Set.copyOf(vexes);
    }

    public void removeEvoker(UUID evokerUUID) {
        // Dirty only when the evoker had an entry, so removing an unknown evoker costs no save.
        if (vexesByEvoker.remove(evokerUUID) != null) {
            setDirty();
        }
    }

    /**
     * Removing an unknown or already removed vex changes nothing.
     */
    public void removeVex(UUID vexUUID) {
        boolean changed = false;
        // There is no index from vex to evoker, so every evoker's set is scanned, and a vex that
        // appears under several evokers is removed from all of them.
        for (Set<UUID> vexes : vexesByEvoker.values()) {
            // The non-short-circuit |= keeps visiting every set after the first hit.
            changed |= vexes.remove(vexUUID);
        }
        if (changed) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Layout: an "Evokers" list of compounds, each with "EvokerUUID" and a "Vexes" list of
        // compounds that each hold "VexUUID".
        ListTag evokers = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry : vexesByEvoker.entrySet()) {
            ListTag vexes = new ListTag();
            for (UUID vexUUID : entry.getValue()) {
                CompoundTag vexTag = new CompoundTag();
                vexTag.putUUID("VexUUID", vexUUID);
                vexes.add(vexTag);
            }
            CompoundTag evokerTag = new CompoundTag();
            evokerTag.putUUID("EvokerUUID", entry.getKey());
            evokerTag.put("Vexes", vexes);
            evokers.add(evokerTag);
        }
        tag.put("Evokers", evokers);
        return tag;
    }

    /**
     * Entries missing a UUID are skipped.
     */
    public static EvokerVexSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        EvokerVexSavedData data = new EvokerVexSavedData();
        // Asking for a compound list yields an empty list when the key is absent, so a tag without
        // "Evokers" loads as empty data.
        ListTag evokers = tag.getList("Evokers", Tag.TAG_COMPOUND);
        for (int i = 0; i < evokers.size(); i++) {
            CompoundTag evokerTag = evokers.getCompound(i);
            if (!evokerTag.hasUUID("EvokerUUID")) {
                continue;
            }
            Set<UUID> vexes = new HashSet<>();
            ListTag vexList = evokerTag.getList("Vexes", Tag.TAG_COMPOUND);
            for (int j = 0; j < vexList.size(); j++) {
                // A vex entry without a UUID is dropped while the rest of its evoker's entry is
                // kept.
                if (vexList.getCompound(j).hasUUID("VexUUID")) {
                    vexes.add(vexList.getCompound(j).getUUID("VexUUID"));
                }
            }
            // If two entries share an evoker UUID, the later one replaces the earlier one's vexes.
            data.vexesByEvoker.put(evokerTag.getUUID("EvokerUUID"), vexes);
        }
        return data;
    }
}
