// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.authlib;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.properties.Property;
import java.util.UUID;

public class GameProfile {
  private final UUID id;
  private final String name;
  private final Multimap<String, Property> properties = LinkedHashMultimap.create();

  public GameProfile(UUID id, String name) {
    this.id = id;
    this.name = name;
  }

  public UUID getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Multimap<String, Property> getProperties() {
    return properties;
  }
}
