// Stand-in for Minecraft's RangedAttackMob: marks mobs that shoot with a ranged weapon.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
