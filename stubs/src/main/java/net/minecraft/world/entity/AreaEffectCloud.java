// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud that gives its effects to entities standing in it.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class AreaEffectCloud extends Entity {
    private PotionContents potionContents = PotionContents.EMPTY;
    private float radius = 3.0F;
    private int duration = 600, waitTime = 10;
    private UUID ownerUUID;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void setPotionContents(PotionContents contents) { potionContents = contents; }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public LivingEntity getOwner() {
        if (owner == null && ownerUUID != null && level() instanceof ServerLevel server
                && server.getEntity(ownerUUID) instanceof LivingEntity living) {
            owner = living;
        }
        return owner;
    }

    // Every second after the wait, entities within the radius get a quarter-length copy of each effect.
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        // The game keeps a per-entity reapplication delay, applies instant effects at once and
        // shrinks the radius with time and use; here every living entity in range gets the effects
        // every 20 ticks and the radius stays fixed.
        if (tickCount < waitTime || tickCount % 20 != 0) return;
        AABB area = new AABB(getX() - radius, getY() - 0.5, getZ() - radius, getX() + radius, getY() + 2.0, getZ() + radius);
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            double dx = living.getX() - getX(), dz = living.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            for (MobEffectInstance effect : potionContents.getAllEffects()) {
                living.addEffect(new MobEffectInstance(effect.getEffect(), Math.max(1, effect.getDuration() / 4),
                        effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon()), this);
            }
        }
    }
}
