/*
 * Drives a running server and client through the launcher to check shackles, capture by damage,
 * the naming screen and its packet, the taming stick and the goat horns. Each test calls join
 * first, which starts the server and sets steve; zombie spawns mobs along the x axis from Steve,
 * and claim gives a mob to a tribe. Results are read from chat messages, the tame and trap data on
 * the mob, the open screen, client particles and the level's played sounds. The roll tests pin a
 * mob's random draws with draws, bind it with trapped and set its health exactly with hitTo, so
 * each capture roll can be traced by hand.
 */
package com.mibefen.tribesandlegion.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.client.particle.BindingChainParticle;
import com.mibefen.tribesandlegion.client.screen.CapturedMobNameScreen;
import com.mibefen.tribesandlegion.data.BindingTrapData;
import com.mibefen.tribesandlegion.data.BindingTrapTier;
import com.mibefen.tribesandlegion.data.CommandMode;
import com.mibefen.tribesandlegion.data.TribeData;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.data.UniversalTameData;
import com.mibefen.tribesandlegion.network.ModNetworking;
import com.mibefen.tribesandlegion.network.SubmitCapturedMobNamePacket;
import com.mibefen.tribesandlegion.registry.ModItems;
import com.mibefen.tribesandlegion.registry.ModSounds;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Jobs J2 to J6: shackles, capture by damage, naming, the taming stick and the goat horns. */
class ItemJobsTest {
    /**
     * Created with each test instance and stopped in stop, so no server outlives its test.
     */
    final Launcher launcher = Launcher.load();
    /**
     * Null until join runs, so every test calls join before anything touches it.
     */
    ServerPlayer steve;

    @AfterEach
    void stop() {
        // Runs after each test, failed ones included.
        launcher.stop();
    }

    void join() {
        // The server must be up before the player can join it.
        launcher.startServer();
        steve = launcher.joinPlayer("Steve");
    }

    Zombie zombie(double dx) {
        // Same y and z as Steve, so the mob's distance from him is exactly the absolute value of
        // dx; zombie(19) stands 19 blocks off.
        Zombie zombie = EntityType.ZOMBIE.create(steve.level());
        zombie.moveTo(steve.getX() + dx, steve.getY(), steve.getZ(), 0, 0);
        // Adding the mob to the level lets it tick and be found by id and UUID.
        steve.level().addFreshEntity(zombie);
        return zombie;
    }

    static String last(ServerPlayer player) {
        // Text of the newest chat line the player received; fails with an index error if none has
        // arrived yet.
        return player.getReceivedMessages().get(player.getReceivedMessages().size() - 1).getString();
    }

    // The taming stick in creative, as the owner; leaves the player in survival.
    static void claim(ServerPlayer owner, Zombie zombie) {
        owner.setGameMode(GameType.CREATIVE);
        ItemStack stick = new ItemStack(ModItems.MAGIC_TAMING_STICK.get());
        // Calls the item directly rather than through the launcher, so the owner can be any
        // player, such as Alex.
        stick.getItem().interactLivingEntity(stick, owner, zombie, InteractionHand.MAIN_HAND);
        owner.setGameMode(GameType.SURVIVAL);
    }

    // Netherite shackles, then plain hits until the mob is captured or dies.
    Zombie beatUntilCaptured() {
        Zombie zombie = zombie(2);
        // A fixed seed makes the number of hits before capture repeat from run to run.
        zombie.getRandom().setSeed(5L);
        launcher.give(new ItemStack(ModItems.NETHERITE_SHACKLES.get()));
        launcher.useItemOn(zombie);
        // Stops as soon as the mob is tamed or dead; the caller checks which.
        while (zombie.isAlive() && !UniversalTameData.isTamed(zombie)) {
            float before = zombie.getHealth();
            launcher.attack(zombie);
            if (UniversalTameData.isTamed(zombie)) {
                // The check takes each hit as 1 damage: on a 20 HP zombie the capturing hit must
                // come with at most 5 HP left, since 5 - 1 = 4 is a fifth of 20.
                assertTrue(before - 1.0F <= zombie.getMaxHealth() * 0.2F);
                assertEquals(before, zombie.getHealth(), "the capturing hit is cancelled");
            }
            // Eleven ticks outlast the hurt cooldown, so the next attack is not ignored.
            launcher.tick(11);
        }
        return zombie;
    }

