// The example: does the host's part, and drives the roller in modes 0, 1 and 2.
import static net.minecraft.world.level.block.Block.*;

import com.garvivel.createaerorollerfix.CreateAeronauticsRollerFix;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.MountedStorageManager;
import com.simibubi.create.content.contraptions.actors.roller.PaveTask;
import com.simibubi.create.content.contraptions.actors.roller.RollerMovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.MixinWeaver;
import net.neoforged.neoforge.items.ItemStackHandler;

// A world, a contraption and a roller context, for the tests too.
public class RollerExample {
    /**
     * The contraption-wide inventory; left() reads its slot 0.
     */
    final ItemStackHandler items;
    final Contraption contraption;
    final MovementContext context;

    /**
     * mounted and own may be null; the mode goes into the ScrollValue entry the roller reads.
     */
    RollerExample(int mode, ItemStackHandler items, ItemStackHandler mounted, ItemStackHandler own) {
        this.items = items;
        contraption = new Contraption(new MountedStorageManager(items, mounted));
        context = new MovementContext(new Level(false), contraption, own);
        context.blockEntityData.putInt("ScrollValue", mode);
        // A one-cobblestone filter makes cobblestone the paving block, and its slab link gives the
        // slab for half-height track.
        context.blockEntityData.put("Filter", new ItemStack(COBBLESTONE, 1));
    }

    // 64 paving items; a track anchored at x 0, z 0 if a height is given.
    RollerExample(int mode, Float trackHeight) {
        this(mode, new ItemStackHandler(new ItemStack(COBBLESTONE, 64)), null, null);
        // The profile has one key, so a track height applies only at x 0, z 0.
        contraption.trackProfile = trackHeight == null ? null : new PaveTask(Map.of(new Couple<>(0, 0), trackHeight));
    }

    /**
     * Lays a 9 by 9 square of stone: x = i / 9 - 4 and z = i % 9 - 4 each run from -4 to 4, e.g. i
     * 40 gives x 0, z 0.
     */
    void floor(int y) {
        for (int i = 0; i < 81; i++) {
            set(STONE, i / 9 - 4, y, i % 9 - 4);
        }
    }

    void set(Block block, int x, int y, int z) {
        context.world.setBlockAndUpdate(new BlockPos(x, y, z), new BlockState(block));
    }

    Block at(int x, int y, int z) {
        return context.world.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    // The paving blocks and slabs in each layer, top down, within 4 of x 0, z 0.
    List<Integer> layers(int top, int bottom) {
        List<Integer> layers = new ArrayList<>();
        for (int y = top; y >= bottom; y--) {
            int count = 0;
            for (int i = 0; i < 81; i++) {
                Block block = at(i / 9 - 4, y, i % 9 - 4);
                // Slabs count like full blocks, so a layer reads 1 for either.
                count += block == COBBLESTONE || block == COBBLESTONE_SLAB ? 1 : 0;
            }
            layers.add(count);
        }
        return layers;
    }

    int left() {
        // Counts only slot 0; the handlers built here have one slot.
        return items.getStackInSlot(0).count();
    }

    void visit(int x, int y, int z) {
        // Goes through visitNewPosition, so the mixin handlers registered by MixinWeaver.apply run
        // before the roller's own code.
        new RollerMovementBehaviour().visitNewPosition(context, new BlockPos(x, y, z));
    }

    public static void main(String[] args) {
        // Must run before any visit, or head finds no handlers and only the roller's own
        // triggerPaver runs.
        MixinWeaver.apply();
        new CreateAeronauticsRollerFix();
        for (int mode = 0; mode <= 2; mode++) {
            // Stone at the roadbed and 4 below it; the track asks for a slab.
            RollerExample example = new RollerExample(mode, mode == 0 ? null : 64.5f);
            example.set(STONE, 0, 64, 0);
            example.floor(60);
            example.visit(0, 64, 0);
            System.out.println("Mode " + mode + " paved " + example.layers(65, 60) + " from y 65 down to 60"
                + "; items left " + example.left() + "; roller stalls " + example.context.stall);
        }
    }
}
