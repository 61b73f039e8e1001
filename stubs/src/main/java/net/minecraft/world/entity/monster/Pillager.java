// Stand-in for Minecraft's Pillager: an illager that fires crossbows.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager implements CrossbowAttackMob {
    public Pillager(EntityType<? extends Pillager> type, Level level) { super(type, level); }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) { return weapon == Items.CROSSBOW; }
}