    @Test
    void j2ShacklesOfEveryTierBindUntilTheTrapExpires() {
        join();
        Zombie tamed = zombie(4);
        claim(steve, tamed);
        List<Item> shackles = List.of(ModItems.WOOD_SHACKLES.get(), ModItems.COPPER_SHACKLES.get(), ModItems.IRON_SHACKLES.get(),
                ModItems.GOLD_SHACKLES.get(), ModItems.DIAMOND_SHACKLES.get(), ModItems.NETHERITE_SHACKLES.get());
        Zombie zombie = null;
        // Tiers run in declaration order and the shackle list is indexed by ordinal, so the list
        // order must match BindingTrapTier; each tier binds a new zombie.
        for (BindingTrapTier tier : BindingTrapTier.values()) {
            zombie = zombie(2);
            // Two shackles, so a remaining count of 1 shows a survival use takes exactly one.
            launcher.give(new ItemStack(shackles.get(tier.ordinal()), 2));
            assertEquals(InteractionResult.CONSUME, launcher.useItemOn(zombie));
            assertEquals("Binding trap applied: " + tier.name(), last(steve));
            assertEquals(tier, BindingTrapData.getTier(zombie));
            assertEquals(1, steve.getMainHandItem().getCount());
        }
        // zombie is now the last one bound, so a second binding is refused and, as checked below,
        // costs no shackle.
        assertEquals(InteractionResult.FAIL, launcher.useItemOn(zombie));
        assertEquals("This monster is already bound.", last(steve));
        // The zombie Steve claimed at the start cannot be bound either.
        assertEquals(InteractionResult.FAIL, launcher.useItemOn(tamed));
        assertEquals("This monster already belongs to a tribe.", last(steve));
        assertEquals(1, steve.getMainHandItem().getCount());
        steve.setGameMode(GameType.CREATIVE);
        Zombie free = zombie(3);
        // In creative the bind still succeeds but the stack keeps its count.
        assertEquals(InteractionResult.CONSUME, launcher.useItemOn(free));
        assertEquals(1, steve.getMainHandItem().getCount(), "creative keeps the shackle");

        // One tick short of the trap's duration it is still active and the client still shows
        // chain particles.
        launcher.tick(BindingTrapData.DURATION_TICKS - 1);
        assertTrue(BindingTrapData.isActive(free));
        assertTrue(Minecraft.getInstance().getParticles().stream().anyMatch(p -> p instanceof BindingChainParticle));
        // Two more ticks pass the duration and the active flag is removed from the mob's data.
        launcher.tick(2);
        assertFalse(free.getPersistentData().contains(BindingTrapData.KEY_ACTIVE));
        // The particle list covers every mob bound above, so after 100 more ticks none may remain.
        launcher.tick(100);
        assertTrue(Minecraft.getInstance().getParticles().isEmpty());
    }

    @Test
    void j3HitsBelowAFifthOfItsHealthCaptureABoundMob() {
        join();
        Zombie zombie = beatUntilCaptured();
        // The player's tribe is looked up only to compare its id with the one stored on the
        // captured mob.
        TribeData tribe = TribeSavedData.get(steve.serverLevel()).getPlayerTribe(steve.getUUID());
        assertTrue(UniversalTameData.isTamed(zombie));
        assertEquals(tribe.getTribeId(), UniversalTameData.getTribeId(zombie).orElseThrow());
        // A captured mob starts in FOLLOW, and the capture ends its trap.
        assertEquals(CommandMode.FOLLOW, UniversalTameData.getCommandMode(zombie));
        assertFalse(BindingTrapData.isActive(zombie));
        assertEquals("Captured Zombie with a binding trap.", last(steve));
        // Capture opens the naming screen on the client.
        assertInstanceOf(CapturedMobNameScreen.class, launcher.screen());
    }

    String nameBox() {
        // Value of the first edit box on the open screen; throws if the screen has none.
        return launcher.screen().children().stream().filter(c -> c instanceof EditBox)
                .map(c -> ((EditBox) c).getValue()).findFirst().orElseThrow();
    }

    void retype(String name) {
        // Clicks the element labelled Name before keying.
        launcher.click("Name");
        // The length is read once before deleting, giving one backspace per character of the
        // current name.
        for (int i = nameBox().length(); i > 0; i--) {
            launcher.pressScreenKey(InputConstants.KEY_BACKSPACE);
        }
        launcher.type(name);
    }

