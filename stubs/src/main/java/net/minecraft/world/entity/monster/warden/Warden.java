// Stand-in for Minecraft's Warden: a brain-driven monster with anger, that digs away when its dig cooldown lapses.
package net.minecraft.world.entity.monster.warden;

import java.util.List;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private static final int DIG_TICKS = 100;
    private final AngerManagement angerManagement = new AngerManagement();
    private int digTicks;

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
        brain = new Brain<Warden>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.NEAREST_ATTACKABLE,
                MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET, MemoryModuleType.DIG_COOLDOWN));
        getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, 1200L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Warden> getBrain() { return (Brain<Warden>) brain; }

    public AngerManagement getAngerManagement() { return angerManagement; }
    /**
     * Unlike the game, this skips the can-target check, does not renew the dig cooldown and
     * ignores playSound.
     */
    public void increaseAngerAt(Entity entity, int amount, boolean playSound) { angerManagement.increaseAnger(entity, amount); }
    public void clearAnger(Entity entity) { angerManagement.clearAnger(entity); }

    public void setAttackTarget(LivingEntity target) {
        // The game also clears the roar target and starts a sonic boom cooldown here; this stub
        // does not.
        getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        setTarget(target);
    }

    // With no target and no dig cooldown left it digs into the ground and is gone.
    @Override
    protected void aiStep() {
        super.aiStep();
        if (isNoAi() || level().isClientSide()) return;
        Brain<Warden> brain = getBrain();
        if (brain.getActiveNonCoreActivity().orElse(null) == Activity.DIG) {
            if (--digTicks <= 0) discard();
        } else if (getTarget() == null && !brain.hasMemoryValue(MemoryModuleType.DIG_COOLDOWN)) {
            brain.setActiveActivityIfPossible(Activity.DIG);
            setPose(Pose.DIGGING);
            digTicks = DIG_TICKS;
        }
    }
}
