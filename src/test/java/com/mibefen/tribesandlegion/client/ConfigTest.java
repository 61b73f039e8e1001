/*
 * Tames two zombies with the taming stick, then runs recallTwiceThenKill on each: it moves the
 * zombie 30 blocks away and sends the TELEPORT_TO_PLAYER action to the server, twice, then kills
 * it and returns the owner's new chat lines. The first run uses the config values that stop()
 * restores. The second run uses a zero recall cooldown, no recall messages, death notices on and a
 * one-second respawn cooldown, and afterwards checks that only the second zombie came back.
 */
package com.mibefen.tribesandlegion.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;
import com.mibefen.tribesandlegion.network.ServerTribeActionPacket;
import com.mibefen.tribesandlegion.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J25: changing the common config changes what the recall, death-notice and respawn code does.
 */
class ConfigTest {
    private final Launcher launcher = Launcher.load();
    private ServerPlayer steve;

    @AfterEach
    void stop() {
        // Puts back the four values that the first run's assertions rely on, since config values
        // are static and shared by every test.
        TribesAndLegionConfig.TELEPORT_TO_PLAYER_COOLDOWN_SECONDS.set(60);
        TribesAndLegionConfig.SHOW_RECALL_MESSAGES.set(true);
        TribesAndLegionConfig.SHOW_TRIBE_MOB_DEATH_NOTIFICATIONS.set(false);
        TribesAndLegionConfig.TRIBE_MOB_RESPAWN_COOLDOWN_SECONDS.set(60);
        launcher.stop();
    }

    // Recalls the mob twice from 30 blocks away, kills it, and returns the messages its owner got.
    private List<String> recallTwiceThenKill(Zombie zombie) {
        // Marks where this call's messages start, so messages from taming are not returned.
        int before = steve.getReceivedMessages().size();
        for (int i = 0; i < 2; i++) {
            // The zombie is moved away before each send, so each recall starts from 30 blocks out.
            zombie.moveTo(steve.getX() + 30, steve.getY(), steve.getZ(), 0.0F, 0.0F);
            PacketDistributor.sendToServer(new ServerTribeActionPacket(zombie.getId(), zombie.getUUID(),
                    ServerTribeActionPacket.Action.TELEPORT_TO_PLAYER));
        }
        // A generic kill with Float.MAX_VALUE damage guarantees death whatever the zombie's health
        // is.
        zombie.hurt(steve.serverLevel().damageSources().genericKill(), Float.MAX_VALUE);
        List<Component> messages = steve.getReceivedMessages();
        return messages.subList(before, messages.size()).stream().map(Component::getString).toList();
    }

    @Test
    void changedValuesChangeRecallCooldownAndMessagesDeathNoticesAndRespawnTime() {
        launcher.startServer();
        steve = launcher.joinPlayer("Steve");
        steve.setGameMode(GameType.CREATIVE);
        launcher.give(new ItemStack(ModItems.MAGIC_TAMING_STICK.get()));
        ServerLevel level = steve.serverLevel();
        Zombie[] zombies = {EntityType.ZOMBIE.create(level), EntityType.ZOMBIE.create(level)};
        for (Zombie zombie : zombies) {
            zombie.moveTo(steve.getX() + 2, steve.getY(), steve.getZ(), 0.0F, 0.0F);
            level.addFreshEntity(zombie);
            launcher.useItemOn(zombie);
        }

        // With a 60-second cooldown, the first recall succeeds and the second is refused with the
        // time left; death notices are off, so no third line appears.
        assertEquals(List.of("Zombie has answered your summons.", "The spell is still recovering: 60s remain."),
                recallTwiceThenKill(zombies[0]));

        TribesAndLegionConfig.TELEPORT_TO_PLAYER_COOLDOWN_SECONDS.set(0);
        TribesAndLegionConfig.SHOW_RECALL_MESSAGES.set(false);
        TribesAndLegionConfig.SHOW_TRIBE_MOB_DEATH_NOTIFICATIONS.set(true);
        TribesAndLegionConfig.TRIBE_MOB_RESPAWN_COOLDOWN_SECONDS.set(1);
        List<String> messages = recallTwiceThenKill(zombies[1]);
        // With a zero cooldown, the second recall also teleports the zombie, leaving it within 5
        // blocks of the player.
        assertTrue(zombies[1].distanceTo(steve) < 5, "second recall also brought it back");
        // Recall messages are off, so the only line left is the death notice.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("[Tribes and Legion] Zombie died in minecraft:overworld."), messages.get(0));

        // A one-second cooldown is 20 ticks at the standard 20 ticks per second, so 25 ticks pass
        // it.
        launcher.tick(25);
        Entity back = level.getEntity(zombies[1].getUUID());
        assertTrue(back != null && back.isAlive());
        // The respawned zombie is a new entity object that carries the old UUID.
        assertNotSame(zombies[1], back);
        // The first zombie died under a 60-second respawn cooldown, so it is still absent after 25
        // ticks.
        assertNull(level.getEntity(zombies[0].getUUID()));
    }
}
