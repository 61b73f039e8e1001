package com.mibefen.tribesandlegion.menu;

import com.mibefen.tribesandlegion.client.ClientKeyMappings;
import com.mibefen.tribesandlegion.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import standin.Launcher;

/**
 * What the menu tests' player does: tames mobs with the creative stick, presses the tribe menu key
 * and clicks the buttons TribeMenuScreen draws on its cards.
 */
final class MenuPlay {
    static final int INVENTORY = 0;
    static final int TP = 1;
    static final int FIND = 2;
    static final int MODE = 3;
    static final int ABANDON = 4;
    // Button centres within a card, from TribeMenuScreen's layout: a 256x222 panel centred in the
    // GUI, 111x56 cards in two columns from (9, 20), 121 px apart across and 62 down.
    private static final int[][] BUTTONS = {{82, 11}, {70, 26}, {95, 26}, {82, 44}, {6, 50}};

    private MenuPlay() {
    }

    static Launcher start() {
        Launcher launcher = Launcher.load();
        launcher.startServer();
        launcher.joinPlayer("Steve");
        return launcher;
    }

    static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.moveTo(x, 0.0D, z, 0.0F, 0.0F);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Spawns a mob dx blocks east of the player and claims it with the stick, skipping the name. */
    static <T extends Mob> T tame(Launcher launcher, EntityType<T> type, double dx) {
        ServerPlayer player = launcher.player();
        return tame(launcher, spawn(player.serverLevel(), type, player.getX() + dx, player.getZ()));
    }

    static <T extends Mob> T tame(Launcher launcher, T mob) {
        ServerPlayer player = launcher.player();
        GameType mode = player.getGameMode();
        ItemStack held = player.getMainHandItem();
        player.setGameMode(GameType.CREATIVE);
        launcher.give(new ItemStack(ModItems.MAGIC_TAMING_STICK.get()));
        launcher.useItemOn(mob);
        launcher.give(held);
        player.setGameMode(mode);
        launcher.click("Skip");
        return mob;
    }

    static void pressMenuKey(Launcher launcher) {
        launcher.pressKey(ClientKeyMappings.OPEN_TRIBE_MENU);
    }

    static boolean clickCard(Launcher launcher, int card, int button) {
        int left = (Minecraft.GUI_WIDTH - 256) / 2 + 9 + card % 2 * 121;
        int top = (Minecraft.GUI_HEIGHT - 222) / 2 + 20 + card / 2 * 62;
        return launcher.click(left + BUTTONS[button][0], top + BUTTONS[button][1]);
    }

    static String screenText(Launcher launcher) {
        return launcher.drawFrame().getText();
    }

    static String lastMessage(Launcher launcher) {
        var messages = launcher.player().getReceivedMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}
