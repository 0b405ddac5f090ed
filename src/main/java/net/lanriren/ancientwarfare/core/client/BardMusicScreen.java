/*
 * Playlist editor for one bard. The menu's tracks are copied into MutableTrack objects, and each
 * visible row gets edit boxes whose listeners write directly into those copies. Nothing is sent
 * until save passes the whole list, with the menu's bard entity id, to
 * AWCorePlatform.setBardTracks. Each row has a file button that opens a picker popup listing
 * BardMusicLibrary.availableTracks. While the popup is open it is drawn above everything and takes
 * all mouse, scroll, key and character input. Widgets are bound to fixed track indices, so every
 * add, remove, scroll or file pick calls rebuildFields.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.BardMusicMenu;

/** Playlist editor for a bard's track entries. */
public class BardMusicScreen extends LegacyContainerScreen<BardMusicMenu> {
	private static final int TEXT = 0xFFFFFFFF;
	private static final int MUTED = 0xFFE8E8E8;
	/**
	 * Working copies edited in place by the field listeners. They are sent only on save, so
	 * closing without saving discards the edits.
	 */
	private final List<MutableTrack> tracks = new ArrayList<>();
	private final List<EditBox> fields = new ArrayList<>();
	private int scrollOffset;
	/**
	 * Absolute track index whose file picker is open, or -1 when no picker is open.
	 */
	private int expandedFileRow = -1;
	private List<String> fileChoices = List.of();
	private int fileScrollOffset;

