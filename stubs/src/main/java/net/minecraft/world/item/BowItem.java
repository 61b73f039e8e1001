// Stand-in for Minecraft's BowItem: the bow (a kind that the mod's instanceof checks tell apart).
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }
}
