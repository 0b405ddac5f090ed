/*
 * Registers one sound event for each name in AWCoreSoundIds.NPC_VOICES while the class
 * initializes, and keeps a map from voice name to RegistryObject. npcVoice returns the SoundEvent
 * once registration has produced it, and null for an unknown name or before registration.
 * hasNpcVoice checks only the map.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreSoundIds;

public final class AWCoreSounds {
    private AWCoreSounds() {}

    public static final DeferredRegister<SoundEvent> REGISTER = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ancientwarfare");

    private static final Map<String, RegistryObject<SoundEvent>> NPC_VOICES = new HashMap<>();

    static {
        AWCoreSoundIds.NPC_VOICES.forEach(AWCoreSounds::registerNpcVoice);
    }

    public static SoundEvent npcVoice(String name) {
        RegistryObject<SoundEvent> sound = NPC_VOICES.get(name);
        // Both checks are needed: an unknown name gives null without reaching isPresent, and a
        // known name asked for before registration gives null instead of calling get on an empty
        // RegistryObject.
        return sound != null && sound.isPresent() ? sound.get() : null;
    }

    public static boolean hasNpcVoice(String name) {
        // Returns true as soon as the class has initialized, even before the sound is registered.
        // A true result therefore does not promise that npcVoice returns non-null.
        return NPC_VOICES.containsKey(name);
    }

    private static void registerNpcVoice(String name) {
        NPC_VOICES.put(name, REGISTER.register(name, () -> SoundEvent.m_262824_(AWCoreIds.id(name))));
    }
}
