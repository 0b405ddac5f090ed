// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

// Reads SNBT text such as {a:1b,b:"x",c:[1,2],d:[I;1,2]} (plain JSON objects also read).
public class TagParser {
  private final String s;
  private int i;

  private TagParser(String s) {
    this.s = s;
  }

  public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
    TagParser p = new TagParser(text);
    Tag tag = p.value();
    p.skip();
    if (!(tag instanceof CompoundTag c) || p.i < text.length()) throw p.error("Expected a compound tag");
    return c;
  }

  private CommandSyntaxException error(String message) {
    return new CommandSyntaxException(message, s, i);
  }

  private void skip() {
    while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
  }

  private boolean accept(char c) {
    skip();
    if (i < s.length() && s.charAt(i) == c) {
      i++;
      return true;
    }
    return false;
  }

  private void expect(char c) throws CommandSyntaxException {
    if (!accept(c)) throw error("Expected '" + c + "'");
  }

  private String string() throws CommandSyntaxException {
    skip();
    if (i >= s.length()) throw error("Expected a value");
    char q = s.charAt(i);
    StringBuilder b = new StringBuilder();
    if (q == '"' || q == '\'') {
      for (i++; i < s.length() && s.charAt(i) != q; i++) {
        if (s.charAt(i) == '\\' && i + 1 < s.length()) i++;
        b.append(s.charAt(i));
      }
      expect(q);
      return b.toString();
    }
    while (i < s.length() && "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.+".indexOf(s.charAt(i)) >= 0) {
      b.append(s.charAt(i++));
    }
    if (b.length() == 0) throw error("Expected a value");
    return b.toString();
  }

  private Tag value() throws CommandSyntaxException {
    if (accept('{')) {
      CompoundTag tag = new CompoundTag();
      if (accept('}')) return tag;
      do {
        String key = string();
        expect(':');
        tag.m_128365_(key, value());
      } while (accept(','));
      expect('}');
      return tag;
    }
    if (accept('[')) {
      skip();
      if (i + 1 < s.length() && s.charAt(i + 1) == ';' && "BIL".indexOf(s.charAt(i)) >= 0) {
        char type = s.charAt(i);
        i += 2;
        List<Number> values = new ArrayList<>();
        if (!accept(']')) {
          do {
            // Any numeric tag is taken and narrowed below, so [B;1000] gives a wrapped byte, while
            // Minecraft's parser requires each element to have the array's own type, such as 1b
            // for B.
            if (!(value() instanceof NumericTag n)) throw error("Expected a number");
            values.add(n.value);
          } while (accept(','));
          expect(']');
        }
        int n = values.size();
        Object array = type == 'B' ? new byte[n] : type == 'I' ? new int[n] : new long[n];
        for (int k = 0; k < n; k++) {
          if (array instanceof byte[] b) b[k] = values.get(k).byteValue();
          else if (array instanceof int[] in) in[k] = values.get(k).intValue();
          else ((long[]) array)[k] = values.get(k).longValue();
        }
        return new ArrayTag(array);
      }
      ListTag list = new ListTag();
      if (accept(']')) return list;
      do {
        // No element-type check here: a list may mix tag types, while Minecraft's parser rejects a
        // list whose elements are of different types.
        list.add(value());
      } while (accept(','));
      expect(']');
      return list;
    }
    skip();
    boolean quoted = i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'');
    String text = string();
    return quoted ? StringTag.m_129297_(text) : scalar(text);
  }

  private static Tag scalar(String text) {
    if (text.equals("true") || text.equals("false")) return new NumericTag(1, (byte) (text.equals("true") ? 1 : 0));
    try {
      char last = Character.toLowerCase(text.charAt(text.length() - 1));
      String body = text.substring(0, text.length() - 1);
      switch (last) {
        case 'b': return new NumericTag(1, Byte.parseByte(body));
        case 's': return new NumericTag(2, Short.parseShort(body));
        case 'l': return LongTag.m_128882_(Long.parseLong(body));
        case 'f': return new NumericTag(5, Float.parseFloat(body));
        case 'd': return new NumericTag(6, Double.parseDouble(body));
        default:
      }
      if (text.matches("[-+]?\\d+")) return new NumericTag(3, Integer.parseInt(text));
      if (text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return new NumericTag(6, Double.parseDouble(text));
    } catch (NumberFormatException ignored) {
      // not a number: a plain string
    }
    return StringTag.m_129297_(text);
  }
}
