/*
 * Exercises the mob inventory opened from a card's Inventory button. It covers moving items
 * between the player's hotbar and the mob's bag and equipment slots, where shift-clicked items go,
 * a piglin's off-hand taking only gold, the bag surviving a save and reload, and the distance and
 * life checks that open or close the screen. It also checks that a horse gets its own inventory.
 * Slots are clicked at screen pixels worked out from the open menu's slot coordinates, and results
 * are read from the mob or from the menu's slots. The shift flag is static, so stop clears it.
 */
package com.mibefen.tribesandlegion.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.client.screen.TribeInventoryScreen;
import com.mibefen.tribesandlegion.client.screen.TribeMenuScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J9: the card's Inventory button opens the mob's bag and equipment; the slot rules and when
 * the menu stays open.
 */
class TribeMobInventoryTest {
    // Menu slots: 0-5 bag, 6 head, 7 chest, 8 main hand, 9 legs, 10 feet, 11 off-hand, 39-47 hotbar.
    private static final int BAG = 0;
    private static final int HEAD = 6;
    private static final int CHEST = 7;
    /**
     * HOTBAR + n is the player's hotbar slot n.
     */
    private static final int HOTBAR = 39;

    /**
     * Not final, because the save-and-load test swaps in a new launcher, and stop must then stop
     * that one.
     */
    private Launcher launcher = MenuPlay.start();

    @AfterEach
    void stop() {
        // The shift flag is static, so leaving it down would turn the next test's plain clicks
        // into shift-clicks.
        Screen.setShiftDown(false);
        launcher.stop();
    }

