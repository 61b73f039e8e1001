/*
 * Spawns mobs at a fixed spot through spawn, which marks them tamed, sets their tribe and puts
 * them in STAY mode before they join the level whenever a tribe id is given. The first test checks
 * that each player has a separate tribe and how isFriendly answers. The second stores an evoker
 * with two owned vexes, a cooldown and a scheduled respawn, restarts the server from the same
 * memory world, reads everything back through the three saved data classes, and then kills the
 * evoker.
 */
package com.mibefen.tribesandlegion.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Tribe membership, and the three saved data sets surviving a save and a restart of the server.
 */
class TribeSavedDataTest {
    private final Launcher launcher = Launcher.load();

    @AfterEach
    void stop() {
        launcher.stop();
    }

    private static <T extends Mob> T spawn(EntityType<T> type, ServerLevel level, UUID tribeId) {
        T mob = type.create(level);
        // x 4.5 and z -2.5 are block 4 and block -3 (the floor of -2.5), which the registry later
        // reports as the last known position.
        mob.moveTo(4.5D, 0.0D, -2.5D, 0.0F, 0.0F);
        // A null tribe id leaves the mob untamed; tame data is written before addFreshEntity, so
        // the mob joins the level already tamed.
        if (tribeId != null) {
            UniversalTameData.setTamed(mob, true);
            UniversalTameData.setTribeId(mob, tribeId);
            UniversalTameData.setCommandMode(mob, CommandMode.STAY);
        }
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void onlyMembersOfOneKnownTribeAreFriendly() {
        launcher.startServer();
        ServerPlayer steve = launcher.joinPlayer("Steve");
        ServerPlayer alex = launcher.joinOtherPlayer("Alex");
        ServerLevel level = steve.serverLevel();
        TribeSavedData tribes = TribeSavedData.get(level);
        TribeData steveTribe = tribes.getPlayerTribe(steve.getUUID());
        assertNotEquals(steveTribe.getTribeId(), tribes.getPlayerTribe(alex.getUUID()).getTribeId());
        // getOrCreatePlayerTribe returns the tribe that already exists rather than a new one.
        assertSame(steveTribe, tribes.getOrCreatePlayerTribe(steve));
        assertFalse(steveTribe.hasMember(alex.getUUID()));

        Mob ally = spawn(EntityType.ZOMBIE, level, steveTribe.getTribeId());
        assertTrue(tribes.isFriendly(steve, ally));
        assertFalse(tribes.isFriendly(alex, ally));

        UUID unknownTribe = UUID.randomUUID();
        // Two mobs sharing a tribe id that no saved tribe holds are not friendly, and neither are
        // two untamed mobs.
        assertFalse(tribes.isFriendly(spawn(EntityType.ZOMBIE, level, unknownTribe), spawn(EntityType.ZOMBIE, level, unknownTribe)));
        assertFalse(tribes.isFriendly(spawn(EntityType.ZOMBIE, level, null), spawn(EntityType.ZOMBIE, level, null)));
    }

    @Test
    void tribesMobRecordsAndVexLinksSurviveARestart() {
        MinecraftServer server = launcher.startServer();
        ServerPlayer steve = launcher.joinPlayer("Steve");
        ServerLevel level = steve.serverLevel();
        UUID tribeId = TribeSavedData.get(level).getPlayerTribe(steve.getUUID()).getTribeId();

        Evoker evoker = spawn(EntityType.EVOKER, level, tribeId);
        Vex[] vexes = new Vex[2];
        for (int i = 0; i < vexes.length; i++) {
            vexes[i] = EntityType.VEX.create(level);
            // Only setOwner ties each vex to the evoker; track is never called here, yet the links
            // are expected after the restart.
            vexes[i].setOwner(evoker);
            level.addFreshEntity(vexes[i]);
        }
        Mob fallen = spawn(EntityType.ZOMBIE, level, tribeId);
        TribeMobRegistrySavedData registry = TribeMobRegistrySavedData.get(level);
        registry.setCooldownUntil(evoker.getUUID(), TribeMobRegistrySavedData.CooldownType.TELEPORT_TO_PLAYER, 900L);
        // scheduleRespawn returns true, and the mob is then discarded so that only its respawn
        // record remains.
        assertTrue(registry.scheduleRespawn(fallen, 5_000L, TribeMobRegistrySavedData.RespawnReason.DIMENSION_TRANSFER,
                Level.NETHER, new BlockPos(7, 64, -9)));
        fallen.discard();

        // Restarting from the same memory world means everything checked below must come back from
        // storage.
        launcher.startServer(server.getMemoryWorld());
        steve = launcher.joinPlayer("Steve");
        level = steve.serverLevel();
        assertEquals(tribeId, TribeSavedData.get(level).getPlayerTribe(steve.getUUID()).getTribeId());
        assertEquals("Steve's Tribe", TribeSavedData.get(level).getTribe(tribeId).getDisplayName());

        // Fetched again because the earlier instance belongs to the stopped server.
        registry = TribeMobRegistrySavedData.get(level);
        TribeMobRecord record = registry.find(evoker.getUUID()).orElseThrow();
        assertEquals(tribeId, record.tribeId());
        assertEquals("STAY", record.commandMode());
        assertEquals(new BlockPos(4, 0, -3), record.lastKnownPos());
        assertEquals(900L, registry.getCooldownUntil(evoker.getUUID(), TribeMobRegistrySavedData.CooldownType.TELEPORT_TO_PLAYER));
        TribeMobRecord respawn = registry.getScheduledRespawnsForTribe(tribeId).get(0);
        assertEquals(fallen.getUUID(), respawn.entityUUID());
        assertEquals(TribeMobRegistrySavedData.RespawnReason.DIMENSION_TRANSFER, respawn.respawnReason());
        assertEquals("minecraft:the_nether", respawn.respawnDimension());
        assertEquals(new BlockPos(7, 64, -9), respawn.respawnPos());
        assertEquals(5_000L, respawn.respawnAtGameTime());
        // The respawn snapshot keeps the entity type id.
        assertEquals("minecraft:zombie", respawn.respawnSnapshot().getString("id"));
        // A mob that is only waiting to respawn does not count as known tamed.
        assertFalse(TribeMobRegistrySavedData.isKnownTamed(fallen.getUUID()));

        EvokerVexSavedData links = EvokerVexSavedData.get(level);
        assertEquals(Set.of(vexes[0].getUUID(), vexes[1].getUUID()), links.getVexes(evoker.getUUID()));
        // The evoker's death kills each linked vex while iterating its links; each vex's own death
        // removes its link, then the loop removes it again.
        Vex first = (Vex) level.getEntity(vexes[0].getUUID());
        // Looked up in the new level, because the restart created new entity objects for the
        // vexes.
        Vex second = (Vex) level.getEntity(vexes[1].getUUID());
        assertTrue(first.isAlive() && second.isAlive());
        ((Evoker) level.getEntity(evoker.getUUID())).kill();
        assertFalse(first.isAlive() || second.isAlive());
        // Once the evoker has died, no links remain under its UUID.
        assertTrue(links.getVexes(evoker.getUUID()).isEmpty());
    }
}
