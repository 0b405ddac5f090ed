// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
  private final String rawMessage;
  private final String input;
  private final int cursor;

  public CommandSyntaxException(String message) {
    this(message, null, -1);
  }

  public CommandSyntaxException(String message, String input, int cursor) {
    super(message, null, false, false);
    this.rawMessage = message;
    this.input = input;
    this.cursor = cursor;
  }

  /** Message with the place of the error, e.g. "Unknown command at position 4: foo <--[HERE]". */
  @Override
  public String getMessage() {
    if (input == null || cursor < 0) return rawMessage;
    int at = Math.min(cursor, input.length());
    return rawMessage + " at position " + at + ": " + (at > 10 ? "..." : "")
        + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
  }
}
