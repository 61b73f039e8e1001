// Stand-in for Minecraft's AbstractSkeleton: skeletons, which shoot bows.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) { super(type, level); }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) { return weapon == Items.BOW; }
}
