/*
 * Game tests that run against the "empty" structure and check the tribe taming layer end to end:
 * registry NBT save and load, respawn from death and dimension-transfer snapshots, safe spawn
 * placement, special-mob fixes for pillagers, slimes and wardens, the Magic Taming Stick's mode
 * check, and friendship-skill respawn timing. Most tests first put tame state on a freshly spawned
 * vanilla mob through markTamed, then call a service or compatibility hook directly instead of
 * waiting for the server to reach it. Each test ends with succeed(); tests that need later ticks
 * schedule their checks with runAtTickTime inside a raised timeout.
 */
package com.mibefen.tribesandlegion.gametest;

import com.mibefen.tribesandlegion.ai.SpecialMobCompatibility;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.FriendshipData;
import com.mibefen.tribesandlegion.data.FriendshipSkillCatalog;
import com.mibefen.tribesandlegion.data.TribeData;
import com.mibefen.tribesandlegion.data.TribeMobRecord;
import com.mibefen.tribesandlegion.data.TribeMobRegistrySavedData;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;
import com.mibefen.tribesandlegion.registry.ModItems;
import com.mibefen.tribesandlegion.service.FriendshipRespawnSkillService;
import com.mibefen.tribesandlegion.service.TribeRespawnService;
import com.mibefen.tribesandlegion.service.TribeSpawnPositionResolver;

import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix turned off, each test's template name "empty" is used as written instead of
 * being prefixed with the class name.
 */
@GameTestHolder("tribes_and_legion")
@PrefixGameTestTemplate(false)
public final class TribeCoreGameTests {
    private TribeCoreGameTests() {
    }

    /**
     * Tracks a tamed zombie, saves the registry into a new CompoundTag and loads that tag into a
     * second registry instance, so a record found there must have passed through NBT rather than
     * come from the live registry.
     */
    @GameTest(template = "empty")
    public static void registryCodecRoundTrip(GameTestHelper helper) {
        Zombie mob = helper.spawn(EntityType.ZOMBIE, 2, 1, 2);
        UUID tribeId = UUID.randomUUID();
        markTamed(mob, tribeId, CommandMode.FOLLOW);
        TribeMobRegistrySavedData registry = TribeMobRegistrySavedData.get(helper.getLevel());
        registry.track(mob);
        TribeMobRegistrySavedData reloaded = TribeMobRegistrySavedData.load(
                registry.save(new CompoundTag(), helper.getLevel().registryAccess()),
                helper.getLevel().registryAccess()
        );
        // A failed assertTrue throws, so the lines after the null check never see a null record.
        TribeMobRecord record = reloaded.find(mob.getUUID()).orElse(null);
        helper.assertTrue(record != null, "Tracked mob was lost during registry NBT round-trip");
        helper.assertTrue(tribeId.equals(record.tribeId()), "Tribe UUID changed during registry NBT round-trip");
        // The record holds the command mode as the enum's name string, so it is compared with
        // name() rather than by identity.
        helper.assertTrue(CommandMode.FOLLOW.name().equals(record.commandMode()), "Command mode changed during registry NBT round-trip");
        helper.succeed();
    }

