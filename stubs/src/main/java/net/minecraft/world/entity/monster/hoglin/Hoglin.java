// Stand-in for Minecraft's Hoglin: a hostile Nether beast that can be kept from zombifying.
package net.minecraft.world.entity.monster.hoglin;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements Enemy {
    /**
     * Only saved here: the game turns a non-immune hoglin outside the Nether into a zoglin after
     * 300 ticks, and this stub never does.
     */
    private boolean immuneToZombification;

    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
        brain = new Brain<Hoglin>(List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET));
    }

    public void setImmuneToZombification(boolean immune) { immuneToZombification = immune; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (immuneToZombification) tag.putBoolean("IsImmuneToZombification", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        immuneToZombification = tag.getBoolean("IsImmuneToZombification");
    }
}
