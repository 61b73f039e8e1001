// Stand-in for NeoForge's LivingConversionEvent: a mob turning into another type (Pre cancel = no conversion).
package net.neoforged.neoforge.event.entity.living;

import java.util.function.IntConsumer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingConversionEvent extends LivingEvent {
    protected LivingConversionEvent(LivingEntity entity) { super(entity); }

    public static class Pre extends LivingConversionEvent implements ICancellableEvent {
        private final IntConsumer timer;

        /**
         * outcome is dropped; NeoForge's Pre keeps it and returns it from getOutcome.
         */
        public Pre(LivingEntity entity, EntityType<? extends LivingEntity> outcome, IntConsumer timer) {
            super(entity);
            this.timer = timer;
        }

        public void setConversionTimer(int ticks) { timer.accept(ticks); }
    }

    public static class Post extends LivingConversionEvent {
        private final LivingEntity outcome;

        public Post(LivingEntity entity, LivingEntity outcome) {
            super(entity);
            this.outcome = outcome;
        }

        public LivingEntity getOutcome() { return outcome; }
    }
}
