/*
 * Registers a Boss monster under two foreign ids; its tick adds every player in its level to its
 * own ServerBossEvent, so each spawned boss shows a bar to the player. Each test starts a server
 * with a creative player holding the magic taming stick, tames mobs with useItemOn, and reads the
 * ids of the bars the client lists as visible after drawing a frame. HIDE_TRIBE_BOSS_BARS is a
 * shared static config value, so stop() puts it back to true before the next test.
 */
package com.mibefen.tribesandlegion.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;
import com.mibefen.tribesandlegion.registry.ModItems;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J22: drawing a frame hides the boss bars of tame tribe mobs, and only theirs.
 */
class BossBarHidingTest {
    /** A boss of another mod: its bar, named after it, shows to the players in its level. */
    static class Boss extends Monster {
        /**
         * Built during construction, so the bar's title is the boss's display name at spawn.
         */
        final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName());

        Boss(EntityType<Boss> type, Level level) {
            super(type, level);
        }

        @Override
        public void tick() {
            super.tick();
            // The cast holds because tick runs on server-side entities, whose level lists
            // ServerPlayers.
            level().players().forEach(player -> bossEvent.addPlayer((ServerPlayer) player));
        }
    }

    /**
     * Registered into the global entity-type registry when the class initialises; both types use
     * the same Boss class and differ only in id.
     */
    static final EntityType<Boss> IGNIS = register("cataclysm:ignis");
    static final EntityType<Boss> GOLEM = register("othermod:golem");

    private final Launcher launcher = Launcher.load();
    private ServerPlayer steve;

    private static EntityType<Boss> register(String id) {
        // Hitbox of 1.0 by 2.5 blocks.
        EntityType<Boss> type = EntityType.Builder.of(Boss::new, MobCategory.MONSTER).sized(1.0F, 2.5F).build(id);
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse(id), type);
    }

    @BeforeEach
    void join() {
        launcher.startServer();
        steve = launcher.joinPlayer("Steve");
        steve.setGameMode(GameType.CREATIVE);
        launcher.give(new ItemStack(ModItems.MAGIC_TAMING_STICK.get()));
    }

    @AfterEach
    void stop() {
        // Restored because the second half of the first test switches the option off.
        TribesAndLegionConfig.HIDE_TRIBE_BOSS_BARS.set(true);
        launcher.stop();
    }

    private <T extends Mob> T spawn(EntityType<T> type) {
        T mob = type.create(steve.serverLevel());
        mob.moveTo(steve.getX() + 3, steve.getY(), steve.getZ(), 0.0F, 0.0F);
        steve.serverLevel().addFreshEntity(mob);
        return mob;
    }

    private List<UUID> visibleBars() {
        // Hiding is applied while a frame is drawn, so one is drawn before the visible list is
        // read.
        launcher.drawFrame();
        return Minecraft.getInstance().getVisibleBossBars().stream().map(BossEvent::getId).toList();
    }

    @Test
    void barsOfTamedBossesAreHiddenByLinkedIdOrUniqueName() {
        Boss tamedIgnis = spawn(IGNIS);
        Boss wildIgnis = spawn(IGNIS);
        Boss golem = spawn(GOLEM);
        // One tick lets each boss add the player to its bar.
        launcher.tick(1);
        assertEquals(3, visibleBars().size());

        launcher.useItemOn(tamedIgnis);
        launcher.useItemOn(golem);
        // With an untamed Ignis in sight the name cannot tell the two Ignis bars apart: only the
        // bar id sent with the tame sync can.
        assertEquals(List.of(wildIgnis.bossEvent.getId()), visibleBars());

        // With the option off, the tamed bosses' bars show again alongside the wild one.
        TribesAndLegionConfig.HIDE_TRIBE_BOSS_BARS.set(false);
        assertEquals(3, visibleBars().size());
    }

    @Test
    void aNameMatchHidesOneBarPerTamedMobAndNoneWhenAnUntamedMobSharesTheName() {
        // Four zombies named Grum, Grum, Bob and Bob.
        List<Mob> mobs = Stream.of("Grum", "Grum", "Bob", "Bob").map(name -> {
            Mob mob = spawn(EntityType.ZOMBIE);
            mob.setCustomName(Component.literal(name));
            return mob;
        }).toList();
        // Tames both Grums and the first Bob, leaving the second Bob wild.
        mobs.subList(0, 3).forEach(launcher::useItemOn);
        // Four free-standing bars tied to no entity, three named Grum and one Bob, matched to mobs
        // by name alone.
        List<ServerBossEvent> bars = Stream.of("Grum", "Grum", "Grum", "Bob")
                .map(name -> new ServerBossEvent(Component.literal(name))).toList();
        bars.forEach(bar -> bar.addPlayer(steve));

        // Two tamed Grums hide two of the three Grum bars, one per tamed mob, so the third stays
        // visible; the Bob bar stays visible because a wild Bob shares the name.
        List<UUID> shown = List.of(bars.get(2).getId(), bars.get(3).getId());
        assertEquals(shown, visibleBars());
        // Next frame the first two are hidden through their links, and the others still show.
        assertEquals(shown, visibleBars());
    }
}
