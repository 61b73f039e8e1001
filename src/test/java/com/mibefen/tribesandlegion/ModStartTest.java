/*
 * Loads the mod through the Launcher and checks what loading registered before any server runs:
 * the number of items in the mod's namespace, the order and size of its creative tab, the number
 * of payloads, and the number and kind of configs. It then starts a server, checks that the
 * command root exists, and joins a player to see that the tribe saved data holds a tribe
 * containing that player.
 */
package com.mibefen.tribesandlegion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.data.TribeData;
import com.mibefen.tribesandlegion.data.TribeSavedData;
import com.mibefen.tribesandlegion.registry.ModCreativeTabs;
import com.mibefen.tribesandlegion.registry.ModItems;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J1: loading registers the items, payloads, command and configs, and a joining player gets a
 * personal tribe.
 */
class ModStartTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own launcher, and
     * stop() shuts it down.
     */
    private final Launcher launcher = Launcher.load();

    @AfterEach
    void stop() {
        launcher.stop();
    }

    @Test
    void loadingRegistersTheModAndAJoiningPlayerGetsATribe() {
        long items = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals(TribesAndLegionMod.MOD_ID)).count();
        // Counts every item id in the mod's namespace; adding or removing an item changes this and
        // the tab size checked below.
        assertEquals(9, items);
        assertNotNull(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(TribesAndLegionMod.MOD_ID, "netherite_shackles")));
        // Only the first two tab entries are fixed: the taming stick comes first and wood shackles
        // second.
        assertEquals(List.of(ModItems.MAGIC_TAMING_STICK.get(), ModItems.WOOD_SHACKLES.get()),
                ModCreativeTabs.UNIVERSAL_TRIBES_TAB.get().getDisplayItems().stream().limit(2).map(ItemStack::getItem).toList());
        assertEquals(9, ModCreativeTabs.UNIVERSAL_TRIBES_TAB.get().getDisplayItems().size());
        // The tab's title comes through the mod's English language file.
        assertEquals("Tribes and Legion", ModCreativeTabs.UNIVERSAL_TRIBES_TAB.get().getDisplayName().getString());
        // Counts all payloads registered through PayloadRegistrar at load time, before the server
        // starts.
        assertEquals(8, PayloadRegistrar.registered().size());
        assertEquals(2, Launcher.modContainer().getConfigs().size());
        // Of the two configs, at least one must be of CLIENT type.
        assertTrue(Launcher.modContainer().getConfigs().stream().anyMatch(c -> c.type() == ModConfig.Type.CLIENT));

        launcher.startServer();
        // The command root appears only once the server has started.
        assertNotNull(launcher.server().getCommands().getRoot().getChild("tribesandlegion"));
        ServerPlayer steve = launcher.joinPlayer("Steve");
        // Read right after joining; a non-null tribe that lists the player shows that joining
        // creates it.
        TribeData tribe = TribeSavedData.get(steve.serverLevel()).getPlayerTribe(steve.getUUID());
        assertNotNull(tribe);
        assertTrue(tribe.hasMember(steve.getUUID()));
    }
}
