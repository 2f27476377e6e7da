// Stand-in for NeoForge's item handler over stacks.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    private final ItemStack[] stacks;

    public ItemStackHandler(ItemStack... stacks) {
        // Slots come from the given stacks, where NeoForge's constructors take a slot count or a
        // list.
        this.stacks = stacks;
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack stack = stacks[slot];
        int taken = Math.min(amount, stack.count());
        if (!simulate) {
            // No change callback fires, unlike NeoForge, which calls onContentsChanged after a
            // real extraction.
            stacks[slot] = new ItemStack(stack.block(), stack.count() - taken);
        }
        // When nothing is taken, a zero-count stack of the slot's block comes back rather than
        // ItemStack.EMPTY, though isEmpty is still true.
        return new ItemStack(stack.block(), taken);
    }
}
