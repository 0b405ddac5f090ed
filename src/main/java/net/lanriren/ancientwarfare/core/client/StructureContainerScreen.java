/*
 * Renders a container menu with a variable number of nine-slot rows above a three-row grid and a
 * one-row grid. Its height, the y of its second label and the positions of the lower two grids all
 * grow by 18 pixels per container row. The background is a grey fill with the large background
 * texture over it, and each slot cell is drawn from the widget texture.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.menu.StructureContainerMenu;

public class StructureContainerScreen extends AbstractContainerScreen<StructureContainerMenu>
{
    private static final ResourceLocation BACKGROUND = new ResourceLocation( "ancientwarfare", "textures/gui/guibackgroundlarge.png" );
    private static final ResourceLocation WIDGETS = new ResourceLocation( "ancientwarfare", "textures/gui/guibuttons1.png" );
    private static final int TEXT_COLOR = 0xFFFFFF;

    /** Creates the screen for a structure container menu. @param menu container menu @param playerInventory player inventory @param title container title */
    public StructureContainerScreen( StructureContainerMenu menu, Inventory playerInventory, Component title )
    {
        super( menu, playerInventory, title );
        this.f_97726_ = 176;
        // Three container rows give 128 + 54 = 182 pixels.
        this.f_97727_ = 128 + menu.getContainerRows() * 18;
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        // Sets the y used for the second label in m_280003_. With three rows this is 74, just
        // above the three-row grid at y 86.
        this.f_97731_ = 20 + menu.getContainerRows() * 18;
    }

    @Override
    protected void m_7286_( GuiGraphics graphics, float partialTick, int mouseX, int mouseY )
    {
        graphics.m_280509_( this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFC6C6C6 );
        graphics.m_280218_( BACKGROUND, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, Math.min( this.f_97727_, 256 ) );
        // With three container rows, the three grids start at y 18, 86 and 144.
        drawSlotGrid( graphics, 8, 18, 9, this.f_97732_.getContainerRows() );
        drawSlotGrid( graphics, 8, 32 + this.f_97732_.getContainerRows() * 18, 9, 3 );
        drawSlotGrid( graphics, 8, 90 + this.f_97732_.getContainerRows() * 18, 9, 1 );
    }

    @Override
    protected void m_280003_( GuiGraphics graphics, int mouseX, int mouseY )
    {
        graphics.m_280614_( this.f_96547_, this.f_96539_, 8, 8, TEXT_COLOR, false );
        graphics.m_280614_( this.f_96547_, this.f_169604_, 8, this.f_97731_, TEXT_COLOR, false );
    }

    @Override
    public void m_88315_( GuiGraphics graphics, int mouseX, int mouseY, float partialTick )
    {
        // Runs m_280273_ before the base render and m_280072_ after it.
        this.m_280273_( graphics );
        super.m_88315_( graphics, mouseX, mouseY, partialTick );
        this.m_280072_( graphics, mouseX, mouseY );
    }

    private void drawSlotGrid( GuiGraphics graphics, int x, int y, int columns, int rows )
    {
        for( int row = 0; row < rows; row++ )
        {
            for( int column = 0; column < columns; column++ )
            {
                // Each cell is the 18x18 region at u 152, v 120 of WIDGETS. It is shifted one
                // pixel up and left so that it frames a 16-pixel slot at the given position.
                graphics.m_280218_( WIDGETS, this.f_97735_ + x + column * 18 - 1, this.f_97736_ + y + row * 18 - 1, 152, 120, 18, 18 );
            }
        }
    }
}
