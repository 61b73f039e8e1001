// Stand-in for Minecraft's Piglin: a piglin that may fire crossbows.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin implements CrossbowAttackMob {
    public Piglin(EntityType<? extends Piglin> type, Level level) { super(type, level); }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) { return weapon == Items.CROSSBOW; }
}
