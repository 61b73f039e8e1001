package com.mibefen.tribesandlegion.service;

import com.mibefen.tribesandlegion.ai.TribeAIController;
import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.TribeData;
import com.mibefen.tribesandlegion.data.TribeMobRecord;
import com.mibefen.tribesandlegion.data.TribeMobRegistrySavedData;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;
import com.mibefen.tribesandlegion.network.ModNetworking;
import com.mibefen.tribesandlegion.network.ServerTribeActionPacket;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class TribeMobActionService {

    private TribeMobActionService() {}

    /**
     * Handles a command-entity action packet received from a player.
     * Locate and teleport requests are handled by UUID; other actions require a living entity
     * that is friendly to {@code player}.
     *
     * @param player the player who sent the packet; ignored if {@code null}
     * @param packet the parsed command packet; ignored if {@code null}
     */
    public static void handle(ServerPlayer player, ServerTribeActionPacket packet) {
        if (player == null || packet == null) {
            return;
        }

        // Locate and teleport are handled by UUID before any entity lookup, so they also work for
        // mobs that are not loaded.
        if (packet.action() == ServerTribeActionPacket.Action.LOCATE_MOB) {
            locateMob(player, packet.entityUUID());
            return;
        }

        if (packet.action() == ServerTribeActionPacket.Action.TELEPORT_TO_PLAYER) {
            TribeMobRecallService.requestRecall(player, packet.entityUUID());
            return;
        }

        Entity foundEntity = findActionEntity(player, packet).orElse(null);
        // Non-living, dead or unresolved entities are ignored without a reply.
        if (!(foundEntity instanceof LivingEntity entity) || !entity.isAlive()) {
            return;
        }

        TribeSavedData saved = TribeSavedData.get(player.serverLevel());
        // The cycle-mode and abandon actions run only after this friendliness check.
        if (!saved.isFriendly(player, entity)) {
            return;
        }

        switch (packet.action()) {
            case CYCLE_MODE -> cycleMode(player, entity);
            case TELEPORT_TO_PLAYER -> TribeMobRecallService.recallToPlayer(player, entity);
            case ABANDON -> abandon(player, entity);
            case LOCATE_MOB -> locateMob(player, packet.entityUUID());
            default -> {
            }
        }
    }

    /**
     * Advances the stored command mode to the next one in the player-facing cycle.
     * Side effects: updates {@link UniversalTameData}, clears stale combat memory when switching
     * to or from passive/follow/move, pins home/stay position as needed, re-tracks the entity in
     * the registry, and syncs the tame data.
     *
     * @param player the requesting player
     * @param entity the tribe entity to update
     */
    private static void cycleMode(ServerPlayer player, LivingEntity entity) {
        CommandMode before = UniversalTameData.getCommandMode(entity);
        CommandMode after = before.nextPlayerCommand();
        UniversalTameData.setCommandMode(entity, after);
        // Combat memory is cleared when the mob leaves PASSIVE or enters PASSIVE, FOLLOW or MOVE.
        // Other transitions keep it.
        if (entity instanceof Mob mob && (before == CommandMode.PASSIVE || after == CommandMode.PASSIVE
                || after == CommandMode.FOLLOW || after == CommandMode.MOVE)) {
            TribeAIController.forgetCombatMemory(mob);
        }
        // Each switch into STAY re-pins the stay position to the mob's current block. Likewise,
        // each switch into GUARD moves home there.
        if (after == CommandMode.STAY) {
            UniversalTameData.setStayPos(entity, entity.blockPosition());
        }
        if (after == CommandMode.GUARD) {
            UniversalTameData.setHome(entity, entity.blockPosition());
        }
        // Tracking and syncing come after all tame-data writes, so both pick up the new mode and
        // positions.
        TribeMobRegistrySavedData.get(player.serverLevel()).track(entity);
        ModNetworking.syncTameData(entity);
    }

    /**
     * Releases tribe control over an entity and removes it from the registry.
     * Vanilla tamable animals and horses that are themselves tamed refuse to leave; in that
     * case a system message is sent to {@code player} instead.
     *
     * @param player the requesting player (used only for the refusal message and level access)
     * @param entity the entity to release; its targeting and navigation are reset immediately
     */
    private static void abandon(ServerPlayer player, LivingEntity entity) {
        // The refusal happens before anything is reset, so a vanilla-tamed animal keeps its tribe
        // data and AI state.
        if (isVanillaTamedAnimal(entity)) {
            player.sendSystemMessage(Component.literal(entity.getDisplayName().getString() + " refuses to leave, because their heart has already chosen to stay with you."));
            return;
        }
        if (entity instanceof Mob mob) {
            TribeAIController.forgetCombatMemory(mob);
            TribeAIController.reset(mob);
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
        // The AI is reset first, then the registry entry and tame data are dropped, and the
        // cleared state is synced last.
        TribeMobRegistrySavedData.get(player.serverLevel()).remove(entity.getUUID());
        UniversalTameData.clearUniversalData(entity);
        ModNetworking.syncTameData(entity);
    }

    /**
     * Checks whether the given entity is already tamed by vanilla Minecraft mechanics.
     *
     * @param entity the entity to inspect
     * @return {@code true} if it is a tamed {@link TamableAnimal} or a tamed {@link AbstractHorse}
     */
    private static boolean isVanillaTamedAnimal(LivingEntity entity) {
        if (entity instanceof TamableAnimal tamable && tamable.isTame()) {
            return true;
        }
        if (entity instanceof AbstractHorse horse && horse.isTamed()) {
            return true;
        }
        return false;
    }

    /**
     * Sends a chat message to {@code player} with the last-known block position and dimension
     * of a tribe tame entity that belongs to their tribe, identified by {@code entityUUID}.
     */
    private static void locateMob(ServerPlayer player, UUID entityUUID) {
        TribeMobRecord record = TribeMobRegistrySavedData.get(player.serverLevel())
                .find(entityUUID)
                .orElse(null);
        if (record == null) {
            player.sendSystemMessage(Component.literal("Mob location is unknown."));
            return;
        }

        TribeSavedData saved = TribeSavedData.get(player.serverLevel());
        TribeData tribe = saved.getPlayerTribe(player.getUUID());
        // Nothing is sent when the player has no tribe or the mob belongs to another tribe, so
        // positions of other tribes' mobs are not reported.
        if (tribe == null || !record.tribeId().equals(tribe.getTribeId())) {
            return;
        }

        BlockPos pos = record.lastKnownPos();
        player.sendSystemMessage(Component.literal(
                record.displayName() + " last seen at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                        + " in " + record.dimension()));
    }

    /**
     * Tries the cheapest lookups first: the registry's loaded-entity lookup, then the packet's
     * numeric id in every level. Forcing chunks around the last-known position is the last resort.
     */
    private static Optional<Entity> findActionEntity(ServerPlayer player, ServerTribeActionPacket packet) {
        Optional<Entity> tracked = TribeMobRegistrySavedData.findLoadedEntity(player.server, packet.entityUUID());
        if (tracked.isPresent()) {
            return tracked;
        }
        return findLoadedEntityByIdAcrossDimensions(player, packet)
                .or(() -> findTrackedEntity(player, packet.entityUUID()));
    }

    private static Optional<Entity> findLoadedEntityByIdAcrossDimensions(ServerPlayer player, ServerTribeActionPacket packet) {
        // A negative numeric id is treated as absent, so the scan across levels is skipped.
        if (player == null || packet == null || packet.entityUUID() == null || packet.entityId() < 0) {
            return Optional.empty();
        }
        for (ServerLevel level : player.server.getAllLevels()) {
            Entity entity = level.getEntity(packet.entityId());
            // Numeric entity ids are assigned per level, so the same id can appear in more than
            // one dimension. The UUID check rejects a different entity that happens to share the
            // id.
            if (entity != null && packet.entityUUID().equals(entity.getUUID())) {
                return Optional.of(entity);
            }
        }
        return Optional.empty();
    }

    /**
     * Locates an entity that may not be currently loaded by forcing a chunk ticket on the chunk
     * at the entity's last-known position.
     * Side effect: adds and removes forced region tickets.
     *
     * @param player     the server player whose server resolves the level; ignored if {@code null}
     * @param entityUUID UUID of the entity to find; ignored if {@code null}
     * @return the entity if found within the forced area, or {@code Optional.empty()}
     */
    public static Optional<Entity> findTrackedEntity(ServerPlayer player, UUID entityUUID) {
        return findTrackedEntity(player, entityUUID, 0);
    }

    /**
     * Like {@link #findTrackedEntity(ServerPlayer, UUID)}, but searches a 3×3 chunk area
     * around the entity's last-known position.
     */
    static Optional<Entity> findTrackedEntityNearby(ServerPlayer player, UUID entityUUID) {
        return findTrackedEntity(player, entityUUID, 1);
    }

    private static Optional<Entity> findTrackedEntity(ServerPlayer player, UUID entityUUID, int chunkRadius) {
        if (player == null || entityUUID == null) {
            return Optional.empty();
        }
        TribeMobRegistrySavedData registry = TribeMobRegistrySavedData.get(player.serverLevel());

        TribeMobRecord record = registry.find(entityUUID).orElse(null);
        if (record == null) {
            return Optional.empty();
        }

        // The dimension is stored as text. An unparseable value gives an empty result instead of
        // an exception.
        ResourceLocation dimensionId = ResourceLocation.tryParse(record.dimension());
        if (dimensionId == null) {
            return Optional.empty();
        }
        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, dimensionId);
        ServerLevel level = player.server.getLevel(levelKey);
        if (level == null) {
            return Optional.empty();
        }

        // Block coordinates map to chunk coordinates by dividing by 16 and rounding down. For
        // example, block (35, 64, -1) falls in chunk (2, -1).
        ChunkPos center = new ChunkPos(record.lastKnownPos());
        // A negative radius is clamped to 0, so only the centre chunk is checked.
        int radius = Math.max(0, chunkRadius);
        // Chunks are scanned row by row from the (-radius, -radius) corner, and the first hit
        // returns. Radius 0 checks one chunk; radius 1 checks nine.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                ChunkPos chunk = new ChunkPos(center.x + dx, center.z + dz);
                // A forced ticket of level 2 makes the chunk load so its entities can be looked
                // up. The finally block removes it on every path, including the early return and
                // continue, so no forced chunk stays loaded after the lookup.
                level.getChunkSource().addRegionTicket(TicketType.FORCED, chunk, 2, chunk);
                try {
                    level.getChunk(chunk.x, chunk.z);
                    // The lookup by UUID covers the whole level, not just this chunk, so any
                    // loaded copy of the entity counts as found.
                    Entity loaded = level.getEntity(entityUUID);
                    if (loaded == null) {
                        continue;
                    }
                    return Optional.of(loaded);
                } finally {
                    level.getChunkSource().removeRegionTicket(TicketType.FORCED, chunk, 2, chunk);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns remaining cooldown ticks, clamped at 0 when none is set or it has expired. For
     * example, until = 1200 and now = 1000 gives 200.
     */
    public static long getTeleportToPlayerCooldownRemainingTicks(ServerPlayer player, UUID entityUUID) {
        if (player == null || entityUUID == null) {
            return 0L;
        }

        TribeMobRegistrySavedData registry = TribeMobRegistrySavedData.get(player.serverLevel());
        long now = player.serverLevel().getGameTime();
        long until = registry.getCooldownUntil(
                entityUUID,
                TribeMobRegistrySavedData.CooldownType.TELEPORT_TO_PLAYER
        );
        return Math.max(0L, until - now);
    }

    public static void setTeleportToPlayerCooldown(ServerPlayer player, UUID entityUUID) {
        if (player == null || entityUUID == null) {
            return;
        }
        // Zero or a negative value disables the cooldown, and nothing is written.
        int cooldownSeconds = TribesAndLegionConfig.TELEPORT_TO_PLAYER_COOLDOWN_SECONDS.get();
        if (cooldownSeconds <= 0) {
            return;
        }
        TribeMobRegistrySavedData registry = TribeMobRegistrySavedData.get(player.serverLevel());
        registry.setCooldownUntil(
            entityUUID,
            TribeMobRegistrySavedData.CooldownType.TELEPORT_TO_PLAYER,
            player.serverLevel().getGameTime() + (cooldownSeconds * 20L)
        );
    }

    public static boolean tryConsumeTeleportToPlayerCooldown(ServerPlayer player, UUID entityUUID) {
        // Returns true and starts a new cooldown only when none is running.
        if (getTeleportToPlayerCooldownRemainingTicks(player, entityUUID) > 0L) {
            return false;
        }
        setTeleportToPlayerCooldown(player, entityUUID);
        return true;
    }

    public static boolean tryConsumeTeleportToPlayerCooldown(ServerPlayer player, LivingEntity entity) {
        // A null entity returns false without reading or writing any cooldown.
        return entity != null && tryConsumeTeleportToPlayerCooldown(player, entity.getUUID());
    }
}
