// Stand-in for Minecraft's Level: a flat world (stone below y=0, air above, no fluids) with entities, time and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private static final BlockState STONE = new Block("minecraft:stone", true).defaultBlockState();
    private static final BlockState AIR = new Block("minecraft:air", false).defaultBlockState();

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected long gameTime;
    private DamageSources damageSources;
    private final List<SoundEvent> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Always empty here, whereas the game's level returns the server's registries.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    /**
     * Fixed at NORMAL here; the game reads the difficulty from the level's data.
     */
    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(this);
        }
        return damageSources;
    }

    // The entities living in this level (never removed ones); a client level answers with its server level's.
    public Iterable<Entity> getAllEntities() {
        return List.of();
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && intersects(entity.getBoundingBox(), box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.minX < b.maxX && a.maxX > b.minX && a.minY < b.maxY && a.maxY > b.minY
                && a.minZ < b.maxZ && a.maxZ > b.minZ;
    }

    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    /**
     * Only checks that the box does not reach below y = 0; the game also tests block shapes,
     * entities and the world border.
     */
    public boolean noCollision(AABB box) {
        return box.minY >= 0;
    }

    // A ray against the top face of the floor (y = 0).
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        // A ray that starts below the floor counts as an inside hit at its start; otherwise the
        // hit is where the segment crosses y = 0, e.g. from y 2 to y -2 gives t = 0.5.
        if (from.y < 0) {
            return new BlockHitResult(from, Direction.UP, BlockPos.containing(from), true);
        }
        if (to.y >= 0) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
        double t = from.y / (from.y - to.y);
        Vec3 hit = new Vec3(from.x + (to.x - from.x) * t, 0, from.z + (to.z - from.z) * t);
        return new BlockHitResult(hit, Direction.UP, new BlockPos((int) Math.floor(hit.x), -1, (int) Math.floor(hit.z)), false);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return pos.getY() < 0 && pos.getY() >= getMinBuildHeight() ? STONE : AIR;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return FluidState.EMPTY;
    }

    /**
     * Fixed bounds for every dimension here; in the game they come from the dimension type.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    /**
     * Only records the sound for getPlayedSounds, a method the game lacks; the game plays the
     * sound to nearby players.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        playedSounds.add(sound);
    }

    public List<SoundEvent> getPlayedSounds() {
        return playedSounds;
    }
}