	public BardMusicScreen(BardMusicMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, BardMusicScreenLayout.WIDTH, BardMusicScreenLayout.HEIGHT);
		for (BardTrack track : menu.getTracks()) {
			tracks.add(new MutableTrack(track));
		}
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		rebuildFields();
	}

	/**
	 * Recreates every widget from tracks and scrollOffset. Each field and button captures its
	 * row's absolute index and MutableTrack, so this must run after any change to the list or to
	 * the scroll position. At most VISIBLE_TRACKS (2) rows get widgets.
	 */
	private void rebuildFields() {
		m_169413_();
		m_7522_(null);
		fields.clear();
		for (int row = 0; row < BardMusicScreenLayout.VISIBLE_TRACKS; row++) {
			int index = scrollOffset + row;
			if (index >= tracks.size()) {
				break;
			}
			MutableTrack track = tracks.get(index);
			List<BardMusicScreenLayout.Rect> positions = BardMusicScreenLayout.fields(row);
			addTextField(positions.get(0), "file", track.fileName, value -> track.fileName = value);
			addTextField(positions.get(1), "name", track.displayName, value -> track.displayName = value);
			addNumberField(positions.get(2), "duration", track.durationSeconds, value -> track.durationSeconds = value);
			addNumberField(positions.get(3), "intro", track.introSilenceSeconds, value -> track.introSilenceSeconds = value);
			addNumberField(positions.get(4), "outro", track.outroSilenceSeconds, value -> track.outroSilenceSeconds = value);
			addNumberField(positions.get(5), "loops", track.loops, value -> track.loops = value);
			addButton(BardMusicScreenLayout.remove(row), Component.m_237113_("X"),
					Component.m_237115_("guistrings.npc.bard.remove_track"), () -> removeTrack(index));
			addButton(BardMusicScreenLayout.fileButton(row), Component.m_237113_("..."),
					Component.m_237115_("guistrings.npc.bard.select_file"), () -> toggleFiles(index));
		}
		LegacyTexturedButton add = addButton(BardMusicScreenLayout.ADD,
				Component.m_237115_("guistrings.npc.bard.add_track"), null, this::addTrack);
		// The add button's flag is cleared once the list holds MAX_TRACKS (32) entries; addTrack
		// also checks the limit.
		add.f_93623_ = tracks.size() < BardMusicScreenLayout.MAX_TRACKS;
		addButton(BardMusicScreenLayout.SAVE, Component.m_237115_("guistrings.npc.bard.save"), null, this::save);
		addButton(BardMusicScreenLayout.BACK, Component.m_237115_("guistrings.npc.back"), null, this::m_7379_);
	}

	private LegacyTexturedButton addButton(BardMusicScreenLayout.Rect rect, Component label, Component tooltip, Runnable action) {
		LegacyTexturedButton button = m_142416_(new LegacyTexturedButton(
				f_97735_ + rect.x(), f_97736_ + rect.y(), rect.width(), rect.height(), label, ignored -> action.run()));
		if (tooltip != null) {
			button.m_257544_(Tooltip.m_257550_(tooltip));
		}
		return button;
	}

	/**
	 * The edit box is inset 2 pixels inside the drawn frame rect and is recorded in fields so that
	 * ticks reach it.
	 */
	private EditBox input(BardMusicScreenLayout.Rect rect, String key, int maxLength, String value) {
		EditBox box = new EditBox(f_96547_, f_97735_ + rect.x() + 2, f_97736_ + rect.y() + 2, rect.width() - 4, rect.height() - 2,
				Component.m_237115_("guistrings.npc.bard." + key));
		box.m_94182_(false);
		box.m_94199_(maxLength);
		box.m_94144_(value);
		m_142416_(box);
		fields.add(box);
		return box;
	}

	private void addTextField(BardMusicScreenLayout.Rect rect, String key, String value, StringSetter setter) {
		input(rect, key, 128, value).m_94151_(setter::set);
	}

	private void addNumberField(BardMusicScreenLayout.Rect rect, String key, int value, IntSetter setter) {
		// Text that does not parse, including an empty box, is ignored, so the track keeps the
		// last valid number. Four characters allow at most 9999.
		input(rect, key, 4, Integer.toString(value)).m_94151_(text -> {
			try {
				setter.set(Integer.parseInt(text));
			} catch (NumberFormatException ignored) {
			}
		});
	}

	@Override
	public void m_181908_() {
		super.m_181908_();
		// Forwards the screen tick to every edit box.
		fields.forEach(EditBox::m_94120_);
	}

	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {}

	@Override
	protected void renderLegacyBackground(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		drawFitted(graphics, f_96539_, 8, 8, 304, TEXT);
		BardMusicScreenLayout.Rect list = BardMusicScreenLayout.LIST;
		graphics.m_280262_();
		// Rows are clipped to the LIST area so partly visible content cannot spill outside it.
		graphics.m_280588_(f_97735_ + list.x(), f_97736_ + list.y(), f_97735_ + list.x() + list.width(), f_97736_ + list.y() + list.height());
		if (tracks.isEmpty()) {
			drawFitted(graphics, Component.m_237115_("guistrings.npc.bard.no_tracks"), 12, 88, 288, MUTED);
		}
		for (int row = 0; row < BardMusicScreenLayout.VISIBLE_TRACKS; row++) {
			int index = scrollOffset + row;
			if (index >= tracks.size()) {
				break;
			}
			int y = BardMusicScreenLayout.trackY(row);
			// Track numbers are shown 1-based.
			drawFitted(graphics, Component.m_237113_("#" + (index + 1)), 16, y + 4, 160, TEXT);
			drawFieldLabel(graphics, "file", 10, y + 18, 28);
			drawFieldLabel(graphics, "name", 10, y + 42, 28);
			drawFieldLabel(graphics, "duration", 190, y + 18, 26);
			drawFieldLabel(graphics, "intro", 190, y + 38, 26);
			drawFieldLabel(graphics, "outro", 190, y + 58, 26);
			drawFieldLabel(graphics, "loops", 264, y + 4, 40);
			for (BardMusicScreenLayout.Rect field : BardMusicScreenLayout.fields(row)) {
				graphics.m_280509_(f_97735_ + field.x(), f_97736_ + field.y(),
					f_97735_ + field.x() + field.width(), f_97736_ + field.y() + field.height(), 0xFFE6E6E6);
				graphics.m_280509_(f_97735_ + field.x() + 1, f_97736_ + field.y() + 1,
					f_97735_ + field.x() + field.width() - 1, f_97736_ + field.y() + field.height() - 1, 0xFF000000);
			}
			graphics.m_280509_(f_97735_ + 10, f_97736_ + y + 77, f_97735_ + 304, f_97736_ + y + 78, 0xFF202020);
		}
		graphics.m_280262_();
		graphics.m_280618_();
		drawScrollIndicator(graphics, 306, 26, 160, tracks.size(), BardMusicScreenLayout.VISIBLE_TRACKS, scrollOffset);
		drawFitted(graphics, Component.m_237113_(tracks.size() + " / " + BardMusicScreenLayout.MAX_TRACKS), 98, 206, 74, MUTED);
	}

	private void drawFieldLabel(GuiGraphics graphics, String key, int x, int y, int width) {
		drawFitted(graphics, Component.m_237115_("guistrings.npc.bard." + key), x, y, width, TEXT);
	}

	private void drawFitted(GuiGraphics graphics, Component text, int x, int y, int width, int color) {
		// Text is only ever shrunk to fit the width, never enlarged. For example, text 200 pixels
		// wide in a 160-pixel slot is drawn at a scale of 0.8. Math.max(1, …) avoids dividing by
		// zero for empty text.
		float scale = Math.min(1.0F, width / (float) Math.max(1, f_96547_.m_92852_(text)));
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(f_97735_ + x, f_97736_ + y, 0);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		graphics.m_280614_(f_96547_, text, 0, 0, color, false);
		graphics.m_280168_().m_85849_();
	}

	@Override
	protected void afterContainerRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		if (expandedFileRow < 0) {
			return;
		}
		BardMusicScreenLayout.Rect popup = popup();
		// The hovered entry is found with the same hit test that clicks use, so the highlighted
		// entry is the one that a click picks.
		int selected = BardMusicScreenLayout.fileChoice(popup, mouseX - f_97735_, mouseY - f_97736_, fileChoices.size(), fileScrollOffset);
		graphics.m_280262_();
		graphics.m_280168_().m_85836_();
		// The popup is pushed forward in depth so that it covers the widgets drawn beneath it.
		graphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
		LegacyGuiStyle.background(graphics, f_97735_ + popup.x(), f_97736_ + popup.y(), popup.width(), popup.height());
		graphics.m_280262_();
		graphics.m_280588_(f_97735_ + popup.x() + 2, f_97736_ + popup.y() + 2,
				f_97735_ + popup.x() + popup.width() - 8, f_97736_ + popup.y() + popup.height() - 2);
		if (fileChoices.isEmpty()) {
			drawFitted(graphics, Component.m_237115_("guistrings.npc.bard.no_audio_files"), popup.x() + 4, popup.y() + 3, popup.width() - 14, TEXT);
		}
		int end = Math.min(fileChoices.size(), fileScrollOffset + BardMusicScreenLayout.FILE_ROWS);
		for (int choice = fileScrollOffset; choice < end; choice++) {
			int y = popup.y() + 2 + (choice - fileScrollOffset) * BardMusicScreenLayout.FILE_ROW_HEIGHT;
			if (choice == selected) {
				graphics.m_280509_(f_97735_ + popup.x() + 2, f_97736_ + y,
					f_97735_ + popup.x() + popup.width() - 8, f_97736_ + y + BardMusicScreenLayout.FILE_ROW_HEIGHT, 0xFF808080);
			}
			// File names are trimmed to the popup width before drawing, and drawFitted then guards
			// the width again.
			String text = f_96547_.m_92834_(fileChoices.get(choice), popup.width() - 16);
			drawFitted(graphics, Component.m_237113_(text), popup.x() + 4, y + 2, popup.width() - 16, TEXT);
		}
		graphics.m_280262_();
		graphics.m_280618_();
		drawScrollIndicator(graphics, popup.x() + popup.width() - 6, popup.y() + 2, popup.height() - 4, fileChoices.size(),
				BardMusicScreenLayout.FILE_ROWS, fileScrollOffset);
		graphics.m_280262_();
		graphics.m_280168_().m_85849_();
	}

	/**
	 * Draws nothing when everything fits. For example, with 5 entries, 2 visible and a height of
	 * 160, the thumb is max(8, 320/5) = 64 pixels. At the largest offset of 3, its top is y + 96 ×
	 * 3 / 3 = y + 96, so it ends at the bottom of the track. Dividing by count − visible cannot
	 * hit zero because of the early return.
	 */
	private void drawScrollIndicator(GuiGraphics graphics, int x, int y, int height, int count, int visible, int offset) {
		if (count <= visible) {
			return;
		}
		int thumb = Math.max(8, height * visible / count);
		int top = y + (height - thumb) * offset / (count - visible);
		graphics.m_280509_(f_97735_ + x, f_97736_ + y, f_97735_ + x + 4, f_97736_ + y + height, 0xFF707070);
		graphics.m_280509_(f_97735_ + x, f_97736_ + top, f_97735_ + x + 4, f_97736_ + top + thumb, 0xFFE6E6E6);
	}

	private BardMusicScreenLayout.Rect popup() {
		// The absolute row is converted to a visible row. This stays valid because list scrolling
		// is blocked while the popup is open.
		return BardMusicScreenLayout.popup(expandedFileRow - scrollOffset, fileChoices.size());
	}

	private void closeFiles() {
		expandedFileRow = -1;
		fileChoices = List.of();
		fileScrollOffset = 0;
	}

	private void toggleFiles(int index) {
		if (expandedFileRow == index) {
			closeFiles();
		} else {
			expandedFileRow = index;
			// The library list is copied once when the popup opens, so indices stay stable while
			// it is shown.
			fileChoices = List.copyOf(BardMusicLibrary.availableTracks());
			fileScrollOffset = 0;
			m_7522_(null);
			// Focus is removed from all fields so keystrokes reach the popup handlers and not a
			// text box.
			fields.forEach(field -> field.m_93692_(false));
		}
	}

	private void chooseFile(int choice) {
		// Out-of-range rows or choices simply close the popup without changing anything.
		if (expandedFileRow >= 0 && expandedFileRow < tracks.size() && choice >= 0 && choice < fileChoices.size()) {
			MutableTrack track = tracks.get(expandedFileRow);
			track.fileName = fileChoices.get(choice);
			// A blank display name is filled from the file name without its extension; an existing
			// name is kept.
			if (track.displayName.isBlank()) {
				track.displayName = stripExtension(track.fileName);
			}
		}
		closeFiles();
		// The rebuild is needed so the file box shows the newly chosen name.
		rebuildFields();
	}

	private void addTrack() {
		if (tracks.size() >= BardMusicScreenLayout.MAX_TRACKS) {
			return;
		}
		closeFiles();
		tracks.add(new MutableTrack(BardTrack.blank()));
		// Scrolls to the end so the new row is visible. For example, with 5 tracks the offset
		// becomes 3, showing #4 and #5.
		scrollOffset = Math.max(0, tracks.size() - BardMusicScreenLayout.VISIBLE_TRACKS);
		rebuildFields();
	}

	private void removeTrack(int index) {
		closeFiles();
		if (index >= 0 && index < tracks.size()) {
			tracks.remove(index);
		}
		// Clamps the scroll after removal. For example, with 3 tracks at offset 1, removing one
		// leaves 2 tracks and a maximum offset of 0.
		scrollOffset = Math.min(scrollOffset, Math.max(0, tracks.size() - BardMusicScreenLayout.VISIBLE_TRACKS));
		rebuildFields();
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// While the picker is open, every click is consumed. A click outside closes it; inside,
		// only button 0 on an entry picks a file.
		if (expandedFileRow >= 0) {
			BardMusicScreenLayout.Rect popup = popup();
			double x = mouseX - f_97735_;
			double y = mouseY - f_97736_;
			if (popup.contains(x, y)) {
				if (button == 0) {
					int choice = BardMusicScreenLayout.fileChoice(popup, x, y, fileChoices.size(), fileScrollOffset);
					if (choice >= 0) {
						f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
						chooseFile(choice);
					}
				}
				return true;
			}
			closeFiles();
			return true;
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// Any scroll event is consumed while the popup is open, but the popup only moves when the
		// cursor is over it. Each notch moves one row, clamped to maxFileScroll.
		if (expandedFileRow >= 0) {
			if (popup().contains(mouseX - f_97735_, mouseY - f_97736_)) {
				fileScrollOffset = Math.max(0, Math.min(BardMusicScreenLayout.maxFileScroll(fileChoices.size()), fileScrollOffset - (int) Math.signum(delta)));
			}
			return true;
		}
		if (BardMusicScreenLayout.LIST.contains(mouseX - f_97735_, mouseY - f_97736_)) {
			// The list scroll is clamped between 0 and tracks.size() − 2, and widgets are rebuilt
			// only when the offset actually changes.
			int next = Math.max(0, Math.min(Math.max(0, tracks.size() - BardMusicScreenLayout.VISIBLE_TRACKS), scrollOffset - (int) Math.signum(delta)));
			if (next != scrollOffset) {
				scrollOffset = next;
				rebuildFields();
			}
			return true;
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// While the popup is open, every key is consumed. Code 256 closes it, 264 and 267 move
		// down by one row or by FILE_ROWS (6), and 265 and 266 move up by the same amounts,
		// clamped at each end.
		if (expandedFileRow >= 0) {
			if (keyCode == 256) {
				closeFiles();
			} else if (keyCode == 264 || keyCode == 267) {
				fileScrollOffset = Math.min(BardMusicScreenLayout.maxFileScroll(fileChoices.size()), fileScrollOffset + (keyCode == 267 ? BardMusicScreenLayout.FILE_ROWS : 1));
			} else if (keyCode == 265 || keyCode == 266) {
				fileScrollOffset = Math.max(0, fileScrollOffset - (keyCode == 266 ? BardMusicScreenLayout.FILE_ROWS : 1));
			}
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_5534_(char codePoint, int modifiers) {
		// Typed characters are swallowed while the popup is open so they cannot reach an edit box.
		return expandedFileRow >= 0 || super.m_5534_(codePoint, modifiers);
	}

	private void save() {
		// The whole edited list replaces the bard's playlist, then the screen closes through the
		// same call the back button uses.
		AWCorePlatform.setBardTracks(f_97732_.getBardEntityId(), tracks.stream().map(MutableTrack::toTrack).toList());
		m_7379_();
	}

	private static String stripExtension(String name) {
		int dot = name.lastIndexOf('.');
		// Removes only the last extension: "song.ogg" becomes "song". A name with no dot, or whose
		// only dot is the first character, is returned unchanged.
		return dot <= 0 ? name : name.substring(0, dot);
	}

	private interface IntSetter {
		void set(int value);
	}

	private interface StringSetter {
		void set(String value);
	}

	/**
	 * Mutable mirror of BardTrack that the field listeners edit; toTrack builds the immutable
	 * record when saving.
	 */
	private static class MutableTrack {
		private String fileName, displayName;
		private int durationSeconds, introSilenceSeconds, outroSilenceSeconds, loops;

		private MutableTrack(BardTrack track) {
			fileName = track.fileName();
			displayName = track.displayName();
			durationSeconds = track.durationSeconds();
			introSilenceSeconds = track.introSilenceSeconds();
			outroSilenceSeconds = track.outroSilenceSeconds();
			loops = track.loops();
		}

		private BardTrack toTrack() {
			return new BardTrack(fileName, displayName, durationSeconds, introSilenceSeconds, outroSilenceSeconds, loops);
		}
	}
}
