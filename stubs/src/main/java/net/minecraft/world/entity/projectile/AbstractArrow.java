// Stand-in for Minecraft's AbstractArrow: deals its base damage times its speed to what it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyePosition().y - 0.1, shooter.getZ());
    }

    @Override
    protected double getGravity() { return 0.05; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        int damage = (int) Math.ceil(Math.max(getDeltaMovement().length() * baseDamage, 0.0));
        result.getEntity().hurt(damageSources().arrow(this, getOwner()), damage);
        // The game keeps an arrow that did no damage and bounces it back; here it is removed
        // either way.
        discard();
    }
}
