/*
 * Drives the tribe menu's card buttons with simulated clicks and checks what the server does:
 * cycling the command mode, recall and its cooldown, the cross-dimension recall queue, the find
 * message, and abandoning after a confirmation. Each test opens the menu with the key and clicks
 * buttons by card index through MenuPlay. Results are read from the mob's tame data, the registry,
 * the player's last chat message or the drawn screen text. The teleport cooldown is the only
 * config value any test changes, and stop puts its default back.
 */
package com.mibefen.tribesandlegion.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.client.screen.TribeMenuScreen;
import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.TribeMobRegistrySavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;

import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J8: the menu card's buttons act on the mob through the server; the recall and abandon rules.
 */
class TribeMenuActionsTest {
    /**
     * Each test gets its own launcher with Steve already joined, because JUnit creates a new
     * instance for every test method.
     */
    private final Launcher launcher = MenuPlay.start();

    @AfterEach
    void stop() {
        launcher.stop();
        // Config values are static, so leaving the one-second cooldown set would carry over into
        // later tests.
        TribesAndLegionConfig.TELEPORT_TO_PLAYER_COOLDOWN_SECONDS.set(TribesAndLegionConfig.TELEPORT_TO_PLAYER_COOLDOWN_SECONDS.getDefault());
    }

    @Test
    void cardButtonsCycleModeRecallFindAndAbandon() {
        // The zombie is the only tribe mob, so it has card 0.
        Mob zombie = MenuPlay.tame(launcher, EntityType.ZOMBIE, 2);
        MenuPlay.pressMenuKey(launcher);
        // One MODE click moves a newly claimed mob from FOLLOW to STAY.
        MenuPlay.clickCard(launcher, 0, MenuPlay.MODE);
        assertEquals(CommandMode.STAY, UniversalTameData.getCommandMode(zombie));

        ServerPlayer steve = launcher.player();
        steve.teleportTo(30.5D, 0.0D, 0.5D);
        // One tick lets the teleport take effect before the recall is clicked.
        launcher.tick(1);
        MenuPlay.clickCard(launcher, 0, MenuPlay.TP);
        assertEquals("Zombie has answered your summons.", MenuPlay.lastMessage(launcher));
        assertTrue(zombie.distanceTo(steve) < 3.0F);
        MenuPlay.clickCard(launcher, 0, MenuPlay.TP);
        // The message shows 60s straight after a successful recall, so the untouched default
        // cooldown is 60 seconds.
        assertEquals("The spell is still recovering: 60s remain.", MenuPlay.lastMessage(launcher));
        MenuPlay.clickCard(launcher, 0, MenuPlay.FIND);
        // The position is given in whole block coordinates followed by the dimension id; 29, 0, -1
        // is the spot near Steve where the recall placed the zombie.
        assertEquals("Zombie last seen at 29, 0, -1 in minecraft:overworld", MenuPlay.lastMessage(launcher));

        MenuPlay.clickCard(launcher, 0, MenuPlay.ABANDON);
        // Abandon does nothing until it is confirmed; Yes then returns to the menu instead of
        // closing it.
        assertInstanceOf(ConfirmScreen.class, launcher.screen());
        launcher.click("Yes");
        assertInstanceOf(TribeMenuScreen.class, launcher.screen());
        assertFalse(UniversalTameData.isTamed(zombie));
        // Abandoning clears the tame data and also drops the mob's registry entry.
        assertTrue(TribeMobRegistrySavedData.get(steve.serverLevel()).find(zombie.getUUID()).isEmpty());
        // The menu's list refreshes after a few ticks, and the abandoned mob's card is then gone.
        launcher.tick(5);
        assertFalse(MenuPlay.screenText(launcher).contains("Zombie"));
    }

    @Test
    void abandonNeedsYesAndAVanillaTamedAnimalRefuses() {
        // The wolf is tamed the vanilla way, without the stick.
        Wolf wolf = EntityType.WOLF.create(launcher.player().serverLevel());
        wolf.tame(launcher.player());
        launcher.player().serverLevel().addFreshEntity(wolf);
        MenuPlay.pressMenuKey(launcher);
        var menu = launcher.screen();

        MenuPlay.clickCard(launcher, 0, MenuPlay.ABANDON);
        launcher.click("No");
        // No returns to the same menu object, so nothing was reopened or rebuilt.
        assertSame(menu, launcher.screen());
        MenuPlay.clickCard(launcher, 0, MenuPlay.ABANDON);
        launcher.click("Yes");
        // A vanilla-tamed animal refuses to be abandoned, stays tamed and keeps its card.
        assertEquals("Wolf refuses to leave, because their heart has already chosen to stay with you.", MenuPlay.lastMessage(launcher));
        assertTrue(UniversalTameData.isTamed(wolf));
        launcher.tick(5);
        assertTrue(MenuPlay.screenText(launcher).contains("Wolf"));
    }

