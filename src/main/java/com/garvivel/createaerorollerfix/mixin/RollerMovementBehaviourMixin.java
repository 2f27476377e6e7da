/*
 * Changes how rollers on moving contraptions pave, by injecting at the start of two
 * RollerMovementBehaviour methods and acting only on the server. In mode 0, the visitNewPosition
 * hook places the paving block straight over a block that can be cleared, and skips the original
 * handling. In modes 1 and 2, the triggerPaver hook turns the track height profile into anchor
 * positions. It then fills layer after layer down to the configured depth within that one call,
 * clears the roller's waiting data and skips the original method. Each block placed first takes
 * one matching item from the contraption's storage, unless the contraption has a creative crate.
 */
package com.garvivel.createaerorollerfix.mixin;

import com.garvivel.createaerorollerfix.CreateAeronauticsRollerFix;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.MountedStorageManager;
import com.simibubi.create.content.contraptions.actors.roller.PaveTask;
import com.simibubi.create.content.contraptions.actors.roller.RollerMovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.logistics.filter.FilterItemStack;
import com.simibubi.create.foundation.item.ItemHelper;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RollerMovementBehaviour.class)
public abstract class RollerMovementBehaviourMixin {
    /**
     * These mode values are compared with the ScrollValue integer stored in the roller's block
     * entity data.
     */
    @Unique
    private static final int CREATE_AERONAUTICS_ROLLER_FIX$TUNNEL_PAVE_MODE = 0;

    @Unique
    private static final int CREATE_AERONAUTICS_ROLLER_FIX$STRAIGHT_FILL_MODE = 1;

    @Unique
    private static final int CREATE_AERONAUTICS_ROLLER_FIX$WIDE_FILL_MODE = 2;

    /**
     * These are result codes from tryFillNow. Only FILL_FAIL counts a target as blocked, so an
     * existing paving block (PASS) keeps the depth loop going just as a new placement (SUCCESS)
     * does.
     */
    @Unique
    private static final int CREATE_AERONAUTICS_ROLLER_FIX$FILL_FAIL = 0;

    @Unique
    private static final int CREATE_AERONAUTICS_ROLLER_FIX$FILL_PASS = 1;

    @Unique
    private static final int CREATE_AERONAUTICS_ROLLER_FIX$FILL_SUCCESS = 2;

    /**
     * This flag is static and shared by all rollers, so the activation message is logged at most
     * once; compareAndSet lets exactly one caller win even if calls race.
     */
    @Unique
    private static final AtomicBoolean CREATE_AERONAUTICS_ROLLER_FIX$FULL_FILL_LOGGED = new AtomicBoolean();

    /**
     * Shadow declarations bind to the target class's own methods so the hooks can reuse its
     * paving-state, height-profile and break checks.
     */
    @Shadow
    protected abstract BlockState getStateToPaveWith(MovementContext context);

    @Shadow
    protected abstract BlockState getStateToPaveWithAsSlab(MovementContext context);

    @Shadow
    protected abstract PaveTask createHeightProfileForTracks(MovementContext context);

    @Shadow
    public abstract boolean canBreak(Level level, BlockPos pos, BlockState state);

    /**
     * Each early return leaves the original visitNewPosition to run unchanged: on the client, when
     * data is missing, in the fill modes, or at an unloaded position.
     */
    @Inject(method = "visitNewPosition", at = @At("HEAD"), cancellable = true, remap = false)
    private void createAeronauticsRollerFix$directPaveBlockedRoadbed(MovementContext context, BlockPos pos, CallbackInfo ci) {
        if (context == null || context.world == null || context.world.isClientSide || context.blockEntityData == null) {
            return;
        }

        int scrollValue = context.blockEntityData.getInt("ScrollValue");
        if (scrollValue != CREATE_AERONAUTICS_ROLLER_FIX$TUNNEL_PAVE_MODE || context.contraption == null) {
            return;
        }

        if (!context.world.isLoaded(pos)) {
            return;
        }

        // An air paving state is treated as having nothing to place, so the original method
        // handles the position.
        BlockState pavingState = getStateToPaveWith(context);
        if (pavingState.isAir()) {
            return;
        }

        BlockState existingState = context.world.getBlockState(pos);
        // The hook skips the original only when the block differs from the paving block and can be
        // cleared. It skips it even when no item could be taken, which leaves the block as it was.
        // A matching or unclearable block falls through to the original.
        if (!existingState.is(pavingState.getBlock()) && createAeronauticsRollerFix$canClearForPaving(context, pos, existingState)) {
            if (createAeronauticsRollerFix$consumePavingItem(context)) {
                context.world.setBlockAndUpdate(pos, pavingState);
            }
            ci.cancel();
        }
    }

