// Stand-in for Minecraft's Horse: a horse with the game's random 15 to 30 health.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(15 + random.nextInt(8) + random.nextInt(9));
        setHealth(getMaxHealth());
    }
}
