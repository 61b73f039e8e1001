/*
 * Server-side combat hooks that enforce tribe friendships and drive tamed-companion skills.
 * Damage, harmful effects and target changes are each checked against TribeSavedData.isFriendly,
 * so allies neither hurt, debuff nor target one another. Incoming damage passes through
 * friendly-fire, overlord invulnerability, martyrdom redirection, percentage reduction and second
 * wind in that order, then alerts the defending tribe's AI memory and interrupts nearby members.
 * Kills by tamed entities grant experience and on-kill skills, and deaths of tamed entities
 * trigger respawn preparation and symbiosis buffs. Two static flags shared across calls keep
 * redirected damage and amplified effects from re-triggering their own handlers.
 */
package com.mibefen.tribesandlegion.event;

import com.mibefen.tribesandlegion.ai.TribeAIController;
import com.mibefen.tribesandlegion.ai.TribeAIMemoryManager;
import com.mibefen.tribesandlegion.ai.TribeInheritance;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.FriendshipData;
import com.mibefen.tribesandlegion.data.TribeData;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;
import com.mibefen.tribesandlegion.network.ModNetworking;
import com.mibefen.tribesandlegion.service.FriendshipRespawnSkillService;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@EventBusSubscriber(modid = "tribes_and_legion")
public final class TribeCombatEvents {
    /**
     * Fifteen seconds at 20 ticks per second, so 300 ticks between second wind activations.
     */
    private static final int SECOND_WIND_COOLDOWN_TICKS = 20 * 15;
    // Re-entrancy guards: the redirected damage and the re-applied effect fire these events again.
    private static boolean martyrdomTransfer;
    private static boolean celestialAmplifying;

    private TribeCombatEvents() {
    }

