// Stand-in for Create's filter.
package com.simibubi.create.content.logistics.filter;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Only the blocks are compared, unlike Create, which also handles list and attribute filters.
 */
public record FilterItemStack(ItemStack item) {
    public boolean test(Level level, ItemStack stack) {
        return !stack.isEmpty() && stack.block() == item.block();
    }
}
