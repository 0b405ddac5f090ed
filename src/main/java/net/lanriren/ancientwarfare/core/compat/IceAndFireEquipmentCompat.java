/*
 * Reproduces Ice and Fire melee hit effects when an NPC strikes with one of a fixed set of those
 * weapons. applySupportedMeleeHit drops null or empty inputs and attackers whose level has
 * f_46443_ set. It then checks the item's registry namespace and path against the allow list
 * before calling the item's own hit handler. Venom swords also apply an extra timed effect, and
 * any error from the item code is logged and swallowed.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/** Server-side bridge that applies Ice and Fire melee weapon effects on NPC hits. */
public final class IceAndFireEquipmentCompat {
    /**
     * Measured in ticks, so 200 ticks is ten seconds at the standard twenty ticks per second.
     */
    private static final int MYRMEX_VENOM_DURATION = 200;

    private static final Set<String> SUPPORTED_MELEE_WEAPONS = Set.of(
            "dragonbone_sword_fire",
            "dragonbone_sword_ice",
            "dragonbone_sword_lightning",
            "dragonsteel_fire_sword",
            "dragonsteel_fire_axe",
            "dragonsteel_ice_sword",
            "dragonsteel_ice_axe",
            "dragonsteel_lightning_sword",
            "dragonsteel_lightning_axe",
            "silver_sword",
            "silver_axe",
            "myrmex_desert_sword",
            "myrmex_desert_sword_venom",
            "myrmex_desert_axe",
            "myrmex_jungle_sword",
            "myrmex_jungle_sword_venom",
            "myrmex_jungle_axe");

    private IceAndFireEquipmentCompat() {}

    public static void applySupportedMeleeHit(ItemStack weapon, LivingEntity target, LivingEntity attacker) {
        if (weapon == null
                || weapon.m_41619_()
                || target == null
                || attacker == null
                || attacker.m_9236_().f_46443_) {
            return;
        }

        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(weapon.m_41720_());
        // The set holds only paths, so the namespace test keeps same-named items from other mods
        // out.
        if (!"iceandfire".equals(itemId.m_135827_()) || !SUPPORTED_MELEE_WEAPONS.contains(itemId.m_135815_())) {
            return;
        }

        try {
            weapon.m_41720_().m_7579_(weapon, target, attacker);
            // Matches only the two venom sword entries. Plain myrmex swords and axes get the
            // item's hit handler alone.
            if (itemId.m_135815_().endsWith("_sword_venom")) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, MYRMEX_VENOM_DURATION));
            }
        } catch (Throwable error) {
            AncientWarfareCore.LOG.warn("Failed to apply Ice and Fire NPC weapon effect for {}", itemId, error);
        }
    }
}
