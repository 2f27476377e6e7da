// Stand-in for Create's movement context.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.logistics.filter.FilterItemStack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public class MovementContext {
    public Level world;
    public Contraption contraption;
    public CompoundTag blockEntityData = new CompoundTag();
    public CompoundTag data = new CompoundTag();
    public boolean stall;
    private final IItemHandler itemStorage;

    public MovementContext(Level world, Contraption contraption, IItemHandler itemStorage) {
        this.world = world;
        this.contraption = contraption;
        this.itemStorage = itemStorage;
    }

    public IItemHandler getItemStorage() {
        return itemStorage;
    }

    public FilterItemStack getFilterFromBE() {
        // A filter exists only when the Filter entry holds an ItemStack object, and otherwise null
        // comes back; Create instead decodes the filter from saved tag data.
        return blockEntityData.get("Filter") instanceof ItemStack filter ? new FilterItemStack(filter) : null;
    }
}
