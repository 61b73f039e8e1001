// Stand-in for Minecraft's Zombie: drops 0 to 2 rotten flesh, as its loot table does.
package net.minecraft.world.entity.monster;

import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addDeathLoot(List<ItemEntity> drops) {
        // Ignores looting and the game's rare iron, carrot and potato drops.
        int count = random.nextInt(3);
        if (count > 0) drops.add(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(Items.ROTTEN_FLESH, count)));
    }
}
