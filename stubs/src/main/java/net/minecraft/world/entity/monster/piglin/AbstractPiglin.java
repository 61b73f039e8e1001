// Stand-in for Minecraft's AbstractPiglin: outside the Nether it turns into a zombified piglin after 300 ticks unless immune.
package net.minecraft.world.entity.monster.piglin;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Monster {
    private boolean immuneToZombification;

    protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
        brain = new Brain<AbstractPiglin>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.ANGRY_AT,
                MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET));
    }

    public void setImmuneToZombification(boolean immune) { immuneToZombification = immune; }

    @Override
    protected void aiStep() {
        super.aiStep();
        if (isNoAi() || level().isClientSide()) return;
        // Checks the Nether key, where the game asks whether the dimension type is piglin-safe.
        if (immuneToZombification || level().dimension() == Level.NETHER) {
            conversionTime = 0;
        } else if (++conversionTime > 300) {
            // The game also gives the new zombified piglin nausea for 200 ticks; this stub does
            // not.
            convertTo(EntityType.ZOMBIFIED_PIGLIN, true);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (immuneToZombification) tag.putBoolean("IsImmuneToZombification", true);
        tag.putInt("TimeInOverworld", conversionTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        immuneToZombification = tag.getBoolean("IsImmuneToZombification");
        conversionTime = tag.getInt("TimeInOverworld");
    }
}
