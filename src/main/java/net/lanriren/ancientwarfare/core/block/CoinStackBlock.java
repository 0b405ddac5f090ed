/*
 * A placed stack of coins of one CoinMetal, sized through SIZE in steps of 8 from 8 to 64. The
 * item form carries its count in a "size" tag, which stackSize reads and stackItem writes, and
 * placement rounds that count up to a StackSize step. Using the block with at least 8 matching
 * coins grows it one step and takes 8 coins. Any other use hands back 8 coins and shrinks the
 * stack, or removes it at the lowest step, and breaking drops loose coins equal to the current
 * step.
 */
package net.lanriren.ancientwarfare.core.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.lanriren.ancientwarfare.core.common.npc.CoinMetal;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.CoinItem;

public class CoinStackBlock extends Block {
    public static final EnumProperty<StackSize> SIZE = EnumProperty.m_61587_("size", StackSize.class);

    /**
     * Indexed by StackSize ordinal, so the array needs exactly one box per constant, in the same
     * order. FORTY and FORTY_EIGHT share the 13-high box.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[]{
            m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D),
            m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D),
            m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 6.0D, 16.0D),
            m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 9.0D, 16.0D),
            m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 13.0D, 16.0D),
            m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 13.0D, 16.0D),
            m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 15.0D, 16.0D),
            m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D)
    };

    /**
     * Fixed per block; it decides which held coins count as matching and which metal is minted on
     * use and on drop.
     */
    private final CoinMetal metal;

    public CoinStackBlock(BlockBehaviour.Properties properties, CoinMetal metal) {
        super(properties);
        this.metal = metal;
        m_49959_(this.f_49792_.m_61090_().m_61124_(SIZE, StackSize.EIGHT));
    }

    public CoinMetal metal() {
        return metal;
    }

    /**
     * Reads the "size" tag clamped to 8..64 and falls back to 8 when the stack has no tag. The
     * value is not rounded here, so 20 stays 20 until byCoins rounds it.
     */
    public static int stackSize(ItemStack stack) {
        if (stack.m_41782_()) {
            return Math.max(8, Math.min(64, stack.m_41783_().m_128451_("size")));
        }
        return 8;
    }

    public ItemStack stackItem(int size) {
        ItemStack stack = new ItemStack(m_5456_());
        // Clamped but not rounded: stackItem(70) stores 64 and stackItem(3) stores 8.
        stack.m_41784_().m_128405_("size", Math.max(8, Math.min(64, size)));
        return stack;
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{SIZE});
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        // Rounds the held stack's count up to a step, e.g. a tag of 20 places TWENTY_FOUR.
        return this.m_49966_().m_61124_(SIZE, StackSize.byCoins(stackSize(context.m_43722_())));
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.m_61143_(SIZE).ordinal()];
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Breaking yields coin items rather than this block's item, with the current step's count,
        // e.g. 24 coins for TWENTY_FOUR.
        return List.of(CoinItem.create(metal, state.m_61143_(SIZE).coins));
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // When f_46443_ is set, the method reports SUCCESS without touching the world; every
        // change below runs only on the other side.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        StackSize size = state.m_61143_(SIZE);
        // A held stack matches only when it is the registered coin item and its metal equals this
        // block's, so coins of another metal go to the take branch.
        boolean matchingCoin = held.m_150930_(AWCoreRegistryAccess.item(AWCoreIds.COIN))
                && net.lanriren.ancientwarfare.core.item.CoinItem.getMetal(held) == metal;
        if (matchingCoin) {
            // Fewer than 8 held coins, or a stack already at 64, changes nothing, though the sound
            // below still plays. The 8 coins are kept by the player only when the f_35937_ ability
            // flag is set.
            if (held.m_41613_() >= 8 && size != StackSize.SIXTY_FOUR) {
                level.m_7731_(pos, state.m_61124_(SIZE, size.next()), 3);
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(8);
                }
            }
        } else {
            // Any non-matching hand, including an empty one, takes 8 coins out. If m_36356_
            // returns false, the second player call receives them instead.
            ItemStack coins = net.lanriren.ancientwarfare.core.item.CoinItem.create(metal, 8);
            if (!player.m_36356_(coins)) {
                player.m_36176_(coins, false);
            }
            // The lowest step has nothing below it, so the block is removed; previous() would just
            // return EIGHT again.
            if (size == StackSize.EIGHT) {
                level.m_7471_(pos, false);
            } else {
                level.m_7731_(pos, state.m_61124_(SIZE, size.previous()), 3);
            }
        }

        level.m_5594_(null, pos, SoundEvents.f_11745_, SoundSource.BLOCKS, 0.5F, 1.3F);
        return InteractionResult.CONSUME;
    }

    public enum StackSize implements StringRepresentable {
        EIGHT(8),
        SIXTEEN(16),
        TWENTY_FOUR(24),
        THIRTY_TWO(32),
        FORTY(40),
        FORTY_EIGHT(48),
        FIFTY_SIX(56),
        SIXTY_FOUR(64);

        private final int coins;

        StackSize(int coins) {
            this.coins = coins;
        }

        public int coins() {
            return coins;
        }

        /**
         * next and previous clamp at the ends: SIXTY_FOUR.next() is SIXTY_FOUR and
         * EIGHT.previous() is EIGHT.
         */
        public StackSize next() {
            return values()[Math.min(values().length - 1, ordinal() + 1)];
        }

        public StackSize previous() {
            return values()[Math.max(0, ordinal() - 1)];
        }

        public static StackSize byCoins(int coins) {
            // Rounds up to a multiple of 8, then clamps: 20 gives (27/8)*8 = 24, 1 gives 8, 100
            // gives 64, and 0 or negative counts clamp to 8.
            int normalized = Math.max(8, Math.min(64, ((coins + 7) / 8) * 8));
            for (StackSize size : values()) {
                if (size.coins == normalized) {
                    return size;
                }
            }
            return EIGHT;
        }

        /**
         * State names are the coin counts, "8" through "64".
         */
        public String m_7912_() {
            return Integer.toString(coins);
        }
    }
}
