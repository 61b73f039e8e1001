// Stand-in for Minecraft's SwordItem: a sword (a kind that the mod's instanceof checks tell apart).
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
