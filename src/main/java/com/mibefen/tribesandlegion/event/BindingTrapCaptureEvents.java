/*
 * Turns damage on a trapped mob into capture rolls and, on success, tames the mob for the trapping
 * player's tribe. The damage handler works out the health the hit would leave and passes it to
 * processHpDrop. That method rolls tryCaptureRoll once for each half-percent HP step newly reached
 * at or below 20%, and the lowest step rolled so far is stored on the mob. A successful roll
 * cancels the hit and runs completeCapture, which moves ownership from the trap data to the tame
 * data and syncs both. Tick and death handlers draw the binding ring and clear the trap when it
 * expires or the mob dies.
 */
package com.mibefen.tribesandlegion.event;

import com.mibefen.tribesandlegion.ai.TribeAIController;
import com.mibefen.tribesandlegion.data.BindingTrapData;
import com.mibefen.tribesandlegion.data.BindingTrapTier;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.TribeMobRegistrySavedData;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;
import com.mibefen.tribesandlegion.network.ModNetworking;
import com.mibefen.tribesandlegion.registry.ModParticles;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Capture loop for mobs held by a binding trap.
 *
 * Damage that drops a trapped mob below the capture HP threshold rolls once per newly reached HP step,
 * with pity added on each failed roll. A successful roll tames the mob into the trapping player's tribe,
 * tracks it and opens the naming screen. Tick events draw the binding particles and clear expired traps.
 */
@EventBusSubscriber(modid = "tribes_and_legion")
public final class BindingTrapCaptureEvents {
    /**
     * Capture rolls only start once the post-hit HP is at or below this percentage of max health.
     */
    private static final double CAPTURE_START_HP_PERCENT = 20.0;
    /**
     * Caps the rolls a single hit can grant, so one large hit from 20% down to 0 (40 steps) still
     * yields only 10 rolls.
     */
    private static final int MAX_ROLLS_PER_HIT = 10;
    private static final double BASE_ROLL_CHANCE = 2.0;

