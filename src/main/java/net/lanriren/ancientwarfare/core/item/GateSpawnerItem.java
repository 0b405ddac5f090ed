/*
 * Item that places a GateEntity spanning two corners chosen with two clicks on blocks. The first
 * click stores the block next to the clicked face under FirstPos in the stack's tag. The second
 * click reads and removes that corner, checks the plane, the size and every block in the box, and
 * then spawns the gate. The gate gets the item's material and opening style, is owned by the
 * clicking player, and takes stored health when the tag has GateHealth. The tooltip reads the same
 * FirstPos tag to show a pending corner, so the stack's tag carries the state between the two
 * clicks.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.GateEntity;

public class GateSpawnerItem extends Item
{
    private static final String FIRST_POS = "FirstPos";
    /**
     * These limits are inclusive block counts; isValidSize applies them, and they are also passed
     * into the size error message.
     */
    private static final int MAX_WIDTH = 12;
    private static final int MAX_HEIGHT = 12;

    private final GateEntity.Material material;
    private final GateEntity.OpeningStyle openingStyle;

    /**
     * Defaults to a wooden gate with VERTICAL opening; the one-argument form keeps VERTICAL with
     * any material.
     */
    public GateSpawnerItem()
    {
        this(GateEntity.Material.WOOD, GateEntity.OpeningStyle.VERTICAL);
    }

    public GateSpawnerItem(GateEntity.Material material)
    {
        this(material, GateEntity.OpeningStyle.VERTICAL);
    }

    public GateSpawnerItem(GateEntity.Material material, GateEntity.OpeningStyle openingStyle)
    {
        super(new Properties().m_41487_(1));
        this.material = material;
        this.openingStyle = openingStyle;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        Player player = context.m_43723_();
        if(player == null || player.m_5833_() || stack.m_41619_())
        {
            return InteractionResult.FAIL;
        }

        // Each corner is the block next to the clicked face rather than the clicked block, so the
        // gate fills the space in front of the surface that was clicked.
        BlockPos clicked = context.m_8083_().m_121945_(context.m_43719_());
        CompoundTag tag = stack.m_41784_();
        // first click stores a corner, second click spawns the gate between both corners
        if(!tag.m_128441_(FIRST_POS))
        {
            // The corner is written only when f_46443_ is false, but on both sides the first click
            // ends here.
            if(!level.f_46443_ && player != null)
            {
                tag.m_128365_(FIRST_POS, NbtUtils.m_129224_(clicked));
                player.m_5661_(Component.m_237110_("message.ancientwarfare.gate.first_pos", clicked.m_123341_(), clicked.m_123342_(), clicked.m_123343_()), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        BlockPos first = NbtUtils.m_129239_(tag.m_128469_(FIRST_POS));
        // The stored corner is removed before any check, so a failed second click starts the
        // selection over instead of keeping the first corner.
        tag.m_128473_(FIRST_POS);
        if(!level.f_46443_ && player != null)
        {
            if(!isValidPlane(first, clicked))
            {
                player.m_5661_(Component.m_237115_("message.ancientwarfare.gate.invalid_plane"), true);
                return InteractionResult.FAIL;
            }

            // min and max box the two corners whatever order they were clicked in; corners
            // (5,64,3) and (2,60,3) give min (2,60,3) and max (5,64,3).
            BlockPos min = new BlockPos(Math.min(first.m_123341_(), clicked.m_123341_()), Math.min(first.m_123342_(), clicked.m_123342_()), Math.min(first.m_123343_(), clicked.m_123343_()));
            BlockPos max = new BlockPos(Math.max(first.m_123341_(), clicked.m_123341_()), Math.max(first.m_123342_(), clicked.m_123342_()), Math.max(first.m_123343_(), clicked.m_123343_()));
            if(!isValidSize(min, max))
            {
                player.m_5661_(Component.m_237110_("message.ancientwarfare.gate.invalid_size", MAX_WIDTH, MAX_HEIGHT), true);
                return InteractionResult.FAIL;
            }
            if(!canPlace(level, player, stack, min, max))
            {
                player.m_5661_(Component.m_237115_("message.ancientwarfare.gate.blocked"), true);
                return InteractionResult.FAIL;
            }

            // The entity is configured with the raw corners rather than min and max, along with
            // the context's m_8125_ value.
            GateEntity gate = (GateEntity) AWCoreRegistryAccess.entityType(AWCoreIds.DYNAMIC_GATE).m_20615_(level);
            if(gate != null)
            {
                gate.configure(first, clicked, context.m_8125_());
                gate.setMaterial(material);
                gate.setOpeningStyle(openingStyle);
                gate.setOwner(player.m_20148_());
                if(tag.m_128441_("GateHealth"))
                {
                    gate.restorePackedHealth(tag.m_128457_("GateHealth"));
                }
                // If adding the entity fails, the stack is not consumed, though FirstPos has
                // already been removed.
                if(!level.m_7967_(gate))
                {
                    return InteractionResult.FAIL;
                }
                // Proxy blocks are set only after the entity is in the level. The stack then
                // shrinks by one unless the player's m_150110_ f_35937_ flag is set.
                gate.ensureProxyBlocks();
                if(!player.m_150110_().f_35937_)
                {
                    stack.m_41774_(1);
                }
                player.m_5661_(Component.m_237115_("message.ancientwarfare.gate.created"), true);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    // the gate must be flat along exactly one of the X or Z axes
    private static boolean isValidPlane(BlockPos first, BlockPos second)
    {
        // XOR rejects corners that match on both axes, which is a column, and corners that match
        // on neither, which is a diagonal; (1,0,4) and (1,5,9) pass on X alone, while (1,0,4) and
        // (1,5,4) fail.
        return (first.m_123341_() == second.m_123341_()) ^ (first.m_123343_() == second.m_123343_());
    }

    private static boolean isValidSize(BlockPos min, BlockPos max)
    {
        // Width is the longer horizontal extent, because a valid plane makes the other span 1; min
        // (2,60,3) and max (5,64,3) give width max(4,1)=4 and height 5, both within 12.
        int width = Math.max(max.m_123341_() - min.m_123341_() + 1, max.m_123343_() - min.m_123343_() + 1);
        int height = max.m_123342_() - min.m_123342_() + 1;
        return width >= 1 && height >= 1 && width <= MAX_WIDTH && height <= MAX_HEIGHT;
    }

    /**
     * Visits every block in the inclusive box and stops at the first failure; a 4 by 5 gate checks
     * 20 positions.
     */
    private static boolean canPlace(Level level, Player player, ItemStack stack, BlockPos min, BlockPos max)
    {
        for(int x = min.m_123341_(); x <= max.m_123341_(); x++)
        {
            for(int y = min.m_123342_(); y <= max.m_123342_(); y++)
            {
                for(int z = min.m_123343_(); z <= max.m_123343_(); z++)
                {
                    BlockPos pos = new BlockPos(x, y, z);
                    // A position is refused if any of the three level and player checks fails for
                    // it, using the held stack and Direction.UP.
                    if(!level.m_46805_(pos) || !level.m_7966_(player, pos) || !player.m_36204_(pos, Direction.UP, stack))
                    {
                        return false;
                    }
                    BlockState state = level.m_8055_(pos);
                    // A position is also refused when it already holds a gate proxy block, or when
                    // its state fails both m_60795_ and m_247087_.
                    if(state.m_60713_(AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY)) || (!state.m_60795_() && !state.m_247087_()))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        tooltip.add(Component.m_237115_(tooltipKey()).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.ancientwarfare.gate_spawner.ownership").m_130940_(ChatFormatting.GRAY));
        if(stack.m_41782_() && stack.m_41783_().m_128441_(FIRST_POS))
        {
            BlockPos first = NbtUtils.m_129239_(stack.m_41783_().m_128469_(FIRST_POS));
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.gate_spawner.selected", first.m_123341_(), first.m_123342_(), first.m_123343_()).m_130940_(ChatFormatting.YELLOW));
        }
    }

    /**
     * Both sliding styles build the key from the material name, DRAWBRIDGE ignores material, and
     * any other style, such as VERTICAL, falls back to the plain key or the iron key.
     */
    private String tooltipKey()
    {
        // Any material other than IRON is named wood.
        String materialName = this.material == GateEntity.Material.IRON ? "iron" : "wood";
        return switch(openingStyle)
        {
            case SINGLE_SLIDING -> "tooltip.ancientwarfare.gate_spawner_single_" + materialName;
            case DOUBLE_SLIDING -> "tooltip.ancientwarfare.gate_spawner_double_" + materialName;
            case DRAWBRIDGE -> "tooltip.ancientwarfare.gate_spawner_drawbridge";
            default -> this.material == GateEntity.Material.IRON ? "tooltip.ancientwarfare.gate_spawner_iron" : "tooltip.ancientwarfare.gate_spawner";
        };
    }
}
