// Stand-in for Minecraft's PathNavigation: walks the mob in a straight line to a destination, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double BLOCKS_PER_TICK = 0.2;
    private final Mob mob;
    private Vec3 destination;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always accepts and returns true; vanilla computes a path first and returns false when none
     * is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        destination = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }
    public boolean isDone() { return destination == null; }
    public void stop() { destination = null; }

    public void tick() {
        if (destination == null) return;
        Vec3 offset = destination.subtract(mob.position());
        double distance = offset.length();
        if (distance <= 1.0) {
            destination = null;
            return;
        }
        Vec3 step = offset.scale(Math.min(distance, BLOCKS_PER_TICK * speed) / distance);
        mob.setPos(mob.getX() + step.x, mob.getY() + step.y, mob.getZ() + step.z);
        mob.setYRot((float) Math.toDegrees(Math.atan2(-offset.x, offset.z)));
    }
}
