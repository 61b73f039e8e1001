/*
 * Tests the respawn of fallen tribe mobs in a TribeWorld: each test sets its config values first,
 * tames zombies at given positions, kills them and then ticks, looking each one up again by UUID.
 * A mob counts as back only when a living entity with its UUID is in the level, which after death
 * is a new object. Cooldowns are set in seconds and counted in ticks at 20 per second.
 */
package com.mibefen.tribesandlegion.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;
import com.mibefen.tribesandlegion.data.FriendshipData;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ItemEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job J17: a fallen tribe mob leaves nothing behind, its tribe hears of it, and it comes back after
 * the cooldown; then the per-tick limit and the skills that change the delay.
 */
class DeathAndRespawnTest {
    /**
     * One world per test instance, stopped after each test.
     */
    private final TribeWorld world = new TribeWorld();

    @AfterEach
    void stop() {
        world.stop();
    }

    private LivingEntity alive(UUID id) {
        // Null when nothing with this UUID is in the level or it is not alive, so the dead
        // original never counts as returned.
        Entity entity = world.level().getEntity(id);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    @Test
    void aFallenTribeMobDropsNothingAndReturnsHealedNearItsOwner() {
        TribesAndLegionConfig.SHOW_TRIBE_MOB_DEATH_NOTIFICATIONS.set(true);
        // 3 seconds is 60 ticks.
        TribesAndLegionConfig.TRIBE_MOB_RESPAWN_COOLDOWN_SECONDS.set(3);
        Zombie zombie = world.tame(EntityType.ZOMBIE, 30.5D, 0.5D);
        ServerPlayer alex = world.launcher.joinOtherPlayer("Alex");

        // Killed by a player, an untamed zombie would leave experience, and with this seed two
        // rotten flesh.
        zombie.getRandom().setSeed(3L);
        zombie.hurt(world.level().damageSources().playerAttack(alex), 100.0F);
        // No item or experience entity anywhere in the level.
        assertTrue(world.level().getAllEntities().stream().noneMatch(e -> e instanceof ItemEntity || e instanceof ExperienceOrb));
        assertTrue(world.steve.getReceivedMessages().stream().anyMatch(m -> m.getString()
                .startsWith("[Tribes and Legion] Zombie died in minecraft:overworld. Cause: ")));

        // Still absent at 59 ticks; it returns on the 60th.
        world.launcher.tick(59);
        assertNull(alive(zombie.getUUID()));
        world.launcher.tick(1);
        LivingEntity back = alive(zombie.getUUID());
        // It reappears as a new object at full health and within 4 blocks of Steve, though it fell
        // 30 blocks away.
        assertNotSame(zombie, back);
        assertEquals(back.getMaxHealth(), back.getHealth());
        assertTrue(back.distanceToSqr(world.steve) < 4.0D * 4.0D, "returned at " + back.position());
    }

    @Test
    void noMoreThanTheConfiguredNumberReturnInOneTick() {
        // 2 seconds is 40 ticks, and at most two mobs may return in a single tick.
        TribesAndLegionConfig.TRIBE_MOB_RESPAWN_COOLDOWN_SECONDS.set(2);
        TribesAndLegionConfig.TRIBE_MOB_RESPAWNS_PER_TICK.set(2);
        Zombie[] fallen = {world.tame(EntityType.ZOMBIE, 3.5D, 0.5D), world.tame(EntityType.ZOMBIE, 4.5D, 0.5D),
                world.tame(EntityType.ZOMBIE, 5.5D, 0.5D)};
        for (Zombie zombie : fallen) {
            zombie.kill();
        }
        world.launcher.tick(39);
        // At 39, 40 and 41 ticks: none, two, then the third a tick late because of the limit.
        for (int expected : new int[] {0, 2, 3}) {
            assertEquals(expected, Arrays.stream(fallen).filter(zombie -> alive(zombie.getUUID()) != null).count());
            world.launcher.tick(1);
        }
    }

    @Test
    void aGuardianWaitsThriceAsLongAndCallsItsTribeBackWhileAnOverlordReturnsAtOnce() {
        TribesAndLegionConfig.TRIBE_MOB_RESPAWN_COOLDOWN_SECONDS.set(2);
        Zombie fallen = world.tame(EntityType.ZOMBIE, 3.5D, 0.5D);
        Zombie guardian = world.tame(EntityType.ZOMBIE, 20.5D, 0.5D);
        FriendshipData.setSkill(guardian, 1, "guardian_angel");
        fallen.kill();
        // fallen has waited 25 of its 40 ticks.
        world.launcher.tick(25);
        // The guardian's fall brings the fallen member back on the next tick, before its 40 ticks.
        guardian.kill();
        world.launcher.tick(1);
        assertTrue(alive(fallen.getUUID()) != null);
        // The guardian waits 120 ticks, three times 40: still absent at 119, back at 120.
        world.launcher.tick(118);
        assertNull(alive(guardian.getUUID()));
        world.launcher.tick(1);
        assertTrue(alive(guardian.getUUID()) != null);

        // A falling overlord takes its weakest ally within 15 blocks with it and is back on the next
        // tick, untouchable for a while and strengthened.
        Zombie overlord = world.tame(EntityType.ZOMBIE, -3.5D, 0.5D);
        Zombie weak = world.tame(EntityType.ZOMBIE, -6.5D, 0.5D);
        // At 5 HP and 3 blocks away, weak is the weakest ally in the overlord's reach.
        weak.setHealth(5.0F);
        FriendshipData.setSkill(overlord, 1, "overlord");
        overlord.kill();
        // weak dies in the same call that kills the overlord.
        assertTrue(weak.isDeadOrDying());
        world.launcher.tick(1);
        LivingEntity back = alive(overlord.getUUID());
        // Strength amplifier 1, that is level II.
        assertEquals(1, back.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        ServerPlayer alex = world.launcher.joinOtherPlayer("Alex");
        // hurt returns false, so the player's hit is refused.
        assertFalse(back.hurt(world.level().damageSources().playerAttack(alex), 5.0F));
    }
}
