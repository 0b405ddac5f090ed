// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
  private final String string;
  private int cursor;

  public StringReader(String string) {
    this.string = string;
  }

  public String getString() {
    return string;
  }

  public int getCursor() {
    return cursor;
  }

  public void setCursor(int cursor) {
    this.cursor = cursor;
  }

  public boolean canRead() {
    return cursor < string.length();
  }

  public char peek() {
    return string.charAt(cursor);
  }

  public void skip() {
    cursor++;
  }

  public String getRemaining() {
    return string.substring(cursor);
  }

  public CommandSyntaxException error(String message) {
    return new CommandSyntaxException(message, string, cursor);
  }

  /**
   * Uses Character.isLetterOrDigit, so non-ASCII letters and digits also pass, while Brigadier
   * accepts only ASCII ones besides _-.+.
   */
  public String readUnquotedString() {
    int start = cursor;
    while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) skip();
    return string.substring(start, cursor);
  }

  public int readInt() throws CommandSyntaxException {
    int start = cursor;
    while (canRead() && (Character.isDigit(peek()) || peek() == '-')) skip();
    String number = string.substring(start, cursor);
    if (number.isEmpty()) throw error("Expected integer");
    try {
      return Integer.parseInt(number);
    } catch (NumberFormatException e) {
      cursor = start;
      throw error("Invalid integer '" + number + "'");
    }
  }

  public boolean readBoolean() throws CommandSyntaxException {
    int start = cursor;
    String value = readUnquotedString();
    if (value.isEmpty()) throw error("Expected bool");
    if (value.equals("true")) return true;
    if (value.equals("false")) return false;
    cursor = start;
    throw error("Invalid bool, expected true or false but found '" + value + "'");
  }
}
