// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.authlib.properties;

public record Property(String name, String value) {
  public String getValue() {
    return value;
  }
}
