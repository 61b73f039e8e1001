// Stand-in for Minecraft's Particle: position, motion, age and lifetime; removed when its age reaches its lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final RandomSource random = RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float alpha = 1.0F;
    protected boolean hasPhysics = true;
    private boolean removed;

    /**
     * The position and velocity arguments are ignored here, unlike Minecraft.
     */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        // The particle only ages; Minecraft also applies velocity, gravity and friction.
        if (age++ >= lifetime) {
            remove();
        }
    }

    public abstract ParticleRenderType getRenderType();

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    // How opaque the renderer draws it.
    public float getAlpha() {
        return alpha;
    }

    public int getAge() {
        return age;
    }

    public int getLifetime() {
        return lifetime;
    }
}
