// Stand-in for NeoForge's RegisterParticleProvidersEvent: mod-bus event binding a client provider to a particle type.
package net.neoforged.neoforge.client.event;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private static final Pattern TEXTURES = Pattern.compile("\"textures\"\\s*:\\s*\\[([^\\]]*)]");
    private static final Pattern NAME = Pattern.compile("\"([^\"]+)\"");

    // The sprite set is the texture list of the type's particle definition, as a resource pack gives it.
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
            ParticleEngine.SpriteParticleRegistration<T> registration) {
        // Reads the texture names once, here, from the particle JSON on the classpath; NeoForge
        // instead fills the sprite set with atlas sprites on each resource reload.
        List<String> textures = readTextures(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
        ParticleEngine.register(type, registration.create(() -> textures));
    }

    private static List<String> readTextures(ResourceLocation id) {
        List<String> textures = new ArrayList<>();
        if (id == null) {
            return textures;
        }
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return textures;
            }
            Matcher list = TEXTURES.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (list.find()) {
                for (Matcher name = NAME.matcher(list.group(1)); name.find(); ) {
                    textures.add(name.group(1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        return textures;
    }
}
