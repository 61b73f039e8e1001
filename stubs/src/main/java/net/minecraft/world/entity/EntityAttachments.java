// Stand-in for Minecraft's EntityAttachments: where an entity's attachment points sit, from its height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public final class EntityAttachments {
    private final float height;

    public EntityAttachments(float height) { this.height = height; }

    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        // The chest point sits on the body's axis, so turning does not move it.
        return new Vec3(0.0, height * 0.5, 0.0);
    }
}
