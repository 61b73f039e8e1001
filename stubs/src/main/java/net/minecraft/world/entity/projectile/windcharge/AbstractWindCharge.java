// Stand-in for Minecraft's AbstractWindCharge: a straight-flying gust that bursts on what it hits.
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractWindCharge extends Projectile {
    protected AbstractWindCharge(EntityType<? extends AbstractWindCharge> type, Level level) { super(type, level); }

    @Override
    protected int getMaxLifetime() { return 100; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        LivingEntity owner = getOwner() instanceof LivingEntity living ? living : null;
        result.getEntity().hurt(damageSources().mobProjectile(this, owner), 1.0F);
        // Discards without the game's wind burst, so nothing around is knocked back.
        discard();
    }
}