    @Inject(method = "triggerPaver", at = @At("HEAD"), cancellable = true, remap = false)
    private void createAeronauticsRollerFix$fillCompleteProfileImmediately(MovementContext context, BlockPos visitedPos, CallbackInfo ci) {
        if (context == null || context.world == null || context.world.isClientSide || context.blockEntityData == null) {
            return;
        }

        // context.data is needed later by clearWaitingState, so its absence leaves the original
        // triggerPaver in charge.
        if (context.data == null || context.contraption == null || visitedPos == null) {
            return;
        }

        int scrollValue = context.blockEntityData.getInt("ScrollValue");
        if (scrollValue != CREATE_AERONAUTICS_ROLLER_FIX$STRAIGHT_FILL_MODE
                && scrollValue != CREATE_AERONAUTICS_ROLLER_FIX$WIDE_FILL_MODE) {
            return;
        }

        BlockState pavingState = getStateToPaveWith(context);
        if (pavingState.isAir()) {
            return;
        }

        BlockState pavingSlab = getStateToPaveWithAsSlab(context);
        // This maps each anchor position to whether a slab goes above it; anchors that fall in the
        // same block collapse into one entry, and the last one written wins.
        Map<BlockPos, Boolean> profileAnchors = new HashMap<>();
        PaveTask profile = createHeightProfileForTracks(context);

        // Without a height profile, only the visited position is filled, with no slab.
        if (profile == null) {
            profileAnchors.put(visitedPos, false);
        } else {
            for (Couple<Integer> key : profile.keys()) {
                float heightFloat = profile.get(key);
                // A slab is chosen when the fractional height exceeds 0.45. For example, a height
                // of 64.5 gives 64.5 > 64.45, so there is a slab and the anchor sits at y 64,
                // while 64.2 gives no slab.
                boolean slab = heightFloat > Math.floor(heightFloat) + 0.45;
                BlockPos profileAnchor = BlockPos.containing(
                    key.getFirst(),
                    heightFloat,
                    key.getSecond()
                );
                profileAnchors.put(profileAnchor, slab);
            }
        }

        // The map is empty only when the profile had no keys; the roller is then released without
        // placing anything.
        if (profileAnchors.isEmpty()) {
            createAeronauticsRollerFix$clearWaitingState(context);
            ci.cancel();
            return;
        }

        int maximumDepth = AllConfigs.server().kinetics.rollerFillDepth.get();
        if (CREATE_AERONAUTICS_ROLLER_FIX$FULL_FILL_LOGGED.compareAndSet(false, true)) {
            CreateAeronauticsRollerFix.LOGGER.info(
                "Immediate full-depth roller fill activated (mode {}, maximum depth {}, profile anchors {})",
                scrollValue,
                maximumDepth,
                profileAnchors.size()
            );
        }

        // The loop includes both ends, so a depth of 3 fills layers 0, 1, 2 and 3.
        for (int depth = 0; depth <= maximumDepth; depth++) {
            Map<BlockPos, Boolean> currentLayer = createAeronauticsRollerFix$buildLayer(profileAnchors, scrollValue, depth);
            boolean completelyBlocked = true;

            for (Map.Entry<BlockPos, Boolean> target : currentLayer.entrySet()) {
                BlockPos targetPos = target.getKey();

                // The slab goes above the anchor only on the top layer, and its result does not
                // affect completelyBlocked.
                if (pavingSlab != null && depth == 0 && target.getValue()) {
                    createAeronauticsRollerFix$tryFillNow(context, targetPos.above(), pavingSlab);
                }

                int result = createAeronauticsRollerFix$tryFillNow(context, targetPos, pavingState);
                if (result != CREATE_AERONAUTICS_ROLLER_FIX$FILL_FAIL) {
                    completelyBlocked = false;
                }
            }

            // Depth 0 never ends the loop, so a fully blocked surface still lets deeper layers be
            // tried; any later layer where every target fails stops the fill.
            if (completelyBlocked && depth != 0) {
                break;
            }
        }

        createAeronauticsRollerFix$clearWaitingState(context);
        ci.cancel();
    }

    @Unique
    private static Map<BlockPos, Boolean> createAeronauticsRollerFix$buildLayer(
        Map<BlockPos, Boolean> profileAnchors,
        int scrollValue,
        int depth
    ) {
        Map<BlockPos, Boolean> layer = new HashMap<>();

        // In straight fill, each anchor is simply moved down by depth, so the layer has the same
        // footprint at every depth.
        if (scrollValue == CREATE_AERONAUTICS_ROLLER_FIX$STRAIGHT_FILL_MODE) {
            for (Map.Entry<BlockPos, Boolean> anchor : profileAnchors.entrySet()) {
                layer.put(anchor.getKey().below(depth), anchor.getValue());
            }

            return layer;
        }

        // Wide fill: the layer grows as a diamond whose radius increases every second level
        int radius = (depth + 1) / 2;
        // For example, depths 0, 1, 2 and 3 give radii 0, 1, 1 and 2, which is 1, 5, 5 and 13
        // blocks per anchor. Diamonds from neighbouring anchors overlap in the map, and the slab
        // flag of whichever anchor writes last is kept.
        for (Map.Entry<BlockPos, Boolean> anchor : profileAnchors.entrySet()) {
            for (int xOffset = -radius; xOffset <= radius; xOffset++) {
                for (int zOffset = -radius; zOffset <= radius; zOffset++) {
                    if (Math.abs(xOffset) + Math.abs(zOffset) <= radius) {
                        layer.put(
                            anchor.getKey().offset(xOffset, -depth, zOffset),
                            anchor.getValue()
                        );
                    }
                }
            }
        }

        return layer;
    }

