// Stand-in for Create's item helper.
package com.simibubi.create.foundation.item;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public final class ItemHelper {
    // Takes up to amount items of one kind that pass; with simulate, only finds them.
    public static ItemStack extract(IItemHandler handler, Predicate<ItemStack> test, int amount, boolean simulate) {
        ItemStack found = ItemStack.EMPTY;
        for (int slot = 0; slot < handler.getSlots() && found.count() < amount; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (test.test(stack) && (found.isEmpty() || stack.block() == found.block())) {
                found = new ItemStack(stack.block(), found.count() + handler.extractItem(slot, amount - found.count(), simulate).count());
            }
        }
        return found.isEmpty() ? ItemStack.EMPTY : found;
    }
}
