/*
 * Takes a tribe creature out of its current level by first storing a respawn snapshot in the
 * registry and only then removing the entity, so the registry can recreate it at the given
 * dimension and position hints. The result is true only when the entity was actually removed.
 */
package com.mibefen.tribesandlegion.service;

import com.mibefen.tribesandlegion.TribesAndLegionMod;
import com.mibefen.tribesandlegion.ai.TribeAIController;
import com.mibefen.tribesandlegion.data.TribeMobRecord;
import com.mibefen.tribesandlegion.data.TribeMobRegistrySavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

final class TribeMobRelocationService {

    private TribeMobRelocationService() {
    }

    static boolean snapshotAndRemove(
            TribeMobRegistrySavedData data,
            LivingEntity entity,
            TribeMobRegistrySavedData.RespawnReason reason,
            ResourceKey<Level> sourceDimensionHint,
            BlockPos sourcePositionHint,
            long gameTime
    ) {
        boolean queued = false;
        // Any runtime exception from scheduling is logged and reported as false, leaving the
        // entity untouched.
        try {
            queued = data.scheduleRespawn(entity, gameTime, reason, sourceDimensionHint, sourcePositionHint);
        } catch (RuntimeException exception) {
            // Leave the entity in place if its respawn data could not be stored.
            TribesAndLegionMod.LOGGER.warn("Could not snapshot tribe member {} for {}", entity.getUUID(), reason, exception);
            return false;
        }
        // The stored record must also carry a respawn snapshot before the entity is removed.
        if (!queued || !data.find(entity.getUUID()).map(TribeMobRecord::hasRespawnSnapshot).orElse(false)) {
            return false;
        }
        // AI state and pathing are reset before removal.
        if (entity instanceof Mob mob) {
            TribeAIController.reset(mob);
            mob.getNavigation().stop();
        }
        entity.remove(Entity.RemovalReason.CHANGED_DIMENSION);
        return true;
    }
}
