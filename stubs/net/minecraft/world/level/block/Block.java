// Stand-in for Minecraft's blocks: those that the example and tests use.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.tags.BlockTags;

public enum Block {
    AIR(false, true, false, null),
    STONE(true, false, true, null),
    BEDROCK(true, false, false, null),
    COBBLESTONE_SLAB(true, false, true, null),
    COBBLESTONE(true, false, true, COBBLESTONE_SLAB),
    SHORT_GRASS(false, true, true, null),
    OAK_LEAVES(true, false, true, null, BlockTags.LEAVES),
    WATER(false, true, false, null),
    NETHER_PORTAL(false, false, false, null, BlockTags.PORTALS),
    TORCH(false, false, true, null);

    /**
     * Fixed per block here, where Minecraft computes solidity and replaceability per state and
     * position.
     */
    public final boolean solid;
    public final boolean replaceable;
    public final boolean breakable;
    /**
     * Minecraft's Block has no slab link; here it lets getStateToPaveWithAsSlab find cobblestone's
     * slab.
     */
    public final Block slab;
    public final List<BlockTags> tags;

    Block(boolean solid, boolean replaceable, boolean breakable, Block slab, BlockTags... tags) {
        this.solid = solid;
        this.replaceable = replaceable;
        this.breakable = breakable;
        this.slab = slab;
        this.tags = List.of(tags);
    }
}