    @Test
    void j4TheCaptureScreenNamesTheMob() {
        join();
        // Seeded so the names the screen offers repeat between runs.
        Minecraft.getInstance().level.random.setSeed(1L);
        Zombie zombie = beatUntilCaptured();
        assertTrue(launcher.drawFrame().getText().contains("Name Captured Mob"));
        String offered = nameBox();
        // Random must replace the offered name with a different one.
        launcher.click("Random");
        assertNotEquals(offered, nameBox());
        retype("Rex");
        // Done closes the screen and the name reaches the server-side mob, shown above it.
        launcher.click("Done");
        assertNull(launcher.screen());
        assertEquals("Rex", zombie.getCustomName().getString());
        assertTrue(zombie.isCustomNameVisible());

        // Reopened from the server; Return then confirms like Done.
        ModNetworking.openCapturedMobNameScreen(steve, zombie);
        retype("Max");
        launcher.pressScreenKey(InputConstants.KEY_RETURN);
        assertEquals("Max", zombie.getCustomName().getString());

        ModNetworking.openCapturedMobNameScreen(steve, zombie);
        retype("Zed");
        // Skip closes without renaming, so the name stays Max.
        launcher.click("Skip");
        assertNull(launcher.screen());
        assertEquals("Max", zombie.getCustomName().getString());
    }

    @Test
    void j5TheTamingStickClaimsInCreativeAndCyclesOwnMobs() {
        join();
        ServerPlayer alex = launcher.joinOtherPlayer("Alex");
        Zombie wild = zombie(3);
        Zombie foreign = zombie(-3);
        // Alex owns foreign, giving a mob of another player's tribe.
        claim(alex, foreign);
        launcher.give(new ItemStack(ModItems.MAGIC_TAMING_STICK.get()));
        // Steve is still in survival, where the stick refuses and tames nothing.
        assertEquals(InteractionResult.FAIL, launcher.useItemOn(wild));
        assertEquals("The Magic Taming Stick can only be used in Creative Mode.", last(steve));
        assertFalse(UniversalTameData.isTamed(wild));

        steve.setGameMode(GameType.CREATIVE);
        TribeData tribe = TribeSavedData.get(steve.serverLevel()).getPlayerTribe(steve.getUUID());
        // In creative a wild mob joins Steve's tribe, with its home at the origin.
        launcher.useItemOn(wild);
        assertEquals("Tamed to Tribe: " + tribe.getDisplayName(), last(steve));
        assertEquals(tribe.getTribeId(), UniversalTameData.getTribeId(wild).orElseThrow());
        assertEquals(new BlockPos(0, 0, 0), UniversalTameData.getHomePos(wild).orElseThrow());
        // A mob of another tribe moves to Steve's tribe and Steve becomes its owner.
        launcher.useItemOn(foreign);
        assertEquals("Transferred to Tribe: " + tribe.getDisplayName(), last(steve));
        assertEquals(steve.getUUID(), UniversalTameData.getOwnerUUID(foreign).orElseThrow());

        // Using the stick again on a mob already in Steve's tribe cycles its command mode, here
        // FOLLOW to STAY.
        launcher.useItemOn(wild);
        assertEquals("Command Mode: STAY", last(steve));
        assertEquals(CommandMode.STAY, UniversalTameData.getCommandMode(wild));
    }

    List<String> tooltip() {
        // Plain text of each tooltip line of the held item, as seen by Steve with normal flags.
        return steve.getMainHandItem().getTooltipLines(Item.TooltipContext.EMPTY, steve, TooltipFlag.NORMAL)
                .stream().map(c -> c.getString()).toList();
    }

