/*
 * Checks that a tribe, its registered mobs, a pending respawn and the client's tame cache all
 * survive a save and restart, and how a mob restored from a death snapshot comes back. Each test
 * drives a TribeWorld, which starts a server with Steve joined and claims mobs through him with
 * the taming stick. Restart leaves Steve logged out, so a test calls join when it needs him again.
 * The respawn cooldown is set before any mob dies, and TribeWorld's stop resets every common
 * config value after each test.
 */
package com.mibefen.tribesandlegion.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.client.ClientTameDataSync;
import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.TribeData;
import com.mibefen.tribesandlegion.data.TribeMobRegistrySavedData;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;

import java.util.UUID;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job J21: tribes, the mob registry with its pending respawns, and the login sync across a save and
 * a restart; then how a restored snapshot comes back.
 */
class PersistenceTest {
    /**
     * JUnit makes a new test instance for each test method by default, so each test starts its own
     * server here.
     */
    private final TribeWorld world = new TribeWorld();

    @AfterEach
    void stop() {
        world.stop();
    }

    /**
     * Looks the UUID up among the server's loaded entities and returns the mob only if it is a
     * living entity that is still alive. A missing, dead or non-living entity all give null, so
     * the assertions below can treat "not back yet" and "gone" alike.
     */
    private LivingEntity alive(UUID id) {
        return TribeMobRegistrySavedData.findLoadedEntity(world.launcher.server(), id).orElse(null) instanceof LivingEntity living
                && living.isAlive() ? living : null;
    }

    @Test
    void tribesMobsAndAPendingRespawnComeBackAfterARestartAndLoginSyncsThem() {
        // Three seconds is 60 ticks at 20 ticks a second, which is why the fallen zombie is
        // checked after 59 ticks and then after 1 more.
        TribesAndLegionConfig.TRIBE_MOB_RESPAWN_COOLDOWN_SECONDS.set(3);
        UUID steveId = world.steve.getUUID();
        UUID tribeId = TribeSavedData.get(world.level()).getPlayerTribe(steveId).getTribeId();
        // The second use of the stick moves the newly claimed zombie from FOLLOW on to STAY, which
        // the check after the restart expects.
        UUID stay = world.stick(world.tame(EntityType.ZOMBIE, 4.5D, 0.5D), 1).getUUID();
        Zombie fallen = world.tame(EntityType.ZOMBIE, 12.5D, 0.5D);
        // Killing the tamed zombie keeps its registry entry and gives it a respawn snapshot, as
        // asserted after the restart.
        fallen.kill();

        // Restart sets steve to null, so no owner is online during the ticks that follow.
        world.restart();
        TribeData tribe = TribeSavedData.get(world.level()).getPlayerTribe(steveId);
        assertEquals(tribeId, tribe.getTribeId());
        assertTrue(tribe.hasMember(steveId));
        TribeMobRegistrySavedData registry = TribeMobRegistrySavedData.get(world.level());
        assertEquals(tribeId, registry.find(stay).orElseThrow().tribeId());
        assertTrue(registry.find(fallen.getUUID()).orElseThrow().hasRespawnSnapshot());
        // A non-null result from alive also shows that the entity itself was saved and loaded
        // back.
        assertEquals(CommandMode.STAY, UniversalTameData.getCommandMode(alive(stay)));

        // With its owner away, the fallen zombie returns where it died.
        world.launcher.tick(59);
        // At 59 ticks the 60-tick cooldown has not run out yet.
        assertNull(alive(fallen.getUUID()));
        world.launcher.tick(1);
        // fallen is the object from before the restart and still holds its death position, so the
        // respawned mob must appear within 2 blocks of it.
        assertTrue(alive(fallen.getUUID()).distanceToSqr(fallen) < 2.0D * 2.0D);

        // Nobody has logged in since the restart, so the client cache is still empty; only the
        // login sync fills it again.
        assertFalse(ClientTameDataSync.isCachedTamed(stay));
        world.join();
        assertTrue(ClientTameDataSync.isCachedTamed(stay) && ClientTameDataSync.isCachedTamed(fallen.getUUID()));
    }

    @Test
    void aRestoredDeathLosesItsEffectsAndAMemberLeftMidTransferWaitsForItsOwner() {
        // With a zero cooldown the fallen zombie can respawn on the first checks after the
        // restart.
        TribesAndLegionConfig.TRIBE_MOB_RESPAWN_COOLDOWN_SECONDS.set(0);
        Zombie fallen = world.tame(EntityType.ZOMBIE, 12.5D, 0.5D);
        Zombie follower = world.tame(EntityType.ZOMBIE, 3.5D, 0.5D);
        for (Zombie zombie : new Zombie[] {fallen, follower}) {
            // 6000 ticks is 5 minutes, far longer than the 400 ticks this test runs, so a missing
            // effect later means it was removed and did not expire.
            zombie.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 6000, 0));
        }
        fallen.kill();
        // The server stops before the follower is let out in the Nether.
        world.launcher.changeDimension(Level.NETHER);
        world.restart();

        // These 300 ticks run with no player online.
        world.launcher.tick(300);
        assertFalse(alive(fallen.getUUID()).hasEffect(MobEffects.DAMAGE_BOOST));
        // The follower stays out of the world while its owner is offline.
        assertNull(alive(follower.getUUID()));
        world.join();
        world.launcher.tick(100);
        LivingEntity back = alive(follower.getUUID());
        // Once Steve rejoins, the follower is placed within 4 blocks of him and keeps its Strength
        // effect, unlike the zombie that respawned from its death snapshot.
        assertTrue(back.distanceToSqr(world.steve) < 4.0D * 4.0D && back.hasEffect(MobEffects.DAMAGE_BOOST));
    }
}
