package com.mibefen.tribesandlegion.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.data.FriendshipData;
import com.mibefen.tribesandlegion.data.UniversalTameData;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job J18: friendship grows with time near the owner and with kills and makes the mob stronger;
 * then a combat skill and a periodic skill at work.
 */
class FriendshipTest {
    private final TribeWorld world = new TribeWorld();

    @AfterEach
    void stop() {
        world.stop();
    }

    private void assertStats(Zombie zombie, int hearts, double health, double attack, double armor) {
        assertEquals(hearts, FriendshipData.getHearts(zombie));
        assertEquals(health, zombie.getMaxHealth(), 1e-4);
        assertEquals(attack, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-4);
        assertEquals(armor, zombie.getAttributeValue(Attributes.ARMOR), 1e-4);
    }

    private void killWardens(Zombie killer, int count) {
        for (int i = 0; i < count; i++) {
            world.spawn(EntityType.WARDEN, 6.5D, 0.5D).hurt(world.level().damageSources().mobAttack(killer), 10_000.0F);
        }
    }

    @Test
    void aMobNearItsOwnerGainsHeartsFromTimeAndKillsAndGrowsStronger() {
        Zombie near = world.tame(EntityType.ZOMBIE, 2.5D, 0.5D);
        Zombie far = world.stick(world.tame(EntityType.ZOMBIE, 40.5D, 0.5D), 2);
        world.launcher.tick(2);
        // One heart once tamed; one experience for the owner's company, none out of 32 blocks.
        assertStats(near, 1, 22.0D, 3.15D, 3.0D);
        assertEquals(1, FriendshipData.getExperience(near));
        assertEquals(0, FriendshipData.getExperience(far));

        // A warden is worth 23 experience: five of them make the second heart (100) with 16 over.
        killWardens(near, 5);
        assertStats(near, 2, 24.0D, 3.3D, 4.0D);
        assertEquals(16, FriendshipData.getExperience(near));
        assertEquals("", FriendshipData.getSkillIds(near)[0]);
        killWardens(near, 6);
        assertEquals(3, FriendshipData.getHearts(near));
        String[] skills = FriendshipData.getSkillIds(near);
        assertTrue(!skills[0].isEmpty() && skills[1].isEmpty(), String.join(",", skills));
    }

    @Test
    void secondWindHealsOnceBeforeALowHitAndAngelKindnessSharesHealth() {
        Zombie fighter = world.tame(EntityType.ZOMBIE, 2.5D, 0.5D);
        Zombie angel = world.tame(EntityType.ZOMBIE, 3.5D, 0.5D);
        Zombie enemy = world.spawn(EntityType.ZOMBIE, 4.5D, 0.5D);
        FriendshipData.setSkill(fighter, 1, "second_wind");
        FriendshipData.setSkill(angel, 1, "angel_kindness");
        world.launcher.tick(1);

        // 12 - 6 would leave it under 40% of 22, so it first heals half its maximum.
        fighter.setHealth(12.0F);
        fighter.hurt(world.level().damageSources().mobAttack(enemy), 6.0F);
        assertTrue(fighter.getHealth() > 12.0F, "health " + fighter.getHealth());
        world.launcher.tick(18);
        // The angel (20 of 22, its first heart raised only the maximum) gives a fifth of its
        // maximum to the wounded fighter when the 20-tick check comes round.
        float before = fighter.getHealth();
        world.launcher.tick(1);
        assertEquals(before + 4.4F, fighter.getHealth(), 1e-3);
        assertEquals(15.6F, angel.getHealth(), 1e-3);
        // Within its 15-second cooldown, second wind lets the same low hit land.
        fighter.setHealth(12.0F);
        fighter.hurt(world.level().damageSources().mobAttack(enemy), 6.0F);
        assertTrue(fighter.getHealth() < 12.0F, "health " + fighter.getHealth());
    }

    @Test
    void celestialAmplificationMakesAnAllysNewBeneficialEffectLastFiveTimesAsLong() {
        Zombie caster = world.tame(EntityType.ZOMBIE, 2.5D, 0.5D);
        Zombie ally = world.tame(EntityType.ZOMBIE, 3.5D, 0.5D);
        FriendshipData.setSkill(caster, 1, "celestial_amplification");
        ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200));
        assertEquals(1000, ally.getEffect(MobEffects.DAMAGE_BOOST).getDuration());
    }

    @Test
    void anAuraLeavesAMobThatLeftItsTribe() {
        Zombie zombie = world.tame(EntityType.ZOMBIE, 2.5D, 0.5D);
        FriendshipData.setSkill(zombie, 1, "battle_fervor");
        world.launcher.tick(20);
        double fervent = zombie.getAttributeValue(Attributes.ATTACK_DAMAGE);
        UniversalTameData.clearUniversalData(zombie);
        world.launcher.tick(20);
        assertEquals(fervent / 1.6D, zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-4);
    }

    @Test
    void aVanguardAuraGivesHalfTheBearersArmorWithoutFeedingOnItself() {
        Zombie zombie = world.tame(EntityType.ZOMBIE, 2.5D, 0.5D);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(2.0D);
        FriendshipData.setSkill(zombie, 1, "vanguard_aura");
        // Its first heart makes 3 armor; the aura adds half of that, 1.5, however often it is
        // applied and though the armor it shows is a whole number.
        world.launcher.tick(60);
        assertEquals(4.5D, zombie.getAttributeValue(Attributes.ARMOR), 1e-4);
    }
}
