// Stand-in for Minecraft's ThrownPotion: a splash potion gives its effects around where it lands, a lingering one leaves a cloud.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }
    public ThrownPotion(Level level, LivingEntity shooter) { super(EntityType.POTION, shooter, level); }

    @Override
    protected void onHitEntity(EntityHitResult result) { burst(result.getEntity()); }

    @Override
    protected void onHitBlock() { burst(null); }

    private void burst(Entity directHit) {
        PotionContents contents = getItem().get(DataComponents.POTION_CONTENTS);
        // A water bottle has no effects and does nothing here; the game's puts out fire and hurts
        // water-sensitive mobs.
        if (contents != null && contents.hasEffects()) {
            if (getItem().is(Items.LINGERING_POTION)) {
                AreaEffectCloud cloud = new AreaEffectCloud(level(), getX(), getY(), getZ());
                if (getOwner() instanceof LivingEntity owner) cloud.setOwner(owner);
                cloud.setPotionContents(contents);
                level().addFreshEntity(cloud);
            } else {
                splash(contents, directHit);
            }
        }
        discard();
    }

    // Effects last less the farther an entity stands from the impact, down to nothing at 4 blocks.
    private void splash(PotionContents contents, Entity directHit) {
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0), LivingEntity::isAlive)) {
            double distanceSqr = distanceToSqr(living);
            if (distanceSqr >= 16.0) continue;
            double scale = living == directHit ? 1.0 : 1.0 - Math.sqrt(distanceSqr) / 4.0;
            for (MobEffectInstance effect : contents.getAllEffects()) {
                int duration = (int) (scale * effect.getDuration() + 0.5);
                // Instant effects such as healing last one tick and are skipped here; the game
                // applies them at once, scaled by distance.
                if (duration > 20) {
                    living.addEffect(new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier(),
                            effect.isAmbient(), effect.isVisible(), effect.showIcon()), this);
                }
            }
        }
    }
}
