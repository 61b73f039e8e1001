package com.mibefen.tribesandlegion.ai;

import com.mibefen.tribesandlegion.TribesAndLegionMod;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.UniversalTameData;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Detects and recovers tamed mobs whose AI has stalled.
 *
 * <p>Every {@link #CHECK_INTERVAL_TICKS} server ticks the watchdog iterates the
 * runtime-state map and diagnoses each tamed mob. A "frozen" mob is expected to
 * move but has not moved by more than 0.05 blocks across
 * {@link #FROZEN_CHECKS_BEFORE_RECOVERY} consecutive checks.</p>
 *
 * <p>Five causes are diagnosed; recoveries are logged at WARN level on the
 * first, fifth and every twentieth recovery of a mob:</p>
 *
 * <ul>
 *   <li><b>GOAL_HIJACKED</b> &mdash; a goal with priority &lt; 3 is
 *       running instead of {@link TribeMovementGoal}.</li>
 *   <li><b>POSITION_FROZEN</b> &mdash; no goal is obviously fighting, but the
 *       mob just won't move.</li>
 *   <li><b>PATH_FROZEN</b> &mdash; {@link TribeAIRuntimeState#pathCooldown} is
 *       above {@link #PATH_COOLDOWN_FROZEN}, blocking navigation refreshes.</li>
 *   <li><b>GOAL_MISSING</b> &mdash; {@code goalInjected} is true but
 *       {@code TribeMovementGoal} isn't actually in the goal selector.</li>
 *   <li><b>STATE_STALE</b> &mdash; {@code lastSeenGameTime} is more than 600
 *       ticks behind the current game time.</li>
 * </ul>
 *
 * <p>Recovery stops navigation, clears cooldowns, requests a path and target
 * recompute, refreshes the goal via {@link TribeAIController#forceGoalRefresh(Mob)}
 * on goal issues, chases a live target, clears the mob's
 * {@link TribeAIInterruptBudget} and wakes the mob up.</p>
 */
@EventBusSubscriber(modid = "tribes_and_legion")
public final class TribeAIWatchdog {

    private static final int CHECK_INTERVAL_TICKS = 40;
    /** How many consecutive frozen-position checks before recovery. */
    private static final int FROZEN_CHECKS_BEFORE_RECOVERY = 2;
    private static final int PATH_COOLDOWN_FROZEN = 120;
    /** Distance^2 below which the mob is considered not to have moved between checks. */
    private static final double POSITION_EPSILON_SQR = 0.0025;

    /** Per-mob diagnosis state kept across watchdog cycles. */
    private static final Map<UUID, WatchState> WATCH_STATES = new HashMap<>();
    private static int tickCounter;

    private enum Cause {
        OK,
        GOAL_HIJACKED,
        POSITION_FROZEN,
        PATH_FROZEN,
        GOAL_MISSING,
        STATE_STALE
    }

    private TribeAIWatchdog() {}

    public static void clearAll() {
        WATCH_STATES.clear();
        tickCounter = 0;
    }

    public static void cleanupOrphanedStates() {
        Set<UUID> active = TribeAIRuntimeStore.entriesSnapshot().stream().map(Map.Entry::getKey).collect(Collectors.toSet());
        WATCH_STATES.keySet().removeIf(uuid -> !active.contains(uuid));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // This counts server ticks separately from game time, and clearAll resets it. Checks run
        // on every 40th call.
        if (++tickCounter % CHECK_INTERVAL_TICKS != 0) return;
        long gameTime = event.getServer().overworld().getGameTime();

        // Iterates a copy, because recovery and the later sweeps can remove states.
        for (Map.Entry<UUID, TribeAIRuntimeState> entry : TribeAIRuntimeStore.entriesSnapshot()) {
            UUID uuid = entry.getKey();
            Mob mob = findMob(event.getServer(), uuid);
            // Unloaded, removed, client-side or untamed mobs lose their watch entry. Their runtime
            // state is left to the store's own cleanup.
            if (mob == null || mob.isRemoved() || mob.level().isClientSide() || !UniversalTameData.isTamed(mob)) {
                WATCH_STATES.remove(uuid);
                continue;
            }
            Diagnosis d = diagnose(uuid, mob, entry.getValue(), gameTime);
            if (d.cause() != Cause.OK) {
                recover(mob, entry.getValue(), d);
                recordAndLog(uuid, mob, d);
            }
        }

        cleanupOrphanedStates();

        // Extra pruning starts above 80% of the 2048 cap (more than 1638 states), and a hard trim
        // above 90% (more than 1843).
        if (TribeAIRuntimeStore.count() > TribeAIController.MAX_RUNTIME_STATES * 0.8) {
            TribeAIRuntimeStore.cleanupInactiveStates(gameTime);
        }

        if (TribeAIRuntimeStore.count() > TribeAIController.MAX_RUNTIME_STATES * 0.9) {
            TribeAIRuntimeStore.trimRuntimeStates();
        }
    }

    private static Diagnosis diagnose(UUID uuid, Mob mob, TribeAIRuntimeState state, long gameTime) {
        // Order matters: the first three causes return before the watch state is read or updated.
        // The frozen counter only changes on checks that reach the position test.
        if (state.goalInjected && !TribeAIRuntimeState.hasInjectedGoal(mob)) {
            return new Diagnosis(Cause.GOAL_MISSING, "goalInjected=true but TribeMovementGoal is missing");
        }
        if (state.pathCooldown > PATH_COOLDOWN_FROZEN) {
            return new Diagnosis(Cause.PATH_FROZEN, "pathCooldown=" + state.pathCooldown);
        }
        long staleTicks = gameTime - state.lastSeenGameTime;
        if (staleTicks > 600L) {
            return new Diagnosis(Cause.STATE_STALE, "staleTicks=" + staleTicks);
        }

        // A new watch entry starts at the current position, so if movement is expected, its first
        // check already counts as frozen.
        WatchState watch = WATCH_STATES.computeIfAbsent(uuid, k -> new WatchState(mob.position()));
        boolean expectedMoving = expectsMovement(mob);
        // 0.0025 is 0.05 squared, so moving 0.05 blocks or less counts as not moving.
        boolean positionFrozen = expectedMoving && mob.position().distanceToSqr(watch.lastPosition) <= POSITION_EPSILON_SQR;
        watch.lastPosition = mob.position();
        if (positionFrozen) {
            watch.frozenChecks++;
        } else {
            watch.frozenChecks = 0;
            return new Diagnosis(Cause.OK, null);
        }
        if (watch.frozenChecks < FROZEN_CHECKS_BEFORE_RECOVERY) {
            return new Diagnosis(Cause.OK, null); // wait one more cycle before flagging
        }
        // A running lower-number goal is only blamed after the frozen threshold is reached.
        // Otherwise the stall is reported as POSITION_FROZEN.
        Optional<WrappedGoal> hijacker = runningHigherPriorityGoal(mob);
        if (hijacker.isPresent()) {
            return new Diagnosis(Cause.GOAL_HIJACKED, hijacker.get().getGoal().getClass().getSimpleName());
        }
        return new Diagnosis(Cause.POSITION_FROZEN,
                "mode=" + UniversalTameData.getCommandMode(mob) + ", navDone=" + mob.getNavigation().isDone());
    }

    /**
     * True if the mode + world state means the mob ought to be moving.
     * PASSIVE never moves. Otherwise a live target or active navigation means
     * movement; FOLLOW/MOVE also expect movement while the owner is alive, in the
     * same dimension and more than 8 blocks away.
     */
    private static boolean expectsMovement(Mob mob) {
        CommandMode mode = UniversalTameData.getCommandMode(mob);
        if (mode == CommandMode.PASSIVE) return false;
        LivingEntity target = mob.getTarget();
        if (target != null && target.isAlive()) return true;
        if (!mob.getNavigation().isDone()) return true;
        if (mode == CommandMode.FOLLOW || mode == CommandMode.MOVE) {
            Optional<UUID> ownerOpt = UniversalTameData.getOwnerUUID(mob);
            if (ownerOpt.isPresent()) {
                Player owner = mob.level().getPlayerByUUID(ownerOpt.get());
                // 64.0 is 8 blocks squared. If the owner is not found in this level, is dead, or
                // is in another dimension, no movement is expected.
                return owner != null && owner.isAlive()
                        && mob.level().dimension().equals(owner.level().dimension())
                        && mob.distanceToSqr(owner) > 64.0;
            }
        }
        return false;
    }

    /**
     * Find a currently running goal with priority &lt; 3 that is NOT the
     * TribeMovementGoal itself &mdash; that's the hijacker.
     */
    private static Optional<WrappedGoal> runningHigherPriorityGoal(Mob mob) {
        try {
            // Lower numbers run first in the goal selector, so a running goal below 3 outranks
            // TribeMovementGoal at 3. An error while reading the goals counts as no hijacker.
            return mob.goalSelector.getAvailableGoals().stream()
                    .filter(WrappedGoal::isRunning)
                    .filter(g -> g.getPriority() < TribeAIController.TRIBE_GOAL_PRIORITY
                            && !(g.getGoal() instanceof TribeMovementGoal))
                    .findFirst();
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    private static void recover(Mob mob, TribeAIRuntimeState state, Diagnosis diagnosis) {
        // Hard reset state
        state.stuckTicks = 0;
        // Zeroing the cooldown and setting both interrupts lets the next AI tick repath and
        // retarget at once.
        state.pathCooldown = 0;
        state.interruptPath = true;
        state.interruptRetarget = true;
        mob.getNavigation().stop();

        // Re-register goal if missing or hijacked
        if (diagnosis.cause() == Cause.GOAL_MISSING || diagnosis.cause() == Cause.GOAL_HIJACKED) {
            TribeAIController.forceGoalRefresh(mob);
        }

        // Chase the current combat target
        LivingEntity combatTarget = mob.getTarget();
        if (combatTarget != null && combatTarget.isAlive()) {
            TribeAIMovementBehavior.chaseCombatTarget(mob, combatTarget);
        }

        // Clear any interrupt budget for this mob
        TribeAIInterruptBudget.clear(mob.getUUID());

        // Wake up the mob; the flag tells whether the goal was missing.
        TribeAIController.wakeUp(mob, diagnosis.cause() == Cause.GOAL_MISSING);
    }

    private static Mob findMob(MinecraftServer server, UUID uuid) {
        // Searches every loaded level. Returns null if no level holds a Mob with this UUID.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(uuid) instanceof Mob mob) return mob;
        }
        return null;
    }

    private static final class WatchState {
        private Vec3 lastPosition;
        private int frozenChecks;
        private int totalRecoveries;
        private final Map<Cause, Integer> perCause = new EnumMap<>(Cause.class);

        private WatchState(Vec3 initialPos) {
            this.lastPosition = initialPos;
        }
    }

    private static void recordAndLog(UUID uuid, Mob mob, Diagnosis d) {
        // Causes found before the position test never created a watch entry, so one is created
        // here.
        WatchState state = WATCH_STATES.computeIfAbsent(uuid, k -> new WatchState(mob.position()));
        state.totalRecoveries++;
        state.perCause.merge(d.cause(), 1, Integer::sum);
        // Logging is limited to recoveries 1, 5, 20, 40, 60 and so on. Only the first 8 characters
        // of the UUID are printed.
        if (state.totalRecoveries == 1
                || state.totalRecoveries == 5
                || state.totalRecoveries % 20 == 0) {
            TribesAndLegionMod.LOGGER.warn(
                    "[TribeAIWatchdog] recovered {} ({}) because {} ({}) total={}",
                    mob.getName().getString(),
                    uuid.toString().substring(0, 8),
                    d.cause(),
                    d.detail(),
                    state.totalRecoveries);
        }
    }

    private record Diagnosis(Cause cause, String detail) {}
}
