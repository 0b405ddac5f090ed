/*
 * Registers one sound event for each name in AWCoreSoundIds.NPC_VOICES and keeps a map from name
 * to handle so voices can be looked up by name. The static block fills both the deferred register
 * and the map when the class loads. npcVoice returns an event only once registration has run,
 * while hasNpcVoice answers from the map alone.
 */
package net.lanriren.ancientwarfare.core.forge.init;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreSoundIds;

public final class AWCoreSounds {
    public static final DeferredRegister<SoundEvent> REGISTER = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ancientwarfare");
    /**
     * Keys are the voice names exactly as listed, and each key is also the registry path of its
     * sound; nothing adds to the map outside the static block.
     */
    private static final Map<String, RegistryObject<SoundEvent>> NPC_VOICES = new HashMap<>();

    static {
        // Static initializers run in text order, so REGISTER and NPC_VOICES must stay declared
        // above this block, or registerNpcVoice would find them still null.
        AWCoreSoundIds.NPC_VOICES.forEach(AWCoreSounds::registerNpcVoice);
    }

    private AWCoreSounds() {
    }

    public static SoundEvent npcVoice(String name) {
        RegistryObject<SoundEvent> sound = NPC_VOICES.get(name);
        // Returns null both for a name that was never listed and for a listed name whose handle is
        // not yet filled, so callers must handle null.
        return sound != null && sound.isPresent() ? sound.get() : null;
    }

    public static boolean hasNpcVoice(String name) {
        // Answers true for any listed name even before registration, so a true result does not
        // promise that npcVoice will return non-null.
        return NPC_VOICES.containsKey(name);
    }

    private static void registerNpcVoice(String name) {
        // The same name serves as the registry path and as the input to AWCoreIds.id. A voice
        // named x gets the registry id ancientwarfare:x, and a repeated name would replace its
        // earlier map entry.
        NPC_VOICES.put(name, REGISTER.register(name, () -> SoundEvent.m_262824_(AWCoreIds.id(name))));
    }
}
