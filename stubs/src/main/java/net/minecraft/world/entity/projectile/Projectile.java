// Stand-in for Minecraft's Projectile: flies along its motion and hits the first living entity on its way (ProjectileImpactEvent first).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if ((cachedOwner == null || cachedOwner.isRemoved()) && ownerUUID != null && level() instanceof ServerLevel server) {
            cachedOwner = server.getEntity(ownerUUID);
        }
        return cachedOwner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy,
                        random.nextGaussian() * 0.0075 * inaccuracy)
                .scale(velocity);
        setDeltaMovement(motion);
        // Only yaw is set; the game also sets pitch from the motion.
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
    }

    protected double getGravity() { return 0.0; }
    protected int getMaxLifetime() { return 1200; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        Entity owner = getOwner();
        // The owner is never hit here, while the game allows it once the projectile has left the
        // owner; blocks also do not cut the ray short as they do in the game.
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(1.0),
                e -> e != owner && e.isAlive())) {
            var point = living.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isPresent() && from.distanceToSqr(point.get()) < nearest) {
                nearest = from.distanceToSqr(point.get());
                hit = living;
            }
        }
        if (hit != null) {
            EntityHitResult result = new EntityHitResult(hit);
            if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result)).isCanceled()) {
                onHitEntity(result);
                if (isRemoved()) return;
            }
        }
        if (!level().noCollision(getBoundingBox().move(motion))) {
            onHitBlock();
            return;
        }
        setPos(to.x, to.y, to.z);
        // Always 0.99 drag, where the game's projectiles slow more in water.
        setDeltaMovement(motion.scale(0.99).add(0, -getGravity(), 0));
        if (tickCount > getMaxLifetime()) discard();
    }

    protected void onHitEntity(EntityHitResult result) {
        discard();
    }

    protected void onHitBlock() {
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        cachedOwner = null;
    }
}