    private BindingTrapCaptureEvents() {
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.level().isClientSide() || !BindingTrapData.isActive(target)) {
            return;
        }
        // Uses the health the hit would leave instead of waiting for the damage to apply. This
        // lets a successful capture cancel the hit before it can kill the mob.
        double simulatedHp = Math.max(0.0D, target.getHealth() - event.getAmount());
        boolean captured = processHpDrop(target, simulatedHp);
        if (captured) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        // Only live mobs are handled, and only on the server, where the trap timer and particles
        // are managed.
        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide() || !target.isAlive()) {
            return;
        }
        if (!BindingTrapData.isActive(target)) {
            return;
        }
        // Expired traps are cleared and synced right away, so clients stop showing the binding.
        if (BindingTrapData.getTicksLeft(target) <= 0L) {
            BindingTrapData.clear(target);
            ModNetworking.syncTrapData(target);
            return;
        }
        int pulseInterval = bindingPulseInterval(BindingTrapData.getTicksLeft(target));
        if (target.tickCount % pulseInterval == 0 && target.level() instanceof ServerLevel serverLevel) {
            spawnBindingParticles(serverLevel, target);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.level().isClientSide() || !BindingTrapData.isActive(target)) {
            return;
        }
        // Clears the trap on death so a dead mob keeps no stale capture state.
        BindingTrapData.clear(target);
        ModNetworking.syncTrapData(target);
    }

    private static boolean processHpDrop(LivingEntity target, double hp) {
        // Max health is clamped to at least 1 to avoid dividing by zero.
        double maxHp = Math.max(1.0D, target.getMaxHealth());
        double hpPercent = (hp / maxHp) * 100.0D;
        if (hpPercent > CAPTURE_START_HP_PERCENT) {
            return false;
        }
        // Two roll steps per percent of HP
        int currentStep = (int) Math.floor(hpPercent * 2.0D);
        // Compares against the lowest step already rolled, so repeated hits at the same HP roll
        // nothing. For example, with 100 max HP, a drop from step 40 to 17.3 HP (step 34) grants 6
        // rolls.
        int previousStep = BindingTrapData.getLowestRolledStep(target);
        if (currentStep >= previousStep) {
            return false;
        }
        int elapsedSteps = Math.min(previousStep - currentStep, MAX_ROLLS_PER_HIT);
        // The new lowest step is stored before rolling, so steps that fail are not rolled again
        // later.
        BindingTrapData.setLowestRolledStep(target, currentStep);
        for (int i = 0; i < elapsedSteps; i++) {
            if (tryCaptureRoll(target)) {
                return true;
            }
        }
        // Sync happens only after every roll fails, because completeCapture does its own syncing
        // on success.
        ModNetworking.syncTrapData(target);
        return false;
    }

    private static boolean tryCaptureRoll(LivingEntity target) {
        BindingTrapTier tier = BindingTrapData.getTier(target);
        double trapHpPercent = BindingTrapData.getTrapHpPercent(target);
        double trapHpSupressionBoost = 1.0D + trapHpPercent * 0.5D;
        // Max health is clamped to at least 2, so log10 is positive (about 0.301 or more). Tougher
        // mobs get a larger scaledHp and so a lower chance.
        double hpScale = Math.max(2.0D, target.getMaxHealth());
        double scaledHp = Math.pow(Math.log10(hpScale), 1.35D);
        // Guards against non-finite or non-positive values so the division below stays defined.
        if (!Double.isFinite(scaledHp) || scaledHp <= 0.0D) {
            scaledHp = 0.01D;
        }
        // For example, 100 max HP gives log10 2, and 2 raised to 1.35 is about 2.55. With no
        // trap-HP boost and tier power p, the chance is 2 / (2.55 / p), about 0.78 × p percent.
        // The 0.01 floor keeps a tiny ratio from dividing by zero.
        double chance = BASE_ROLL_CHANCE * trapHpSupressionBoost / Math.max(
                0.01D,
                scaledHp / tier.power()
        );
        chance += BindingTrapData.getPityBonus(target);
        // Pity can raise the chance, but never above 95%.
        chance = Math.min(95.0D, chance);
        if (target.getRandom().nextDouble() * 100.0D <= chance) {
            completeCapture(target);
            return true;
        }
        // Pity is added only on a failure, so each failed roll makes the next one easier.
        BindingTrapData.addPity(target);
        return false;
    }

    private static void completeCapture(LivingEntity target) {
        if (!(target.level() instanceof ServerLevel serverLevel)) {
            BindingTrapData.clear(target);
            return;
        }
        // If the owner or tribe is missing, or the tribe no longer exists, the trap is cleared
        // without taming the mob.
        Optional<UUID> ownerId = BindingTrapData.getOwnerUUID(target);
        Optional<UUID> tribeId = BindingTrapData.getTribeId(target);
        if (ownerId.isEmpty() || tribeId.isEmpty()) {
            BindingTrapData.clear(target);
            ModNetworking.syncTrapData(target);
            return;
        }

        if (TribeSavedData.get(serverLevel).getTribe(tribeId.get()) == null) {
            BindingTrapData.clear(target);
            ModNetworking.syncTrapData(target);
            return;
        }

        // Tame data is written before the trap data is cleared, and captured mobs start out in
        // follow mode.
        UniversalTameData.setTamed(target, true);
        UniversalTameData.setTribeId(target, tribeId.get());
        UniversalTameData.setOwnerUUID(target, ownerId.get());
        UniversalTameData.setCommandMode(target, CommandMode.FOLLOW);
        BindingTrapData.clear(target);
        playCaptureEffects(serverLevel, target);

        if (target instanceof Mob mob) {
            // Makes the mob persistent so the captured mob is not despawned, then resets and wakes
            // its AI so it follows its new owner.
            mob.setPersistenceRequired();
            TribeAIController.reset(mob);
            TribeAIController.wakeUp(mob, true);
        }
        TribeMobRegistrySavedData.get(serverLevel).track(target);
        ModNetworking.syncTameData(target);
        ModNetworking.syncTrapData(target);

        // The owner gets the message and the naming screen only if they are online. The capture
        // itself still holds either way.
        ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerId.get());
        if (owner != null) {
            owner.sendSystemMessage(Component.literal("Captured " + target.getDisplayName().getString() + " with a binding trap."));
            ModNetworking.openCapturedMobNameScreen(owner, target);
        }
    }

    private static void playCaptureEffects(ServerLevel level, LivingEntity target) {
        // Bursts 36 hearts around roughly two-thirds of the mob's height, with minimum spreads so
        // small mobs still show a visible burst.
        double y = target.getY() + Math.max(0.5D, target.getBbHeight() * 0.65D);
        level.sendParticles(
                ParticleTypes.HEART,
                target.getX(),
                y,
                target.getZ(),
                36,
                Math.max(0.45D, target.getBbWidth() * 0.6D),
                Math.max(0.35D, target.getBbHeight() * 0.35D),
                Math.max(0.45D, target.getBbWidth() * 0.6D),
                0.22D
        );
        // A null player sends the sound to everyone nearby.
        level.playSound(
                null,
                target.blockPosition(),
                SoundEvents.TOTEM_USE,
                SoundSource.NEUTRAL,
                1.0F,
                1.0F
        );
    }

    private static void spawnBindingParticles(ServerLevel level, LivingEntity target) {
        double radius = Math.max(0.9D, target.getBbWidth() * 1.15D);
        double lowY = target.getY() + Math.max(0.15D, target.getBbHeight() * 0.18D);
        double highY = target.getY() + Math.max(0.35D, target.getBbHeight() * 0.52D);
        // The phase completes a full turn every 40 ticks, so the ring of 14 chain particles slowly
        // rotates.
        double phase = (target.tickCount % 40) / 40.0D;
        double baseAngle = phase * Math.PI * 2.0D;
        for (int i = 0; i < 14; i++) {
            double angle = baseAngle + ((Math.PI * 2.0D) * i / 14.0D);
            double x = target.getX() + Math.cos(angle) * radius;
            double z = target.getZ() + Math.sin(angle) * radius;
            // Even-numbered points sit low and odd-numbered ones sit high, giving a zigzag chain.
            double y = (i & 1) == 0 ? lowY : highY;
            level.sendParticles(ModParticles.BINDING_CHAIN.get(), x, y, z, 1, 0.025D, 0.035D, 0.025D, 0.015D);
        }
        // Five more chain particles are scattered just above the mob's head.
        level.sendParticles(
                ModParticles.BINDING_CHAIN.get(),
                target.getX(),
                target.getY() + target.getBbHeight() + 0.1D,
                target.getZ(),
                5,
                radius * 0.55D,
                0.08D,
                radius * 0.55D,
                0.025D
        );
    }

    /**
     * The less time a trap has left, the more often its particles are drawn. For example, with 150
     * ticks left they appear every 2 ticks; with more than 1200 left, every 10 ticks.
     */
    private static int bindingPulseInterval(long ticksLeft) {
        if (ticksLeft <= 200L) {
            return 2;
        }
        if (ticksLeft <= 600L) {
            return 4;
        }
        if (ticksLeft <= 1200L) {
            return 6;
        }
        return 10;
    }
}
