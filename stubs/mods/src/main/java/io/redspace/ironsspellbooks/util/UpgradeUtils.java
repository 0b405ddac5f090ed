// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.util;

import com.google.common.collect.Multimap;
import io.redspace.ironsspellbooks.api.item.UpgradeData;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class UpgradeUtils {
  // Each upgraded attribute that is registered gets its bonus added to the modifiers.
  public static void handleAttributeEvent(Multimap<Attribute, AttributeModifier> modifiers, UpgradeData upgradeData,
      BiConsumer<Attribute, AttributeModifier> addCallback, BiConsumer<Attribute, AttributeModifier> removeCallback,
      Optional<UUID> uuidOverride) {
    upgradeData.bonuses().forEach((id, amount) -> {
      Attribute attribute = BuiltInRegistries.f_256951_.m_7745_(id);
      if (attribute != null) {
        addCallback.accept(attribute, new AttributeModifier(uuidOverride.orElseGet(UUID::randomUUID), "upgrade", amount,
            AttributeModifier.Operation.ADDITION));
      }
    });
  }
}
