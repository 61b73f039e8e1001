// Stand-in for Minecraft's EntityType: the vanilla types the mod names with their sizes and base stats, tags read from data files.
package net.minecraft.world.entity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge;
import net.minecraft.world.level.Level;

/**
 * Vanilla entity types, registered with their sizes. Unlike the game, base stats and tracking
 * values are held on the type itself, and LivingEntity turns the stats into attributes. Tags are
 * read straight from classpath data files on first use rather than bound from loaded data packs.
 */
public class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGS = new HashMap<>();
    private static final Pattern VALUES = Pattern.compile("\"values\"\\s*:\\s*\\[(.*?)]", Pattern.DOTALL);
    private static final Pattern ENTRY = Pattern.compile("\\{[^}]*?\"id\"\\s*:\\s*\"([^\"]*)\"[^}]*}|\"([^\"]*)\"");

    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F).stats(20, 3, 2, 0);
    public static final EntityType<Husk> HUSK = register("husk", Husk::new, 0.6F, 1.95F).stats(20, 3, 2, 0);
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin", ZombifiedPiglin::new, 0.6F, 1.95F).stats(20, 5, 2, 0);
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, 0.6F, 1.99F);
    public static final EntityType<Stray> STRAY = register("stray", Stray::new, 0.6F, 1.99F);
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = register("wither_skeleton", WitherSkeleton::new, 0.7F, 2.4F);
    public static final EntityType<Blaze> BLAZE = register("blaze", Blaze::new, 0.6F, 1.8F).stats(20, 6, 0, 0);
    public static final EntityType<Pillager> PILLAGER = register("pillager", Pillager::new, 0.6F, 1.95F).stats(24, 5, 0, 0);
    public static final EntityType<Evoker> EVOKER = register("evoker", Evoker::new, 0.6F, 1.95F).stats(24, 0, 0, 0);
    public static final EntityType<Vex> VEX = register("vex", Vex::new, 0.4F, 0.8F).stats(14, 4, 0, 0);
    public static final EntityType<Slime> SLIME = register("slime", Slime::new, 0.52F, 0.52F);
    public static final EntityType<MagmaCube> MAGMA_CUBE = register("magma_cube", MagmaCube::new, 0.52F, 0.52F);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9F, 2.9F).stats(500, 30, 0, 1);
    public static final EntityType<Breeze> BREEZE = register("breeze", Breeze::new, 0.6F, 1.77F).stats(30, 0, 0, 0);
    public static final EntityType<Hoglin> HOGLIN = register("hoglin", Hoglin::new, 1.3965F, 1.4F).stats(40, 6, 0, 0.6);
    public static final EntityType<Piglin> PIGLIN = register("piglin", Piglin::new, 0.6F, 1.95F).stats(16, 5, 0, 0);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F).stats(20, 0, 0, 0);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6F, 0.85F).stats(8, 4, 0, 0);
    public static final EntityType<Horse> HORSE = register("horse", Horse::new, 1.3965F, 1.6F).stats(15, 0, 0, 0);
    public static final EntityType<Camel> CAMEL = register("camel", Camel::new, 1.7F, 2.375F).stats(32, 0, 0, 0);
    public static final EntityType<Player> PLAYER = EntityType.<Player>register("player", null, 0.6F, 1.8F).stats(20, 1, 0, 0).track(32, 2);
    public static final EntityType<ItemEntity> ITEM = EntityType.<ItemEntity>register("item", ItemEntity::new, 0.25F, 0.25F).track(6, 20);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = EntityType.<ExperienceOrb>register("experience_orb", ExperienceOrb::new, 0.5F, 0.5F).track(6, 20);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = EntityType.<AreaEffectCloud>register("area_effect_cloud", AreaEffectCloud::new, 6.0F, 0.5F).track(10, Integer.MAX_VALUE);
    public static final EntityType<Arrow> ARROW = EntityType.<Arrow>register("arrow", Arrow::new, 0.5F, 0.5F).track(4, 20);
    public static final EntityType<ThrownPotion> POTION = EntityType.<ThrownPotion>register("potion", ThrownPotion::new, 0.25F, 0.25F).track(4, 10);
    public static final EntityType<BreezeWindCharge> BREEZE_WIND_CHARGE = EntityType.<BreezeWindCharge>register("breeze_wind_charge", BreezeWindCharge::new, 0.3125F, 0.3125F).track(4, 10);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final ResourceLocation id;
    final float width, height;
    double maxHealth = 20, attackDamage = 2, armor, knockbackResistance;
    private int trackingRange = 8, updateInterval = 3;

    private EntityType(ResourceLocation id, EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width, float height) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(id, factory, width, height));
    }

    private EntityType<T> stats(double maxHealth, double attackDamage, double armor, double knockbackResistance) {
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.armor = armor;
        this.knockbackResistance = knockbackResistance;
        return this;
    }

    private EntityType<T> track(int range, int interval) {
        trackingRange = range;
        updateInterval = interval;
        return this;
    }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.ENTITY_TYPE.get(location));
    }

    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        // Passengers in the tag are not loaded, unlike the game, so only the top entity comes
        // back.
        Entity entity = byString(tag.getString("id")).map(type -> (Entity) type.create(level)).orElse(null);
        if (entity == null) return null;
        entity.load(tag);
        return onLoaded.apply(entity);
    }

    public boolean is(TagKey<EntityType<?>> tag) { return tagMembers(tag.location()).contains(id); }

    // Tag membership comes from data/<ns>/tags/entity_type/<path>.json on the classpath, as a data pack gives it.
    private static Set<ResourceLocation> tagMembers(ResourceLocation tag) {
        // Each tag is read once and kept for good, unlike the game, which rebuilds tags on a data
        // reload.
        synchronized (TAGS) {
            Set<ResourceLocation> members = TAGS.get(tag);
            if (members != null) return members;
            members = new HashSet<>();
            TAGS.put(tag, members);
            String path = "data/" + tag.getNamespace() + "/tags/entity_type/" + tag.getPath() + ".json";
            try {
                Enumeration<URL> files = EntityType.class.getClassLoader().getResources(path);
                // All files found at this path are merged and "replace" is ignored, unlike the
                // game, where a pack that sets replace drops earlier entries.
                while (files.hasMoreElements()) {
                    String json;
                    try (InputStream in = files.nextElement().openStream()) {
                        json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    Matcher values = VALUES.matcher(json);
                    if (!values.find()) continue;
                    Matcher entry = ENTRY.matcher(values.group(1));
                    while (entry.find()) {
                        // Ids are not checked against the registry, so an unknown id, required or
                        // not, simply becomes a member; the game skips optional unknown ids and
                        // fails the tag on required ones.
                        String value = entry.group(1) != null ? entry.group(1) : entry.group(2);
                        ResourceLocation ref = ResourceLocation.tryParse(value.startsWith("#") ? value.substring(1) : value);
                        if (ref == null) continue;
                        if (value.startsWith("#")) members.addAll(tagMembers(ref));
                        else members.add(ref);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read entity type tag " + tag, e);
            }
            return members;
        }
    }

    // The stand-in has no vanilla language file, so the type shows its English name, built from its id.
    public Component getDescription() {
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (!name.isEmpty()) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }
    public int clientTrackingRange() { return trackingRange; }
    public int updateInterval() { return updateInterval; }
    public boolean trackDeltas() { return updateInterval != Integer.MAX_VALUE; }

    // Another mod's entity type, as its registration builds one; putting it in the registry is that mod's part.
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is ignored here, while the game's builder keeps it.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        // The stand-in's type knows its id, so the key is the full id the type is registered under.
        public EntityType<T> build(String key) { return new EntityType<>(ResourceLocation.parse(key), factory, width, height); }
    }

    @Override
    public String toString() { return id.toString(); }
}
