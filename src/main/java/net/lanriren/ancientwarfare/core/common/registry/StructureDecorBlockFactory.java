/*
 * Builds structure decoration blocks from string ids. create switches on the id, picks one of the
 * block classes and gives it a properties builder from wood(), metal() or stone(), sometimes with
 * further calls chained on. Alongside the builder it passes a map from direction to shape, a
 * single VoxelShape, or nothing. The shape helpers build their maps on each call, keyed only by
 * the four horizontal directions. IDS names exactly the ids create accepts, CUTOUT_IDS picks a
 * subset of them, and the class keeps no other state.
 */
package net.lanriren.ancientwarfare.core.common.registry;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.block.BenchStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.CoinStackBlock;
import net.lanriren.ancientwarfare.core.block.FourPartStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.HorizontalFourPartStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.LitStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.StructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.TableStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.TallStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.ThreePartStructureDecorBlock;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;

public final class StructureDecorBlockFactory {

    /**
     * Each entry has a matching case in create, so calling create for every id here never reaches
     * the default throw. A new id must be added both here and as a case. List.of keeps this order
     * and forbids changes.
     */
    public static final List<String> IDS = List.of("scissor_seat", "tribal_stool", "wooden_throne", "golden_idol",
            "golden_throne", "orc_totem_1", "orc_totem_2", "orc_totem_2_lit", "goblin_totem_1", "goblin_totem_2",
            "goblin_totem_2_lit", "iron_cage", "gibbet", "wooden_post", "stool", "table", "chair", "bench",
            "tribal_chair", "altar_lectern", "altar_sun", "fire_pit", "fire_pit_log", "fire_pit_square",
            "brazier_flame", "brazier_ember", "coin_stack_copper", "coin_stack_silver", "coin_stack_gold",
            "coin_stack_ancient", "stretching_rack", "gravestone_1", "gravestone_2", "gravestone_3", "gravestone_4",
            "gravestone_5", "gravestone_6", "gravestone_7", "gravestone_8", "altar_short_cloth", "altar_long_cloth",
            "altar_candle", "stake", "totem_part_base", "totem_part_mid", "totem_part_mid_alt", "totem_part_top",
            "totem_part_wings", "totem_part_irminsul_base", "totem_part_irminsul_mid", "totem_part_irminsul_top",
            "totem_part_irminsul_side", "totem_part_elephant_body", "totem_part_elephant_left",
            "totem_part_elephant_right", "xoltec_idol_body_left", "xoltec_idol_body_right", "xoltec_idol_head_left",
            "xoltec_idol_head_right");

    /**
     * Every entry here also appears in IDS. Set.of gives no defined iteration order and throws
     * when the class initialises if an entry is repeated.
     */
    public static final Set<String> CUTOUT_IDS = Set.of("iron_cage", "gibbet", "fire_pit", "fire_pit_log",
            "fire_pit_square", "brazier_flame", "brazier_ember", "stretching_rack", "altar_short_cloth",
            "altar_long_cloth", "altar_candle", "stake", "totem_part_wings", "totem_part_irminsul_side",
            "totem_part_elephant_body", "totem_part_elephant_left", "totem_part_elephant_right");

    private StructureDecorBlockFactory() {
    }

