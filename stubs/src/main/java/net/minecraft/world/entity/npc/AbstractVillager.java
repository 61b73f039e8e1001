// Stand-in for Minecraft's AbstractVillager: trading villagers.
package net.minecraft.world.entity.npc;

import java.util.List;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
        brain = new Brain<AbstractVillager>(List.of(MemoryModuleType.WALK_TARGET, MemoryModuleType.LOOK_TARGET));
    }
}
