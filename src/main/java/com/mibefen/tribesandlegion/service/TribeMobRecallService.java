/*
 * Brings a creature registered to the player's tribe back to that player. A creature that is
 * loaded, alive and in the player's dimension is teleported at once onto safe ground near the
 * player. Any other request becomes a pending recall, keyed by the creature's UUID, which tick
 * retries: it either teleports the creature once it is found in the player's dimension, or hands
 * it to TribeMobRelocationService to be respawned there. After repeated failures it falls back to
 * a nearby search and a registry recovery request. Each successful teleport also queues a few
 * client tracking refreshes, and both queues are static maps that only clearPending empties as a
 * whole.
 */
package com.mibefen.tribesandlegion.service;

import com.mibefen.tribesandlegion.ai.TribeAIController;
import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.TribeData;
import com.mibefen.tribesandlegion.data.TribeMobRegistrySavedData;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;
import com.mibefen.tribesandlegion.network.ModNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TribeMobRecallService {

    /**
     * Delay between lookups after a failed attempt. A retry cycle takes six ticks: five countdown
     * ticks, then the lookup on the sixth.
     */
    private static final int RETRY_INTERVAL_TICKS = 5;
    /**
     * Failed lookups before the fallback branch takes over. With six-tick cycles, 40 attempts is
     * roughly 240 ticks of ordinary retries.
     */
    private static final int MAX_ATTEMPTS = 40;
    /**
     * Delay used when the registry refuses a recovery recall. Attempts stay at MAX_ATTEMPTS, so
     * the next try is the fallback again.
     */
    private static final int LEGACY_RETRY_INTERVAL_TICKS = 20;
    private static final int VISUAL_REFRESH_INTERVAL_TICKS = 5;
    /**
     * Number of tracking refreshes sent per teleport, each VISUAL_REFRESH_INTERVAL_TICKS plus one
     * tick apart.
     */
    private static final int VISUAL_REFRESH_ATTEMPTS = 4;
    /**
     * Keyed by creature UUID, so a creature can have only one recall in flight no matter which
     * player asked.
     */
    private static final Map<UUID, PendingRecall> PENDING_RECALLS = new HashMap<>();
    /**
     * Keyed by creature UUID; a new teleport of the same creature replaces its entry and restarts
     * its count.
     */
    private static final Map<UUID, PendingVisualRefresh> PENDING_VISUAL_REFRESHES = new HashMap<>();
    private TribeMobRecallService() {
    }
    /**
     * Checks run in a fixed order: tribe ownership, then a recall already pending, then the
     * per-player cooldown, and only then an entity lookup. A refusal only sends a message and
     * queues nothing.
     */
    public static void requestRecall(ServerPlayer player, UUID entityUUID) {
        if (player == null || entityUUID == null) {
            return;
        }
        if (!isInPlayerTribe(player, entityUUID)) {
            sendRecallMessage(player, "The rite fails: this creature bears no mark of your tribe.");
            return;
        }
        if (PENDING_RECALLS.containsKey(entityUUID)) {
            sendRecallMessage(player, "The recall rite is already being woven.");
            return;
        }
        long cooldown = TribeMobActionService.getTeleportToPlayerCooldownRemainingTicks(player, entityUUID);
        if (cooldown > 0L) {
            sendRecallMessage(player, "The spell is still recovering: "
                    + formatSeconds(cooldown) + " remain.");
            return;
        }
        // The registry's loaded-entity lookup is tried first, and the player's tracked-entity
        // lookup only when it finds nothing.
        Entity loadedEntity = TribeMobRegistrySavedData.findLoadedEntity(player.server, entityUUID)
                .or(() -> TribeMobActionService.findTrackedEntity(player, entityUUID))
                .orElse(null);
        if (loadedEntity instanceof LivingEntity living && living.isAlive()) {
            if (living.level().dimension().equals(player.level().dimension())) {
                performRecallToPlayer(player, living);
            } else {
                // The result is not checked here; if relocation did not happen, the pending recall
                // below simply retries it.
                queueLoadedRelocation(player, living);
                // A delay of one makes the entry count down one tick before its first lookup.
                PENDING_RECALLS.put(entityUUID, new PendingRecall(
                        player.getUUID(),
                        entityUUID,
                        0,
                        1
                ));
                sendRecallMessage(player, "Recall rite queued: tracing the creature through distant lands...");
            }
            return;
        }
        // Zero delay means the first lookup happens on the very next tick.
        PENDING_RECALLS.put(entityUUID, new PendingRecall(player.getUUID(), entityUUID, 0, 0));
        sendRecallMessage(player, "Recall rite queued: tracing the creature through distant lands...");
    }
    /**
     * Meant to be called once per server tick. Recalls run first, so a refresh queued by a recall
     * this tick already counts down its one-tick delay in the same call.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        tickPendingRecalls(server);
        tickPendingVisualRefreshes(server);
    }

    /**
     * Changed entries are removed through the iterator and put back only after the loop, because
     * adding to the map while iterating it would throw ConcurrentModificationException.
     */
    private static void tickPendingRecalls(MinecraftServer server) {
        if (PENDING_RECALLS.isEmpty()) {
            return;
        }
        List<PendingRecall> requeue = new ArrayList<>();
        Iterator<Map.Entry<UUID, PendingRecall>> iterator = PENDING_RECALLS.entrySet().iterator();
        while (iterator.hasNext()) {
            PendingRecall pending = iterator.next().getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(pending.playerUUID());
            // A player who has gone offline, or a creature no longer registered to their tribe,
            // drops the recall without any message.
            if (player == null || !isInPlayerTribe(player, pending.entityUUID())) {
                iterator.remove();
                continue;
            }
            // Fallback branch, once the delay has counted down: only creatures near the player are
            // searched, then a recovery recall is asked of the registry.
            if (pending.attempts() >= MAX_ATTEMPTS && pending.delayTicks() <= 0) {
                Entity nearby = TribeMobActionService.findTrackedEntityNearby(player, pending.entityUUID()).orElse(null);
                if (nearby instanceof LivingEntity living && living.isAlive()) {
                    if (living.level().dimension().equals(player.level().dimension())) {
                        performRecallToPlayer(player, living);
                        iterator.remove();
                    } else if (queueLoadedRelocation(player, living)) {
                        iterator.remove();
                        requeue.add(new PendingRecall(
                                pending.playerUUID(),
                                pending.entityUUID(),
                                0,
                                1
                        ));
                    } else {
                        // Relocation failed, so attempts stay at MAX_ATTEMPTS and the fallback is
                        // tried again after RETRY_INTERVAL_TICKS.
                        iterator.remove();
                        requeue.add(new PendingRecall(
                                pending.playerUUID(),
                                pending.entityUUID(),
                                MAX_ATTEMPTS,
                                RETRY_INTERVAL_TICKS
                        ));
                    }
                } else {
                    // Game time is read from the overworld, and the target is the player's current
                    // dimension and block. Acceptance resets to ordinary retries after one tick;
                    // refusal waits LEGACY_RETRY_INTERVAL_TICKS and stays in the fallback.
                    boolean requested = TribeMobRegistrySavedData.get(player.serverLevel()).scheduleRecoveryRecall(
                            pending.entityUUID(),
                            server.overworld().getGameTime(),
                            player.serverLevel().dimension(),
                            player.blockPosition()
                    );
                    iterator.remove();
                    requeue.add(new PendingRecall(
                            pending.playerUUID(),
                            pending.entityUUID(),
                            requested ? 0 : MAX_ATTEMPTS,
                            requested ? 1 : LEGACY_RETRY_INTERVAL_TICKS
                    ));
                }
                continue;
            }
            // The fallback test runs before this countdown, so an entry at MAX_ATTEMPTS still
            // counts its delay down here. For example, attempt 39 fails, giving 40 attempts with
            // delay 5; five ticks later the fallback runs.
            if (pending.delayTicks() > 0) {
                iterator.remove();
                requeue.add(new PendingRecall(
                        pending.playerUUID(),
                        pending.entityUUID(),
                        pending.attempts(),
                        pending.delayTicks() - 1
                ));
                continue;
            }
            Entity loadedEntity = TribeMobRegistrySavedData.findLoadedEntity(server, pending.entityUUID())
                    .or(() -> TribeMobActionService.findTrackedEntity(player, pending.entityUUID()))
                    .orElse(null);
            if (loadedEntity instanceof LivingEntity living && living.isAlive()) {
                if (living.level().dimension().equals(player.level().dimension())) {
                    performRecallToPlayer(player, living);
                    iterator.remove();
                } else if (queueLoadedRelocation(player, living)) {
                    iterator.remove();
                    requeue.add(new PendingRecall(
                            pending.playerUUID(),
                            pending.entityUUID(),
                            0,
                            1
                    ));
                } else {
                    // A failed relocation counts as a failed attempt, just like a missing
                    // creature.
                    iterator.remove();
                    requeue.add(new PendingRecall(
                            pending.playerUUID(),
                            pending.entityUUID(),
                            pending.attempts() + 1,
                            RETRY_INTERVAL_TICKS
                    ));
                }
            } else {
                iterator.remove();
                requeue.add(new PendingRecall(
                        pending.playerUUID(),
                        pending.entityUUID(),
                        pending.attempts() + 1,
                        RETRY_INTERVAL_TICKS
                ));
            }
        }
        // Requeued entries overwrite by UUID, so each creature keeps exactly one entry.
        for (PendingRecall pending : requeue) {
            PENDING_RECALLS.put(pending.entityUUID(), pending);
        }
    }

    /**
     * Drops every pending recall and refresh without messaging the players involved.
     */
    public static void clearPending() {
        PENDING_RECALLS.clear();
        PENDING_VISUAL_REFRESHES.clear();
    }
    /**
     * Applies only the cooldown check, with no tribe check and no queueing. A creature in another
     * dimension is then ignored silently by performRecallToPlayer.
     */
    public static void recallToPlayer(ServerPlayer player, LivingEntity entity) {
        if (player == null || entity == null) {
            return;
        }
        long cooldown = TribeMobActionService.getTeleportToPlayerCooldownRemainingTicks(player, entity.getUUID());
        if (cooldown > 0L) {
            sendRecallMessage(player, "The spell is still recovering: "
                    + formatSeconds(cooldown) + " remain.");
            return;
        }
        performRecallToPlayer(player, entity);
    }

    /**
     * The AI is prepared before the move. The cooldown is set only after teleportToPlayer
     * succeeds, so a failed placement costs the player no cooldown.
     */
    private static void performRecallToPlayer(ServerPlayer player, LivingEntity entity) {
        if (!entity.level().dimension().equals(player.level().dimension())) {
            return;
        }
        if (entity instanceof Mob mob) {
            TribeAIController.prepareForOwnerTeleport(mob);
        }
        LivingEntity recalled = teleportToPlayer(entity, player);
        if (recalled == null) {
            sendRecallMessage(player, "The rite fails: no safe ground can receive the creature near you.");
            return;
        }
        TribeMobActionService.setTeleportToPlayerCooldown(player, recalled.getUUID());
        
        // Move the manual command anchors to the new position
        updateManualRecallAnchors(recalled);
        
        // Clears the path and target picked up before the move and wakes the AI at the new spot.
        refreshMovedMob(recalled);
        TribeMobRegistrySavedData.get(player.serverLevel()).track(recalled);
        ModNetworking.syncTameData(recalled);
        // Clients may still show the creature at its old spot, so repeated re-pairings are queued.
        queueVisualRefresh(player, recalled);
        sendRecallMessage(player, recalled.getDisplayName().getString() + " has answered your summons.");
    }

    /**
     * Targets the player's dimension and block position. False means the creature was left where
     * it was.
     */
    private static boolean queueLoadedRelocation(ServerPlayer player, LivingEntity entity) {
        return TribeMobRelocationService.snapshotAndRemove(
                TribeMobRegistrySavedData.get(player.serverLevel()),
                entity,
                TribeMobRegistrySavedData.RespawnReason.RECALL_RECOVERY,
                player.serverLevel().dimension(),
                player.blockPosition(),
                player.server.overworld().getGameTime()
        );
    }
    /**
     * False when the player has no tribe or the creature has no registry record; otherwise the
     * tribe ids are compared.
     */
    private static boolean isInPlayerTribe(ServerPlayer player, UUID entityUUID) {
        TribeData tribe = TribeSavedData.get(player.serverLevel()).getPlayerTribe(player.getUUID());
        if (tribe == null) {
            return false;
        }
        return TribeMobRegistrySavedData.get(player.serverLevel()).find(entityUUID)
                .map(record -> tribe.getTribeId().equals(record.tribeId()))
                .orElse(false);
    }

    /**
     * With a null argument the entity is returned unchanged. Null is returned when the entity is
     * not in a server level, is in another dimension, or no safe spot exists. A non-null result is
     * the same entity, now moved.
     */
    public static LivingEntity teleportToPlayer(LivingEntity entity, ServerPlayer player) {
        if (entity == null || player == null) {
            return entity;
        }
        ServerLevel playerLevel = player.serverLevel();
        if (!(entity.level() instanceof ServerLevel entityLevel) || !entityLevel.dimension().equals(playerLevel.dimension())) {
            return null;
        }
        Optional<Vec3> pos = findSafeTeleportPos(
                playerLevel,
                player.position(),
                entity.getBbWidth(),
                entity.getBbHeight()
        );
        if (pos.isEmpty()) {
            return null;
        }
        Vec3 target = pos.get();
        // Loads the target chunk before the move.
        playerLevel.getChunk(BlockPos.containing(target));
        entity.teleportTo(target.x, target.y, target.z);
        stopNavigation(entity);
        return entity;
    }
    private static Optional<Vec3> findSafeTeleportPos(ServerLevel level, Vec3 playerPos, float width, float height) {
        BlockPos origin = BlockPos.containing(playerPos);
        Vec3 preferred = findSafeNearPreferredY(level, origin, width, height);
        return preferred == null ? Optional.empty() : Optional.of(preferred);
    }

    /**
     * Searches square rings from radius 1 to 6 around the player, testing only the border cells of
     * each ring. The rings hold 8, 16, 24, 32, 40 and 48 columns, 168 in all, and the first safe
     * hit wins. The player's own column is tried last.
     */
    private static Vec3 findSafeNearPreferredY(ServerLevel level, BlockPos origin, float width, float height) {
        int preferredY = origin.getY();
        for (int radius = 1; radius <= 6; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Interior cells were already covered by smaller rings, so they are skipped.
                    if (Math.abs(x) != radius && Math.abs(z) != radius) {
                        continue;
                    }
                    Vec3 result = findSafeInColumnNearY(level, origin.getX() + x, origin.getZ() + z, preferredY, width, height);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return findSafeInColumnNearY(level, origin.getX(), origin.getZ(), preferredY, width, height);
    }

    /**
     * The preferred height is clamped into range, then probed at 0, +1, -1, +2, -2 and so on out
     * to ±8, so higher spots win ties. The top bound leaves room for the body; for example a
     * height of 1.8 rounds up to 2, which gives maxY = max build height - 2.
     */
    private static Vec3 findSafeInColumnNearY(ServerLevel level, int x, int z, int preferredY, float width, float height) {
        // Starting one block above the minimum keeps the supporting block below the feet inside
        // the world.
        int minY = level.getMinBuildHeight() + 1;
        int maxY = level.getMaxBuildHeight() - Math.max(2, (int) Math.ceil(height));
        int startY = Math.max(minY, Math.min(preferredY, maxY));
        for (int offset = 0; offset <= 8; offset++) {
            Vec3 above = testSafeTeleportBlock(level, x, startY + offset, z, minY, maxY, width, height);
            if (above != null) {
                return above;
            }
            // Offset zero is probed only once.
            if (offset == 0) {
                continue;
            }
            Vec3 below = testSafeTeleportBlock(level, x, startY - offset, z, minY, maxY, width, height);
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    /**
     * Heights outside the allowed range fail at once. A success is the bottom centre of the block,
     * so the entity stands in the middle of it.
     */
    private static Vec3 testSafeTeleportBlock(ServerLevel level, int x, int feetY, int z, int minY, int maxY, float width, float height) {
        if (feetY < minY || feetY > maxY) {
            return null;
        }
        BlockPos feet = new BlockPos(x, feetY, z);
        return isSafeTeleportBlock(level, feet, width, height)
                ? Vec3.atBottomCenterOf(feet)
                : null;
    }

    /**
     * Three tests must all pass: a sturdy top face on the block below, no fluid in the feet block
     * or the block above it, and no collisions in a box centred on the block.
     */
    private static boolean isSafeTeleportBlock(ServerLevel level, BlockPos feet, float width, float height) {
        if (!level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
            return false;
        }
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(feet.above()).isEmpty()) {
            return false;
        }
        // The half-width has a floor of 0.3 and the box height a floor of 1. For example, a width
        // of 1.4 gives radius 0.7, so the box reaches 0.2 past the block on each side.
        double radius = Math.max(0.3D, width / 2.0D);
        AABB bounds = new AABB(
                feet.getX() + 0.5D - radius,
                feet.getY(),
                feet.getZ() + 0.5D - radius,
                feet.getX() + 0.5D + radius,
                feet.getY() + Math.max(1.0D, height),
                feet.getZ() + 0.5D + radius
        );
        return level.noCollision(bounds);
    }

    /**
     * Rounds up to whole seconds at 20 ticks per second: 1 tick gives 1s, 20 ticks give 1s, and 21
     * ticks give 2s.
     */
    private static String formatSeconds(long ticks) {
        long seconds = (ticks + 19L) / 20L;
        return seconds + "s";
    }

    /**
     * With the config switch off, every recall message is suppressed, failures included.
     */
    private static void sendRecallMessage(ServerPlayer player, String message) {
        if (TribesAndLegionConfig.SHOW_RECALL_MESSAGES.get()) {
            player.sendSystemMessage(Component.literal(message));
        }
    }

    private static void stopNavigation(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }

    private static void refreshMovedMob(LivingEntity entity) {
        stopNavigation(entity);
        if (entity instanceof Mob mob) {
            mob.setTarget(null);
            TribeAIController.wakeUp(mob, true);
        }
    }

    /**
     * Builds a fresh ServerEntity and, for each player within tracking range, removes and then
     * re-adds the pairing. This resends the entity's removal and spawn data to that client,
     * followed by the tame data. The owner argument is only checked for null.
     */
    private static void refreshClientTracking(ServerPlayer owner, LivingEntity entity) {
        if (owner == null || entity == null || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        ServerEntity serverEntity = new ServerEntity(
                level,
                entity,
                entity.getType().updateInterval(),
                entity.getType().trackDeltas(),
                packet -> level.getChunkSource().broadcast(entity, packet)
        );
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(entity) > trackingRangeSqr(entity)) {
                continue;
            }
            serverEntity.removePairing(player);
            serverEntity.addPairing(player);
            ModNetworking.syncTameDataToPlayer(entity, player);
        }
    }

    /**
     * Starts at zero refreshes with a one-tick delay, replacing any entry already queued for this
     * creature.
     */
    private static void queueVisualRefresh(ServerPlayer player, LivingEntity entity) {
        if (player == null || entity == null) {
            return;
        }
        PENDING_VISUAL_REFRESHES.put(entity.getUUID(), new PendingVisualRefresh(
                player.getUUID(),
                entity.getUUID(),
                0,
                1
        ));
    }

    /**
     * An entry is dropped once its player is offline, once it has made four refreshes, or as soon
     * as the creature cannot be found alive; a missing creature is not retried. Refreshes land one
     * tick after queueing, then every six ticks after that.
     */
    private static void tickPendingVisualRefreshes(MinecraftServer server) {
        if (PENDING_VISUAL_REFRESHES.isEmpty()) {
            return;
        }
        List<PendingVisualRefresh> requeue = new ArrayList<>();
        Iterator<Map.Entry<UUID, PendingVisualRefresh>> iterator = PENDING_VISUAL_REFRESHES.entrySet().iterator();
        while (iterator.hasNext()) {
            PendingVisualRefresh pending = iterator.next().getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(pending.playerUUID());
            if (player == null || pending.attempts() >= VISUAL_REFRESH_ATTEMPTS) {
                iterator.remove();
                continue;
            }
            if (pending.delayTicks() > 0) {
                iterator.remove();
                requeue.add(new PendingVisualRefresh(
                        pending.playerUUID(),
                        pending.entityUUID(),
                        pending.attempts(),
                        pending.delayTicks() - 1
                ));
                continue;
            }
            Entity entity = TribeMobRegistrySavedData.findLoadedEntity(server, pending.entityUUID())
                    .or(() -> TribeMobActionService.findTrackedEntity(player, pending.entityUUID()))
                    .orElse(null);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                refreshClientTracking(player, living);
                requeue.add(new PendingVisualRefresh(
                        pending.playerUUID(),
                        pending.entityUUID(),
                        pending.attempts() + 1,
                        VISUAL_REFRESH_INTERVAL_TICKS
                ));
            }
            // Every path that reaches here removes the entry; a successful refresh comes back
            // through the requeue list.
            iterator.remove();
        }
        for (PendingVisualRefresh request : requeue) {
            PENDING_VISUAL_REFRESHES.put(request.entityUUID(), request);
        }
    }

    /**
     * The tracking range is converted from chunks to blocks, with a floor of 64 blocks, then
     * squared. For example, 10 chunks gives 160 blocks and 25600, while 2 chunks gives 32, which
     * is raised to 64, giving 4096.
     */
    private static double trackingRangeSqr(LivingEntity entity) {
        int blocks = Math.max(64, entity.getType().clientTrackingRange() * 16);
        return (double) blocks * blocks;
    }

    /**
     * Updates manual recall anchors when a mob is teleported.
     * For STAY mode: updates stayPos to current position
     * For GUARD mode: updates home position to current position
     */
    private static void updateManualRecallAnchors(LivingEntity entity) {
        // Runs after the teleport, so blockPosition is already the destination. Any mode other
        // than STAY or GUARD keeps its anchors.
        CommandMode mode = UniversalTameData.getCommandMode(entity);
        
        if (mode == CommandMode.STAY) {
            // Update stay position to current position
            UniversalTameData.setStayPos(entity, entity.blockPosition());
        } else if (mode == CommandMode.GUARD) {
            // Update guard home position to current position
            UniversalTameData.setHome(entity, entity.blockPosition());
        }
    }
    /**
     * Immutable, so every change in attempts or delay is a new instance requeued by the tick loop.
     * Attempts counts failed lookups, and delayTicks counts the ticks left before the next action.
     */
    private record PendingRecall(UUID playerUUID, UUID entityUUID, int attempts, int delayTicks) {
    }
    /**
     * Attempts counts refreshes already sent, checked against VISUAL_REFRESH_ATTEMPTS.
     */
    private record PendingVisualRefresh(UUID playerUUID, UUID entityUUID, int attempts, int delayTicks) {
    }
}