    /**
     * The new operator in each case means the same id yields a distinct block object on every
     * call. An id missing from IDS throws IllegalArgumentException naming the id. A null id throws
     * NullPointerException, because a switch on a String has no null case.
     */
    public static Block create(String id) {
        return switch (id) {
            case "scissor_seat" -> new StructureDecorBlock(wood(), scissorSeatShapes());
            case "tribal_stool" -> new StructureDecorBlock(wood(), tribalStoolShapes());
            case "wooden_throne" -> new TallStructureDecorBlock(wood(), woodenThroneLowerShapes(),
                    woodenThroneUpperShapes());
            case "golden_idol" -> new TallStructureDecorBlock(metal(), fullBlockShapes(), fullBlockShapes());
            // The trailing true is the only argument that sets this case apart from the other tall
            // blocks.
            case "golden_throne" -> new TallStructureDecorBlock(metal(), goldenThroneLowerShapes(),
                    goldenThroneUpperShapes(), true);
            case "orc_totem_1", "orc_totem_2", "goblin_totem_1", "goblin_totem_2" ->
                new StructureDecorBlock(stone(), fullBlockShapes());
            // Identical to the unlit totems except for the m_60953_ call, whose function returns
            // 14 for every state.
            case "orc_totem_2_lit", "goblin_totem_2_lit" ->
                new StructureDecorBlock(stone().m_60953_(state -> 14), fullBlockShapes());
            // The multi-part, table and bench classes take only properties, so any shape they use
            // comes from their own code.
            case "iron_cage" -> new FourPartStructureDecorBlock(metal());
            case "gibbet", "wooden_post" -> new FourPartStructureDecorBlock(wood());
            case "stool" -> new StructureDecorBlock(wood(), stoolShapes());
            case "table" -> new TableStructureDecorBlock(wood());
            case "chair" -> new StructureDecorBlock(wood(), chairShapes());
            case "bench" -> new BenchStructureDecorBlock(wood());
            case "tribal_chair" -> new TallStructureDecorBlock(wood(), tribalChairLowerShapes(),
                    tribalChairUpperShapes());
            case "altar_lectern" -> new StructureDecorBlock(wood(), fullBlockShapes());
            // stone() lacks the trailing m_60955_ call that wood() and metal() end with, so stone
            // cases that want it chain it here. The six orc and goblin totem cases are the only
            // ones that use stone() without it.
            case "altar_sun" -> new StructureDecorBlock(stone().m_60955_(), fullBlockShapes());
            // Lit variants take one VoxelShape rather than a direction map. The m_60953_ function
            // gives 15 for the fire pits and brazier_flame, 6 for brazier_ember and 12 for
            // altar_candle.
            case "fire_pit" -> new LitStructureDecorBlock(stone().m_60955_().m_60953_(state -> 15), firePitShape());
            case "fire_pit_log" -> new LitStructureDecorBlock(wood().m_60953_(state -> 15), firePitShape());
            case "fire_pit_square" ->
                new LitStructureDecorBlock(stone().m_60955_().m_60953_(state -> 15), firePitShape());
            case "brazier_flame" ->
                new LitStructureDecorBlock(stone().m_60955_().m_60953_(state -> 15), brazierFlameShape());
            case "brazier_ember" ->
                new LitStructureDecorBlock(stone().m_60955_().m_60953_(state -> 6), brazierEmberShape());
            // metal() already passed 2.0F to m_60978_, and the coin stacks call it again with
            // 0.3F. The CoinMetal constant is all that separates the four cases.
            case "coin_stack_copper" -> new CoinStackBlock(metal().m_60978_(0.3F), CoinMetal.COPPER);
            case "coin_stack_silver" -> new CoinStackBlock(metal().m_60978_(0.3F), CoinMetal.SILVER);
            case "coin_stack_gold" -> new CoinStackBlock(metal().m_60978_(0.3F), CoinMetal.GOLD);
            case "coin_stack_ancient" -> new CoinStackBlock(metal().m_60978_(0.3F), CoinMetal.ANCIENT);
            case "stretching_rack" -> new HorizontalFourPartStructureDecorBlock(wood());
            case "gravestone_1", "gravestone_2", "gravestone_3", "gravestone_4", "gravestone_5", "gravestone_6",
                    "gravestone_7", "gravestone_8" -> new StructureDecorBlock(stone().m_60955_(), gravestoneShapes());
            // Uses the lit class, but unlike every other lit case it adds no m_60953_ call.
            case "altar_short_cloth", "altar_long_cloth" -> new LitStructureDecorBlock(wood(), fullBlockShape());
            case "altar_candle" -> new LitStructureDecorBlock(metal().m_60953_(state -> 12),
                    Block.m_49796_(6, 0, 6, 10, 10, 10));
            case "stake" -> new ThreePartStructureDecorBlock(wood());
            case "totem_part_base", "totem_part_mid", "totem_part_mid_alt", "totem_part_top", "totem_part_irminsul_base",
                    "totem_part_irminsul_mid" -> new StructureDecorBlock(wood(), totemShapes());
            case "totem_part_wings", "totem_part_irminsul_top", "totem_part_irminsul_side",
                    "totem_part_elephant_body", "totem_part_elephant_left", "totem_part_elephant_right" ->
                new StructureDecorBlock(wood(), fullBlockShapes());
            case "xoltec_idol_body_left", "xoltec_idol_body_right", "xoltec_idol_head_left",
                    "xoltec_idol_head_right" -> new StructureDecorBlock(stone().m_60955_(), fullBlockShapes());
            default -> throw new IllegalArgumentException("Unknown structure decoration block: " + id);
        };
    }

