/*
 * Draws a scrolling list of the menu's route entries and turns left clicks in that list into
 * numeric button ids sent through f_96541_.f_91072_. Each entry is one 54-pixel row with a block
 * name, coordinates, side, route type, damage and NBT toggle buttons, twelve filter slots, and
 * remove and move buttons. Drawing, tooltips and hit testing all place rows through rowY, so they
 * share scrollPixels and the same rectangles. clampOrderScroll runs before drawing and before
 * click handling. pressedButton holds the id of the last left-click until release, and it only
 * changes that button's label colour.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.npc.RoutingOrderData;
import net.lanriren.ancientwarfare.core.menu.RoutingOrderMenu;
import net.lanriren.ancientwarfare.core.tile.BasicWorksiteBlockEntity;

public class RoutingOrderScreen extends LegacyOrderScreen<RoutingOrderMenu>
{
    /**
     * Passed to the base class as the list viewport height. Rows are culled against y 3 and 145, a
     * few pixels inside this 148.
     */
    private static final int LIST_HEIGHT = 148;
    /**
     * Row i starts at FIRST_ROW_Y + i * ROW_HEIGHT before scrolling, so at scroll 0 the third row
     * (i = 2) starts at 12 + 108 = 120.
     */
    private static final int FIRST_ROW_Y = 12;
    private static final int ROW_HEIGHT = 54;
    /**
     * All bits set, so it is drawn as opaque white.
     */
    private static final int TEXT = -1;

    /**
     * Holds -1 while no button is held.
     */
    private int pressedButton = -1;

    /** Creates the routing order screen. @param menu routing order menu @param playerInventory player inventory @param title GUI title */
    public RoutingOrderScreen( RoutingOrderMenu menu, Inventory playerInventory, Component title )
    {
        super( menu, playerInventory, title, 256, 240, 0, LIST_HEIGHT );
    }

    @Override
    protected int orderContentHeight()
    {
        // Drives scrolling. For example, three entries give 12 + 3 * 54 = 174, which is taller
        // than the 148-pixel viewport, so the list can scroll.
        return FIRST_ROW_Y + f_97732_.getEntries().size() * ROW_HEIGHT;
    }

    @Override
    protected void renderLegacyBackground( GuiGraphics graphics, float partialTick, int mouseX, int mouseY )
    {
        drawOrderViewportBackground( graphics );
        // The scroll offset is clamped before rowY is used, so rows are placed from an in-range
        // offset even if the list shrank since the last frame.
        clampOrderScroll();
        beginOrderViewport( graphics );
        List<RoutingOrderData.RouteEntry> entries = f_97732_.getEntries();
        if( entries.isEmpty() )
        {
            drawFitted( graphics, Component.m_237115_( "guistrings.npc.routing_order.empty" ), 8, FIRST_ROW_Y, 230 );
        }
        for( int i = 0; i < entries.size(); i++ )
        {
            int y = rowY( i );
            // Skips rows lying wholly outside the visible band. At scroll 100, row 0 starts at 12
            // - 100 = -88 and ends at -34, so it is not drawn.
            if( y + ROW_HEIGHT <= 3 || y >= 145 )
            {
                continue;
            }
            drawEntry( graphics, entries.get( i ), i, y, mouseX, mouseY );
        }
        endOrderViewport( graphics );
    }

    @Override
    protected void m_280003_( GuiGraphics graphics, int mouseX, int mouseY )
    {
        // This screen draws no title or inventory labels.
    }

    @Override
    protected void afterContainerRender( GuiGraphics graphics, int mouseX, int mouseY, float partialTick )
    {
        // Returns early while the stack from m_142621_ does not report m_41619_, or while the
        // pointer is outside the list.
        if( !f_97732_.m_142621_().m_41619_() || !insideOrderViewport( mouseX, mouseY ) )
        {
            return;
        }
        List<RoutingOrderData.RouteEntry> entries = f_97732_.getEntries();
        for( int i = 0; i < entries.size(); i++ )
        {
            RoutingOrderData.RouteEntry entry = entries.get( i );
            int y = rowY( i );
            // Filter slots are tested before the other regions. Hovering any slot ends the search,
            // even an empty one, so no row tooltip shows over a slot. The slot at index 11 spans x
            // 207 to 224.
            for( int slot = 0; slot < 12; slot++ )
            {
                if( inBounds( mouseX, mouseY, 9 + slot * 18, y + 24, 18, 18 ) )
                {
                    ItemStack stack = entry.filters().get( slot );
                    if( !stack.m_41619_() )
                    {
                        graphics.m_280153_( f_96547_, stack, mouseX, mouseY );
                    }
                    return;
                }
            }
            // These rectangles repeat those used in drawEntry and getButtonAt. The first match
            // wins, and each row is tested in list order.
            Component tooltip = null;
            if( inBounds( mouseX, mouseY, 8, y, 108, 9 ) )
            {
                tooltip = blockName( entry );
            }
            else if( inBounds( mouseX, mouseY, 120, y, 108, 9 ) )
            {
                tooltip = Component.m_237113_( formatPos( entry.pos() ) );
            }
            else if( inBounds( mouseX, mouseY, 8, y + 10, 55, 12 ) )
            {
                tooltip = sideLabel( entry );
            }
            else if( inBounds( mouseX, mouseY, 65, y + 10, 79, 12 ) )
            {
                tooltip = routeTypeTooltip( entry );
            }
            else if( inBounds( mouseX, mouseY, 146, y + 10, 38, 12 ) )
            {
                tooltip = damageLabel( entry );
            }
            else if( inBounds( mouseX, mouseY, 186, y + 10, 38, 12 ) )
            {
                tooltip = tagLabel( entry );
            }
            else if( inBounds( mouseX, mouseY, 229, y, 12, 9 ) )
            {
                tooltip = Component.m_237115_( "guistrings.npc.trade_order.remove" );
            }
            else if( inBounds( mouseX, mouseY, 229, y + 15, 12, 12 ) )
            {
                tooltip = Component.m_237115_( "guistrings.npc.trade_order.move_up" );
            }
            else if( inBounds( mouseX, mouseY, 229, y + 29, 12, 12 ) )
            {
                tooltip = Component.m_237115_( "guistrings.npc.trade_order.move_down" );
            }
            if( tooltip != null )
            {
                graphics.m_280557_( f_96547_, tooltip, mouseX, mouseY );
                // Stops at the first row that yields a tooltip.
                return;
            }
        }
    }

    /**
     * Lays out one row: name and coordinates at y, the four toggle buttons at y + 10, the filter
     * slots from y + 24, the side buttons on the right edge, and a divider at y + 47. Button ids
     * come from RoutingOrderMenu, so the ids drawn here match the ids that getButtonAt returns for
     * the same index.
     */
    private void drawEntry( GuiGraphics graphics, RoutingOrderData.RouteEntry entry, int index, int y, int mouseX, int mouseY )
    {
        drawFitted( graphics, blockName( entry ), 8, y, 108 );
        drawFitted( graphics, Component.m_237113_( formatPos( entry.pos() ) ), 120, y, 108 );
        drawButton( graphics, 8, y + 10, 55, 12, Component.m_237115_( "guistrings.inventory.direction." + entry.side().m_122433_() ), RoutingOrderMenu.sideButton( index ), mouseX, mouseY );
        drawButton( graphics, 65, y + 10, 79, 12, Component.m_237115_( entry.routeType().translationKey() ), RoutingOrderMenu.typeButton( index ), mouseX, mouseY );
        Component damage = Component.m_237115_( "guistrings.npc.routing_order.damage_label" );
        Component tag = Component.m_237113_( "NBT" );
        // An ignored check is shown by drawing its label red and struck through, not by removing
        // the button.
        if( entry.ignoreDamage() )
        {
            damage = damage.m_6881_().m_130944_( ChatFormatting.RED, ChatFormatting.STRIKETHROUGH );
        }
        if( entry.ignoreTag() )
        {
            tag = tag.m_6881_().m_130944_( ChatFormatting.RED, ChatFormatting.STRIKETHROUGH );
        }
        drawButton( graphics, 146, y + 10, 38, 12, damage, RoutingOrderMenu.ignoreDamageButton( index ), mouseX, mouseY );
        drawButton( graphics, 186, y + 10, 38, 12, tag, RoutingOrderMenu.ignoreTagButton( index ), mouseX, mouseY );
        for( int slot = 0; slot < 12; slot++ )
        {
            int x = 9 + slot * 18;
            // Slot art and items are drawn one pixel right of and below the 18x18 hit box used for
            // hover and clicks.
            LegacyGuiStyle.slot( graphics, f_97735_, f_97736_, x + 1, y + 25 );
            ItemStack stack = entry.filters().get( slot );
            if( !stack.m_41619_() )
            {
                graphics.m_280203_( stack, f_97735_ + x + 1, f_97736_ + y + 25 );
                graphics.m_280370_( f_96547_, stack, f_97735_ + x + 1, f_97736_ + y + 25 );
            }
        }
        drawButton( graphics, 229, y, 12, 9, Component.m_237113_( "X" ), RoutingOrderMenu.removeButton( index ), mouseX, mouseY );
        drawButton( graphics, 229, y + 15, 12, 12, Component.m_237113_( "^" ), RoutingOrderMenu.moveUpButton( index ), mouseX, mouseY );
        drawButton( graphics, 229, y + 29, 12, 12, Component.m_237113_( "v" ), RoutingOrderMenu.moveDownButton( index ), mouseX, mouseY );
        // Draws a one-pixel black divider from x 3 to 243 just above the next row.
        graphics.m_280509_( f_97735_ + 3, f_97736_ + y + 47, f_97735_ + 243, f_97736_ + y + 48, 0xFF000000 );
    }

    /**
     * Scales the label down to fit inside the button, never up, and centres it. For a 55-wide
     * button with a 70-pixel label, fitScale is 51 / 70 ≈ 0.73. The smaller of that and (height -
     * 2) / f_92714_ is then used, capped at 1.
     */
    private void drawButton( GuiGraphics graphics, int x, int y, int width, int height, Component label, int id, int mouseX, int mouseY )
    {
        boolean pointerVisible = insideOrderViewport( mouseX, mouseY );
        // Outside the viewport the pointer is replaced by Integer.MIN_VALUE, so buttons scrolled
        // under the viewport edge do not react to a pointer lying outside the list.
        int pointerX = pointerVisible ? mouseX : Integer.MIN_VALUE;
        int pointerY = pointerVisible ? mouseY : Integer.MIN_VALUE;
        LegacyGuiStyle.button( graphics, f_97735_, f_97736_, x, y, width, height, pointerX, pointerY );
        int textWidth = f_96547_.m_92852_( label );
        float fitScale = (float) (width - 4) / Math.max( 1, textWidth );
        float scale = Math.min( 1f, Math.min( fitScale, (height - 2) / (float) f_96547_.f_92714_ ) );
        // This push is matched by the pop at the end of the method, so the translate and scale
        // affect only this label.
        graphics.m_280168_().m_85836_();
        PoseStack stack = graphics.m_280168_();
        float textX = f_97735_ + x + (width - textWidth * scale) / 2f;
        float textY = f_97736_ + y + (height - f_96547_.f_92714_ * scale) / 2f;
        stack.m_252880_( textX, textY, 0 );
        graphics.m_280168_().m_85841_( scale, scale, 1 );
        // The held button's label is tinted by comparing the stored pressedButton id with this
        // button's id.
        graphics.m_280614_( f_96547_, label, 0, 0, pressedButton == id ? 0xFFFFFFA0 : TEXT, false );
        graphics.m_280168_().m_85849_();
    }

    private void drawFitted( GuiGraphics graphics, Component text, int x, int y, int maxWidth )
    {
        // Shrinks text only. Math.max( 1, … ) keeps the division defined when the text width is
        // zero.
        float scale = Math.min( 1f, maxWidth / (float) Math.max( 1, f_96547_.m_92852_( text ) ) );
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_( f_97735_ + x, f_97736_ + y, 0 );
        graphics.m_280168_().m_85841_( scale, scale, 1 );
        graphics.m_280614_( f_96547_, text, 0, 0, TEXT, false );
        graphics.m_280168_().m_85849_();
    }

    private Component blockName( RoutingOrderData.RouteEntry entry )
    {
        // Reads the block only when a level exists and m_46805_ accepts the position. Otherwise it
        // falls back to the unknown_block key.
        if( f_96541_ != null && f_96541_.f_91073_ != null && f_96541_.f_91073_.m_46805_( entry.pos() ) )
        {
            BlockState state = f_96541_.f_91073_.m_8055_( entry.pos() );
            return state.m_60734_().m_49954_();
        }
        return Component.m_237115_( "guistrings.npc.routing_order.unknown_block" );
    }

    private Component sideLabel( RoutingOrderData.RouteEntry entry )
    {
        Component worldSide = Component.m_237115_( "guistrings.inventory.direction." + entry.side().m_122433_() );
        // For a BasicWorksiteBlockEntity, adds the side relative to that worksite and that side's
        // access, joined with " / ". Any other block shows only the world side.
        if( f_96541_ != null && f_96541_.f_91073_ != null
                && f_96541_.f_91073_.m_7702_( entry.pos() ) instanceof BasicWorksiteBlockEntity worksite )
        {
            Component relativeSide = Component.m_237115_( worksite.getRelativeSide( entry.side() ).translationKey() );
            Component access = Component.m_237115_( worksite.getSideAccess( worksite.getRelativeSide( entry.side() ) ).translationKey() );
            return worldSide.m_6881_().m_130946_( " / " ).m_7220_( relativeSide ).m_130946_( " / " ).m_7220_( access );
        }
        return worldSide;
    }

    private Component routeTypeTooltip( RoutingOrderData.RouteEntry entry )
    {
        // Prefixes the tooltip with the transfer direction. The six listed route types read as "C
        // > NPC", and every other type reads as "NPC > C".
        boolean containerToCourier = switch( entry.routeType() )
        {
            case FILL_COURIER_TO, WITHDRAW_ALL_OF, WITHDRAW_ALL_EXCEPT, WITHDRAW_RATIO, WITHDRAW_EXACT, TAKE_MINIMUM -> true;
            default -> false;
        };
        return Component.m_237113_( containerToCourier ? "C > NPC: " : "NPC > C: " )
                .m_7220_( Component.m_237115_( entry.routeType().translationKey() ) );
    }

    private Component damageLabel( RoutingOrderData.RouteEntry entry )
    {
        return Component.m_237115_( entry.ignoreDamage() ? "guistrings.npc.routing_order.damage_off" : "guistrings.npc.routing_order.damage_on" );
    }

    private Component tagLabel( RoutingOrderData.RouteEntry entry )
    {
        return Component.m_237115_( entry.ignoreTag() ? "guistrings.npc.routing_order.tag_off" : "guistrings.npc.routing_order.tag_on" );
    }

    private String formatPos( BlockPos pos )
    {
        return "X: " + pos.m_123341_() + "  Y: " + pos.m_123342_() + "  Z: " + pos.m_123343_();
    }

    private int rowY( int index )
    {
        // Subtracts scrollPixels, so the value can go negative for rows scrolled above the
        // viewport.
        return FIRST_ROW_Y + index * ROW_HEIGHT - scrollPixels;
    }

    @Override
    public boolean m_6375_( double mouseX, double mouseY, int button )
    {
        // Clamps first so the hit test uses the same row positions that were last drawn.
        clampOrderScroll();
        if( button == 0 && insideOrderViewport( mouseX, mouseY ) )
        {
            // pressedButton is set for any left click inside the list, including -1 when nothing
            // is hit.
            pressedButton = getButtonAt( mouseX, mouseY );
            if( pressedButton >= 0 && f_96541_ != null && f_96541_.f_91072_ != null )
            {
                // Sends the id with the menu's f_38840_ and consumes the click. Misses and other
                // mouse buttons fall through to the base class.
                f_96541_.f_91072_.m_105208_( f_97732_.f_38840_, pressedButton );
                return true;
            }
        }
        return super.m_6375_( mouseX, mouseY, button );
    }

    @Override
    public boolean m_6348_( double mouseX, double mouseY, int button )
    {
        // Clears the highlight on any release, whichever button was released.
        pressedButton = -1;
        return super.m_6348_( mouseX, mouseY, button );
    }

    /**
     * Repeats the culling from drawing so hidden rows cannot be clicked. The controls are tested
     * before the filter slots, and filterSlotButton combines the row index and the slot index into
     * one id.
     */
    private int getButtonAt( double mouseX, double mouseY )
    {
        if( !insideOrderViewport( mouseX, mouseY ) )
        {
            return -1;
        }
        List<RoutingOrderData.RouteEntry> entries = f_97732_.getEntries();
        for( int i = 0; i < entries.size(); i++ )
        {
            int y = rowY( i );
            if( y + ROW_HEIGHT <= 3 || y >= 145 )
            {
                continue;
            }
            if( inBounds( mouseX, mouseY, 8, y + 10, 55, 12 ) )
            {
                return RoutingOrderMenu.sideButton( i );
            }
            if( inBounds( mouseX, mouseY, 65, y + 10, 79, 12 ) )
            {
                return RoutingOrderMenu.typeButton( i );
            }
            if( inBounds( mouseX, mouseY, 146, y + 10, 38, 12 ) )
            {
                return RoutingOrderMenu.ignoreDamageButton( i );
            }
            if( inBounds( mouseX, mouseY, 186, y + 10, 38, 12 ) )
            {
                return RoutingOrderMenu.ignoreTagButton( i );
            }
            if( inBounds( mouseX, mouseY, 229, y, 12, 9 ) )
            {
                return RoutingOrderMenu.removeButton( i );
            }
            if( inBounds( mouseX, mouseY, 229, y + 15, 12, 12 ) )
            {
                return RoutingOrderMenu.moveUpButton( i );
            }
            if( inBounds( mouseX, mouseY, 229, y + 29, 12, 12 ) )
            {
                return RoutingOrderMenu.moveDownButton( i );
            }
            for( int slot = 0; slot < 12; slot++ )
            {
                if( inBounds( mouseX, mouseY, 9 + slot * 18, y + 24, 18, 18 ) )
                {
                    return RoutingOrderMenu.filterSlotButton( i, slot );
                }
            }
        }
        return -1;
    }

    private boolean inBounds( double mouseX, double mouseY, int x, int y, int width, int height )
    {
        // Left and top edges are inclusive and right and bottom edges exclusive, so the side
        // button (8 to 62) and the type button (65 to 143) never both match one point.
        return mouseX >= f_97735_ + x && mouseY >= f_97736_ + y && mouseX < f_97735_ + x + width && mouseY < f_97736_ + y + height;
    }
}
