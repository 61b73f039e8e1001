// Stand-in for Minecraft's CrossbowAttackMob: marks mobs that shoot crossbows.
package net.minecraft.world.entity.monster;

public interface CrossbowAttackMob extends RangedAttackMob {
}
