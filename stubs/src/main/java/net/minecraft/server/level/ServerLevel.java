// Stand-in for Minecraft's ServerLevel: a flat server level that holds, ticks, tracks and saves its entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private DimensionDataStorage dataStorage = new DimensionDataStorage(new CompoundTag(), registryAccess());
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();
    // Saved entities of unloaded chunks, and the chunks asked for since the last tick.
    private final Map<ChunkPos, ListTag> unloadedEntities = new HashMap<>();
    private final Set<ChunkPos> loadingChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<Entity> getAllEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved()) {
                live.add(entity);
            }
        }
        return live;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public LevelChunk getChunk(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        return getChunk(chunk.x, chunk.z);
    }

    // Unloads a chunk as the game does when no player is near: its entities, players aside, are saved and taken out.
    public void unloadChunk(ChunkPos pos) {
        ListTag list = unloadedEntities.computeIfAbsent(pos, p -> new ListTag());
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof Player) && new ChunkPos(entity.blockPosition()).equals(pos)) {
                list.add(saved(entity));
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
    }

    // A chunk asked for loads at once, but its saved entities join only at the next tick, as in the game.
    public LevelChunk getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        if (unloadedEntities.containsKey(pos)) {
            loadingChunks.add(pos);
        }
        return new LevelChunk(this, pos);
    }

    /**
     * Fixed at the origin here; the game reads the spawn point from the level's saved data.
     */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 0, 0);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity);
    }

    public boolean addWithUUID(Entity entity) {
        return addEntity(entity);
    }

    // Adds an entity (its id comes from the Entity constructor's global counter) unless its UUID is
    // already here or a listener cancels the join.
    public boolean addEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) {
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    // Takes an entity out without removing it (a player leaving for another level or logging out).
    public void removeEntityQuietly(Entity entity) {
        entities.remove(entity);
        tracked.remove(entity);
    }

    /**
     * Empty here, so no handleEntityEvent runs for it; the game sends the event to the entity's
     * trackers.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && minecraft.level.getServerLevel() == this) {
            for (int i = 0; i < Math.max(1, count); i++) {
                minecraft.addParticleFromServer(type, x, y, z, dx, dy, dz, speed);
            }
        }
        // Counts every player in the level; the game counts only players near enough to be sent
        // the particles.
        return players().size();
    }

    // One tick of every entity here: entities added meanwhile join the next tick.
    public void tick() {
        for (ChunkPos pos : loadingChunks) {
            addSaved(unloadedEntities.remove(pos));
        }
        loadingChunks.clear();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.level() != this) {
                continue;
            }
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                continue;
            }
            entity.tickCount++;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.removeIf(Entity::isRemoved);
        updateTracking();
    }

    public void tickTime() {
        // Only game time moves here; the game also advances day time while the daylight rule is
        // on.
        gameTime++;
    }

    // Every player here tracks every entity here; a new pair starts tracking as the game's chunk map does.
    private void updateTracking() {
        List<ServerPlayer> players = players();
        tracked.keySet().retainAll(players);
        for (ServerPlayer player : players) {
            Set<Entity> seen = tracked.computeIfAbsent(player, p -> Collections.newSetFromMap(new IdentityHashMap<>()));
            seen.removeIf(Entity::isRemoved);
            for (Entity entity : getAllEntities()) {
                if (entity != player && seen.add(entity)) {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                }
            }
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("data", dataStorage.save());
        ListTag list = new ListTag();
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof Player) && BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) != null) {
                list.add(saved(entity));
            }
        }
        tag.put("entities", list);
        tag.putLong("time", gameTime);
        return tag;
    }

    public void load(CompoundTag tag) {
        dataStorage = new DimensionDataStorage(tag.getCompound("data"), registryAccess());
        gameTime = tag.getLong("time");
        addSaved(tag.getList("entities", 10));
    }

    private static CompoundTag saved(Entity entity) {
        CompoundTag entityTag = entity.saveWithoutId(new CompoundTag());
        entityTag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
        return entityTag;
    }

    private void addSaved(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            Entity entity = EntityType.loadEntityRecursive(list.getCompound(i), this, Function.identity());
            if (entity != null) {
                addEntity(entity);
            }
        }
    }
}
