/*
 * Defines the friendlyEntityWhitelist setting and copies its contents into NpcTargetWhitelist.
 * onConfigChanged filters Forge config events down to this SPEC and then calls refresh. refresh
 * passes the whole current list to NpcTargetWhitelist.replace.
 */
package net.lanriren.ancientwarfare.core.forge.config;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargetWhitelist;

public final class AWTargetingConfig {
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> FRIENDLY_ENTITY_WHITELIST;

    static {
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("Ancient Warfare NPC targeting settings.",
                        "These settings are server-authoritative in multiplayer.")
               .push("targeting");
        FRIENDLY_ENTITY_WHITELIST = builder
                .comment("Entity ids that automatic NPC targeting must treat as friendly.",
                        "Use full ids such as [\"minecraft:villager\", \"examplemod:peaceful_guard\"].",
                        "This explicit friendly override takes priority over entity tags, including npc_hostile.",
                        "Unlisted entities retain their npc_friendly/npc_neutral/npc_hostile tags.",
                        "Otherwise, unknown mod creatures are hostile; vanilla creatures keep their monster/passive defaults.",
                        "This controls automatic targeting only; explicit attack orders and self-defense are unchanged.",
                        "Edit this file on the server for multiplayer; a client's whitelist does not override the server.")
                .defineListAllowEmpty("friendlyEntityWhitelist", List.of(), AWTargetingConfig::validEntityId);
        builder.pop();
        SPEC = builder.build();
    }

    private AWTargetingConfig() {
    }

    /**
     * Events from other config files arrive with the same event type; the identity check against
     * SPEC keeps their loads and reloads from calling refresh.
     */
    public static void onConfigChanged(final ModConfigEvent event) {
        if (event.getConfig().getSpec() == SPEC) {
            refresh();
        }
    }

    public static void refresh() {
        // The raw Collection cast passes the list through as it is. Entries reach replace as
        // written, because the trim and lowercase in validEntityId apply only to validation.
        NpcTargetWhitelist.replace((Collection) FRIENDLY_ENTITY_WHITELIST.get());
    }

    /**
     * Non-strings fail. A string passes only if m_135820_ returns an id for its trimmed lowercase
     * form and both parts, from m_135827_ and m_135815_, are non-blank.
     */
    private static boolean validEntityId(final Object value) {
        if (!(value instanceof String string)) {
            return false;
        }
        ResourceLocation id = ResourceLocation.m_135820_(string.trim().toLowerCase(Locale.ROOT));
        return id != null && !id.m_135827_().isBlank() && !id.m_135815_().isBlank();
    }
}
