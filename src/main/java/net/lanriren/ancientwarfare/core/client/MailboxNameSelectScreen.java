/*
 * A small dialog that renames a mailbox. Saving trims the text, sets it on the block entity, sends
 * it with AWCorePlatform.sendMailboxConfig and returns to the parent screen. Closing by any path
 * also returns to that parent.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;

public class MailboxNameSelectScreen extends Screen {
	private static final int GUI_WIDTH = 256;
	private static final int GUI_HEIGHT = 80;
	private final Screen parent;
	private final MailboxBlockEntity box;
	private EditBox input;
	private int left;
	private int top;

	public MailboxNameSelectScreen(Screen parent, MailboxBlockEntity box) {
		super(Component.m_237115_("guistrings.automation.mailbox_name"));
		this.parent = parent;
		this.box = box;
	}

	@Override
	protected void m_7856_() {
		// Centers the 256 by 80 panel, so a 400-wide window gives left 72.
		left = (f_96543_ - GUI_WIDTH) / 2;
		top = (f_96544_ - GUI_HEIGHT) / 2;
		// When this runs again, the typed text is kept rather than reloaded from the block entity.
		String name = input == null ? box.getMailboxName() : input.m_94155_();
		input = new EditBox(f_96547_, left + 8, top + 24, 240, 16, f_96539_);
		input.m_94199_(128);
		input.m_94144_(name);
		m_142416_(input);

		m_142416_(new LegacyTexturedButton(left + 8, top + 56, 112, 12, Component.m_237115_("guistrings.automation.mailbox_save_name"), b -> saveName()));
		m_142416_(new LegacyTexturedButton(left + 136, top + 56, 112, 12, Component.m_237115_("guistrings.npc.back"), b -> m_7379_()));

		m_264313_(input);
	}

	private void saveName() {
		String name = input.m_94155_().trim();
		box.setMailboxName(name);
		// The name goes to the block entity locally and is also sent with the arguments 0 and
		// false.
		AWCorePlatform.sendMailboxConfig(box.m_58899_(), 0, name, false);
		m_7379_();
	}

	@Override
	public void m_86600_() {
		input.m_94120_();
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Key codes 257 or 335 save only while the box is focused; other keys take the normal
		// path.
		if ((keyCode == 257 || keyCode == 335) && input.m_93696_()) {
			saveName();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public void m_7379_() {
		// Closing goes back to the screen that opened this one instead of leaving the game without
		// a screen.
		f_96541_.m_91152_(parent);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		LegacyGuiStyle.background(graphics, left, top, GUI_WIDTH, GUI_HEIGHT);
		graphics.m_280614_(f_96547_, f_96539_, left + 8, top + 8, 0xFFFFFFFF, false);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}
}