    /**
     * Checks run in this order: loaded, already paving block, obstruction, item, placement. An
     * empty inventory therefore fails only after the target itself has been judged fillable.
     */
    @Unique
    private static int createAeronauticsRollerFix$tryFillNow(MovementContext context, BlockPos targetPos, BlockState pavingState) {
        Level level = context.world;
        if (!level.isLoaded(targetPos)) {
            return CREATE_AERONAUTICS_ROLLER_FIX$FILL_FAIL;
        }

        BlockState existingState = level.getBlockState(targetPos);
        if (existingState.is(pavingState.getBlock())) {
            return CREATE_AERONAUTICS_ROLLER_FIX$FILL_PASS;
        }

        boolean vegetation = existingState.is(BlockTags.LEAVES);
        boolean replaceable = existingState.canBeReplaced();
        boolean solid = !existingState.getCollisionShape(level, targetPos).isEmpty();
        // Leaves and replaceable blocks never obstruct. Otherwise a block obstructs if it has a
        // collision shape or is a portal, so non-solid, non-replaceable blocks are overwritten.
        boolean obstructing = !vegetation && !replaceable && (solid || existingState.is(BlockTags.PORTALS));

        if (obstructing) {
            return CREATE_AERONAUTICS_ROLLER_FIX$FILL_FAIL;
        }

        // The item is taken before setBlockAndUpdate is called.
        if (!createAeronauticsRollerFix$consumePavingItem(context)) {
            return CREATE_AERONAUTICS_ROLLER_FIX$FILL_FAIL;
        }

        if (!level.setBlockAndUpdate(targetPos, pavingState)) {
            return CREATE_AERONAUTICS_ROLLER_FIX$FILL_FAIL;
        }

        return CREATE_AERONAUTICS_ROLLER_FIX$FILL_SUCCESS;
    }

    /**
     * This removes the WaitingTicks and LastPos entries from the roller's movement data and clears
     * the stall flag.
     */
    @Unique
    private static void createAeronauticsRollerFix$clearWaitingState(MovementContext context) {
        CompoundTag data = context.data;
        data.remove("WaitingTicks");
        data.remove("LastPos");
        context.stall = false;
    }

    /**
     * Air, portals and any block holding fluid are never cleared. Replaceable blocks, leaves and
     * blocks without collision always are. Everything else depends on the target's canBreak.
     */
    @Unique
    private boolean createAeronauticsRollerFix$canClearForPaving(MovementContext context, BlockPos pos, BlockState state) {
        if (state.isAir() || state.is(BlockTags.PORTALS) || !state.getFluidState().isEmpty()) {
            return false;
        }

        if (state.canBeReplaced() || state.is(BlockTags.LEAVES) || state.getCollisionShape(context.world, pos).isEmpty()) {
            return true;
        }

        return canBreak(context.world, pos, state);
    }

    /**
     * Sources are tried in order: creative crate, all storage items, mounted items, then the
     * context's own item storage. The first one that yields an item stops the search.
     */
    @Unique
    private static boolean createAeronauticsRollerFix$consumePavingItem(MovementContext context) {
        if (context == null) {
            return false;
        }

        Contraption contraption = context.contraption;
        if (contraption != null && contraption.hasUniversalCreativeCrate) {
            return true;
        }

        if (contraption != null) {
            MountedStorageManager storage = contraption.getStorage();
            if (storage != null) {
                if (createAeronauticsRollerFix$consumePavingItem(context, storage.getAllItems())) {
                    return true;
                }
                if (createAeronauticsRollerFix$consumePavingItem(context, storage.getMountedItems())) {
                    return true;
                }
            }
        }

        return createAeronauticsRollerFix$consumePavingItem(context, context.getItemStorage());
    }

    /**
     * This extracts one item that passes the roller's filter for real, not as a simulation; it
     * returns true only when a non-empty stack came out.
     */
    @Unique
    private static boolean createAeronauticsRollerFix$consumePavingItem(MovementContext context, IItemHandler itemHandler) {
        if (context == null || context.world == null || itemHandler == null) {
            return false;
        }

        FilterItemStack filter = context.getFilterFromBE();
        if (filter == null) {
            return false;
        }

        return !ItemHelper.extract(
            itemHandler,
            stack -> filter.test(context.world, stack),
            1,
            false
        ).isEmpty();
    }
}
