// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;

public interface Component {

  List<Component> m_7360_();

  /** Own text of this part, without siblings. */
  String contentsText();

  default String getString() {
    StringBuilder text = new StringBuilder(contentsText());
    for (Component sibling : m_7360_()) text.append(sibling.getString());
    return text.toString();
  }

  default MutableComponent m_6881_() {
    // Copies siblings deeply and fails for other Component types; Minecraft's copy reuses the same
    // sibling objects.
    return ((MutableComponent) this).copyAll();
  }

  static MutableComponent m_237113_(String text) {
    return new MutableComponent(text == null ? "null" : text, null, new Object[0]);
  }

  static MutableComponent m_237115_(String key) {
    return new MutableComponent(null, key, new Object[0]);
  }

  static MutableComponent m_237110_(String key, Object... args) {
    return new MutableComponent(null, key, args);
  }

  static MutableComponent m_237119_() {
    return m_237113_("");
  }

  /** JSON form of components: text or translate/with, extra siblings. */
  class Serializer {
    public static MutableComponent m_130701_(String json) {
      return json == null ? null : read(JsonParser.parseString(json));
    }

    public static String m_130703_(Component component) {
      return write(component).toString();
    }

    private static JsonElement write(Component component) {
      // Style is never written or read, so colors and events are lost in a round trip, unlike
      // Minecraft's serializer.
      JsonObject json = new JsonObject();
      MutableComponent part = (MutableComponent) component;
      if (part.key == null) {
        json.addProperty("text", part.text);
      } else {
        json.addProperty("translate", part.key);
        if (part.args.length > 0) {
          JsonArray with = new JsonArray();
          for (Object arg : part.args) {
            if (arg instanceof Component c) with.add(write(c));
            else with.add(String.valueOf(arg));
          }
          json.add("with", with);
        }
      }
      if (!part.m_7360_().isEmpty()) {
        JsonArray extra = new JsonArray();
        part.m_7360_().forEach(sibling -> extra.add(write(sibling)));
        json.add("extra", extra);
      }
      return json;
    }

    private static MutableComponent read(JsonElement json) {
      if (json.isJsonNull()) return null;
      if (json.isJsonPrimitive()) return m_237113_(json.getAsString());
      if (json.isJsonArray()) {
        MutableComponent result = null;
        for (JsonElement element : json.getAsJsonArray()) {
          MutableComponent part = read(element);
          if (result == null) result = part;
          else result.m_7220_(part);
        }
        return result;
      }
      JsonObject object = json.getAsJsonObject();
      MutableComponent result;
      if (object.has("translate")) {
        JsonArray with = object.has("with") ? object.getAsJsonArray("with") : new JsonArray();
        Object[] args = new Object[with.size()];
        for (int i = 0; i < args.length; i++) {
          JsonElement arg = with.get(i);
          args[i] = arg.isJsonPrimitive() ? arg.getAsString() : read(arg);
        }
        result = m_237110_(object.get("translate").getAsString(), args);
      } else if (object.has("text")) {
        result = m_237113_(object.get("text").getAsString());
      } else {
        // Minecraft also reads score, selector, keybind and nbt components.
        throw new com.google.gson.JsonParseException("Don't know how to turn " + json + " into a Component");
      }
      if (object.has("extra")) {
        for (JsonElement element : object.getAsJsonArray("extra")) result.m_7220_(read(element));
      }
      return result;
    }
  }
}
