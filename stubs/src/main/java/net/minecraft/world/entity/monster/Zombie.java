// Stand-in for Minecraft's Zombie: drops 0 to 2 rotten flesh, as its loot table does.
package net.minecraft.world.entity.monster;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addDeathLoot(List<ItemEntity> drops) {
        Item flesh = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("rotten_flesh"));
        int count = random.nextInt(3);
        if (flesh != null && count > 0) drops.add(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(flesh, count)));
    }
}
