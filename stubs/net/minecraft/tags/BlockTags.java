// Stand-in for Minecraft's block tags.
package net.minecraft.tags;

public enum BlockTags {
    LEAVES, PORTALS
}
