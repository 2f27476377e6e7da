// Stand-in for Create's roller.
package com.simibubi.create.content.contraptions.actors.roller;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.logistics.filter.FilterItemStack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.MixinWeaver;

public class RollerMovementBehaviour {
    public void visitNewPosition(MovementContext context, BlockPos pos) {
        // Registered @Inject handlers run here and can end the call; in Create the woven mixin
        // code sits at this point instead of an explicit call.
        if (MixinWeaver.head(this, "visitNewPosition", context, pos)) {
            return;
        }
        triggerPaver(context, pos);
    }

    protected void triggerPaver(MovementContext context, BlockPos visitedPos) {
        if (MixinWeaver.head(this, "triggerPaver", context, visitedPos)) {
            return;
        }
        // The slow fill: one layer a tick, with the roller stalled meanwhile.
        context.data.putInt("WaitingTicks", 1);
        context.data.put("LastPos", visitedPos);
        context.stall = true;
    }

    protected BlockState getStateToPaveWith(MovementContext context) {
        FilterItemStack filter = context.getFilterFromBE();
        return new BlockState(filter == null ? Block.AIR : filter.item().block());
    }

    protected BlockState getStateToPaveWithAsSlab(MovementContext context) {
        Block slab = getStateToPaveWith(context).getBlock().slab;
        return slab == null ? null : new BlockState(slab);
    }

    protected PaveTask createHeightProfileForTracks(MovementContext context) {
        // Returns a profile fixed on the contraption, unlike Create, which builds the height
        // profile from the track the contraption moves along.
        return context.contraption.trackProfile;
    }

    public boolean canBreak(Level level, BlockPos pos, BlockState state) {
        // Only the block's breakable flag decides here and level and pos are ignored, unlike
        // Create, whose check also uses the block's destroy speed at that position.
        return state.getBlock().breakable;
    }
}
