// Stand-in for Minecraft's AxeItem: an axe (a kind that the mod's instanceof checks tell apart).
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
