// Stand-in for Minecraft's DamageSource: a damage type id with the direct and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final String typeId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String typeId, Entity directEntity, Entity causingEntity) {
        this.typeId = typeId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }

    /**
     * Only these fixed ids count here, while the game tests the damage type's tags.
     */
    public boolean bypassesArmor() { return typeId.equals("generic_kill") || typeId.equals("sonic_boom"); }
    public boolean bypassesInvulnerability() { return typeId.equals("generic_kill"); }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String name = victim.getDisplayName().getString();
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        return Component.literal(killer == null
                ? name + " died (" + typeId + ")"
                : name + " was killed by " + killer.getDisplayName().getString() + " (" + typeId + ")");
    }

    @Override
    public String toString() { return "DamageSource (" + typeId + ")"; }
}
