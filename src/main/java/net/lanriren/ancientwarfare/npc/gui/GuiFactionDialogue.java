/*
 * Builds a client-side choice screen from an NBT description. show either closes an open dialogue
 * or builds a new screen, whose constructor reads the entity id, title, body text and a list of
 * button entries. The layout pass wraps the body text, then sizes and centers the panel. It
 * creates one button per entry and uses the entry's list index as the button id. Drawing and click
 * handling find entries again through that id, so the entries list and the button list must stay
 * index-aligned.
 */
package net.lanriren.ancientwarfare.npc.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.lanriren.ancientwarfare.core.network.NetworkHandler;
import net.lanriren.ancientwarfare.npc.network.PacketFactionDialogueAction;

/**
 * Minimal in-world choice dialogue for faction contacts. Opened by
 * {@link net.lanriren.ancientwarfare.npc.network.PacketFactionDialogue}; button clicks send
 * {@link PacketFactionDialogueAction} back to the server.
 */
@SideOnly(Side.CLIENT)
public class GuiFactionDialogue extends GuiScreen
{

private static final int PANEL_MAX_WIDTH = 300;
private static final int PADDING = 8;
private static final int LINE_HEIGHT = 10;
private static final int BUTTON_HEIGHT = 20;
private static final int BUTTON_SPACING = 22;
private static final int PANEL_COLOR = 0xD0101010;
private static final int BORDER_COLOR = 0xFFB08A3E;

private final int entityId;
private final ITextComponent title;
private final ITextComponent text;
private final List<Entry> entries = new ArrayList<>();
/**
 * Wrapped body text; it stays empty until the layout pass runs.
 */
private List<String> textLines = Collections.emptyList();

private int panelLeft;
private int panelTop;
private int panelWidth;
private int panelHeight;

private GuiFactionDialogue(NBTTagCompound tag)
{
    this.entityId = tag.func_74762_e("entity");
    this.title = ITextComponent.Serializer.func_150699_a(tag.func_74779_i("title"));
    this.text = ITextComponent.Serializer.func_150699_a(tag.func_74779_i("text"));
    // Type 10 selects compound tags, so each button is its own compound with label, action,
    // enabled and an optional hover key.
    NBTTagList list = tag.func_150295_c("buttons", 10);
    for(int i = 0; i < list.func_74745_c(); i++)
    {
        NBTTagCompound buttonTag = list.func_150305_b(i);
        // hover stays null when its key is absent, and the tooltip loop checks for that. A missing
        // enabled key reads as false, so that button starts disabled.
        entries.add(new Entry(ITextComponent.Serializer.func_150699_a(buttonTag.func_74779_i("label")),
                buttonTag.func_74779_i("action"),
                buttonTag.func_74767_n("enabled"),
                buttonTag.func_74764_b("hover") ? ITextComponent.Serializer.func_150699_a(buttonTag.func_74779_i("hover")) : null));
    }
}

/** Opens or updates the dialogue screen; a packet with {@code close} shuts it instead. */
public static void show(NBTTagCompound tag)
{
    Minecraft mc = Minecraft.func_71410_x();
    // A close payload only clears the screen if a faction dialogue is the one showing, so other
    // open screens are left alone.
    if(tag.func_74767_n("close"))
    {
        if(mc.field_71462_r instanceof GuiFactionDialogue)
        {
            mc.func_147108_a(null);
        }
        return;
    }
    // Any other payload replaces whatever screen is open, including an earlier dialogue, so an
    // update rebuilds everything from the new tag.
    mc.func_147108_a(new GuiFactionDialogue(tag));
}

@Override
public void func_73866_w_()
{
    field_146292_n.clear();
    // Width caps at 300 and keeps 8 px margins. A 480-wide screen gives 300 (inner 284), and a
    // 200-wide screen gives 184 (inner 168).
    panelWidth = Math.min(PANEL_MAX_WIDTH, field_146294_l - PADDING * 2);
    int innerWidth = panelWidth - PADDING * 2;
    textLines = text == null ? Collections.emptyList() : field_146289_q.func_78271_c(text.func_150254_d(), innerWidth);
    // Sums padding, the title line plus a 6 px gap, the body lines, padding, one 22 px slot per
    // button and bottom padding less 2. For example, 3 lines and 2 buttons give 8+10+6+30+8+44+8-2
    // = 112.
    panelHeight = PADDING + LINE_HEIGHT + 6 + textLines.size() * LINE_HEIGHT + PADDING + entries.size() * BUTTON_SPACING + PADDING - 2;
    panelLeft = (field_146294_l - panelWidth) / 2;
    // A tall panel is pinned 8 px from the top instead of being centered above the screen edge.
    panelTop = Math.max(PADDING, (field_146295_m - panelHeight) / 2);
    // Uses the same offsets as the height sum, so with 3 body lines the first button sits 62 px
    // below the panel top.
    int y = panelTop + PADDING + LINE_HEIGHT + 6 + textLines.size() * LINE_HEIGHT + PADDING;
    for(int i = 0; i < entries.size(); i++)
    {
        Entry entry = entries.get(i);
        // Button id i is the entry index that the tooltip loop and the click handler look up.
        GuiButton button = new GuiButton(i, panelLeft + PADDING, y, innerWidth, BUTTON_HEIGHT, entry.label.func_150254_d());
        button.field_146124_l = entry.enabled;
        field_146292_n.add(button);
        y += BUTTON_SPACING;
    }
}

@Override
public void func_73863_a(int mouseX, int mouseY, float partialTicks)
{
    // Fills the background first, then draws four 1-px border lines on the panel's outer edge.
    func_73734_a(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL_COLOR);
    func_73730_a(panelLeft, panelLeft + panelWidth - 1, panelTop, BORDER_COLOR);
    func_73730_a(panelLeft, panelLeft + panelWidth - 1, panelTop + panelHeight - 1, BORDER_COLOR);
    func_73728_b(panelLeft, panelTop, panelTop + panelHeight - 1, BORDER_COLOR);
    func_73728_b(panelLeft + panelWidth - 1, panelTop, panelTop + panelHeight - 1, BORDER_COLOR);
    if(title != null)
    {
        // The panel is centered horizontally, so centering on half the screen width also centers
        // the title within the panel.
        func_73732_a(field_146289_q, title.func_150254_d(), field_146294_l / 2, panelTop + PADDING, 0xFFD700);
    }
    // Must match the body offset used in the layout pass, or the text will overlap the buttons.
    int y = panelTop + PADDING + LINE_HEIGHT + 6;
    for(String line : textLines)
    {
        field_146289_q.func_78276_b(line, panelLeft + PADDING, y, 0xFFFFFF);
        y += LINE_HEIGHT;
    }
    // The superclass draws the buttons after the panel, so they appear on top of it.
    super.func_73863_a(mouseX, mouseY, partialTicks);
    // draw hover tooltips for option buttons last so they render above other widgets
    for(GuiButton button : field_146292_n)
    {
        Entry entry = entries.get(button.field_146127_k);
        // The hit test includes the button's top and left edges and excludes its bottom and right
        // edges.
        if(entry.hover != null && mouseX >= button.field_146128_h && mouseY >= button.field_146129_i && mouseX < button.field_146128_h + button.field_146120_f && mouseY < button.field_146129_i + button.field_146121_g)
        {
            // Tooltip text wraps at 200 px.
            func_146283_a(field_146289_q.func_78271_c(entry.hover.func_150254_d(), 200), mouseX, mouseY);
        }
    }
}

@Override
protected void func_146284_a(GuiButton button)
{
    Entry entry = entries.get(button.field_146127_k);
    // A "close" action is handled locally and never sent to the server.
    if("close".equals(entry.action))
    {
        field_146297_k.func_147108_a(null);
        return;
    }
    // Disables every button before sending, so further clicks on this screen cannot send more
    // actions.
    for(GuiButton other : field_146292_n)
    {
        other.field_146124_l = false;
    }
    NetworkHandler.sendToServer(new PacketFactionDialogueAction(entityId, entry.action));
}

@Override
public boolean func_73868_f()
{
    // Returning false keeps a single-player game running while the dialogue is open.
    return false;
}

/**
 * Holds one button's data as read from the payload. action is the string sent back to the server
 * when the button is clicked.
 */
private static class Entry
{
    private final ITextComponent label;
    private final String action;
    private final boolean enabled;
    @Nullable
    private final ITextComponent hover;

    private Entry(ITextComponent label, String action, boolean enabled, @Nullable ITextComponent hover)
    {
        this.label = label;
        this.action = action;
        this.enabled = enabled;
        this.hover = hover;
    }

}
}
