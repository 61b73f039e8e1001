/*
 * Compares the lines Launcher.jadeTooltip returns for zombies spawned two blocks from the player.
 * The first test tames one zombie with the taming stick and builds the expected lines from the
 * player's tribe name and TribeAIController's status, destination and runtime lines, while a wild
 * zombie yields no lines. The second writes tame data straight onto a zombie under a random tribe
 * id that no saved tribe holds, and marks it a tribe child.
 */
package com.mibefen.tribesandlegion.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mibefen.tribesandlegion.ai.TribeAIController;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;
import com.mibefen.tribesandlegion.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J24: Jade's tooltip for a tribe mob, from the data the server side writes.
 */
class JadeTooltipTest {
    private final Launcher launcher = Launcher.load();
    private ServerPlayer steve;

    @BeforeEach
    void join() {
        launcher.startServer();
        steve = launcher.joinPlayer("Steve");
    }

    @AfterEach
    void stop() {
        launcher.stop();
    }

    private Zombie spawn() {
        Zombie zombie = EntityType.ZOMBIE.create(steve.serverLevel());
        zombie.moveTo(steve.getX() + 2, steve.getY(), steve.getZ(), 0.0F, 0.0F);
        steve.serverLevel().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void aTamedMobShowsTribeModeStatusGoalAndRuntimeAndAnUntamedOneNothing() {
        steve.setGameMode(GameType.CREATIVE);
        launcher.give(new ItemStack(ModItems.MAGIC_TAMING_STICK.get()));
        Zombie tamed = spawn();
        Zombie wild = spawn();
        launcher.useItemOn(tamed);
        // The AI lines are computed again from the same mob when the expected list is built, so
        // the test fixes their order but not their text.
        launcher.tick(2);

        String tribe = TribeSavedData.get(steve.serverLevel()).getPlayerTribe(steve.getUUID()).getDisplayName();
        // A mob just tamed with the stick reads as being in FOLLOW mode.
        assertEquals(List.of("Tribe: " + tribe, "Mode: FOLLOW", "Status: " + TribeAIController.getStatusLine(tamed),
                TribeAIController.getDestinationLine(tamed), TribeAIController.getRuntimeLine(tamed)), launcher.jadeTooltip(tamed));
        assertEquals(List.of(), launcher.jadeTooltip(wild));
    }

    @Test
    void aTribeChildShowsTheChildLineInsteadOfAiLinesAndAnUnknownTribeReadsUnknown() {
        Zombie child = spawn();
        // The tame data is written directly instead of through the item, so no tribe exists for
        // the random id and its name shows as Unknown.
        UniversalTameData.setTamed(child, true);
        UniversalTameData.setTribeId(child, UUID.randomUUID());
        UniversalTameData.setCommandMode(child, CommandMode.AGGRESSIVE);
        UniversalTameData.setTribeChild(child, true);

        assertEquals(List.of("Tribe: Unknown", "Mode: AGGRESSIVE", "Tribe Child"), launcher.jadeTooltip(child));
    }
}
