/*
 * Tests that tribe zombies set to FOLLOW or MOVE are moved with Steve when the launcher sends him
 * to the Nether while a STAY member remains, and that a follower in an unloaded chunk is loaded
 * first. Each mob is looked up by UUID in the overworld and in the Nether after a few ticks.
 */
package com.mibefen.tribesandlegion.lifecycle;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job J19: members in FOLLOW and MOVE go along when their player changes dimension; STAY keeps its
 * place.
 */
class DimensionFollowTest {
    private final TribeWorld world = new TribeWorld();

    @AfterEach
    void stop() {
        world.stop();
    }

    @Test
    void followAndMoveMembersReappearAroundThePlayerInTheNetherWhileStayStays() {
        ServerLevel overworld = world.level();
        Zombie follow = world.tame(EntityType.ZOMBIE, 3.5D, 0.5D);
        // One stick use turns a new member from FOLLOW to STAY; three give MOVE.
        Zombie stay = world.stick(world.tame(EntityType.ZOMBIE, 4.5D, 3.5D), 1);
        Zombie move = world.stick(world.tame(EntityType.ZOMBIE, -4.5D, 0.5D), 3);
        world.launcher.tick(1);

        world.launcher.changeDimension(Level.NETHER);
        world.launcher.tick(5);
        ServerLevel nether = world.steve.serverLevel();
        for (Zombie zombie : new Zombie[] {follow, move}) {
            Entity there = nether.getEntity(zombie.getUUID());
            // Each mover must be alive within 4 blocks of Steve in the Nether and gone from the
            // overworld.
            assertTrue(there != null && there.isAlive() && there.distanceToSqr(world.steve) < 4.0D * 4.0D, String.valueOf(there));
            assertNull(overworld.getEntity(zombie.getUUID()));
        }
        // The STAY member is the very same object, still in the overworld.
        assertSame(stay, overworld.getEntity(stay.getUUID()));
        assertNull(nether.getEntity(stay.getUUID()));
    }

    @Test
    void aFollowerInAnUnloadedChunkIsLoadedAndFollowsToo() {
        // Its chunk's entities join a tick after the chunk is asked for, so the tries must not all
        // fall in one tick, however large the budget.
        TribesAndLegionConfig.DIMENSION_TRANSFER_CHUNK_LOADS_PER_TICK.set(3);
        Zombie far = world.tame(EntityType.ZOMBIE, 100.5D, 0.5D);
        world.launcher.tick(1);
        // Unloading its chunk means the transfer has to load it before the mob can move.
        world.level().unloadChunk(new ChunkPos(far.blockPosition()));

        world.launcher.changeDimension(Level.NETHER);
        // Ten ticks leave room for the chunk load and for the join a tick later.
        world.launcher.tick(10);
        Entity there = world.steve.serverLevel().getEntity(far.getUUID());
        assertTrue(there != null && there.isAlive() && there.distanceToSqr(world.steve) < 4.0D * 4.0D, String.valueOf(there));
    }
}
