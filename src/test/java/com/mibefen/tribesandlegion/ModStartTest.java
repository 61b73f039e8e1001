package com.mibefen.tribesandlegion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.data.TribeData;
import com.mibefen.tribesandlegion.data.TribeSavedData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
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
    private final Launcher launcher = Launcher.load();

    @AfterEach
    void stop() {
        launcher.stop();
    }

    @Test
    void loadingRegistersTheModAndAJoiningPlayerGetsATribe() {
        long items = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals(TribesAndLegionMod.MOD_ID)).count();
        assertEquals(9, items);
        assertNotNull(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(TribesAndLegionMod.MOD_ID, "netherite_shackles")));
        assertEquals(8, PayloadRegistrar.registered().size());
        assertEquals(2, Launcher.modContainer().getConfigs().size());
        assertTrue(Launcher.modContainer().getConfigs().stream().anyMatch(c -> c.type() == ModConfig.Type.CLIENT));

        launcher.startServer();
        assertNotNull(launcher.server().getCommands().getRoot().getChild("tribesandlegion"));
        ServerPlayer steve = launcher.joinPlayer("Steve");
        TribeData tribe = TribeSavedData.get(steve.serverLevel()).getPlayerTribe(steve.getUUID());
        assertNotNull(tribe);
        assertTrue(tribe.hasMember(steve.getUUID()));
    }
}
