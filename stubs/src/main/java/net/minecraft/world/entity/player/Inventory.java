// Stand-in for Minecraft's player Inventory: 36 slots (hotbar 0-8), the selected hotbar slot, stacking add.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int SIZE = 36;

    public final Player player;
    public int selected;

    public Inventory(Player player) {
        // Main slots only; the game's inventory also holds armour and the offhand.
        super(SIZE);
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    // Merges into matching stacks, then fills free slots; the stack shrinks by what was taken.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        // The game fills the selected slot and offhand first; here slots go in index order.
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack there = items.get(i);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(there) - there.getCount());
                if (moved > 0) {
                    there.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
            }
        }
        if (stack.getCount() < before) {
            setChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive() && player == this.player;
    }
}
