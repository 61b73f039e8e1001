// Stand-in for Minecraft's SpriteSet: the texture names of a particle type's animation frames.
package net.minecraft.client.particle;

import java.util.List;

public interface SpriteSet {
    List<String> textures();
}
