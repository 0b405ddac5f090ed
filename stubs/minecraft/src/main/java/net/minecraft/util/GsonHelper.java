// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
  private static JsonElement required(JsonObject json, String key) {
    if (!json.has(key)) throw new JsonSyntaxException("Missing " + key);
    return json.get(key);
  }

  /**
   * The messages here quote the offending element itself, where Minecraft's helper names only its
   * JSON type.
   */
  public static String m_13805_(JsonElement e, String name) {
    if (e == null || !e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + name + " to be a string, was " + e);
    return e.getAsString();
  }

  public static JsonObject m_13918_(JsonElement e, String name) {
    if (e == null || !e.isJsonObject()) throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
    return e.getAsJsonObject();
  }

  private static JsonArray array(JsonElement e, String name) {
    if (e == null || !e.isJsonArray()) throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + e);
    return e.getAsJsonArray();
  }

  private static int integer(JsonElement e, String name) {
    if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be an int, was " + e);
    return e.getAsInt();
  }

  public static String m_13906_(JsonObject json, String key) { return m_13805_(required(json, key), key); }
  public static int m_13927_(JsonObject json, String key) { return integer(required(json, key), key); }
  public static JsonObject m_13930_(JsonObject json, String key) { return m_13918_(required(json, key), key); }
  public static JsonArray m_13933_(JsonObject json, String key) { return array(required(json, key), key); }

  public static String m_13851_(JsonObject json, String key, String fallback) {
    return json.has(key) ? m_13805_(json.get(key), key) : fallback;
  }

  public static int m_13824_(JsonObject json, String key, int fallback) {
    return json.has(key) ? integer(json.get(key), key) : fallback;
  }

  /**
   * Any primitive that is not a JSON boolean, such as the string "true", throws here, while
   * Minecraft's helper accepts every primitive and lets Gson convert it.
   */
  public static boolean m_13855_(JsonObject json, String key, boolean fallback) {
    if (!json.has(key)) return fallback;
    JsonElement e = json.get(key);
    if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + e);
    return e.getAsBoolean();
  }

  public static JsonObject m_13841_(JsonObject json, String key, JsonObject fallback) {
    return json.has(key) ? m_13918_(json.get(key), key) : fallback;
  }

  public static JsonArray m_13832_(JsonObject json, String key, JsonArray fallback) {
    return json.has(key) ? array(json.get(key), key) : fallback;
  }
}
