package net.lanriren.ancientwarfare.core.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;

/**
 * Picks the mailbox that outgoing mail goes to: a name typed in, or one of the known mailboxes the
 * server lists ("name @ x, y, z"). The typed name can also be added to or removed from the owner's
 * address book. Closing returns to the parent screen.
 */
public class MailboxTargetScreen extends Screen {
	private static final int GUI_WIDTH = 256;
	private static final int GUI_HEIGHT = 200;
	private static final int ROWS = 8;
	private static final int ROW_HEIGHT = 12;
	/**
	 * Last list the server sent; kept so a reply that arrives before the screen opens is not lost.
	 */
	private static List<String> knownMailboxes = List.of();
	private final Screen parent;
	private final MailboxBlockEntity box;
	private EditBox input;
	private int scroll;
	private int left;
	private int top;

	public MailboxTargetScreen(Screen parent, MailboxBlockEntity box) {
		super(Component.m_237115_("guistrings.automation.mailbox_target"));
		this.parent = parent;
		this.box = box;
		AWCorePlatform.requestMailboxList(box.m_58899_());
	}

	/**
	 * Reply to AWCorePlatform.requestMailboxList, on the client thread. An open target screen
	 * rebuilds its list.
	 */
	public static void receive(List<String> entries) {
		knownMailboxes = List.copyOf(entries);
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91080_ instanceof MailboxTargetScreen screen) {
			screen.scroll = 0;
			screen.m_6575_(minecraft, screen.f_96543_, screen.f_96544_);
		}
	}

	@Override
	protected void m_7856_() {
		left = (f_96543_ - GUI_WIDTH) / 2;
		top = (f_96544_ - GUI_HEIGHT) / 2;
		// Text already typed survives a rebuild; the stored target is only read the first time.
		String name = input == null ? box.getTargetName() : input.m_94155_();
		input = new EditBox(f_96547_, left + 8, top + 24, 240, 16, f_96539_);
		input.m_94199_(128);
		input.m_94144_(name);
		m_142416_(input);
		m_264313_(input);

		for (int row = 0; row < ROWS && scroll + row < knownMailboxes.size(); row++) {
			String entry = knownMailboxes.get(scroll + row);
			// Only the name before " @ " is the address.
			int at = entry.lastIndexOf(" @ ");
			String target = at < 0 ? entry : entry.substring(0, at);
			m_142416_(new LegacyTexturedButton(left + 8, top + 46 + row * ROW_HEIGHT, 240, ROW_HEIGHT, Component.m_237113_(entry), b -> saveTarget(target)));
		}
		m_142416_(new LegacyTexturedButton(left + 8, top + 148, 116, 12, Component.m_237115_("guistrings.automation.mailbox_add_name"),
				b -> AWCorePlatform.sendMailboxConfig(box.m_58899_(), 4, input.m_94155_().trim(), box.isPrivateBox())));
		m_142416_(new LegacyTexturedButton(left + 132, top + 148, 116, 12, Component.m_237115_("guistrings.automation.mailbox_remove_name"),
				b -> AWCorePlatform.sendMailboxConfig(box.m_58899_(), 5, input.m_94155_().trim(), box.isPrivateBox())));
		m_142416_(new LegacyTexturedButton(left + 8, top + 176, 116, 12, Component.m_237115_("guistrings.automation.mailbox_save_target"), b -> saveTarget(input.m_94155_())));
		m_142416_(new LegacyTexturedButton(left + 132, top + 176, 116, 12, Component.m_237115_("guistrings.npc.back"), b -> m_7379_()));
	}

	private void saveTarget(String name) {
		String target = name.trim();
		// Set on the local block entity and sent to the server, as the name screen does.
		box.setTargetName(target);
		AWCorePlatform.sendMailboxConfig(box.m_58899_(), 1, target, false);
		m_7379_();
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		int next = Math.max(0, Math.min(knownMailboxes.size() - ROWS, scroll - (int) Math.signum(delta)));
		if (next != scroll) {
			scroll = next;
			m_6575_(f_96541_, f_96543_, f_96544_);
		}
		return true;
	}

	@Override
	public void m_86600_() {
		input.m_94120_();
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Enter (257) or keypad Enter (335) saves the typed name while the box has focus.
		if ((keyCode == 257 || keyCode == 335) && input.m_93696_()) {
			saveTarget(input.m_94155_());
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public void m_7379_() {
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