    @Test
    void inventoryButtonOpensTheMobsSlotsAndItemsMoveByTheirRules() {
        Mob zombie = MenuPlay.tame(launcher, EntityType.ZOMBIE, 2);
        hold(0, Items.IRON_HELMET, 1);
        hold(1, Items.GOLD_INGOT, 5);
        // The zombie is the only tribe mob, so it is on card 0.
        openInventory(0);
        assertInstanceOf(TribeInventoryScreen.class, launcher.screen());
        assertTrue(MenuPlay.screenText(launcher).startsWith("Zombie\n"));

        // This picks up the helmet. The chest slot turns it down, the cursor keeps holding it, and
        // the head slot then takes it.
        clickSlot(HOTBAR);
        clickSlot(CHEST);
        assertTrue(zombie.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        clickSlot(HEAD);
        assertSame(Items.IRON_HELMET, zombie.getItemBySlot(EquipmentSlot.HEAD).getItem());
        // The 5 gold ingots from hotbar slot 1 go into bag slot 0.
        clickSlot(HOTBAR + 1);
        clickSlot(BAG);

        launcher.pressScreenKey(InputConstants.KEY_ESCAPE);
        // Escape closes the inventory completely instead of going back to the menu; a few ticks
        // pass before it is reopened.
        assertNull(launcher.screen());
        launcher.tick(4);
        openInventory(0);
        assertEquals(5, slot(BAG).getItem().getCount());
        Screen.setShiftDown(true);
        // A shift-click sends the whole stack of 5 back to the player, where it lands in hotbar
        // slot 8.
        clickSlot(BAG);
        assertTrue(slot(BAG).getItem().isEmpty());
        assertEquals(5, launcher.player().getInventory().getItem(8).getCount());
    }

    @Test
    void shiftClickFillsFittingEquipmentOneEachThenTheBagAndAPiglinsOffHandTakesOnlyGold() {
        Mob zombie = MenuPlay.tame(launcher, EntityType.ZOMBIE, 2);
        Mob piglin = MenuPlay.tame(launcher, EntityType.PIGLIN, 3);
        hold(0, Items.STICK, 3);
        openInventory(0);
        Screen.setShiftDown(true);
        // 3 sticks are shift-clicked: one goes to the main hand, one to the off-hand and the last
        // one to bag slot 0.
        clickSlot(HOTBAR);
        assertSame(Items.STICK, zombie.getItemBySlot(EquipmentSlot.MAINHAND).getItem());
        assertSame(Items.STICK, zombie.getItemBySlot(EquipmentSlot.OFFHAND).getItem());
        assertEquals(1, slot(BAG).getItem().getCount());

        hold(0, Items.STICK, 2);
        hold(1, Items.GOLD_INGOT, 1);
        launcher.pressScreenKey(InputConstants.KEY_ESCAPE);
        launcher.tick(4);
        // The new menu sorts by distance, so the piglin at 3 blocks comes after the zombie at 2,
        // on card 1.
        openInventory(1);
        // Shift is still down, so this is a shift-click. The piglin's off-hand turns the stick
        // down, and one of the 2 sticks ends up in the bag.
        clickSlot(HOTBAR);
        assertTrue(piglin.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty());
        assertEquals(1, slot(BAG).getItem().getCount());
        // The gold ingot does go into the piglin's off-hand.
        clickSlot(HOTBAR + 1);
        assertSame(Items.GOLD_INGOT, piglin.getItemBySlot(EquipmentSlot.OFFHAND).getItem());
    }

    @Test
    void bagIsKeptThroughASaveAndLoadOfTheMob() {
        MenuPlay.tame(launcher, EntityType.ZOMBIE, 2);
        hold(0, Items.GOLD_INGOT, 5);
        openInventory(0);
        clickSlot(HOTBAR);
        clickSlot(BAG + 3);
        // The in-memory world is taken before stop, so the new launcher can start on the same
        // save.
        MinecraftServer.MemoryWorld world = launcher.server().getMemoryWorld();
        launcher.stop();

        launcher = Launcher.load();
        launcher.startServer(world);
        launcher.joinPlayer("Steve");
        openInventory(0);
        // After the reload the 5 ingots are still in bag slot 3.
        assertEquals(5, slot(BAG + 3).getItem().getCount());
    }

    @Test
    void menuOpensAndStaysOpenOnlyWithinTenBlocksOfALivingMob() {
        Mob zombie = MenuPlay.tame(launcher, EntityType.ZOMBIE, 2);
        MenuPlay.pressMenuKey(launcher);
        // MODE puts the zombie in STAY before Steve teleports around it.
        MenuPlay.clickCard(launcher, 0, MenuPlay.MODE);
        launcher.player().teleportTo(13.0D, 0.0D, 0.5D);
        launcher.tick(1);
        MenuPlay.clickCard(launcher, 0, MenuPlay.INVENTORY);
        // At 13.0 Steve is outside the ten-block range, so the click is turned down and the menu
        // stays.
        assertInstanceOf(TribeMenuScreen.class, launcher.screen());

        launcher.player().teleportTo(11.0D, 0.0D, 0.5D);
        launcher.tick(1);
        MenuPlay.clickCard(launcher, 0, MenuPlay.INVENTORY);
        // At 11.0 Steve is within range, so the inventory opens.
        assertInstanceOf(TribeInventoryScreen.class, launcher.screen());
        launcher.player().teleportTo(13.0D, 0.0D, 0.5D);
        launcher.tick(1);
        // Moving back out of range closes the open inventory a tick later.
        assertNull(launcher.screen());

        launcher.player().teleportTo(4.0D, 0.0D, 0.5D);
        openInventory(0);
        zombie.kill();
        launcher.tick(1);
        // The inventory also closes a tick after the mob dies, even with Steve in range.
        assertNull(launcher.screen());
    }

    @Test
    void horseOpensItsOwnInventory() {
        Horse horse = EntityType.HORSE.create(launcher.player().serverLevel());
        horse.tameWithName(launcher.player());
        horse.moveTo(2.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        launcher.player().serverLevel().addFreshEntity(horse);
        // The horse is tamed the vanilla way and is the only card.
        openInventory(0);
        assertSame(horse, launcher.player().getOpenedHorseInventory());
        // The server opens the horse's own inventory for Steve, while the client still shows the
        // tribe menu.
        assertInstanceOf(TribeMenuScreen.class, launcher.screen());
    }

    private void hold(int hotbarSlot, Item item, int count) {
        // This replaces whatever is in that hotbar slot.
        launcher.player().getInventory().setItem(hotbarSlot, new ItemStack(item, count));
    }

    private void openInventory(int card) {
        MenuPlay.pressMenuKey(launcher);
        MenuPlay.clickCard(launcher, card, MenuPlay.INVENTORY);
    }

    private Slot slot(int index) {
        // The cast expects the mob inventory screen to be open.
        return ((TribeInventoryScreen) launcher.screen()).getMenu().getSlot(index);
    }

    // The screen centres the 176x166 menu image; a slot's item sits 16 px square at its x, y.
    private void clickSlot(int index) {
        Slot slot = slot(index);
        // Adding 8 to the slot's x and y hits the centre of its 16 px square; a slot at (8, 18) is
        // clicked at the image's left edge plus 16 and its top edge plus 26.
        launcher.click((Minecraft.GUI_WIDTH - 176) / 2 + slot.x + 8, (Minecraft.GUI_HEIGHT - 166) / 2 + slot.y + 8);
    }
}