    /**
     * Schedules a death respawn due one tick later, removes the original Husk, then runs the
     * respawn service and looks the entity up by the original UUID.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void deathSnapshotRestoresSameUuid(GameTestHelper helper) {
        Husk mob = helper.spawn(EntityType.HUSK, 2, 1, 2);
        markTamed(mob, UUID.randomUUID(), CommandMode.FOLLOW);
        // Ten hearts are expected to lift the Husk's maximum health above the vanilla 20, which
        // the restore check relies on.
        FriendshipData.setHearts(mob, 10);
        UUID originalId = mob.getUUID();
        // The snapshot is taken while the mob is still alive; it has to happen before discard().
        TribeMobRegistrySavedData.get(helper.getLevel()).scheduleRespawn(
                mob,
                helper.getLevel().getGameTime() + 1L,
                TribeMobRegistrySavedData.RespawnReason.DEATH,
                helper.getLevel().dimension(),
                mob.blockPosition()
        );
        // Once the original is gone, any living Husk found under originalId must be the one the
        // respawn service rebuilt.
        mob.discard();

        // Tick 3 is past the due time of game time plus one, and the service is ticked by hand so
        // the check does not depend on when the server calls it.
        helper.runAtTickTime(3L, () -> {
            TribeRespawnService.tick(helper.getLevel().getServer());
            Entity restored = TribeMobRegistrySavedData.findLoadedEntity(helper.getLevel().getServer(), originalId).orElse(null);
            helper.assertTrue(restored instanceof Husk && restored.isAlive(), "Death snapshot did not restore the Husk");
            helper.assertTrue(UniversalTameData.isTamed(restored), "Restored Husk lost universal tame data");
            helper.assertTrue(restored instanceof Husk restoredHusk
                    && restoredHusk.getMaxHealth() > 20.0F
                    && restoredHusk.getHealth() == restoredHusk.getMaxHealth(), "Restored Husk was not healed to its friendship-adjusted maximum health");
            helper.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void safeSpawnAvoidsSolidBlocks(GameTestHelper helper) {
        // The requested point is given relative to the test structure and turned into world
        // coordinates, because the resolver works in level space.
        Vec3 desired = helper.absoluteVec(new Vec3(2.5D, 1.0D, 2.5D));
        Vec3 safe = TribeSpawnPositionResolver.find(helper.getLevel(), desired, 0.6F, 1.95F).orElse(null);
        helper.assertTrue(safe != null, "Safe spawn resolver found no position on a clear stone floor");
        // The box mirrors the resolver's arguments: half of the 0.6 width (0.3) on each side of
        // the centre and 1.95 up from the returned feet position.
        helper.assertTrue(helper.getLevel().noCollision(new AABB(
                safe.x - 0.3D,
                safe.y,
                safe.z - 0.3D,
                safe.x + 0.3D,
                safe.y + 1.95D,
                safe.z + 0.3D
        )), "Safe spawn resolver returned a colliding position");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void pillagerReturnsToRangedWeapon(GameTestHelper helper) {
        Pillager pillager = helper.spawn(EntityType.PILLAGER, 1, 1, 2);
        Zombie hostile = helper.spawn(EntityType.ZOMBIE, 4, 1, 2);
        // The target is set before taming: a tamed FOLLOW mob refuses a target that is no threat.
        pillager.setTarget(hostile);
        markTamed(pillager, UUID.randomUUID(), CommandMode.FOLLOW);
        // The sword goes in the main hand and the crossbow in mob-inventory slot 0, so passing
        // requires the tick to swap the crossbow into the hand.
        pillager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        NonNullList<ItemStack> mobInventory = UniversalTameData.getMobInventoryItems(pillager);
        mobInventory.set(0, new ItemStack(Items.CROSSBOW));
        // Slot 0 is changed on the fetched list, and the list is then stored back through the
        // setter.
        UniversalTameData.setMobInventoryItems(pillager, mobInventory);

        SpecialMobCompatibility.tick(pillager, TribeSavedData.get(helper.getLevel()));
        helper.assertTrue(pillager.getMainHandItem().is(Items.CROSSBOW), "Pillager did not migrate from the removed melee behavior back to a crossbow");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void magicTamingStickRejectsSurvivalUse(GameTestHelper helper) {
        // The stick's interaction is called directly with a Survival mock player; it must return
        // FAIL and leave no tame flag on the Husk.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Husk husk = helper.spawn(EntityType.HUSK, 2, 1, 2);
        ItemStack stick = new ItemStack(ModItems.MAGIC_TAMING_STICK.get());
        helper.assertTrue(
                ModItems.MAGIC_TAMING_STICK.get().interactLivingEntity(stick, player, husk, InteractionHand.MAIN_HAND) == InteractionResult.FAIL,
                "Magic Taming Stick did not reject Survival Mode use"
        );
        helper.assertTrue(!UniversalTameData.isTamed(husk), "Magic Taming Stick tamed a mob outside Creative Mode");
        helper.succeed();
    }

    /**
     * Both mobs are typed as Slime because the Magma Cube entity is a Slime subclass, so one hook
     * covers both kinds.
     */
    @GameTest(template = "empty")
    public static void tamedSlimeFamilyDoesNotSplitOnDeath(GameTestHelper helper) {
        UUID tribeId = UUID.randomUUID();
        Slime slime = helper.spawn(EntityType.SLIME, 2, 1, 2);
        Slime magmaCube = helper.spawn(EntityType.MAGMA_CUBE, 4, 1, 2);
        slime.setSize(4, true);
        magmaCube.setSize(4, true);
        markTamed(slime, tribeId, CommandMode.FOLLOW);
        markTamed(magmaCube, tribeId, CommandMode.FOLLOW);

        // Vanilla slimes only split when they die above size 1, so the hook must return true and
        // shrink each size-4 mob to exactly 1.
        helper.assertTrue(SpecialMobCompatibility.prepareForTamedDeath(slime) && slime.getSize() == 1,
                "Tamed Slime was not reduced to a non-splitting death size");
        helper.assertTrue(SpecialMobCompatibility.prepareForTamedDeath(magmaCube) && magmaCube.getSize() == 1,
                "Tamed Magma Cube was not reduced to a non-splitting death size");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void skillOverhaulCatalogAndRespawnRules(GameTestHelper helper) {
        Husk anchor = helper.spawn(EntityType.HUSK, 2, 1, 2);
        markTamed(anchor, UUID.randomUUID(), CommandMode.FOLLOW);

        // Unknown ids resolve to the shared EMPTY entry, which is why removed skills are detected
        // with an identity check.
        helper.assertTrue(
                FriendshipSkillCatalog.byIdOrName("haul_1") == FriendshipSkillCatalog.EMPTY
                        && FriendshipSkillCatalog.byIdOrName("haul_2") == FriendshipSkillCatalog.EMPTY,
                "Removed Haul skills are still present in the catalog"
        );
        helper.assertTrue(
                FriendshipSkillCatalog.byIdOrName("medical_monopoly") != FriendshipSkillCatalog.EMPTY,
                "Medical Monopoly is missing from the skill catalog"
        );

        // Worked case: a 1,200-tick base cut by 33 percent gives 1,200 × 0.67 = 804 ticks. No
        // tribe data is passed here, so only the mob's own skill is in play.
        FriendshipData.setSkill(anchor, 1, "grim_reapers_sloth");
        helper.assertTrue(
                FriendshipRespawnSkillService.respawnDelayTicks(anchor, null, 1_200L) == 804L,
                "Grim Reaper's Sloth did not reduce respawn by 33 percent"
        );

        // Writing slot 1 again replaces Grim Reaper's Sloth; Guardian Angel on the dying mob
        // itself triples the base, 1,200 × 3 = 3,600.
        FriendshipData.setSkill(anchor, 1, "guardian_angel");
        helper.assertTrue(
                FriendshipRespawnSkillService.respawnDelayTicks(anchor, null, 1_200L) == 3_600L,
                "Guardian Angel did not enforce its triple respawn time"
        );

        // Only a tribe that exists makes its members friendly to each other.
        UUID tribeId = TribeSavedData.get(helper.getLevel())
                .getOrCreatePlayerTribe(helper.makeMockServerPlayerInLevel()).getTribeId();
        // The anchor still holds Guardian Angel but belongs to a random, unregistered tribe, so
        // only the angel below shares the follower's real tribe.
        Husk follower = helper.spawn(EntityType.HUSK, 3, 1, 2);
        Husk angel = helper.spawn(EntityType.HUSK, 4, 1, 2);
        markTamed(follower, tribeId, CommandMode.FOLLOW);
        markTamed(angel, tribeId, CommandMode.FOLLOW);
        FriendshipData.setSkill(angel, 1, "guardian_angel");
        // Worked case: the follower has no skill of its own, and a tribe-mate with Guardian Angel
        // cuts 1,200 by 80 percent to 240. The real tribe data must be passed for that mate to
        // count.
        helper.assertTrue(
                FriendshipRespawnSkillService.respawnDelayTicks(
                        follower,
                        TribeSavedData.get(helper.getLevel()),
                        1_200L
                ) == 240L,
                "Nearby Guardian Angel did not reduce respawn time by 80 percent"
        );
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void tamedWardenKeepsDigCooldown(GameTestHelper helper) {
        Warden warden = helper.spawn(EntityType.WARDEN, 2, 1, 2);
        markTamed(warden, UUID.randomUUID(), CommandMode.FOLLOW);
        // The cooldown memory is erased first, so its presence after one tick can only come from
        // the compatibility hook.
        warden.getBrain().eraseMemory(MemoryModuleType.DIG_COOLDOWN);
        SpecialMobCompatibility.tick(warden, TribeSavedData.get(helper.getLevel()));
        helper.assertTrue(warden.getBrain().hasMemoryValue(MemoryModuleType.DIG_COOLDOWN),
                "Tamed Warden did not receive the anti-dig cooldown");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 260)
    public static void tamedWardenCanSonicBoomWildWarden(GameTestHelper helper) {
        // The wild Warden is six blocks away and four blocks higher, which makes this a displaced
        // target rather than a level one.
        Warden tamedWarden = helper.spawn(EntityType.WARDEN, 1, 1, 2);
        Warden wildWarden = helper.spawn(EntityType.WARDEN, 7, 5, 2);
        markTamed(tamedWarden, UUID.randomUUID(), CommandMode.AGGRESSIVE);
        tamedWarden.setPersistenceRequired();
        wildWarden.setPersistenceRequired();
        // With its AI off, the wild Warden neither moves nor fights back, so any health loss comes
        // from the tamed Warden. Persistence keeps both from despawning during the 260-tick run.
        wildWarden.setNoAi(true);
        tamedWarden.setTarget(wildWarden);
        float initialHealth = wildWarden.getHealth();

        // The bridge is ticked by hand only at these three points, and damage is checked after the
        // last one.
        helper.runAtTickTime(1L, () -> SpecialMobCompatibility.tick(tamedWarden, TribeSavedData.get(helper.getLevel())));
        helper.runAtTickTime(202L, () -> SpecialMobCompatibility.tick(tamedWarden, TribeSavedData.get(helper.getLevel())));
        helper.runAtTickTime(237L, () -> {
            SpecialMobCompatibility.tick(tamedWarden, TribeSavedData.get(helper.getLevel()));
            helper.assertTrue(wildWarden.getHealth() < initialHealth,
                    "Warden compatibility bridge did not damage a vertically displaced wild Warden");
            helper.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void dimensionTransferSnapshotsLoadedFollower(GameTestHelper helper) {
        // Builds a real ownership chain: a mock server player, that player's created tribe, and a
        // tracked Husk carrying the tribe id and the owner UUID.
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        TribeData tribe = TribeSavedData.get(helper.getLevel()).getOrCreatePlayerTribe(owner);
        Husk mob = helper.spawn(EntityType.HUSK, 2, 1, 2);
        markTamed(mob, tribe.getTribeId(), CommandMode.FOLLOW);
        UniversalTameData.setOwnerUUID(mob, owner.getUUID());
        TribeMobRegistrySavedData registry = TribeMobRegistrySavedData.get(helper.getLevel());
        registry.track(mob);

        // Preparing a transfer to the Nether must turn the loaded FOLLOW mob into a registry
        // record flagged dead, with a respawn snapshot and the DIMENSION_TRANSFER reason.
        TribeRespawnService.prepareDimensionTransfers(owner, Level.NETHER);
        TribeMobRecord record = registry.find(mob.getUUID()).orElse(null);
        helper.assertTrue(record != null
                        && record.dead()
                        && record.hasRespawnSnapshot(),
                "Dimension transfer did not preserve a loaded FOLLOW mob as a respawn snapshot");
        helper.assertTrue(record.respawnReason() == TribeMobRegistrySavedData.RespawnReason.DIMENSION_TRANSFER,
                "Dimension transfer snapshot used the wrong respawn reason");
        // The service's pending entries are cleared only after the record has been read and
        // checked.
        TribeRespawnService.clearPending();
        helper.succeed();
    }

    /**
     * Writes the tame flag, tribe id and command mode; it sets no owner, so tests that need one
     * call setOwnerUUID themselves.
     */
    private static void markTamed(LivingEntity entity, UUID tribeId, CommandMode commandMode) {
        UniversalTameData.setTamed(entity, true);
        UniversalTameData.setTribeId(entity, tribeId);
        UniversalTameData.setCommandMode(entity, commandMode);
    }
}
