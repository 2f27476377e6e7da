/*
 * Drives RollerExample rigs through the mod's roller mixin and checks placed blocks, item counts
 * and the stall flag after each visit. MIXINS is filled once when the class loads, so the handlers
 * are registered before any test visits. The only shared mutable state is the static fill depth in
 * AllConfigs, which one test lowers and then sets back to 12.
 */
import static net.minecraft.world.level.block.Block.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garvivel.createaerorollerfix.CreateAeronauticsRollerFix;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.MixinWeaver;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class RollerFixTest {
    /**
     * Static, so MixinWeaver.apply runs once per JVM; each further call would add every handler to
     * its lists a second time.
     */
    static final List<String> MIXINS = MixinWeaver.apply();

    @Test
    void modLoads() {
        Scanner toml = new Scanner(getClass().getResourceAsStream("/META-INF/neoforge.mods.toml"));
        // The first modId entry in the metadata must exist, and its value must equal the @Mod
        // value on the mod class.
        assertNotNull(toml.findWithinHorizon("modId = \"(.+)\"", 0));
        assertEquals(CreateAeronauticsRollerFix.class.getAnnotation(Mod.class).value(), toml.match().group(1));
        // Exactly one mixin class is expected across all configs that the metadata names.
        assertEquals(List.of("com.garvivel.createaerorollerfix.mixin.RollerMovementBehaviourMixin"), MIXINS);
    }

    @Test
    void tunnelPavingClearsAndPavesABlockedRoadbed() {
        // Mode 0 with no track: the stone on the roadbed must become the filter's cobblestone,
        // costing one of the 64 items.
        RollerExample rig = new RollerExample(0, null);
        rig.set(STONE, 0, 64, 0);
        rig.visit(0, 64, 0);
        assertEquals(COBBLESTONE, rig.at(0, 64, 0));
        assertEquals(63, rig.left());
        assertFalse(rig.context.stall);
    }

    @Test
    void straightFillFillsAColumnAtOnce() {
        // Track height 64 at x 0, z 0: stone at y 60 ends the fill, so y 64 to 61 each count 1 and
        // y 60 keeps its stone, which layers does not count.
        RollerExample rig = new RollerExample(1, 64f);
        rig.set(STONE, 0, 60, 0);
        rig.visit(0, 64, 0);
        assertEquals(List.of(1, 1, 1, 1, 0), rig.layers(64, 60));
        assertFalse(rig.context.stall);
    }

    @Test
    void wideFillGrowsADiamondEverySecondLayer() {
        // A diamond of radius r covers 2r² + 2r + 1 cells, so radius 0, 1 and 2 give 1, 5 and 13,
        // and the radius grows by one every second layer down to the stone floor at 59.
        RollerExample rig = new RollerExample(2, 64f);
        rig.floor(59);
        rig.visit(0, 64, 0);
        assertEquals(List.of(1, 5, 5, 13, 13, 0), rig.layers(64, 59));
    }

    @Test
    void leavesOtherCasesToTheOriginal() {
        // Modes 0 and 1 run in a client-side world and mode 3 in a server world; each must stall,
        // which is the mark that RollerMovementBehaviour's own triggerPaver leaves.
        for (int mode : new int[] {0, 1, 3}) {
            RollerExample rig = new RollerExample(mode, 64f);
            rig.context.world = new Level(mode != 3);
            rig.set(STONE, 0, 64, 0);
            rig.visit(0, 64, 0);
            assertTrue(rig.context.stall, "mode " + mode);
        }
        // A roadbed already holding paving, air, fluid or a portal must also reach triggerPaver.
        for (Block existing : new Block[] {COBBLESTONE, AIR, WATER, NETHER_PORTAL}) {
            RollerExample rig = new RollerExample(0, null);
            rig.set(existing, 0, 64, 0);
            rig.visit(0, 64, 0);
            assertTrue(rig.context.stall, existing.name());
        }
    }

    @Test
    void paysFromContraptionThenMountedThenOwnItemsThatMatch() {
        // Mounted slot 0 holds stone, which the cobblestone filter refuses, so only mounted slot 1
        // can pay.
        ItemStackHandler mounted = new ItemStackHandler(new ItemStack(STONE, 5), new ItemStack(COBBLESTONE, 1));
        ItemStackHandler own = new ItemStackHandler(new ItemStack(COBBLESTONE, 1));
        RollerExample rig = new RollerExample(0, new ItemStackHandler(new ItemStack(COBBLESTONE, 1)), mounted, own);
        List<String> left = new ArrayList<>();
        for (int x = 0; x < 4; x++) {
            rig.set(STONE, x, 64, 0);
            rig.visit(x, 64, 0);
            // Each entry joins three counts: contraption slot 0, mounted slot 1, then own slot 0.
            left.add("" + rig.left() + mounted.getStackInSlot(1).count() + own.getStackInSlot(0).count());
        }
        // One item is taken per visit, from the contraption, then mounted storage, then own
        // storage; the fourth visit finds nothing to take.
        assertEquals(List.of("011", "001", "000", "000"), left);
        // Unpaid, mode 0 still cancels the original and a fill places nothing.
        assertEquals(List.of(3, 5), List.of(rig.layers(64, 64).get(0), mounted.getStackInSlot(0).count()));
        assertFalse(rig.context.stall);
        rig.context.blockEntityData.putInt("ScrollValue", 1);
        rig.visit(0, 70, 0);
        assertEquals(AIR, rig.at(0, 70, 0));
        // A creative crate pays for all.
        rig.contraption.hasUniversalCreativeCrate = true;
        rig.visit(0, 70, 0);
        assertEquals(COBBLESTONE, rig.at(0, 70, 0));
    }

    @Test
    void fillPassesLeavesReplaceablesAndPavingButStopsAtSolidsAndPortals() {
        RollerExample rig = new RollerExample(1, 70f);
        // Top down from y 70: stone, leaves, grass, cobblestone, water, torch, portal; y 69 to 65
        // count 1 each, and the portal at 64 ends the fill.
        List<Block> column = List.of(STONE, OAK_LEAVES, SHORT_GRASS, COBBLESTONE, WATER, TORCH, NETHER_PORTAL);
        for (int i = 0; i < column.size(); i++) {
            rig.set(column.get(i), 0, 70 - i, 0);
        }
        rig.visit(0, 70, 0);
        assertEquals(List.of(0, 1, 1, 1, 1, 1, 0, 0), rig.layers(70, 63));
        // Only four items are paid, 64 down to 60, because the cobblestone already at y 67 is kept
        // rather than placed again.
        assertEquals(60, rig.left());
    }

    @Test
    void fillEndsAtTheBottomAndAfterTheConfiguredDepth() {
        RollerExample bottom = new RollerExample(1, null);
        // Nothing is placed below y -64, where Level.isLoaded ends, so 61 left means three blocks
        // were placed.
        bottom.visit(0, -62, 0);
        assertEquals(61, bottom.left());

        RollerExample shallow = new RollerExample(1, null);
        AllConfigs.server().kinetics.rollerFillDepth.set(2);
        shallow.visit(0, 64, 0);
        // Reset before the assertion, so a failing check cannot leave the shared static depth at 2
        // for later tests.
        AllConfigs.server().kinetics.rollerFillDepth.set(12);
        assertEquals(61, shallow.left());
    }

    @Test
    void fillPutsSlabsOnTopAndClearsTheWaitingState() {
        RollerExample rig = new RollerExample(2, 64.5f);
        // Waiting entries and stall as a slow fill leaves them; the visit at 9, 9, 9 must clear
        // all of them.
        rig.context.data.putInt("WaitingTicks", 3);
        rig.context.data.put("LastPos", 1);
        rig.context.stall = true;
        rig.visit(9, 9, 9);
        RollerExample low = new RollerExample(1, 64.4f);
        low.visit(0, 64, 0);
        // Height 64.5 at x 0, z 0 puts a slab on top at y 65 and 64.4 does not; the profile has
        // only that one key, so x 1 and 9, 9, 9 stay air.
        assertEquals(List.of(COBBLESTONE_SLAB, AIR, AIR, AIR), List.of(rig.at(0, 65, 0), rig.at(1, 64, 0), rig.at(9, 9, 9), low.at(0, 65, 0)));
        assertTrue(rig.context.data.isEmpty());
        assertFalse(rig.context.stall);
    }
}