    /**
     * The three material helpers differ in map colour and sound type. Their m_60978_ value is 1.5F
     * here and 2.0F in the other two.
     */
    private static BlockBehaviour.Properties wood() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(1.5F).m_60918_(SoundType.f_56736_)
                .m_60955_();
    }

    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283757_).m_60978_(2.0F).m_60918_(SoundType.f_56743_)
                .m_60955_();
    }

    private static BlockBehaviour.Properties stone() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(2.0F).m_60918_(SoundType.f_56742_);
    }

    /**
     * The same VoxelShape object is stored under all four keys.
     */
    private static Map<Direction, VoxelShape> fullBlockShapes() {
        return allDirections(fullBlockShape());
    }

    private static VoxelShape fullBlockShape() {
        return Block.m_49796_(0, 0, 0, 16, 16, 16);
    }

    /**
     * The map holds only NORTH, SOUTH, EAST and WEST, so a lookup for UP or DOWN returns null.
     * Map.of also makes the map unmodifiable.
     */
    private static Map<Direction, VoxelShape> allDirections(final VoxelShape shape) {
        return Map.of(Direction.NORTH, shape, Direction.SOUTH, shape, Direction.EAST, shape, Direction.WEST, shape);
    }

    private static Map<Direction, VoxelShape> totemShapes() {
        return allDirections(Block.m_49796_(3, 0, 3, 13, 16, 13));
    }

    /**
     * East and west swap the first/fourth and third/sixth argument pairs of north and south. For
     * example, 0–16 by 1–15 becomes 1–15 by 0–16, a quarter turn of the same footprint.
     */
    private static Map<Direction, VoxelShape> tribalStoolShapes() {
        final VoxelShape zAxis = Block.m_49796_(0, 0, 1, 16, 10, 15);
        final VoxelShape xAxis = Block.m_49796_(1, 0, 0, 15, 10, 16);
        return Map.of(Direction.NORTH, zAxis, Direction.SOUTH, zAxis, Direction.EAST, xAxis, Direction.WEST, xAxis);
    }

    /**
     * Each direction's four values mirror the opposite direction's. NORTH's first value has 3 and
     * 12 as its third and sixth arguments, and SOUTH's has 16 − 12 = 4 and 16 − 3 = 13. EAST and
     * WEST mirror the first and fourth arguments the same way, 4–13 against 3–12.
     */
    private static Map<Direction, VoxelShape> scissorSeatShapes() {
        return Map.of(Direction.NORTH,
                StructureDecorBlock.shape(Block.m_49796_(3, 0, 3, 13, 8, 12),
                        Block.m_49796_(1.5, 11, 12.5, 14.5, 15.5, 13.5), Block.m_49796_(2, 8, 2, 3, 11, 13),
                        Block.m_49796_(13, 8, 2, 14, 11, 13)),
                Direction.SOUTH,
                StructureDecorBlock.shape(Block.m_49796_(3, 0, 4, 13, 8, 13),
                        Block.m_49796_(1.5, 11, 2.5, 14.5, 15.5, 3.5), Block.m_49796_(2, 8, 3, 3, 11, 14),
                        Block.m_49796_(13, 8, 3, 14, 11, 14)),
                Direction.EAST,
                StructureDecorBlock.shape(Block.m_49796_(4, 0, 3, 13, 8, 13),
                        Block.m_49796_(2.5, 11, 1.5, 3.5, 15.5, 14.5), Block.m_49796_(3, 8, 2, 14, 11, 3),
                        Block.m_49796_(3, 8, 13, 14, 11, 14)),
                Direction.WEST,
                StructureDecorBlock.shape(Block.m_49796_(3, 0, 3, 12, 8, 13),
                        Block.m_49796_(12.5, 11, 1.5, 13.5, 15.5, 14.5), Block.m_49796_(2, 8, 2, 13, 11, 3),
                        Block.m_49796_(2, 8, 13, 13, 11, 14)));
    }

    /**
     * Uses the same 3-to-13 pairs as totemShapes, but with 9 instead of 16 as the fifth argument.
     */
    private static Map<Direction, VoxelShape> stoolShapes() {
        return allDirections(Block.m_49796_(3, 0, 3, 13, 9, 13));
    }

    private static VoxelShape firePitShape() {
        return Block.m_49796_(0, 0, 0, 16, 4, 16);
    }

    /**
     * The flame uses 10 as the fifth argument and the ember 14, against 4 in firePitShape. All
     * three span the full 0–16 in the other pairs.
     */
    private static VoxelShape brazierFlameShape() {
        return Block.m_49796_(0, 0, 0, 16, 10, 16);
    }

    private static VoxelShape brazierEmberShape() {
        return Block.m_49796_(0, 0, 0, 16, 14, 16);
    }

    /**
     * Has the same values as tribalChairLowerShapes, though each map is built separately. Each
     * direction keeps one full edge and trims one unit elsewhere. NORTH keeps 0 as its third
     * argument, SOUTH keeps 16 as its sixth, EAST keeps 16 as its fourth and WEST keeps 0 as its
     * first.
     */
    private static Map<Direction, VoxelShape> chairShapes() {
        return Map.of(Direction.NORTH, Block.m_49796_(1, 0, 0, 15, 16, 15),
                Direction.SOUTH, Block.m_49796_(1, 0, 1, 15, 16, 16),
                Direction.EAST, Block.m_49796_(1, 0, 1, 16, 16, 15),
                Direction.WEST, Block.m_49796_(0, 0, 1, 15, 16, 15));
    }

    /**
     * A 4-unit middle band from 6 to 10, centred within 0–16, with 19 as the fifth argument. As in
     * tribalStoolShapes, east and west move the band onto the first/fourth pair.
     */
    private static Map<Direction, VoxelShape> gravestoneShapes() {
        final VoxelShape zAxis = Block.m_49796_(0, 0, 6, 16, 19, 10);
        final VoxelShape xAxis = Block.m_49796_(6, 0, 0, 10, 19, 16);
        return Map.of(Direction.NORTH, zAxis, Direction.SOUTH, zAxis, Direction.EAST, xAxis, Direction.WEST, xAxis);
    }

    /**
     * Each direction drops one unit from a single edge. The upper map below keeps a 3-unit band at
     * the opposite edge; for NORTH, the lower spans 1–16 and the upper 13–16 in the third/sixth
     * pair.
     */
    private static Map<Direction, VoxelShape> woodenThroneLowerShapes() {
        return Map.of(Direction.NORTH, Block.m_49796_(0, 0, 1, 16, 16, 16),
                Direction.SOUTH, Block.m_49796_(0, 0, 0, 16, 16, 15),
                Direction.EAST, Block.m_49796_(0, 0, 0, 15, 16, 16),
                Direction.WEST, Block.m_49796_(1, 0, 0, 16, 16, 16));
    }

    private static Map<Direction, VoxelShape> woodenThroneUpperShapes() {
        return Map.of(Direction.NORTH, Block.m_49796_(0, 0, 13, 16, 16, 16),
                Direction.SOUTH, Block.m_49796_(0, 0, 0, 16, 16, 3),
                Direction.EAST, Block.m_49796_(0, 0, 0, 3, 16, 16),
                Direction.WEST, Block.m_49796_(13, 0, 0, 16, 16, 16));
    }

    /**
     * Opposite directions share one value, trimmed one unit at both ends of a pair. The upper
     * map's 2-unit bands, NORTH's 13–15 and SOUTH's 1–3, stay inside this 1–15 range.
     */
    private static Map<Direction, VoxelShape> goldenThroneLowerShapes() {
        return Map.of(Direction.NORTH, Block.m_49796_(0, 0, 1, 16, 16, 15),
                Direction.SOUTH, Block.m_49796_(0, 0, 1, 16, 16, 15),
                Direction.EAST, Block.m_49796_(1, 0, 0, 15, 16, 16),
                Direction.WEST, Block.m_49796_(1, 0, 0, 15, 16, 16));
    }

    private static Map<Direction, VoxelShape> goldenThroneUpperShapes() {
        return Map.of(Direction.NORTH, Block.m_49796_(0, 0, 13, 16, 16, 15),
                Direction.SOUTH, Block.m_49796_(0, 0, 1, 16, 16, 3),
                Direction.EAST, Block.m_49796_(1, 0, 0, 3, 16, 16),
                Direction.WEST, Block.m_49796_(13, 0, 0, 15, 16, 16));
    }

    private static Map<Direction, VoxelShape> tribalChairLowerShapes() {
        return Map.of(Direction.NORTH, Block.m_49796_(1, 0, 0, 15, 16, 15),
                Direction.SOUTH, Block.m_49796_(1, 0, 1, 15, 16, 16),
                Direction.EAST, Block.m_49796_(1, 0, 1, 16, 16, 15),
                Direction.WEST, Block.m_49796_(0, 0, 1, 15, 16, 15));
    }

    /**
     * A four-unit back slab only 14 high. For NORTH, z runs 11 to 15, within the range that
     * tribalChairLowerShapes keeps.
     */
    private static Map<Direction, VoxelShape> tribalChairUpperShapes() {
        // SOUTH mirrors NORTH to 1–5, and EAST and WEST place the same 4-unit band on the
        // first/fourth pair instead.
        return Map.of(Direction.NORTH, Block.m_49796_(1, 0, 11, 15, 14, 15),
                Direction.SOUTH, Block.m_49796_(1, 0, 1, 15, 14, 5),
                Direction.EAST, Block.m_49796_(1, 0, 1, 5, 14, 15),
                Direction.WEST, Block.m_49796_(11, 0, 1, 15, 14, 15));
    }
}