    @Test
    void recallCooldownComesFromConfigAndCountsDownOnTheCard() {
        // A cooldown of one second is 20 ticks.
        TribesAndLegionConfig.TELEPORT_TO_PLAYER_COOLDOWN_SECONDS.set(1);
        MenuPlay.tame(launcher, EntityType.ZOMBIE, 2);
        MenuPlay.pressMenuKey(launcher);
        MenuPlay.clickCard(launcher, 0, MenuPlay.TP);
        launcher.tick(5);
        // After 5 of the 20 ticks, the button between Inventory and Find shows the time left
        // instead of TP; with 15 ticks remaining it reads 1s.
        assertTrue(MenuPlay.screenText(launcher).contains("Inventory\n1s\nFind"));
        launcher.tick(15);
        // After 20 ticks in all the cooldown is over, the label is TP again, and a second recall
        // goes through, giving two summons messages.
        assertTrue(MenuPlay.screenText(launcher).contains("Inventory\nTP\nFind"));
        MenuPlay.clickCard(launcher, 0, MenuPlay.TP);
        assertEquals(2, launcher.player().getReceivedMessages().stream()
                .filter(m -> m.getString().equals("Zombie has answered your summons.")).count());
    }

    @Test
    void recallFromAnotherDimensionIsQueuedWhetherTheMobIsLoadedOrNot() {
        ServerLevel nether = launcher.server().getLevel(Level.NETHER);
        Mob loaded = MenuPlay.tame(launcher, MenuPlay.spawn(nether, EntityType.SKELETON, 6, 0));
        Mob unloaded = MenuPlay.tame(launcher, MenuPlay.spawn(nether, EntityType.STRAY, 6, 0));
        // The stray is removed as if its chunk had unloaded, so only its registry data is left to
        // recall it from.
        unloaded.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        launcher.tick(20);
        MenuPlay.pressMenuKey(launcher);
        // Both mobs are in the Nether while Steve is in the overworld, so each recall is queued
        // instead of done at once.
        MenuPlay.clickCard(launcher, 0, MenuPlay.TP);
        MenuPlay.clickCard(launcher, 1, MenuPlay.TP);
        assertEquals("Recall rite queued: tracing the creature through distant lands...", MenuPlay.lastMessage(launcher));
        // A second click on a mob whose recall is already queued is turned down.
        MenuPlay.clickCard(launcher, 1, MenuPlay.TP);
        assertEquals("The recall rite is already being woven.", MenuPlay.lastMessage(launcher));

        // The loaded skeleton arrives within 10 ticks of being queued.
        launcher.tick(10);
        assertRecalled(loaded);
        // The unloaded one is searched for 40 times before its last snapshot is respawned.
        launcher.tick(220);
        // 230 ticks after the click the stray is still not in the overworld; the next 40 ticks
        // bring it back.
        assertFalse(launcher.server().overworld().getEntity(unloaded.getUUID()) instanceof Mob);
        launcher.tick(40);
        assertRecalled(unloaded);
        assertEquals("Stray has answered your summons.", MenuPlay.lastMessage(launcher));
    }

    /**
     * Looks the mob up by UUID in the overworld, because it started in the Nether. It passes only
     * if the mob is within 3 blocks of Steve and a summons message names it; the entity's string
     * form is the failure message.
     */
    private void assertRecalled(Mob mob) {
        Entity recalled = launcher.server().overworld().getEntity(mob.getUUID());
        assertTrue(recalled != null && recalled.distanceTo(launcher.player()) < 3.0F, String.valueOf(recalled));
        assertTrue(launcher.player().getReceivedMessages().stream()
                .anyMatch(m -> m.getString().equals(mob.getDisplayName().getString() + " has answered your summons.")));
    }
}
