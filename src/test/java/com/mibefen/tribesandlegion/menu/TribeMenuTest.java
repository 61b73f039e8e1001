/*
 * Checks what the tribe menu key opens: one card for each tribe mob, showing its name, buttons,
 * mode and whether it is fallen or away. It also checks how an open menu refreshes and keeps its
 * card order, that a card outside the visible list takes no clicks, and that a player without a
 * tribe gets no screen. Assertions read the drawn text line by line, so expected strings follow
 * the screen's draw order: the title, the close x, then each card's name, Inventory, TP, Find and
 * mode, with any status after that.
 */
package com.mibefen.tribesandlegion.menu;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.client.screen.TribeMenuScreen;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J7: the tribe menu key opens a card per tribe mob; the rules of its requests and card order.
 */
class TribeMenuTest {
    /**
     * A new launcher with Steve joined is started for each test.
     */
    private final Launcher launcher = MenuPlay.start();

    @AfterEach
    void stop() {
        launcher.stop();
    }

    @Test
    void menuKeyShowsEachMobsCardAndRefreshesOutsideTheThrottle() {
        Mob zombie = MenuPlay.tame(launcher, EntityType.ZOMBIE, 2);
        // The husk is killed right after being claimed, so its card shows it as fallen with a
        // respawn countdown.
        MenuPlay.tame(launcher, EntityType.HUSK, 4).kill();
        Mob skeleton = MenuPlay.tame(launcher, MenuPlay.spawn(launcher.server().getLevel(Level.NETHER), EntityType.SKELETON, 6, 0));
        // The nether's chunks unload once no player is there.
        skeleton.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        launcher.tick(20);

        MenuPlay.pressMenuKey(launcher);
        Screen menu = launcher.screen();
        assertInstanceOf(TribeMenuScreen.class, menu);
        String text = MenuPlay.screenText(launcher);
        // The zombie's card comes first, right after the title and the close button.
        assertTrue(text.startsWith("Steve's Tribe\nx\nZombie\nInventory\nTP\nFind\nFOLLOW\n"), text);
        // On the fallen husk's card, RESPAWN and its 0:59 countdown come before the name, and
        // Fallen comes after the mode.
        assertTrue(text.contains("RESPAWN\n0:59\nHusk\nInventory\nTP\nFind\nFOLLOW\nFallen\n"), text);
        // The skeleton's entity is no longer loaded, so its card is marked Away and comes last.
        assertTrue(text.endsWith("Skeleton\nInventory\nTP\nFind\nFOLLOW\nAway"), text);

        zombie.kill();
        MenuPlay.pressMenuKey(launcher);
        // Pressing the key again at once does not refresh: the zombie's card still has no Fallen,
        // and the RESPAWN after it belongs to the husk's card.
        assertTrue(MenuPlay.screenText(launcher).contains("Zombie\nInventory\nTP\nFind\nFOLLOW\nRESPAWN"), "dropped inside the throttle");
        // Two ticks later a press is outside the throttle, so the open menu refreshes in place and
        // stays the same screen object.
        launcher.tick(2);
        MenuPlay.pressMenuKey(launcher);
        assertSame(menu, launcher.screen());
        assertTrue(MenuPlay.screenText(launcher).contains("Zombie\nInventory\nTP\nFind\nFOLLOW\nFallen"));
    }

    @Test
    void openMenuKeepsFirstCardOrderWhileANewMenuSortsByDistance() {
        MenuPlay.tame(launcher, EntityType.ZOMBIE, 3);
        MenuPlay.tame(launcher, EntityType.HUSK, 10);
        MenuPlay.pressMenuKey(launcher);
        Wolf wolf = EntityType.WOLF.create(launcher.player().serverLevel());
        wolf.tame(launcher.player());
        wolf.moveTo(launcher.player().getX() + 1, 0, launcher.player().getZ(), 0, 0);
        // The wolf is added while the menu is open, 1 block from Steve, closer than the zombie at
        // 3 and the husk at 10.
        launcher.player().serverLevel().addFreshEntity(wolf);
        launcher.tick(20);

        // Refreshing the open menu keeps its first order and adds the wolf's card after the
        // others.
        MenuPlay.pressMenuKey(launcher);
        assertInOrder(MenuPlay.screenText(launcher), "Zombie", "Husk", "Wolf");
        launcher.pressScreenKey(InputConstants.KEY_ESCAPE);
        launcher.tick(4);
        MenuPlay.pressMenuKey(launcher);
        // A menu opened fresh sorts by distance: wolf at 1 block, zombie at 3, husk at 10.
        assertInOrder(MenuPlay.screenText(launcher), "Wolf", "Zombie", "Husk");
    }

    @Test
    void aCardBelowTheListTakesNoClicks() {
        for (int i = 0; i < 7; i++) {
            // Seven zombies at 2 to 8 blocks east give cards 0 to 6.
            MenuPlay.tame(launcher, EntityType.ZOMBIE, 2 + i);
        }
        MenuPlay.pressMenuKey(launcher);
        Screen menu = launcher.screen();
        // Three rows of cards fit in the list, so the seventh card is not drawn.
        MenuPlay.clickCard(launcher, 6, MenuPlay.INVENTORY);
        launcher.tick(1);
        // The screen is still the same menu, so the click on the hidden seventh card did not open
        // an inventory.
        assertSame(menu, launcher.screen());
    }

    @Test
    void playerWithoutATribeGetsNoMenu() {
        // Alex is added straight to the player list and set as the local player without joining,
        // so he belongs to no tribe.
        ServerPlayer alex = new ServerPlayer(launcher.server(), launcher.server().overworld(), new GameProfile(UUID.randomUUID(), "Alex"));
        launcher.server().getPlayerList().getPlayers().add(alex);
        Minecraft.getInstance().setLocalPlayer(alex);
        MenuPlay.pressMenuKey(launcher);
        assertNull(launcher.screen());
    }

    /**
     * Checks each neighbouring pair with the first index of the name followed by a newline, so a
     * name has to end a drawn line to match.
     */
    private static void assertInOrder(String text, String... names) {
        for (int i = 1; i < names.length; i++) {
            assertTrue(text.indexOf(names[i - 1] + "\n") < text.indexOf(names[i] + "\n"), text);
        }
    }
}
