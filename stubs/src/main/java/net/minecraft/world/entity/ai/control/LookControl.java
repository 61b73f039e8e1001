// Stand-in for Minecraft's LookControl: turns the mob toward what it was told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private Entity lookAt;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float maxYaw, float maxPitch) { lookAt = entity; }

    public void tick() {
        if (lookAt == null) return;
        mob.setYRot((float) Math.toDegrees(Math.atan2(-(lookAt.getX() - mob.getX()), lookAt.getZ() - mob.getZ())));
        lookAt = null;
    }
}
