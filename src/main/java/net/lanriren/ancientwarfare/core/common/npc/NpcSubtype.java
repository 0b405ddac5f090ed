package net.lanriren.ancientwarfare.core.common.npc;

import net.minecraft.resources.ResourceLocation;

/**
 * A data-driven NPC subtype.
 *
 * @param id        entry id
 * @param equipment the equipment table resource id granted to this subtype
 * @param workType  the kind of work this subtype performs
 */
public record NpcSubtype(String id, ResourceLocation equipment, NpcWorkType workType) {
}
