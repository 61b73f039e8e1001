/*
 * Binds a zombie next to the player with wood shackles, lets ten ticks run, and then picks the
 * BindingChainParticle instances out of the client's particle list. It checks the number of links,
 * the sprite id and the translucent render type, then follows the first link tick by tick until it
 * dies, requiring that its alpha never rises and ends at zero.
 */
package com.mibefen.tribesandlegion.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibefen.tribesandlegion.client.particle.BindingChainParticle;
import com.mibefen.tribesandlegion.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/**
 * Job J23: the chain particles around a bound mob are the mod's own, and fade out over their life.
 */
class BindingChainParticleTest {
    private final Launcher launcher = Launcher.load();

    @AfterEach
    void stop() {
        launcher.stop();
    }

    @Test
    void chainLinksAroundABoundMobFadeAndEnd() {
        launcher.startServer();
        ServerPlayer steve = launcher.joinPlayer("Steve");
        Zombie zombie = EntityType.ZOMBIE.create(steve.serverLevel());
        zombie.moveTo(steve.getX() + 2, steve.getY(), steve.getZ(), 0.0F, 0.0F);
        steve.serverLevel().addFreshEntity(zombie);
        launcher.give(new ItemStack(ModItems.WOOD_SHACKLES.get()));
        launcher.useItemOn(zombie);
        // After ten ticks exactly 19 links are expected to be alive; changing how many links
        // spawn, or when, changes this number.
        launcher.tick(10);

        List<BindingChainParticle> links = Minecraft.getInstance().getParticles().stream()
                .filter(BindingChainParticle.class::isInstance).map(BindingChainParticle.class::cast).toList();
        assertEquals(19, links.size());
        BindingChainParticle link = links.get(0);
        assertEquals("tribes_and_legion:binding_chain", link.getSprite());
        assertEquals(ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT, link.getRenderType());
        float alpha = link.getAlpha();
        // Each pass advances one tick and compares the alpha against the previous tick's value, so
        // a single tick where alpha rises fails the test.
        while (link.isAlive()) {
            launcher.tick(1);
            assertTrue(link.getAlpha() <= alpha);
            alpha = link.getAlpha();
        }
        assertEquals(0.0F, alpha);
        // Lifetime must lie in 14..18 inclusive, and by the time the particle is dead its age has
        // passed that lifetime.
        assertTrue(link.getLifetime() >= 14 && link.getLifetime() <= 18 && link.getAge() > link.getLifetime());
    }
}
