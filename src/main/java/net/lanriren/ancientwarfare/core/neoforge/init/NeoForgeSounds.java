/*
 * Registers one sound event for each name in AWCoreSoundIds.NPC_VOICES and keeps a name-to-entry
 * map so callers can look a voice up by its string.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreSoundIds;

public final class NeoForgeSounds {
    public static final DeferredRegister<SoundEvent> REGISTER = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ancientwarfare");

    private static final Map<String, RegistryObject<SoundEvent>> NPC_VOICES = new HashMap<>();

    static {
        // Runs once as the class initialises, after REGISTER and NPC_VOICES already hold their
        // values because static initialisers run in textual order; moving this block above them
        // would leave both null here.
        AWCoreSoundIds.NPC_VOICES.forEach(NeoForgeSounds::registerNpcVoice);
    }

    private NeoForgeSounds() {
    }

    /**
     * Returns null for a name that was never registered and also for a known name whose entry the
     * registry event has not filled yet, so callers must handle null.
     */
    public static SoundEvent npcVoice(String name) {
        RegistryObject<SoundEvent> sound = NPC_VOICES.get(name);
        return sound != null && sound.isPresent() ? sound.get() : null;
    }

    private static void registerNpcVoice(String name) {
        // The supplier captures name and runs later, at registration, building the event from
        // AWCoreIds.id(name); the map stores the RegistryObject right away, before that event
        // exists.
        NPC_VOICES.put(name, REGISTER.register(name, () -> SoundEvent.m_262824_(AWCoreIds.id(name))));
    }
}
