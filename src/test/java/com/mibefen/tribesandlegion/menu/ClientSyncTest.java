package com.mibefen.tribesandlegion.menu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.client.ClientTameDataSync;
import com.mibefen.tribesandlegion.data.BindingTrapData;
import com.mibefen.tribesandlegion.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J10: the tame and trap packets reach the client, which caches tame state by UUID and shows
 * the trap on the entity.
 */
class ClientSyncTest {
    private final Launcher launcher = MenuPlay.start();

    @AfterEach
    void stop() {
        launcher.stop();
    }

    @Test
    void tameAndTrapPacketsUpdateTheClient() {
        Mob zombie = MenuPlay.tame(launcher, EntityType.ZOMBIE, 2);
        assertTrue(ClientTameDataSync.isCachedTamed(zombie.getUUID()));

        Mob husk = MenuPlay.spawn(launcher.player().serverLevel(), EntityType.HUSK, 4.5D, 0.5D);
        launcher.give(new ItemStack(ModItems.IRON_SHACKLES.get()));
        launcher.useItemOn(husk);
        // The client's level shows the server's own entities, so this reads what the client draws.
        assertTrue(BindingTrapData.isActive(Minecraft.getInstance().level.getEntity(husk.getId())));

        MenuPlay.pressMenuKey(launcher);
        MenuPlay.clickCard(launcher, 0, MenuPlay.ABANDON);
        launcher.click("Yes");
        assertFalse(ClientTameDataSync.isCachedTamed(zombie.getUUID()));
    }
}
