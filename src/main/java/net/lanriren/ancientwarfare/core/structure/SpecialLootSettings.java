/*
 * Runs and stores the special-loot settings that a container tag carries: an optional loot table
 * with a roll count, potion effects for a splash, an entity to spawn from template NBT, and a
 * message for the player. validate builds a fresh tag from a submitted one. It copies only known
 * keys, clamps numbers, and throws IllegalArgumentException with the failing field's name. id and
 * entityId rewrite old namespaces and names before parsing. readEffect and effects turn stored
 * entries back into effect instances. consumeLoot, takeEffects and describe update or summarise a
 * stored tag as its parts are used.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.lanriren.ancientwarfare.core.compat.LegacyIceAndFireStructureCompat;

public final class SpecialLootSettings {
    /**
     * Limit on the length of a settings tag's text form, checked before and after sanitising.
     */
    public static final int MAX_TEXT = 8192;
    /**
     * Most effect entries validate accepts; effects reads no more than this many.
     */
    public static final int MAX_EFFECTS = 16;

    private SpecialLootSettings() {
    }

    /**
     * Trims the input (null becomes empty) and maps the older structure and NPC namespaces onto
     * ancientwarfare. It renames four retired vanilla entity ids, then parses; text that cannot be
     * parsed yields null, which every caller here checks. Example: "
     * ancientwarfarestructure:chests/x " becomes ancientwarfare:chests/x.
     */
    public static ResourceLocation id(String value) {
        value = value == null ? "" : value.trim();
        value = value.replace("ancientwarfarestructure:", "ancientwarfare:").replace("ancientwarfarenpc:", "ancientwarfare:");
        value = switch (value) {
            case "minecraft:evocation_illager" -> "minecraft:evoker";
            case "minecraft:vindication_illager" -> "minecraft:vindicator";
            case "minecraft:illusion_illager" -> "minecraft:illusioner";
            case "minecraft:zombie_pigman" -> "minecraft:zombified_piglin";
            default -> value;
        };
        return ResourceLocation.m_135820_(value);
    }

    /**
     * Faction role names in the ancientwarfare namespace become NPC entity ids. Anything else goes
     * through the legacy compat remap. Example: ancientwarfarenpc:faction.soldier.elite becomes
     * ancientwarfare:faction.soldier.elite in id, then ancientwarfare:faction_soldier_elite_npc
     * here.
     */
    public static ResourceLocation entityId(String value) {
        ResourceLocation id = id(value);
        if (id == null) {
            return null;
        }
        if (id.m_135827_().equals("ancientwarfare")) {
            String role = switch (id.m_135815_()) {
                case "faction.soldier" -> "soldier";
                case "faction.soldier.elite" -> "soldier_elite";
                case "faction.archer" -> "archer";
                case "faction.archer.elite" -> "archer_elite";
                case "faction.cavalry" -> "cavalry";
                case "faction.mounted_archer" -> "mounted_archer";
                case "faction.leader" -> "leader";
                case "faction.leader.elite" -> "leader_elite";
                // Both spellings of the siege engineer role map to the same entity.
                case "faction.siege.engineer", "faction.siege_engineer" -> "siege_engineer";
                case "faction.civilian.male" -> "civilian_male";
                case "faction.civilian.female" -> "civilian_female";
                case "faction.priest" -> "priest";
                case "faction.spellcaster" -> "spellcaster";
                case "faction.bard" -> "bard";
                case "faction.trader" -> "trader";
                default -> null;
            };
            // Unrecognised ancientwarfare paths fall through to the compat remap like any other
            // id.
            if (role != null) {
                return new ResourceLocation("ancientwarfare", "faction_" + role + "_npc");
            }
        }
        return LegacyIceAndFireStructureCompat.remapEntity(id);
    }

    /**
     * Oversized input is rejected up front, measured in characters and in UTF-8 bytes, since
     * multi-byte text can pass the first limit and fail the second.
     */
    public static CompoundTag validate(CompoundTag source) {
        if (source == null || source.toString().length() > MAX_TEXT
                || source.toString().getBytes(StandardCharsets.UTF_8).length > 16000)
            throw new IllegalArgumentException("settings_size");
        CompoundTag sanitized = new CompoundTag();
        sanitized.m_128379_("hasLoot", source.m_128471_("hasLoot"));
        // The raw name is kept even when hasLoot is false; it is parsed, and can fail, only when
        // loot is enabled.
        sanitized.m_128359_("lootTableName", source.m_128461_("lootTableName"));
        if (sanitized.m_128471_("hasLoot")) {
            ResourceLocation loot = id(source.m_128461_("lootTableName"));
            if (loot == null) {
                throw new IllegalArgumentException("lootTableName");
            }
            sanitized.m_128359_("lootTableName", loot.toString());
        }
        // Rolls are clamped into 1..64: a missing key reads as 0 and becomes 1, while 100 becomes
        // 64.
        sanitized.m_128405_("lootRolls", Math.max(1, Math.min(64, source.m_128451_("lootRolls"))));
        sanitized.m_128379_("splashPotion", source.m_128471_("splashPotion"));
        // 10 is the compound tag type
        ListTag effects = source.m_128437_("effects", 10);
        if (effects.size() > MAX_EFFECTS) {
            throw new IllegalArgumentException("effects");
        }
        ListTag cleanEffects = new ListTag();
        for (int index = 0; index < effects.size(); index++) {
            CompoundTag effect = effects.m_128728_(index);
            MobEffectInstance instance = readEffect(effect);
            // An entry readEffect cannot resolve is copied unchanged when no splash is requested,
            // but fails validation when splashPotion is set.
            if (instance == null) {
                if (source.m_128471_("splashPotion")) {
                    throw new IllegalArgumentException("effect_id");
                }
                cleanEffects.add(effect.m_6426_());
                continue;
            }
            // Resolved entries are rebuilt with canonical keys only, so a string or numeric Id
            // alias is stored as RegistryName, Duration is clamped to 1..72000 ticks and Amplifier
            // to 0..4.
            CompoundTag cleanEffect = new CompoundTag();
            cleanEffect.m_128359_("RegistryName", BuiltInRegistries.f_256974_.m_7981_(instance.m_19544_()).toString());
            cleanEffect.m_128405_("Duration", Math.max(1, Math.min(72000, instance.m_19557_())));
            cleanEffect.m_128405_("Amplifier", Math.max(0, Math.min(4, instance.m_19564_())));
            cleanEffect.m_128379_("Ambient", instance.m_19571_());
            cleanEffect.m_128379_("ShowParticles", instance.m_19572_());
            cleanEffects.add(cleanEffect);
        }
        // A splash with no effect entries at all is rejected.
        if (sanitized.m_128471_("splashPotion") && cleanEffects.isEmpty()) {
            throw new IllegalArgumentException("effects_empty");
        }
        sanitized.m_128365_("effects", cleanEffects);
        sanitized.m_128379_("spawnEntity", source.m_128471_("spawnEntity"));
        sanitized.m_128359_("entity", source.m_128461_("entity"));
        sanitized.m_128365_("entityNBT", cleanEntityNbt(source.m_128469_("entityNBT")));
        // Only when spawning is enabled must the entity resolve to a registered type other than
        // the player; the stored id is then the remapped form.
        if (sanitized.m_128471_("spawnEntity")) {
            ResourceLocation entity = entityId(source.m_128461_("entity"));
            if (entity == null || !BuiltInRegistries.f_256780_.m_7804_(entity)
                    || entity.equals(new ResourceLocation("minecraft:player"))) {
                throw new IllegalArgumentException("entity");
            }
            sanitized.m_128359_("entity", entity.toString());
            sanitized.m_128365_("entityNBT", cleanEntityNbt(source.m_128469_("entityNBT")));
        }
        sanitized.m_128379_("hasMessage", source.m_128471_("hasMessage"));
        String message = source.m_128461_("playerMessage");
        // Messages over 512 characters are rejected rather than cut.
        if (message.length() > 512) {
            throw new IllegalArgumentException("playerMessage");
        }
        sanitized.m_128359_("playerMessage", message);
        // Size is checked again because rebuilt effect entries and cleaned NBT can differ in size
        // from the input.
        if (sanitized.toString().length() > MAX_TEXT
                || sanitized.toString().getBytes(StandardCharsets.UTF_8).length > 16000) {
            throw new IllegalArgumentException("settings_size");
        }
        return sanitized;
    }

    /**
     * Works on a copy, leaving the caller's tag untouched. It strips the keys that tie NBT to one
     * existing entity: type id, UUIDs, position, motion, dimension, passengers and leash.
     */
    public static CompoundTag cleanEntityNbt(CompoundTag source) {
        CompoundTag cleanTag = source.m_6426_();
        for (String key : List.of("id", "UUID", "UUIDMost", "UUIDLeast", "Pos", "Motion", "Dimension", "Passengers",
                "Leash")) {
            cleanTag.m_128473_(key);
        }
        // A lower-case factionName key is moved to FactionName, replacing any value already there.
        if (cleanTag.m_128441_("factionName")) {
            cleanTag.m_128359_("FactionName", cleanTag.m_128461_("factionName"));
            cleanTag.m_128473_("factionName");
        }
        // 8 is the string tag type
        if (cleanTag.m_128425_("CustomName", 8)) {
            String text = cleanTag.m_128461_("CustomName").trim();
            // The exception thrown here is caught by the catch below. A name that parses to null
            // and one whose parsing throws are therefore handled alike: both are rewrapped as a
            // literal text component holding the original, untrimmed string.
            try {
                if (!text.isEmpty() && Component.Serializer.m_130701_(text) == null) {
                    throw new IllegalArgumentException("name");
                }
            } catch (RuntimeException exception) {
                cleanTag.m_128359_("CustomName", Component.Serializer.m_130703_(Component.m_237113_(cleanTag.m_128461_("CustomName"))));
            }
        }
        return cleanTag;
    }

    /**
     * Looks the effect up by RegistryName, then by a string Id, then by a numeric Id used as a
     * registry index masked to 0..255, so Id 257 looks up index 1. Returns null when none matches.
     * Duration and Amplifier are clamped as in validate, and ShowParticles defaults to true when
     * the key is absent.
     */
    public static MobEffectInstance readEffect(CompoundTag compound) {
        ResourceLocation effectId = id(compound.m_128461_("RegistryName"));
        if ((effectId == null || !BuiltInRegistries.f_256974_.m_7804_(effectId)) && compound.m_128425_("Id", 8)) {
            effectId = id(compound.m_128461_("Id"));
        }
        MobEffect effect = effectId == null ? null : BuiltInRegistries.f_256974_.m_6612_(effectId).orElse(null);
        // 99 matches any numeric tag type
        if (effect == null && compound.m_128425_("Id", 99)) {
            effect = BuiltInRegistries.f_256974_.m_7942_(compound.m_128451_("Id") & 255);
        }
        if (effect == null) {
            return null;
        }
        return new MobEffectInstance(effect, Math.max(1, Math.min(72000, compound.m_128451_("Duration"))),
                Math.max(0, Math.min(4, compound.m_128451_("Amplifier"))), compound.m_128471_("Ambient"),
                !compound.m_128441_("ShowParticles") || compound.m_128471_("ShowParticles"));
    }

    /**
     * Reads at most MAX_EFFECTS entries, skipping any that do not resolve.
     */
    public static List<MobEffectInstance> effects(CompoundTag settings) {
        List<MobEffectInstance> result = new ArrayList<>();
        ListTag effects = settings.m_128437_("effects", 10);
        for (int i = 0; i < Math.min(MAX_EFFECTS, effects.size()); i++) {
            MobEffectInstance effect = readEffect(effects.m_128728_(i));
            if (effect != null) {
                result.add(effect);
            }
        }
        return result;
    }

    /**
     * Disables loot and drops its table and roll count, leaving effect, entity and message
     * settings in place.
     */
    public static void consumeLoot(CompoundTag settings) {
        settings.m_128379_("hasLoot", false);
        settings.m_128473_("lootTableName");
        settings.m_128473_("lootRolls");
    }

    /**
     * The returned copy is taken before the flags are cleared, so the caller still sees what was
     * due while the stored tag no longer requests it. The message flag is cleared only when a
     * player was present.
     */
    public static CompoundTag takeEffects(CompoundTag settings, boolean hasPlayer) {
        CompoundTag result = settings.m_6426_();
        settings.m_128379_("splashPotion", false);
        settings.m_128379_("spawnEntity", false);
        if (hasPlayer) {
            settings.m_128379_("hasMessage", false);
        }
        return result;
    }

    /**
     * Builds one translatable line per active part. Durations show in seconds (ticks divided by
     * 20, so 600 shows as 30) and levels as amplifier plus one. With nothing active, a single used
     * line is returned.
     */
    public static List<Component> describe(CompoundTag settings) {
        List<Component> result = new ArrayList<>();
        if (settings.m_128471_("hasLoot")) {
            result.add(Component.m_237110_("loot_editor.info.loot",
                    Math.max(1, settings.m_128451_("lootRolls")), settings.m_128461_("lootTableName")));
        }
        if (settings.m_128471_("spawnEntity")) {
            result.add(Component.m_237110_("loot_editor.info.entity", settings.m_128461_("entity")));
        }
        if (settings.m_128471_("splashPotion")) {
            for (MobEffectInstance effect : effects(settings)) {
                result.add(Component.m_237110_("loot_editor.info.effect", effect.m_19544_().m_19482_(),
                        effect.m_19564_() + 1, effect.m_19557_() / 20));
            }
        }
        if (settings.m_128471_("hasMessage")) {
            result.add(Component.m_237110_("loot_editor.info.message", settings.m_128461_("playerMessage")));
        }
        if (result.isEmpty()) {
            result.add(Component.m_237115_("loot_editor.info.used"));
        }
        return result;
    }
}
