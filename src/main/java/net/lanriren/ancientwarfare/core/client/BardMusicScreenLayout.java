/*
 * Computes every coordinate of the bard playlist editor, relative to the top-left corner of its
 * 320×240 panel. The screen uses these rects both to draw and to hit-test, so drawing and input
 * stay in step. The list area shows two 80-pixel track rows at a time, each holding six fields and
 * two small buttons. The file picker popup is positioned and hit-tested here as well.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;

/** Layout of the bard playlist editor. */
public final class BardMusicScreenLayout {
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	public static final int VISIBLE_TRACKS = 2;
	public static final int TRACK_HEIGHT = 80;
	public static final int MAX_TRACKS = 32;
	public static final int FILE_ROWS = 6;
	public static final int FILE_ROW_HEIGHT = 12;
	public static final Rect LIST = new Rect(8, 24, 304, 164);
	public static final Rect ADD = new Rect(10, 204, 82, 12);
	public static final Rect SAVE = new Rect(178, 204, 62, 12);
	public static final Rect BACK = new Rect(244, 204, 66, 12);

	private BardMusicScreenLayout() {}

	public static int trackY(int visibleRow) {
		// For example, row 1 starts at 24 + 80 = 104.
		return LIST.y() + visibleRow * TRACK_HEIGHT;
	}

	/** Field rects for file, name, duration, intro, outro and loops, in that order. */
	public static List<Rect> fields(int visibleRow) {
		int y = trackY(visibleRow);
		return List.of(new Rect(42, y + 16, 145, 12), new Rect(42, y + 40, 145, 12),
				new Rect(220, y + 16, 35, 12), new Rect(220, y + 36, 35, 12),
				new Rect(220, y + 56, 35, 12), new Rect(264, y + 16, 40, 12));
	}

	public static Rect remove(int visibleRow) {
		return new Rect(264, trackY(visibleRow) + 40, 18, 12);
	}

	public static Rect fileButton(int visibleRow) {
		return new Rect(284, trackY(visibleRow) + 40, 20, 12);
	}

	public static Rect popup(int visibleRow, int fileCount) {
		Rect anchor = fileButton(visibleRow);
		// For example, 10 files give 6 × 12 + 4 = 76 pixels, and zero files still give one row (16
		// pixels) for the empty message.
		int height = Math.min(FILE_ROWS, Math.max(1, fileCount)) * FILE_ROW_HEIGHT + 4;
		int below = anchor.y() + anchor.height() + 2;
		// The popup opens below the file button if it fits above the list bottom at 188, otherwise
		// above it, and is then clamped inside the list. For example, row 1 with 76 pixels: below
		// would be 158 + 76 = 234 > 188, so y = 144 − 76 − 2 = 66.
		int y = below + height <= LIST.y() + LIST.height() ? below : anchor.y() - height - 2;
		y = Math.max(LIST.y(), Math.min(y, LIST.y() + LIST.height() - height));
		return new Rect(42, y, 198, height);
	}

	public static int maxFileScroll(int fileCount) {
		return Math.max(0, fileCount - FILE_ROWS);
	}

	public static int fileChoice(Rect popup, double x, double y, int fileCount, int offset) {
		// Clicks on the 2-pixel border or in the 8-pixel scrollbar strip on the right return -1.
		if (!popup.contains(x, y) || x < popup.x() + 2 || x >= popup.x() + popup.width() - 8
				|| y < popup.y() + 2) {
			return -1;
		}
		int visibleRow = (int) (y - popup.y() - 2) / FILE_ROW_HEIGHT;
		// The offset is clamped again, so a stale offset cannot select past the list. For example,
		// a point 30 pixels below the popup top gives row (30 − 2) / 12 = 2, so the result is
		// offset + 2.
		int choice = Math.max(0, Math.min(offset, maxFileScroll(fileCount))) + visibleRow;
		return visibleRow < FILE_ROWS && choice < fileCount ? choice : -1;
	}

	public record Rect(int x, int y, int width, int height) {
		public boolean contains(double px, double py) {
			// The right and bottom edges are exclusive, so adjoining rects never both claim a
			// point.
			return px >= x && py >= y && px < x + width && py < y + height;
		}
	}
}
