// Stand-in for Minecraft's AbstractContainerMenu: slots, a carried stack, pickup/place/quick-move clicks.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    // The carried stack goes back to the player; on the client the server's copy is what counts.
    public void removed(Player player) {
        // Uses add only; the game puts the stack back with overflow dropped, and drops all of it
        // for a dead or disconnected player.
        if (!carried.isEmpty() && !player.level().isClientSide()) {
            player.getInventory().add(carried);
        }
        carried = ItemStack.EMPTY;
    }

    public void clicked(int slotIndex, int button, ClickType type, Player player) {
        // Out-of-range indices return here, including the game's -999 for a click outside the
        // window, which the game uses to drop the carried stack.
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotIndex);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotIndex);
            }
        } else if (type == ClickType.PICKUP && (button == 0 || button == 1)) {
            pickup(slot, button == 0, player);
        }
    }

    private void pickup(Slot slot, boolean whole, Player player) {
        ItemStack there = slot.getItem();
        if (there.isEmpty()) {
            if (!carried.isEmpty()) {
                setCarried(slot.safeInsert(carried, whole ? carried.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                ItemStack taken = slot.remove(whole ? there.getCount() : (there.getCount() + 1) / 2);
                setCarried(taken);
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(there, carried)) {
                    setCarried(slot.safeInsert(carried, whole ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = there;
                    slot.setByPlayer(carried);
                    setCarried(old);
                }
            } else if (ItemStack.isSameItemSameComponents(there, carried)
                    && there.getCount() + carried.getCount() <= carried.getMaxStackSize()) {
                ItemStack taken = slot.remove(there.getCount());
                carried.grow(taken.getCount());
                slot.onTake(player, taken);
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
        slot.setChanged();
    }

    // Merges into matching stacks first, then puts the rest in the first empty slot that takes it.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there)) {
                    continue;
                }
                int max = slot.getMaxStackSize(there);
                int total = there.getCount() + stack.getCount();
                if (total <= max) {
                    stack.setCount(0);
                    there.setCount(total);
                    slot.setChanged();
                    moved = true;
                } else if (there.getCount() < max) {
                    stack.shrink(max - there.getCount());
                    there.setCount(max);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