    /**
     * Cancels incoming damage whose responsible attacker is friendly to the victim; damage with no
     * entity behind it passes untouched because the attacker must be non-null.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attacker = getResponsibleAttacker(event.getSource());
        if (victim == null || attacker == null || victim.level().isClientSide()) {
            return;
        }

        TribeSavedData data = TribeSavedData.getForEntity(victim);
        if (data != null && data.isFriendly(attacker, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * Main damage pipeline. Each stage that cancels returns at once, so a friendly hit, an
     * invulnerable overlord or a martyrdom redirect skips reduction, second wind and alerting.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attacker = getResponsibleAttacker(event.getSource());
        if (victim == null || attacker == null || victim.level().isClientSide()) {
            return;
        }

        TribeSavedData data = TribeSavedData.getForEntity(victim);
        if (data == null) {
            return;
        }

        if (data.isFriendly(attacker, victim)) {
            event.setCanceled(true);
            return;
        }

        // Game time in ticks, shared by the invulnerability window and the second wind cooldown.
        long now = victim.level().getGameTime();
        if (FriendshipRespawnSkillService.isOverlordInvulnerable(victim, now)) {
            event.setCanceled(true);
            return;
        }

        // While a guardian absorbs redirected damage the flag is set, so the guardian's own hurt
        // call, which re-enters this handler, cannot be redirected a second time.
        if (!martyrdomTransfer && tryMartyrdom(victim, data, event.getSource(), event.getAmount())) {
            event.setCanceled(true);
            return;
        }

        if (isTribeParticipant(victim, data)) {
            // Percentages add up: 10 from friendship plus 25 from a nearby encore gives 35, so 10
            // damage becomes 6.5; a total of 100 or more clamps the factor to zero.
            double reduction = FriendshipData.getDamageReductionPercent(victim) + getNearbyEncoreReduction(victim, data);
            if (reduction > 0.0D) {
                event.setAmount((float) (event.getAmount() * Math.max(0.0D, 1.0D - reduction / 100.0D)));
            }
            // Receives the already-reduced amount, so the low-health check uses the damage that
            // will actually land.
            triggerSecondWind(victim, event.getAmount(), now);
        }
        if (attacker instanceof LivingEntity attackerLiving) {
            data.getEntityTribeId(victim).ifPresent(defendingTribeId -> {
                // The defending tribe remembers the attacker at level 3 and members within 32
                // blocks are interrupted; the last flag is true when the victim is a player or has
                // an owner.
                TribeAIMemoryManager.alert(defendingTribeId, attackerLiving, victim.level().getGameTime(), 3, false);
                TribeAIController.triggerCombatInterruptAround(
                        victim,
                        defendingTribeId,
                        32.0D,
                        victim instanceof ServerPlayer || UniversalTameData.getOwnerUUID(victim).isPresent());
            });
        }
    }

    /**
     * Blocks a harmful effect before it lands when its source, resolved through projectile or
     * cloud owners, is friendly to the target.
     */
    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.level().isClientSide() || event.getEffectInstance() == null) {
            return;
        }

        if (isFriendlyHarmfulEffect(target, event.getEffectInstance(), event.getEffectSource())) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * Only beneficial effects go on to celestial amplification; harmful and neutral ones are
     * ignored.
     */
    @SubscribeEvent
    public static void onMobEffectAdded(MobEffectEvent.Added event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.level().isClientSide() || event.getEffectInstance() == null) {
            return;
        }

        if (event.getEffectInstance().getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL) {
            triggerCelestialAmplification(target, event.getEffectInstance());
        }
    }

    /**
     * Melee swings by a server player alert the player's tribe before any damage is worked out.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }

        alertOwnerAttack(player, target);
    }

    /**
     * Projectile hits on a living entity count as attacks by the projectile's owner; misses and
     * block hits are ignored.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        HitResult hit = event.getRayTraceResult();
        if (projectile == null || projectile.level().isClientSide()) {
            return;
        }

        if (!(hit instanceof EntityHitResult entityHit) || !(entityHit.getEntity() instanceof LivingEntity target)) {
            return;
        }

        // Owner inheritance is attempted for any owner, player or not, before the alert branches
        // below.
        Entity owner = projectile.getOwner();
        if (owner != null) {
            TribeInheritance.tryInheritFromKnownOwner(projectile, owner);
        }
        // Player-owned hits use the player's tribe and the wider 48-block interrupt, then stop, so
        // the living-owner branch never runs for players.
        if (owner instanceof ServerPlayer player) {
            alertOwnerAttack(player, target);
            return;
        }
        if (owner instanceof LivingEntity livingOwner) {
            // Non-player owners raise a weaker alert, level 2 against level 3 for direct hits.
            TribeAIMemoryManager.alertFromCombat(livingOwner, target, 2, false);
            TribeSavedData data = TribeSavedData.getForEntity(livingOwner);
            if (data != null) {
                data.getEntityTribeId(livingOwner).ifPresent(tribeId ->
                        TribeAIController.triggerCombatInterruptAround(livingOwner, tribeId, 32.0D, false));
            }
        }
    }

    /**
     * Rewards tamed killers only; kills of entities friendly to the killer give nothing.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attacker = getResponsibleAttacker(event.getSource());
        if (victim == null || attacker == null || victim.level().isClientSide()) {
            return;
        }

        if (!(attacker instanceof LivingEntity killer) || !UniversalTameData.isTamed(killer)) {
            return;
        }

        TribeSavedData data = TribeSavedData.getForEntity(killer);
        if (data == null || data.isFriendly(killer, victim)) {
            return;
        }

        // Experience is the rounded-up square root of the victim's max health, at least 3: max
        // health 20 gives ceil(4.47) = 5, while max health 4 gives 2, raised to 3.
        int xpGain = Math.max(3, (int) Math.ceil(Math.sqrt(Math.max(1.0F, victim.getMaxHealth()))));
        FriendshipData.addExperience(killer, xpGain);
        FriendshipData.addAbyssalKill(killer, victim);
        triggerSoulHarvest(killer);
        triggerGoldenTouch(killer, victim);
        // Sent after every skill change above, so the client receives the final state in one sync.
        ModNetworking.syncTameData(killer);
    }

    /**
     * Runs for every death, whoever the killer is and even with no attacker; only tamed entities
     * with tribe data continue.
     */
    @SubscribeEvent
    public static void onAnyLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.level().isClientSide()) {
            return;
        }

        TribeSavedData data = TribeSavedData.getForEntity(victim);
        if (data == null || !UniversalTameData.isTamed(victim)) {
            return;
        }

        FriendshipRespawnSkillService.prepareDeath(victim, data);
        triggerSymbiosis(victim, data);
    }

    /**
     * Returns a flat 25 percent when any living, friendly tribe member within 5 blocks has encore;
     * several encore allies do not stack, and the victim itself is not excluded from the search.
     */
    private static double getNearbyEncoreReduction(LivingEntity victim, TribeSavedData data) {
        AABB range = victim.getBoundingBox().inflate(5.0D);
        boolean encorePresent = victim.level().getEntitiesOfClass(
                        LivingEntity.class,
                        range,
                        ally -> ally.isAlive()
                                && isTribeParticipant(ally, data)
                                && data.isFriendly(victim, ally))
                .stream()
                .anyMatch(ally -> FriendshipData.hasSkill(ally, "encore"));
        return encorePresent ? 25.0D : 0.0D;
    }

    /**
     * Redirects 70 percent of the hit to the nearest living, friendly, tamed ally with martyrdom
     * within 8 blocks and returns true so the caller cancels the original; 10 damage becomes 7 on
     * the guardian. A victim that has martyrdom itself never redirects.
     */
    private static boolean tryMartyrdom(LivingEntity victim, TribeSavedData data, DamageSource source, float amount) {
        if (FriendshipData.hasSkill(victim, "martyrdom")) {
            return false;
        }

        AABB range = victim.getBoundingBox().inflate(8.0D);
        Optional<LivingEntity> guardian = victim.level().getEntitiesOfClass(
                        LivingEntity.class,
                        range,
                        ally -> ally.isAlive()
                                && ally != victim
                                && UniversalTameData.isTamed(ally)
                                && data.isFriendly(victim, ally)
                                && FriendshipData.hasSkill(ally, "martyrdom"))
                .stream()
                .min(Comparator.comparingDouble(victim::distanceToSqr));
        if (guardian.isEmpty()) {
            return false;
        }

        // The finally block clears the flag even if hurt throws, so later hits can still be
        // redirected.
        martyrdomTransfer = true;
        try {
            guardian.get().hurt(source, amount * 0.7F);
        } finally {
            martyrdomTransfer = false;
        }
        return true;
    }

    /**
     * Heals half of max health when the hit would leave the victim at or below 40 percent of max
     * health. Example: max 20, health 10, incoming 3 leaves 7, which is not above 8, so it heals
     * 10. The heal runs before the damage is applied.
     */
    private static void triggerSecondWind(LivingEntity victim, float incomingDamage, long now) {
        if (!FriendshipData.hasSkill(victim, "second_wind")) {
            return;
        }

        // A missing key reads as zero, so an entity that never used the skill is off cooldown.
        long cooldownUntil = victim.getPersistentData().getLong("UniversalTribes_SecondWindCooldown");
        if (cooldownUntil > now) {
            return;
        }

        if (victim.getHealth() - incomingDamage > victim.getMaxHealth() * 0.4F) {
            return;
        }

        victim.heal(victim.getMaxHealth() * 0.5F);
        victim.getPersistentData().putLong("UniversalTribes_SecondWindCooldown", now + SECOND_WIND_COOLDOWN_TICKS);
    }

    /**
     * Grants one of four buffs with equal chance, each lasting 10 seconds.
     */
    private static void triggerSoulHarvest(LivingEntity killer) {
        if (!FriendshipData.hasSkill(killer, "soul_harvest")) {
            return;
        }

        int pick = killer.getRandom().nextInt(4);
        if (pick == 0) {
            addStackingBeneficialEffect(killer, new MobEffectInstance(MobEffects.DAMAGE_BOOST, 20 * 10, 1));
        } else if (pick == 1) {
            addStackingBeneficialEffect(killer, new MobEffectInstance(MobEffects.REGENERATION, 20 * 10, 1));
        } else if (pick == 2) {
            addStackingBeneficialEffect(killer, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 10, 0));
        } else {
            addStackingBeneficialEffect(killer, new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 10, 1));
        }
    }

    /**
     * Re-applying an effect the target already has raises its amplifier by one, capped at 8, and
     * keeps the longer duration; existing amplifier 1 with 60 ticks left plus a 200-tick request
     * becomes amplifier 2 for 200 ticks.
     */
    private static void addStackingBeneficialEffect(LivingEntity target, MobEffectInstance requested) {
        MobEffectInstance existing = target.getEffect(requested.getEffect());
        int amplifier = existing == null ? requested.getAmplifier() : Math.min(8, existing.getAmplifier() + 1);
        int duration = existing == null ? requested.getDuration() : Math.max(existing.getDuration(), requested.getDuration());
        target.addEffect(new MobEffectInstance(
                requested.getEffect(),
                duration,
                amplifier,
                requested.isAmbient(),
                requested.isVisible(),
                requested.showIcon()));
    }

    /**
     * Gold is max health divided by 20, rounded down: max health 19 drops one nugget, 45 drops two
     * ingots, 200 gives 10, that is one block and one ingot.
     */
    private static void triggerGoldenTouch(LivingEntity killer, LivingEntity victim) {
        if (!FriendshipData.hasSkill(killer, "golden_touch")) {
            return;
        }

        int totalGold = (int) Math.floor(Math.max(0.0F, victim.getMaxHealth()) / 20.0F);
        if (totalGold <= 0) {
            victim.spawnAtLocation(new ItemStack(Items.GOLD_NUGGET));
            return;
        }
        // Exactly 9 falls through to nine ingots rather than one block.
        if (totalGold > 9) {
            int blocks = totalGold / 9;
            int ingots = totalGold % 9;
            victim.spawnAtLocation(new ItemStack(Items.GOLD_BLOCK, blocks));
            if (ingots > 0) {
                victim.spawnAtLocation(new ItemStack(Items.GOLD_INGOT, ingots));
            }
            return;
        }

        victim.spawnAtLocation(new ItemStack(Items.GOLD_INGOT, totalGold));
    }

    /**
     * Lengthens a beneficial effect fivefold when a living, friendly entity within 10 blocks has
     * celestial amplification; the target must belong to a tribe and is not excluded from the
     * search.
     */
    private static void triggerCelestialAmplification(LivingEntity target, MobEffectInstance instance) {
        if (celestialAmplifying) {
            return;
        }

        TribeSavedData data = TribeSavedData.getForEntity(target);
        if (data == null || !isTribeParticipant(target, data)) {
            return;
        }

        AABB range = target.getBoundingBox().inflate(10.0D);
        boolean hasAmplifier = target.level().getEntitiesOfClass(
                        LivingEntity.class,
                        range,
                        ally -> ally.isAlive()
                                && data.isFriendly(target, ally)
                                && FriendshipData.hasSkill(ally, "celestial_amplification"))
                .stream()
                .findAny()
                .isPresent();
        if (!hasAmplifier) {
            return;
        }

        // Added fires before the game stores the instance, so that very instance is lengthened in
        // place. A copy added here would be overwritten when the game then stores the original.
        celestialAmplifying = true;
        try {
            // Math.max keeps the original duration whenever the fivefold value comes out smaller,
            // as it does for a negative duration or one whose product overflows int.
            instance.update(new MobEffectInstance(
                    instance.getEffect(),
                    Math.max(instance.getDuration(), instance.getDuration() * 5),
                    instance.getAmplifier(),
                    instance.isAmbient(),
                    instance.isVisible(),
                    instance.showIcon()));
        } finally {
            celestialAmplifying = false;
        }
    }

    /**
     * Two queries over the same 15-block box: the first only checks whether any friendly tribe
     * member there has symbiosis, the second buffs every such member, with or without the skill.
     */
    private static void triggerSymbiosis(LivingEntity victim, TribeSavedData data) {
        AABB range = victim.getBoundingBox().inflate(15.0D);
        boolean hasSymbiosis = victim.level().getEntitiesOfClass(
                        LivingEntity.class,
                        range,
                        ally -> ally.isAlive()
                                && isTribeParticipant(ally, data)
                                && data.isFriendly(victim, ally))
                .stream()
                .anyMatch(ally -> FriendshipData.hasSkill(ally, "symbiosis"));
        if (!hasSymbiosis) {
            return;
        }

        for (LivingEntity ally : victim.level().getEntitiesOfClass(
                LivingEntity.class,
                range,
                ally -> ally.isAlive()
                        && isTribeParticipant(ally, data)
                        && data.isFriendly(victim, ally))) {
            // Five-second buffs at amplifiers 8, 8 and 3, that is levels 9, 9 and 4.
            ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 5, 8));
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 20 * 5, 8));
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 5, 3));
        }
    }

    /**
     * Vetoes target changes of tamed entities that the tribe rules reject, clearing the mob's
     * target as well as cancelling the change.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        LivingEntity entity = event.getEntity();
        if (newTarget == null || entity == null || entity.level().isClientSide()) {
            return;
        }

        TribeSavedData data = TribeSavedData.getForEntity(entity);
        if (data == null || !UniversalTameData.isTamed(entity) || isTribeApprovedTarget(entity, newTarget, data)) {
            return;
        }

        if (entity instanceof Mob mob) {
            mob.setTarget(null);
        }
        event.setCanceled(true);
    }

    /**
     * True means the target change is allowed. Anything other than a living target picked by a
     * tamed mob is left alone. Friendly targets are refused, PASSIVE and MOVE refuse everything,
     * and STAY accepts only the mob's last attacker inside its leash.
     */
    private static boolean isTribeApprovedTarget(LivingEntity entity, LivingEntity target, TribeSavedData data) {
        if (!(entity instanceof Mob mob) || target == null || !target.isAlive() || !UniversalTameData.isTamed(mob)) {
            return true;
        }
        if (data.isFriendly(mob, target)) {
            return false;
        }

        CommandMode mode = UniversalTameData.getCommandMode(mob);
        if (mode == CommandMode.PASSIVE || mode == CommandMode.MOVE) {
            return false;
        }

        if (mode == CommandMode.STAY) {
            return target == mob.getLastHurtByMob() && isWithinModeLeash(mob, target, mode);
        }

        // Targets that hurt or were hurt by this mob or a nearby friendly entity are accepted in
        // the remaining modes, subject to the leash.
        if (isDirectThreat(mob, target) || isThreatToNearbyTribeMember(mob, target, data)) {
            return isWithinModeLeash(mob, target, mode);
        }

        // Remembered enemies of the mob's tribe, checked at the current game time, are accepted
        // within the leash; a mob with no tribe id counts as remembering none.
        boolean rememberedEnemy = data.getEntityTribeId(mob)
                .map(tribeId -> TribeAIMemoryManager.isRememberedEnemy(tribeId, target, mob.level().getGameTime()))
                .orElse(false);
        if (rememberedEnemy) {
            return isWithinModeLeash(mob, target, mode);
        }

        if (mode == CommandMode.STAY || mode == CommandMode.FOLLOW) {
            return false;
        }
        // GUARD picks its own targets only among visible monsters or tamed entities near home;
        // AGGRESSIVE accepts anything left, and any other remaining mode refuses.
        if (mode == CommandMode.GUARD) {
            return isAutonomousGuardTarget(mob, target) && isWithinModeLeash(mob, target, mode);
        }
        return mode == CommandMode.AGGRESSIVE;
    }

    private static boolean isDirectThreat(Mob mob, LivingEntity target) {
        return mob.getLastHurtByMob() == target || mob.getLastHurtMob() == target;
    }

    /**
     * Scans 32 blocks for living friendly entities, tamed or not, that last hurt or were last hurt
     * by the target.
     */
    private static boolean isThreatToNearbyTribeMember(Mob mob, LivingEntity target, TribeSavedData data) {
        AABB range = mob.getBoundingBox().inflate(32.0D);
        return mob.level().getEntitiesOfClass(
                        LivingEntity.class,
                        range,
                        ally -> ally != mob
                                && ally.isAlive()
                                && data.isFriendly(mob, ally))
                .stream()
                .anyMatch(ally -> ally.getLastHurtByMob() == target || ally.getLastHurtMob() == target);
    }

    /**
     * Visible monsters or any visible tamed entity qualify; friendliness was already ruled out by
     * the caller.
     */
    private static boolean isAutonomousGuardTarget(Mob mob, LivingEntity target) {
        return mob.hasLineOfSight(target) && (target instanceof Enemy || UniversalTameData.isTamed(target));
    }

    /**
     * STAY needs a stay position in the current dimension with both mob and target within 24
     * blocks of it; no position refuses. GUARD needs a home in the current dimension and the
     * target within 24 blocks, yet an absent home position allows. Other modes have no leash.
     */
    private static boolean isWithinModeLeash(Mob mob, LivingEntity target, CommandMode mode) {
        if (mode == CommandMode.STAY) {
            if (!UniversalTameData.isStayInCurrentDimension(mob)
                    || !mob.level().dimension().equals(target.level().dimension())) {
                return false;
            }
            return UniversalTameData.getStayPos(mob)
                    .map(stayPos -> isWithin(target.blockPosition(), stayPos, 24.0D)
                            && isWithin(mob.blockPosition(), stayPos, 24.0D))
                    .orElse(false);
        }
        if (mode == CommandMode.GUARD) {
            if (!UniversalTameData.isHomeInCurrentDimension(mob)
                    || !mob.level().dimension().equals(target.level().dimension())) {
                return false;
            }
            return UniversalTameData.getHomePos(mob)
                    .map(homePos -> isWithin(target.blockPosition(), homePos, 24.0D))
                    .orElse(true);
        }
        return true;
    }

    /**
     * Compares squared distances to avoid a square root; 24 blocks becomes 576.
     */
    private static boolean isWithin(BlockPos first, BlockPos second, double maxDistance) {
        return first.distSqr(second) <= maxDistance * maxDistance;
    }

    /**
     * Alerts the player's tribe memory at level 3 and interrupts members within 48 blocks; a
     * player without a tribe, or an attack on a friendly target, does nothing.
     */
    private static void alertOwnerAttack(ServerPlayer player, LivingEntity target) {
        if (player == null || target == null || player.level().isClientSide()) {
            return;
        }

        TribeSavedData data = TribeSavedData.get(player.serverLevel());
        TribeData playerTribe = data.getPlayerTribe(player.getUUID());
        if (playerTribe == null || data.isFriendly(player, target)) {
            return;
        }

        TribeAIMemoryManager.alert(playerTribe.getTribeId(), target, player.level().getGameTime(), 3, true);
        TribeAIController.triggerCombatInterruptAround(player, playerTribe.getTribeId(), 48.0D, true);
    }

    /**
     * Blames the causing entity first, then a projectile's owner, then the projectile itself, and
     * otherwise the direct entity, which is null for damage with no entity source.
     */
    static Entity getResponsibleAttacker(DamageSource source) {
        if (source == null) {
            return null;
        }

        Entity causingEntity = source.getEntity();
        if (causingEntity != null) {
            return causingEntity;
        }

        Entity directEntity = source.getDirectEntity();
        if (directEntity instanceof Projectile projectile) {
            Entity owner = projectile.getOwner();
            return owner != null ? owner : projectile;
        }

        return directEntity;
    }

    /**
     * Resolves projectiles and lingering clouds to whoever owns them, falling back to the given
     * entity, which may itself be null.
     */
    private static Entity getResponsibleEffectSource(Entity effectSource) {
        if (effectSource instanceof Projectile projectile && projectile.getOwner() != null) {
            return projectile.getOwner();
        }
        if (effectSource instanceof AreaEffectCloud cloud && cloud.getOwner() != null) {
            return cloud.getOwner();
        }
        return effectSource;
    }

    /**
     * Only harmful effects are filtered; an unknown source or absent tribe data lets the effect
     * through.
     */
    private static boolean isFriendlyHarmfulEffect(LivingEntity target, MobEffectInstance instance, Entity effectSource) {
        if (instance.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) {
            return false;
        }

        Entity attacker = getResponsibleEffectSource(effectSource);
        TribeSavedData data = TribeSavedData.getForEntity(target);
        return attacker != null && data != null && data.isFriendly(attacker, target);
    }

    /**
     * An entity counts as a participant when the tribe data holds a tribe id for it.
     */
    private static boolean isTribeParticipant(LivingEntity entity, TribeSavedData data) {
        return entity != null && data != null && data.getEntityTribeId(entity).isPresent();
    }
}
