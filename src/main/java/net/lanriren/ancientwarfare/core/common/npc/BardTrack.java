/*
 * Describes one bard track as a file, display name, duration, intro and outro silence, and loop
 * count, and converts it to and from network buffers and NBT tags. Every way of building one,
 * whether blank, fromNetwork or load, runs through the compact constructor, so stored values are
 * always trimmed, non-null and within range.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record BardTrack(String fileName,
                        String displayName,
                        int durationSeconds,
                        int introSilenceSeconds,
                        int outroSilenceSeconds,
                        int loops) {
    public static final int DEFAULT_DURATION_SECONDS = 120;
    public static final int DEFAULT_SILENCE_SECONDS = 2;

    /**
     * Strings become trimmed and non-null. Numbers are clamped: duration 1–3600, silences 0–300,
     * loops 1–99. For example, a duration of 0 becomes 1, 5000 becomes 3600, and a null name
     * becomes an empty string.
     */
    public BardTrack {
        fileName = clean(fileName);
        displayName = clean(displayName);
        durationSeconds = clamp(durationSeconds, 1, 3600);
        introSilenceSeconds = clamp(introSilenceSeconds, 0, 300);
        outroSilenceSeconds = clamp(outroSilenceSeconds, 0, 300);
        loops = clamp(loops, 1, 99);
    }

    public static BardTrack blank() {
        return new BardTrack("", "", DEFAULT_DURATION_SECONDS,
                DEFAULT_SILENCE_SECONDS, DEFAULT_SILENCE_SECONDS, 1);
    }

    /**
     * Read order must match toNetwork: two strings of at most 128 characters each, then four
     * variable-length integers.
     */
    public static BardTrack fromNetwork(FriendlyByteBuf buffer) {
        return new BardTrack(buffer.m_130136_(128), buffer.m_130136_(128),
                buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public void toNetwork(FriendlyByteBuf buffer) {
        buffer.m_130072_(fileName, 128);
        buffer.m_130072_(displayName, 128);
        buffer.m_130130_(durationSeconds);
        buffer.m_130130_(introSilenceSeconds);
        buffer.m_130130_(outroSilenceSeconds);
        buffer.m_130130_(loops);
    }

    /**
     * Absent numeric keys fall back to the defaults (120, 2, 2 and 1 loop) instead of reading as
     * zero.
     */
    public static BardTrack load(CompoundTag tag) {
        return new BardTrack(
                tag.m_128461_("File"),
                tag.m_128461_("Name"),
                tag.m_128441_("Duration") ? tag.m_128451_("Duration") : DEFAULT_DURATION_SECONDS,
                tag.m_128441_("Intro") ? tag.m_128451_("Intro") : DEFAULT_SILENCE_SECONDS,
                tag.m_128441_("Outro") ? tag.m_128451_("Outro") : DEFAULT_SILENCE_SECONDS,
                tag.m_128441_("Loops") ? tag.m_128451_("Loops") : 1);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("File", fileName);
        tag.m_128359_("Name", displayName);
        tag.m_128405_("Duration", durationSeconds);
        tag.m_128405_("Intro", introSilenceSeconds);
        tag.m_128405_("Outro", outroSilenceSeconds);
        tag.m_128405_("Loops", loops);
        return tag;
    }

    /**
     * A blank display name falls back to the file name.
     */
    public String label() {
        return displayName.isBlank() ? fileName : displayName;
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
