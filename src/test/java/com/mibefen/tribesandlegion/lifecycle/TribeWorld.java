package com.mibefen.tribesandlegion.lifecycle;

import com.mibefen.tribesandlegion.config.TribesAndLegionConfig;
import com.mibefen.tribesandlegion.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.ModConfigSpec;

import standin.Launcher;

/**
 * The start these jobs share: the mod loaded, a server with Steve at the spawn, and mobs that Steve
 * spawns and claims with the taming stick in creative, as a player does.
 */
final class TribeWorld {
    final Launcher launcher = Launcher.load();
    ServerPlayer steve;

    TribeWorld() {
        launcher.startServer();
        join();
    }

    void join() {
        steve = launcher.joinPlayer("Steve");
    }

    // Saves, stops and starts the server again on the same world, with nobody logged in.
    void restart() {
        launcher.startServer(launcher.server().getMemoryWorld());
        steve = null;
    }

    ServerLevel level() {
        return launcher.server().overworld();
    }

    <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(level());
        mob.moveTo(x, 0.0D, z, 0.0F, 0.0F);
        level().addFreshEntity(mob);
        return mob;
    }

    <T extends Mob> T tame(EntityType<T> type, double x, double z) {
        return stick(spawn(type, x, z), 1);
    }

    // The first use claims a mob in FOLLOW; each further use moves it on to STAY, GUARD, MOVE.
    <T extends Mob> T stick(T mob, int uses) {
        GameType mode = steve.getGameMode();
        steve.setGameMode(GameType.CREATIVE);
        launcher.give(new ItemStack(ModItems.MAGIC_TAMING_STICK.get()));
        for (int i = 0; i < uses; i++) {
            launcher.useItemOn(mob);
        }
        steve.setGameMode(mode);
        return mob;
    }

    // Config values are static, so each test puts back what it changed.
    void stop() {
        launcher.stop();
        for (ModConfigSpec.ConfigValue<?> value : TribesAndLegionConfig.COMMON_SPEC.getValues()) {
            reset(value);
        }
    }

    private static <T> void reset(ModConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }
}
