// Stand-in for Minecraft's CrossbowItem: the crossbow (a kind that the mod's instanceof checks tell apart).
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
