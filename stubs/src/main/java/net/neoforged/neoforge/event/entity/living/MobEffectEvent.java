// Stand-in for NeoForge's MobEffectEvent: an effect about to be applied (Applicable) or about to be stored (Added).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    public static class Applicable extends MobEffectEvent {
        private final Entity source;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effectInstance, Entity source) {
            super(entity, effectInstance);
            this.source = source;
        }

        public Entity getEffectSource() { return source; }
        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }

        /**
         * Lacks NeoForge's APPLY, which forces the effect on.
         */
        public enum Result { DEFAULT, DO_NOT_APPLY }
    }

    public static class Added extends MobEffectEvent {
        /**
         * oldEffectInstance and source are dropped; NeoForge returns them from
         * getOldEffectInstance and getEffectSource.
         */
        public Added(LivingEntity entity, MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, Entity source) {
            super(entity, newEffectInstance);
        }
    }
}
