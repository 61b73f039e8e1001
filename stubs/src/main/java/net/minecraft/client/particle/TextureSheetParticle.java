// Stand-in for Minecraft's TextureSheetParticle: a quad particle showing a frame of its sprite set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected String sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    // The frame follows age over lifetime, as an animated sprite does.
    public void setSpriteFromAge(SpriteSet sprites) {
        int frames = sprites.textures().size();
        if (frames > 0) {
            sprite = sprites.textures().get(lifetime <= 0 ? 0 : Math.min(age, lifetime) * (frames - 1) / lifetime);
        }
    }

    public String getSprite() {
        return sprite;
    }
}
