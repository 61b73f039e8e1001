// Stand-in for Minecraft's DiggerItem: a digging tool (a kind that the mod's instanceof checks tell apart).
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(Properties properties) {
        super(properties);
    }
}
