/*
 * Configures a structure scanner through two text fields, one for a template name to save and one
 * for a template name to delete. Three buttons pass the menu's position to AWCorePlatform to save
 * a scan, delete a named template, or reset the selection. The labels show both corner positions,
 * the build origin, the size and volume between the corners when both are set, and the number of
 * template names.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;

public class StructureScannerScreen extends LegacyContainerScreen<StructureScannerMenu>
{
    private EditBox name;
    private EditBox deleteName;

    /** Creates the structure scanner config screen. @param menu structure scanner menu @param inventory player inventory @param title screen title */
    public StructureScannerScreen( StructureScannerMenu menu, Inventory inventory, Component title )
    {
        super( menu, inventory, title, 256, 240 );
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();
        // m_7856_ can run again on an existing screen, so the current text is read from the old
        // fields before they are replaced. On the first run the defaults are "My Structure" and an
        // empty string.
        String savedName = name == null ? "My Structure" : name.m_94155_();
        String savedDeleteName = deleteName == null ? "" : deleteName.m_94155_();
        name = addNameField( "template name", 112, Component.m_237115_( "gui.ancientwarfare.structure_scanner.name" ), savedName );
        name.m_257544_( Tooltip.m_257550_( Component.m_237115_( "gui.ancientwarfare.structure_scanner.help" ) ) );
        deleteName = addNameField( "delete name", 152, Component.m_237115_( "gui.ancientwarfare.structure_scanner.delete" ), savedDeleteName );
        legacyButton( "save template", 193, 114, 55, 12, Component.m_237115_( "gui.ancientwarfare.structure_scanner.save" ),
                button -> AWCorePlatform.saveStructureScan( f_97732_.pos(), name.m_94155_() ) );
        legacyButton( "delete template", 193, 154, 55, 12, Component.m_237115_( "gui.ancientwarfare.structure_scanner.delete" ),
                button -> AWCorePlatform.manageStructureTemplate( f_97732_.pos(), deleteName.m_94155_(), true ) );
        // Reset uses the same call as delete but with an empty name and false instead of true.
        legacyButton( "reset selection", 193, 212, 55, 12, Component.m_237115_( "gui.ancientwarfare.structure_scanner.reset" ),
                button -> AWCorePlatform.manageStructureTemplate( f_97732_.pos(), "", false ) );
        m_264313_( name );
    }

    private EditBox addNameField( String id, int y, Component label, String value )
    {
        EditBox field = new EditBox( this.f_96547_, this.f_97735_ + 8, this.f_97736_ + y, 160, 16, label );
        field.m_94199_( 48 );
        field.m_94144_( value );
        field.m_94202_( -1 );
        return addLegacyWidget( id, field, 8, y, 160, 16 );
    }

    @Override
    protected void m_181908_()
    {
        // Relies on m_7856_ having created both fields before this runs.
        name.m_94120_();
        deleteName.m_94120_();
    }

    @Override
    public boolean m_7933_( int keyCode, int scanCode, int modifiers )
    {
        // While an EditBox has focus, every key except 256 goes only to that field and is
        // consumed, so the base screen's key handling does not see it. Key 256 still reaches
        // super.
        if( m_7222_() instanceof EditBox field && keyCode != 256 )
        {
            field.m_7933_( keyCode, scanCode, modifiers );
            return true;
        }
        return super.m_7933_( keyCode, scanCode, modifiers );
    }

    private String coords( BlockPos pos )
    {
        // Shows "-" for a corner that has not been set.
        return pos == null ? "-" : pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }

    @Override
    protected void m_280003_( GuiGraphics graphics, int mouseX, int mouseY )
    {
        drawLabel( graphics, this.f_96539_, 8, 8, 240 );
        drawLabel( graphics, Component.m_237110_( "gui.ancientwarfare.structure_scanner.first", coords( f_97732_.firstPos() ) ), 8, 28, 240 );
        drawLabel( graphics, Component.m_237110_( "gui.ancientwarfare.structure_scanner.second", coords( f_97732_.secondPos() ) ), 8, 40, 240 );
        drawLabel( graphics, Component.m_237110_( "gui.ancientwarfare.structure_scanner.origin", coords( f_97732_.buildOrigin() ) ), 8, 52, 240 );
        if( f_97732_.firstPos() != null && f_97732_.secondPos() != null )
        {
            // Sizes are inclusive and computed in long. Corners at x 10 and 14 give 5 blocks wide,
            // and the volume is the product of the three sizes.
            long x = Math.abs( (long) f_97732_.firstPos().m_123341_() - f_97732_.secondPos().m_123341_() ) + 1;
            long y = Math.abs( (long) f_97732_.firstPos().m_123342_() - f_97732_.secondPos().m_123342_() ) + 1;
            long z = Math.abs( (long) f_97732_.firstPos().m_123343_() - f_97732_.secondPos().m_123343_() ) + 1;
            drawLabel( graphics, Component.m_237110_( "gui.ancientwarfare.structure_scanner.size", x, y, z, x * y * z ), 8, 68, 240 );
        }
        drawLabel( graphics, Component.m_237110_( "gui.ancientwarfare.structure_scanner.templates", f_97732_.templateNames().size() ), 8, 80, 240 );
        drawLabel( graphics, Component.m_237115_( "gui.ancientwarfare.structure_scanner.name" ), 8, 100, 160 );
        drawLabel( graphics, Component.m_237115_( "gui.ancientwarfare.structure_scanner.delete" ), 8, 140, 160 );
    }

    private void drawLabel( GuiGraphics graphics, Component label, int x, int y, int width )
    {
        // Uses x and y as given, without adding f_97735_ or f_97736_, and scales wide labels down
        // to fit the given width.
        float scale = Math.min( 1f, width / (float) Math.max( 1, this.f_96547_.m_92852_( label ) ) );
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_( x, y, 0 );
        graphics.m_280168_().m_85841_( scale, scale, 1 );
        graphics.m_280614_( this.f_96547_, label, 0, 0, -1, false );
        graphics.m_280168_().m_85849_();
    }
}