    @Test
    void j6HornsCommandTribeMobsWithinTwentyBlocks() {
        join();
        // Distances 10, 19 and 21 straddle the 20-block reach: near and edge answer, far does not.
        Zombie near = zombie(10);
        Zombie edge = zombie(19);
        Zombie far = zombie(21);
        for (Zombie zombie : List.of(near, edge, far)) {
            claim(steve, zombie);
        }
        // A wild zombie in reach is neither tamed nor commanded.
        Zombie wild = zombie(5);
        launcher.give(new ItemStack(ModItems.COPPER_GOAT_HORN.get()));
        assertTrue(tooltip().contains("Selected: FOLLOW"));
        // useItem(true) cycles the selected mode, FOLLOW to MOVE to STAY; useItem(false) blows the
        // horn.
        launcher.useItem(true);
        launcher.useItem(true);
        assertEquals("Horn command: STAY", last(steve));
        assertTrue(tooltip().contains("Selected: STAY"));

        launcher.useItem(false);
        // Two mobs: near and edge.
        assertEquals("Commanded 2 tribe mobs: STAY", last(steve));
        assertEquals(CommandMode.STAY, UniversalTameData.getCommandMode(edge));
        assertEquals(CommandMode.FOLLOW, UniversalTameData.getCommandMode(far));
        assertFalse(UniversalTameData.isTamed(wild));
        // The copper horn plays goat horn variant 3, the first sound recorded.
        assertEquals(SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(3).value(), steve.level().getPlayedSounds().get(0));

        launcher.give(new ItemStack(ModItems.DIAMOND_GOAT_HORN.get()));
        // One cycle of a fresh diamond horn reaches PASSIVE.
        launcher.useItem(true);
        assertEquals("Horn command: PASSIVE", last(steve));
        launcher.useItem(false);
        assertEquals(CommandMode.PASSIVE, UniversalTameData.getCommandMode(near));
        assertEquals(ModSounds.DIAMOND_HORN.get(), steve.level().getPlayedSounds().get(1));
        // A blow 139 ticks after the last is refused and one at 140 sounds, so the cooldown is 140
        // ticks.
        launcher.tick(139);
        launcher.useItem(false);
        assertEquals(2, steve.level().getPlayedSounds().size(), "still cooling down");
        launcher.tick(1);
        launcher.useItem(false);
        assertEquals(3, steve.level().getPlayedSounds().size());
    }

    // The rules these jobs rest on.

    // A mob whose every random draw is the given value, so each capture roll meets a known draw.
    static RandomSource draws(double value) {
        return new RandomSource() {
            // Seeding is ignored, so no setSeed call can move the pinned value; only nextFloat and
            // nextDouble return it, and every other draw gives zero or false.
            public void setSeed(long seed) { }
            public int nextInt() { return 0; }
            public int nextInt(int bound) { return 0; }
            public long nextLong() { return 0; }
            public boolean nextBoolean() { return false; }
            public float nextFloat() { return (float) value; }
            public double nextDouble() { return value; }
            public double nextGaussian() { return 0; }
        };
    }

    <T extends LivingEntity> T trapped(T mob, Item shackles) {
        // Two blocks east of Steve, with one shackle given and used at once; generic so the
        // anonymous subclasses of the roll tests come back with their own type.
        mob.moveTo(steve.getX() + 2, steve.getY(), steve.getZ(), 0, 0);
        steve.level().addFreshEntity(mob);
        launcher.give(new ItemStack(shackles));
        launcher.useItemOn(mob);
        return mob;
    }

    // A hit that would leave the mob at this much health, past the last hit's invulnerability.
    void hitTo(LivingEntity mob, double health) {
        launcher.tick(11);
        // The damage is current health minus the target, so a target of -1 deals more than the mob
        // has and kills it; the source is generic, not a player.
        mob.hurt(mob.damageSources().generic(), (float) (mob.getHealth() - health));
    }

    @Test
    void captureRollsOncePerNewHalfPercentStepAndPityRaisesTheChance() {
        join();
        // Wood on 20 max HP at full trap HP: 2 * 1.5 / log10(20)^1.35 = 2.103% a roll, +0.1 pity a failure.
        RandomSource draw = draws(0.0255);
        // Overriding getRandom sends draws taken through the mob's own random to the pinned
        // source.
        Zombie zombie = trapped(new Zombie(EntityType.ZOMBIE, steve.level()) {
            @Override
            public RandomSource getRandom() {
                return draw;
            }
        }, ModItems.WOOD_SHACKLES.get());
        // 4.2 of 20 is 21%, above a fifth, so nothing is rolled and the lowest step keeps its
        // initial value.
        hitTo(zombie, 4.2);
        assertEquals(BindingTrapData.INITIAL_LOWEST_STEP, BindingTrapData.getLowestRolledStep(zombie));
        // 3.95 is 19.75%, step 39 counting half percents and rounding down; steps 40 and 39 roll
        // at 2.103% and 2.203% and fail.
        hitTo(zombie, 3.95);
        // 3.92 is 19.6%, still step 39, so no roll.
        hitTo(zombie, 3.92);
        assertEquals(39, BindingTrapData.getLowestRolledStep(zombie));
        assertEquals(0.2, BindingTrapData.getPityBonus(zombie), 1e-9, "two failed rolls, none for the step already rolled");
        // 3.65 is 18.25%, step 36: steps 38, 37 and 36 roll at 2.303%, 2.403% and 2.503%, all
        // below the 2.55% draw, so they fail.
        hitTo(zombie, 3.65);
        assertFalse(UniversalTameData.isTamed(zombie), "three more rolls, up to 2.103 + 0.4");
        float health = zombie.getHealth();
        // 3.55 is 17.75%, step 35, one roll at 2.603%, which the draw meets, so the mob is
        // captured and the hit cancelled.
        hitTo(zombie, 3.55);
        assertTrue(UniversalTameData.isTamed(zombie), "the next roll meets 2.103 + 0.5");
        assertEquals(health, zombie.getHealth());
    }

