// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
  private final List<S> states;

  private StateDefinition(List<S> states) {
    this.states = List.copyOf(states);
  }

  public List<S> m_61056_() {
    return states;
  }

  public S m_61090_() {
    return states.get(0);
  }

  public static class Builder<O, S> {
    private final List<Property<?>> properties = new ArrayList<>();

    public Builder(O owner) {
    }

    public Builder<O, S> m_61104_(Property<?>... added) {
      // No check is made in this stub, unlike the game, which throws on a duplicate or badly named
      // property.
      properties.addAll(Arrays.asList(added));
      return this;
    }

    /** Makes one state for every combination of property values. */
    @SuppressWarnings("unchecked")
    public StateDefinition<O, S> m_61101_(Block block) {
      List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
      combos.add(new LinkedHashMap<>());
      for (Property<?> property : properties) {
        List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
          for (Comparable<?> value : property.m_6908_()) {
            Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(combo);
            copy.put(property, value);
            next.add(copy);
          }
        }
        combos = next;
      }
      Map<Map<Property<?>, Comparable<?>>, BlockState> table = new HashMap<>();
      List<S> states = new ArrayList<>();
      for (Map<Property<?>, Comparable<?>> combo : combos) {
        BlockState state = new BlockState(block, combo, table);
        table.put(combo, state);
        states.add((S) state);
      }
      return new StateDefinition<>(states);
    }
  }
}
