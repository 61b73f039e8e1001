/*
 * Calls the static helpers BindingTrapData, FriendshipData, FriendshipSkillCatalog and CommandMode
 * on zombies added to a running overworld, and reads each result back through the same helpers.
 * The trap test covers tier, HP fraction, duration, owner, the pity cap, and expiry by ticking.
 * The friendship tests cover turning experience into hearts, the health bonus, skill slots
 * unlocking and skill lookup, and the last test covers mode cycling and name parsing.
 */
package com.mibefen.tribesandlegion.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * The rules that traps and friendship keep in a mob's persistent data, on mobs in a running world.
 */
class MobDataRulesTest {
    private final Launcher launcher = Launcher.load();
    private ServerLevel level;

    @BeforeEach
    void start() {
        level = launcher.startServer().overworld();
    }

    @AfterEach
    void stop() {
        launcher.stop();
    }

    private Zombie zombie() {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // Every zombie is placed at the same fixed spot.
        zombie.moveTo(3.5D, 0.0D, 3.5D, 0.0F, 0.0F);
        level.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void trapIsAppliedOnceGainsCappedPityAndExpires() {
        Zombie zombie = zombie();
        // 15 of a zombie's 20 max health, which is recorded as a trap HP fraction of 0.75 when the
        // trap is applied.
        zombie.setHealth(15.0F);
        UUID owner = UUID.randomUUID();
        // apply returns true when it sets a trap.
        assertTrue(BindingTrapData.apply(zombie, BindingTrapTier.IRON, owner, UUID.randomUUID()));
        assertEquals(BindingTrapTier.IRON, BindingTrapData.getTier(zombie));
        assertEquals(0.75D, BindingTrapData.getTrapHpPercent(zombie), 1e-9);
        assertEquals(BindingTrapData.DURATION_TICKS, BindingTrapData.getTicksLeft(zombie));
        assertEquals(owner, BindingTrapData.getOwnerUUID(zombie).orElseThrow());

        // A live trap is not replaced.
        assertFalse(BindingTrapData.apply(zombie, BindingTrapTier.NETHERITE, UUID.randomUUID(), UUID.randomUUID()));
        assertEquals(BindingTrapTier.IRON, BindingTrapData.getTier(zombie));
        assertEquals(owner, BindingTrapData.getOwnerUUID(zombie).orElseThrow());

        // A single pity step adds 0.15.
        BindingTrapData.addPity(zombie);
        assertEquals(0.15D, BindingTrapData.getPityBonus(zombie), 1e-9);
        // 101 steps would give 15.15 without a cap, but the bonus stops at 8.0.
        for (int i = 0; i < 100; i++) {
            BindingTrapData.addPity(zombie);
        }
        assertEquals(8.0D, BindingTrapData.getPityBonus(zombie), 1e-9);

        // One tick past the duration ends the trap without harming the zombie and leaves zero
        // ticks.
        launcher.tick(BindingTrapData.DURATION_TICKS + 1);
        assertTrue(zombie.isAlive());
        assertFalse(BindingTrapData.isActive(zombie));
        assertEquals(0L, BindingTrapData.getTicksLeft(zombie));
        // After expiry a new trap of another tier can be applied, and the pity bonus restarts at
        // zero.
        assertTrue(BindingTrapData.apply(zombie, BindingTrapTier.NETHERITE, owner, UUID.randomUUID()));
        assertEquals(BindingTrapTier.NETHERITE, BindingTrapData.getTier(zombie));
        assertEquals(0.0D, BindingTrapData.getPityBonus(zombie));
    }

    @Test
    void experienceRaisesSeveralHeartsAtOnceAndStopsAtTen() {
        Zombie zombie = zombie();
        // 250 experience reaches 2 hearts with 50 left over, so the first two hearts cost 200
        // together.
        FriendshipData.addExperience(zombie, 250);
        assertEquals(2, FriendshipData.getHearts(zombie));
        assertEquals(50, FriendshipData.getExperience(zombie));
        // Below three hearts no skill slot is filled, so each of the three shows "-".
        assertArrayEquals(new String[]{"-", "-", "-"}, FriendshipData.getSkills(zombie));
        // Two hearts give +20% max health, and applying again does not stack it.
        assertEquals(24.0F, zombie.getMaxHealth(), 1e-4);
        // Applying the bonus a second time leaves max health at 24.
        FriendshipData.applyAttributeBonuses(zombie);
        assertEquals(24.0F, zombie.getMaxHealth(), 1e-4);

        // From 2 hearts, the eight hearts to 10 cost 2240; the rest stays as XP.
        FriendshipData.addExperience(zombie, 10_000);
        assertEquals(10, FriendshipData.getHearts(zombie));
        // 50 carried over plus 10,000 added, minus 2,240 spent, leaves 7,810.
        assertEquals(7_810, FriendshipData.getExperience(zombie));
        // At ten hearts all three skill slots hold a skill.
        assertTrue(Arrays.stream(FriendshipData.getSkillIds(zombie)).noneMatch(String::isBlank));

        // Titles are clamped: any hearts below 2, negative values included, read "The Unseen", and
        // anything from 10 up reads "Eternal Tether".
        assertEquals("The Unseen", FriendshipData.getTitle(0));
        assertEquals("The Unseen", FriendshipData.getTitle(1));
        assertEquals("The Passerby", FriendshipData.getTitle(2));
        assertEquals("Eternal Tether", FriendshipData.getTitle(10));
        assertEquals("Eternal Tether", FriendshipData.getTitle(42));
        assertEquals("The Unseen", FriendshipData.getTitle(-3));
    }

    @Test
    void skillSlotsUnlockAtThreeSixAndNineHeartsAndLowerHeartsShrinkHealth() {
        Zombie zombie = zombie();
        FriendshipData.setHearts(zombie, 2);
        // Two hearts raise max health to 24, so a health of 24 is kept.
        zombie.setHealth(24.0F);
        assertEquals(24.0F, zombie.getHealth(), 1e-4);
        // Back at zero hearts, max health returns to 20 and current health is cut down to fit.
        FriendshipData.setHearts(zombie, 0);
        assertEquals(20.0F, zombie.getMaxHealth(), 1e-4);
        assertEquals(20.0F, zombie.getHealth(), 1e-4);

        for (int hearts = 0; hearts <= 9; hearts++) {
            FriendshipData.setHearts(zombie, hearts);
            String[] ids = FriendshipData.getSkillIds(zombie);
            // One slot per threshold reached; for example 7 hearts passes 3 and 6, so 2 slots are
            // expected.
            int expected = (hearts >= 3 ? 1 : 0) + (hearts >= 6 ? 1 : 0) + (hearts >= 9 ? 1 : 0);
            assertEquals(expected, Arrays.stream(ids).filter(id -> !id.isBlank()).count(), "hearts " + hearts);
            for (String id : ids) {
                // Every filled slot must name a skill the catalog knows.
                assertTrue(id.isBlank() || FriendshipSkillCatalog.byIdOrName(id) != FriendshipSkillCatalog.EMPTY, id);
            }
        }

        // A skill is found by id or by its display name in any case; unknown names change nothing.
        FriendshipData.setSkill(zombie, 3, "armor master");
        // setSkill takes slot numbers starting at 1, so slot 3 is array index 2.
        assertEquals("armor_master", FriendshipData.getSkillIds(zombie)[2]);
        assertEquals("Armor Master", FriendshipData.getSkills(zombie)[2]);
        FriendshipData.setSkill(zombie, 3, "no such skill");
        assertEquals("armor_master", FriendshipData.getSkillIds(zombie)[2]);
        // A skill id is accepted as well as a display name.
        FriendshipData.setSkill(zombie, 3, "hp_boost_2");
        assertEquals("HP Boost II", FriendshipData.getSkills(zombie)[2]);
    }

    @Test
    void catalogLooksUpByIdOrNameAndUnknownIsEmpty() {
        assertEquals("Grim Reaper's Sloth", FriendshipSkillCatalog.byIdOrName("grim_reapers_sloth").name());
        assertEquals("grim_reapers_sloth", FriendshipSkillCatalog.byIdOrName("Grim Reaper's Sloth").id());
        // Display names match regardless of case.
        assertEquals("atk_boost_1", FriendshipSkillCatalog.byIdOrName("ATK BOOST I").id());
        // Unknown, blank and null inputs all return the same EMPTY instance.
        assertSame(FriendshipSkillCatalog.EMPTY, FriendshipSkillCatalog.byIdOrName("dragon_breath"));
        assertSame(FriendshipSkillCatalog.EMPTY, FriendshipSkillCatalog.byIdOrName(" "));
        assertSame(FriendshipSkillCatalog.EMPTY, FriendshipSkillCatalog.byIdOrName(null));
        // An unknown id is shown as "-".
        assertEquals("-", FriendshipSkillCatalog.displayName("dragon_breath"));
    }

    @Test
    void commandModesCycle() {
        // next() takes MOVE to PASSIVE and GUARD to AGGRESSIVE.
        assertEquals(CommandMode.PASSIVE, CommandMode.MOVE.next());
        assertEquals(CommandMode.AGGRESSIVE, CommandMode.GUARD.next());
        CommandMode mode = CommandMode.PASSIVE;
        StringBuilder cycle = new StringBuilder();
        // nextPlayerCommand cycles through five modes starting from PASSIVE and never yields
        // AGGRESSIVE; AGGRESSIVE itself moves on to PASSIVE.
        for (int i = 0; i < 5; i++) {
            mode = mode.nextPlayerCommand();
            cycle.append(mode).append(' ');
        }
        assertEquals("FOLLOW STAY GUARD MOVE PASSIVE ", cycle.toString());
        assertEquals(CommandMode.PASSIVE, CommandMode.AGGRESSIVE.nextPlayerCommand());

        // fromName trims and ignores case, and unknown, empty and null names all fall back to
        // GUARD.
        assertEquals(CommandMode.FOLLOW, CommandMode.fromName(" follow "));
        assertEquals(CommandMode.GUARD, CommandMode.fromName("sentry"));
        assertEquals(CommandMode.GUARD, CommandMode.fromName(""));
        assertEquals(CommandMode.GUARD, CommandMode.fromName(null));
        // A mob with no stored mode reads as GUARD.
        assertEquals(CommandMode.GUARD, UniversalTameData.getCommandMode(zombie()));
    }
}
