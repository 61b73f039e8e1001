package com.mibefen.tribesandlegion.ai;

import com.mibefen.tribesandlegion.data.TribeSavedData;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/**
 * Applies to every mob, so it must tolerate brains that do not use these memories at all.
 */
final class BrainMemoryCompatHandler implements SpecialMobCompatHandler {
    @Override
    public boolean supports(Mob mob) {
        return true;
    }

    @Override
    public void tick(Mob mob, TribeSavedData data) {
        try {
            Brain<?> brain = mob.getBrain();
            // Each of the three memories is checked and erased on its own; the other two are left
            // as they are. A memory the brain does not register throws on reading, so it is read
            // only when it holds a value.
            if (brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
                brain.getMemory(MemoryModuleType.ATTACK_TARGET)
                        .filter(target -> SpecialMobCompatibility.shouldEraseAttackTarget(mob, target, data))
                        .ifPresent(target -> brain.eraseMemory(MemoryModuleType.ATTACK_TARGET));
            }
            // ANGRY_AT holds a UUID, so it only counts when that UUID still resolves to an entity.
            if (brain.hasMemoryValue(MemoryModuleType.ANGRY_AT)) {
                brain.getMemory(MemoryModuleType.ANGRY_AT)
                        .flatMap(uuid -> SpecialMobCompatibility.resolveUUID(mob, uuid))
                        .filter(target -> data.isFriendly(mob, target))
                        .ifPresent(target -> brain.eraseMemory(MemoryModuleType.ANGRY_AT));
            }
            brain.getMemory(MemoryModuleType.NEAREST_ATTACKABLE)
                    .filter(target -> data.isFriendly(mob, target))
                    .ifPresent(target -> brain.eraseMemory(MemoryModuleType.NEAREST_ATTACKABLE));
        } catch (RuntimeException ignored) {
            // A brain that throws on access otherwise keeps the memories not yet checked.
        }
    }
}
