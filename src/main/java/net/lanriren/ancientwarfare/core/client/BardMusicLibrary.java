/*
 * Finds the bard music folder under Minecraft.m_91087_().f_91069_, creating it on demand, and
 * lists or resolves track files in it. Every public method goes through musicFolder, so any call
 * may create the folder.
 */
package net.lanriren.ancientwarfare.core.client;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;

public final class BardMusicLibrary {
    private static final String MUSIC_FOLDER = "ancientwarfare_bard_music";
    private static final List<String> EXTENSIONS = List.of(".mp3", ".ogg", ".wav");

    private BardMusicLibrary() {}

    public static File musicFolder() {
        File folder = new File(Minecraft.m_91087_().f_91069_, MUSIC_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static List<String> availableTracks() {
        File[] files = musicFolder().listFiles(file -> file.isFile() && isSupported(file.getName()));
        // listFiles returns null when the folder cannot be listed, which yields an empty list
        // instead of an exception.
        if (files == null) {
            return List.of();
        }
        return Arrays.stream(files)
                .map(File::getName)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    public static File file(String fileName) {
        // Null becomes an empty name, and slashes and backslashes are dropped, so songs/a.ogg
        // resolves to songsa.ogg directly inside the folder.
        String safeName = fileName == null ? "" : fileName.replace("\\", "").replace("/", "");
        return new File(musicFolder(), safeName);
    }

    private static boolean isSupported(String name) {
        // Lowercasing with Locale.ROOT makes the extension check case-insensitive, so Track.OGG
        // matches.
        String lower = name.toLowerCase(Locale.ROOT);
        return EXTENSIONS.stream().anyMatch(lower::endsWith);
    }
}
