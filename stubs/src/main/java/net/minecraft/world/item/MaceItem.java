// Stand-in for Minecraft's MaceItem: the mace (a kind that the mod's instanceof checks tell apart).
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
