// Stand-in for Minecraft's TridentItem: the trident (a kind that the mod's instanceof checks tell apart).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