    @Test
    void aRollIsNeverCertainAndOneHitRollsAtMostTen() {
        join();
        // Netherite on a 1 HP slime: 113% a roll before the 95% cap.
        RandomSource draw = draws(0.955);
        Slime slime = trapped(new Slime(EntityType.SLIME, steve.level()) {
            @Override
            public RandomSource getRandom() {
                return draw;
            }
        }, ModItems.NETHERITE_SHACKLES.get());
        // 0.15 of 1 HP is 15%, step 30, leaving eleven new steps from 40 down to 30; only ten are
        // rolled, and 3.0 pity after ten failures is 0.3 a failure.
        hitTo(slime, 0.15);
        assertFalse(UniversalTameData.isTamed(slime));
        assertEquals(3.0, BindingTrapData.getPityBonus(slime), 1e-9, "ten rolls for eleven steps");
        // Damage of 1.15 kills the slime, and death removes the trap's active flag.
        hitTo(slime, -1);
        assertTrue(slime.isDeadOrDying());
        assertFalse(slime.getPersistentData().contains(BindingTrapData.KEY_ACTIVE));
    }

    @Test
    void theServerCleansTheNameAndRenamesOnlyANearOwnMob() {
        join();
        ServerPlayer alex = launcher.joinOtherPlayer("Alex");
        Zombie own = zombie(3);
        Zombie distant = zombie(70);
        Zombie foreign = zombie(-3);
        claim(steve, own);
        claim(steve, distant);
        claim(alex, foreign);
        // Each packet is sent from Steve's client as though he submitted the name for that mob.
        for (Zombie zombie : List.of(own, distant, foreign)) {
            PacketDistributor.sendToServer(new SubmitCapturedMobNamePacket(zombie.getId(), zombie.getUUID(), " Rex\t\tJr \n"));
        }
        // Leading and trailing whitespace is dropped and the run of tabs inside becomes one space.
        assertEquals("Rex Jr", own.getCustomName().getString());
        // distant is Steve's but 70 blocks off; foreign belongs to Alex.
        assertNull(distant.getCustomName());
        assertNull(foreign.getCustomName());
        PacketDistributor.sendToServer(new SubmitCapturedMobNamePacket(own.getId() + 1, own.getUUID(), "Max"));
        assertEquals("Rex Jr", own.getCustomName().getString(), "a stale entity id renames nothing");
        // A name of only whitespace clears the name and hides it.
        PacketDistributor.sendToServer(new SubmitCapturedMobNamePacket(own.getId(), own.getUUID(), " \t "));
        assertNull(own.getCustomName());
        assertFalse(own.isCustomNameVisible());
    }

    @Test
    void aHornCyclesFromItsFirstModeWhenTheStoredModeIsNotItsOwn() {
        join();
        ItemStack horn = new ItemStack(ModItems.COPPER_GOAT_HORN.get());
        // Stores a mode the copper horn does not offer under the key the horn keeps its selection
        // in.
        CustomData.update(DataComponents.CUSTOM_DATA, horn, tag -> tag.putString("UniversalTribes_SelectedHornMode", "AGGRESSIVE"));
        launcher.give(horn);
        assertTrue(tooltip().contains("Selected: FOLLOW"));
        // From the fallback FOLLOW, one cycle gives MOVE and two more go through STAY back to
        // FOLLOW, so the copper horn cycles FOLLOW, MOVE, STAY.
        launcher.useItem(true);
        assertEquals("Horn command: MOVE", last(steve));
        launcher.useItem(true);
        launcher.useItem(true);
        assertEquals("Horn command: FOLLOW", last(steve), "STAY wraps to the first mode");
    }
}
