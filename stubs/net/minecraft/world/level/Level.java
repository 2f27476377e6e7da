// Stand-in for Minecraft's world.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isLoaded(BlockPos pos) {
        // Only the height range counts and x, z are ignored; Minecraft's isLoaded asks whether the
        // chunk is loaded.
        return pos.y() >= -64 && pos.y() < 320;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, new BlockState(Block.AIR));
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // No neighbour updates or block-entity changes happen, unlike Minecraft's
        // setBlockAndUpdate.
        return isLoaded(pos) && !state.equals(blocks.put(pos, state));
    }
}
