// Stand-in for Minecraft's BreezeWindCharge: the wind charge a breeze shoots, starting at its head.
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.level.Level;

public class BreezeWindCharge extends AbstractWindCharge {
    public BreezeWindCharge(EntityType<? extends BreezeWindCharge> type, Level level) { super(type, level); }

    public BreezeWindCharge(Breeze breeze, Level level) {
        this(EntityType.BREEZE_WIND_CHARGE, level);
        setOwner(breeze);
        setPos(breeze.getX(), breeze.getEyePosition().y - 0.1, breeze.getZ());
    }
}
