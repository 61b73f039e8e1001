/*
 * Runs the friendship commands as Steve and checks each command's result, the last chat line and
 * the target mob's friendship data. The first test makes Steve an operator, tames two zombies and
 * adds a closer wild one; the second walks through refusals from the parser and from the command
 * itself.
 */
package com.mibefen.tribesandlegion.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.data.FriendshipData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job J20: an operator's friendship commands on the nearest mob of their own tribe; then the
 * refusals.
 */
class OperatorCommandsTest {
    private final TribeWorld world = new TribeWorld();

    @AfterEach
    void stop() {
        world.stop();
    }

    // What the command returns, then the last line it showed.
    private String run(int expected, String command) {
        // The command's result is 1 on success and 0 when refused, as these tests expect.
        assertEquals(expected, world.launcher.runCommand(command), command);
        List<Component> messages = world.steve.getReceivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void friendshipAndSkillCommandsActOnTheNearestOwnTribeMob() {
        // Level 2 makes the command available; without it, it is unknown.
        world.steve.setPermissionLevel(2);
        Zombie farther = world.tame(EntityType.ZOMBIE, 6.5D, 0.5D);
        Zombie nearest = world.tame(EntityType.ZOMBIE, 2.5D, 0.5D);
        // This wild zombie is closest, yet commands target nearest, the closest mob of Steve's
        // tribe.
        world.spawn(EntityType.ZOMBIE, 1.5D, 0.5D);

        assertEquals("Set Zombie friendship hearts to 9 (Soul-Echors).", run(1, "/tribesandlegion friendship set 9"));
        assertEquals(9, FriendshipData.getHearts(nearest));
        assertEquals(0, FriendshipData.getHearts(farther));
        // Slot 2 is index 1, and the given name is stored as the lowercase id.
        assertEquals("Set Zombie skill 2 to Overlord.", run(1, "/tribesandlegion friendship skill set 2 Overlord"));
        assertEquals("overlord", FriendshipData.getSkillIds(nearest)[1]);
        // A reroll never draws a skill the mob already holds, so slot 3 changes.
        String before = FriendshipData.getSkillIds(nearest)[2];
        String rerolled = run(1, "/tribesandlegion friendship skill reroll 3");
        assertNotEquals(before, FriendshipData.getSkillIds(nearest)[2]);
        // The message names the skill in the form getSkills returns.
        assertEquals("Rerolled Zombie skill 3 to " + FriendshipData.getSkills(nearest)[2] + ".", rerolled);
    }

    @Test
    void unknownSkillsBadNumbersNoMobAndNoPermissionAreRefused() {
        assertTrue(run(0, "/tribesandlegion friendship set 5").startsWith("Unknown or incomplete command"));
        world.steve.setPermissionLevel(2);
        assertEquals("No nearby tribe mob found.", run(0, "/tribesandlegion friendship set 5"));
        // A member 40 blocks away is too far to count as nearby.
        world.tame(EntityType.ZOMBIE, 40.5D, 0.5D);
        assertEquals("No nearby tribe mob found.", run(0, "/tribesandlegion friendship skill reroll 1"));

        Zombie zombie = world.tame(EntityType.ZOMBIE, 2.5D, 0.5D);
        assertEquals("Unknown friendship skill: flying", run(0, "/tribesandlegion friendship skill set 1 flying"));
        // Hearts range from 0 to 10 and slots from 1 to 3; the argument parser refuses anything
        // outside.
        assertTrue(run(0, "/tribesandlegion friendship set 11").startsWith("Integer must not be more than 10, found 11"));
        assertTrue(run(0, "/tribesandlegion friendship set -1").startsWith("Integer must not be less than 0, found -1"));
        assertTrue(run(0, "/tribesandlegion friendship skill reroll 4").startsWith("Integer must not be more than 3, found 4"));
        assertTrue(run(0, "/tribesandlegion friendship skill set 0 overlord").startsWith("Integer must not be less than 1, found 0"));
        // None of the refused commands changed the first skill slot.
        assertEquals("", FriendshipData.getSkillIds(zombie)[0]);
    }
}
