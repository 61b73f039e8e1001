// Stand-in for Minecraft's ShieldItem: the shield (a kind that the mod's instanceof checks tell apart).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
