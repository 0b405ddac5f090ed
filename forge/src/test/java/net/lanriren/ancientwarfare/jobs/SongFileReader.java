package net.lanriren.ancientwarfare.jobs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/** The sound system's reader for the tests' song files ("bard_..."): it notes each song the game opens to play. */
public class SongFileReader extends AudioFileReader {
  /**
   * Accepted file names, in the order they were opened. It is a copy-on-write list, so an append
   * from one thread and a read from a test thread never meet in a half-changed list.
   */
  static final List<String> OPENED = new CopyOnWriteArrayList<>();
  /**
   * 8000 Hz, 8 bits, one channel, signed, little-endian. One byte is one frame, so the 80-byte
   * stream below is 80 frames, a hundredth of a second.
   */
  private static final AudioFormat FORMAT = new AudioFormat(8000, 8, 1, true, false);

  @Override
  public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException {
    // The name check comes before the add, so only matching files are recorded.
    if (!file.getName().startsWith("bard_")) throw new UnsupportedAudioFileException(file.getName());
    OPENED.add(file.getName());
    // The length argument counts frames; it matches the 80 bytes because each frame is one byte.
    return new AudioInputStream(new ByteArrayInputStream(new byte[80]), FORMAT, 80);
  }

  @Override
  public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException {
    throw new UnsupportedAudioFileException(file.getName());
  }

  @Override
  public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException {
    throw new UnsupportedAudioFileException();
  }

  @Override
  public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException {
    throw new UnsupportedAudioFileException();
  }

  @Override
  public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException {
    throw new UnsupportedAudioFileException();
  }

  @Override
  public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException {
    throw new UnsupportedAudioFileException();
  }
}
