// Stand-in for Minecraft's DamageSources: the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class DamageSources {
    /**
     * The level is ignored and every call builds a new source, while the game looks damage types
     * up in its registries and reuses common sources.
     */
    public DamageSources(Level level) {
    }

    public DamageSource generic() { return new DamageSource("generic", null, null); }
    public DamageSource genericKill() { return new DamageSource("generic_kill", null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }
    public DamageSource sonicBoom(Entity attacker) { return new DamageSource("sonic_boom", attacker, attacker); }
    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); }
    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) { return new DamageSource("mob_projectile", projectile, owner); }
}
