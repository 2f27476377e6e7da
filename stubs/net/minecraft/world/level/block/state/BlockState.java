// Stand-in for Minecraft's block state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public record BlockState(Block getBlock) {
    public record VoxelShape(boolean isEmpty) {
    }

    public record FluidState(boolean isEmpty) {
    }

    public boolean isAir() {
        return getBlock == Block.AIR;
    }

    public boolean is(Block block) {
        return getBlock == block;
    }

    public boolean is(BlockTags tag) {
        return getBlock.tags.contains(tag);
    }

    public boolean canBeReplaced() {
        return getBlock.replaceable;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        // The shape is only empty or not, taken from the solid flag; Minecraft returns a real
        // shape that can depend on position.
        return new VoxelShape(!getBlock.solid);
    }

    public FluidState getFluidState() {
        // Only water has a fluid here, and no state is waterlogged, unlike Minecraft.
        return new FluidState(getBlock != Block.WATER);
    }
}
