// Stand-in for Minecraft's item stack.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/**
 * Immutable here, unlike Minecraft's stacks, whose count changes in place.
 */
public record ItemStack(Block block, int count) {
    public static final ItemStack EMPTY = new ItemStack(Block.AIR, 0);

    public boolean isEmpty() {
        return count <= 0 || block == Block.AIR;
    }
}
