/*
 * Stacks sized elements top to bottom into fixed-height pages, recording each element's y offset
 * and the page index of each named anchor. paginate walks the list once. It starts a new page when
 * the current element, together with any keepWithNext chain after it, won't fit under what is
 * already used. It then pads the page count to an even number and returns unmodifiable lists and
 * map.
 */
package net.lanriren.ancientwarfare.core.client.manual;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ManualPaginator {
  private ManualPaginator() {
  }

  public record Element<T>(T content, int height, int gapAfter, boolean keepWithNext, String anchor) {
    public Element {
      // Height must be positive and gapAfter non-negative, so every placed element advances the
      // page cursor.
      if (height <= 0 || gapAfter < 0) throw new IllegalArgumentException("Invalid element dimensions");
    }
  }

  public record Placed<T>(T content, int y) {
  }

  public record Book<T>(List<List<Placed<T>>> pages, Map<String, Integer> anchors) {
  }

  /**
   * Example with pageHeight 100 and elements A(40, gap 10, keepWithNext), B(30), C(50): A needs
   * 40+10+30=80 and goes on page 0 at y=0, leaving used=50. B needs 30 and fits at y=50, leaving
   * used=80. C needs 50, which exceeds 100, so it opens page 1 at y=0.
   */
  public static <T> Book<T> paginate(List<Element<T>> elements, int pageHeight) {
    if (pageHeight <= 0) throw new IllegalArgumentException("Invalid page height");
    List<List<Placed<T>>> pages = new ArrayList<>();
    List<Placed<T>> page = new ArrayList<>();
    Map<String, Integer> anchors = new LinkedHashMap<>();
    int used = 0;
    for (int i = 0; i < elements.size(); i++) {
      Element<T> element = elements.get(i);
      if (element.height() > pageHeight) throw new IllegalArgumentException("Element taller than a page");
      int required = element.height();
      // following walks forward through the chain; the loop also stops at the last element, so a
      // trailing keepWithNext adds nothing.
      int following = i;
      // Elements chained by keepWithNext must start on the same page.
      while (elements.get(following).keepWithNext() && following + 1 < elements.size()) {
        required += elements.get(following).gapAfter() + elements.get(++following).height();
      }
      // A chain taller than a page is capped so it forces at most one break before its first
      // member; later members then break wherever they fall.
      required = Math.min(pageHeight, required);
      // An element on an empty page is always placed, so no empty page appears mid-book.
      if (!page.isEmpty() && used + required > pageHeight) {
        pages.add(List.copyOf(page));
        page.clear();
        used = 0;
      }
      // The current page is not yet in pages, so pages.size() is its index; null or blank anchors
      // are skipped and the first use of a name wins.
      if (element.anchor() != null && !element.anchor().isBlank()) anchors.putIfAbsent(element.anchor(), pages.size());
      page.add(new Placed<>(element.content(), used));
      // gapAfter is counted even when the next element lands on a new page, and it can push used
      // past pageHeight, which then forces the next break.
      used += element.height() + element.gapAfter();
    }
    // Empty input still yields one empty page.
    if (!page.isEmpty() || pages.isEmpty()) pages.add(List.copyOf(page));
    // Odd counts are padded with an empty page, e.g. 3 pages become 4.
    if (pages.size() % 2 != 0) pages.add(List.of());
    return new Book<>(List.copyOf(pages), Map.copyOf(anchors));
  }
}
