// Stand-in for Minecraft's DimensionDataStorage: one SavedData per name, loaded from the level's saved tags.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    // The tags read from the world, by name; a dirty entry is replaced when saved.
    private final CompoundTag stored;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(CompoundTag stored, HolderLookup.Provider registries) {
        this.stored = stored;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = stored.contains(name, 10)
                    ? factory.deserializer().apply(stored.getCompound(name), registries)
                    : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    // Writes the dirty data into the stored tags and returns them all.
    public CompoundTag save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                stored.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
        return stored;
    }
}
