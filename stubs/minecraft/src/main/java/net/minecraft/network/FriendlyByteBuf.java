// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A growable byte buffer; tags and item stacks travel as copies beside the bytes (same process). */
public class FriendlyByteBuf {
  private byte[] bytes = new byte[64];
  private int readerIndex;
  private int writerIndex;
  private final List<Object> objects = new ArrayList<>();

  private void put(int value) {
    if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
    bytes[writerIndex++] = (byte) value;
  }

  private int get() {
    if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No more bytes to read");
    return bytes[readerIndex++] & 0xFF;
  }

  private long readBits(int count) {
    long value = 0;
    for (int i = 0; i < count; i++) value = (value << 8) | get();
    return value;
  }

  private void writeBits(long value, int count) {
    for (int i = count - 1; i >= 0; i--) put((int) (value >>> (i * 8)));
  }

  public boolean isReadable() {
    return readerIndex < writerIndex;
  }

  public int readableBytes() {
    return writerIndex - readerIndex;
  }

  public FriendlyByteBuf writeBoolean(boolean value) {
    put(value ? 1 : 0);
    return this;
  }

  public boolean readBoolean() {
    return get() != 0;
  }

  public FriendlyByteBuf writeShort(int value) {
    writeBits(value, 2);
    return this;
  }

  public int readUnsignedShort() {
    return (int) readBits(2);
  }

  public FriendlyByteBuf writeInt(int value) {
    writeBits(value, 4);
    return this;
  }

  public int readInt() {
    return (int) readBits(4);
  }

  private FriendlyByteBuf writeLong(long value) {
    writeBits(value, 8);
    return this;
  }

  private long readLong() {
    return readBits(8);
  }

  public FriendlyByteBuf writeFloat(float value) {
    return writeInt(Float.floatToIntBits(value));
  }

  public float readFloat() {
    return Float.intBitsToFloat(readInt());
  }

  public FriendlyByteBuf m_130130_(int value) {
    while ((value & ~0x7F) != 0) {
      put((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    put(value);
    return this;
  }

  public int m_130242_() {
    int value = 0;
    for (int shift = 0; ; shift += 7) {
      if (shift > 28) throw new RuntimeException("VarInt too big");
      int b = get();
      value |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return value;
    }
  }

  public FriendlyByteBuf m_130072_(String text, int maxLength) {
    if (text.length() > maxLength) {
      // This stub throws IllegalArgumentException and checks only the character count; Minecraft
      // throws EncoderException and also rejects text whose UTF-8 bytes exceed three per allowed
      // character.
      throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
    }
    byte[] utf = text.getBytes(StandardCharsets.UTF_8);
    m_130130_(utf.length);
    for (byte b : utf) put(b);
    return this;
  }

  public FriendlyByteBuf m_130070_(String text) {
    return m_130072_(text, 32767);
  }

  public String m_130136_(int maxLength) {
    int length = m_130242_();
    if (length < 0 || length > maxLength * 3 || length > readableBytes()) {
      throw new IllegalArgumentException("Bad string length " + length);
    }
    String text = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
    readerIndex += length;
    if (text.length() > maxLength) throw new IllegalArgumentException("String too long (max " + maxLength + ")");
    return text;
  }

  public String m_130277_() {
    return m_130136_(32767);
  }

  public FriendlyByteBuf m_130077_(UUID id) {
    writeLong(id.getMostSignificantBits());
    return writeLong(id.getLeastSignificantBits());
  }

  public UUID m_130259_() {
    return new UUID(readLong(), readLong());
  }

  public FriendlyByteBuf m_130064_(BlockPos pos) {
    return writeLong(pos.m_121878_());
  }

  public BlockPos m_130135_() {
    return BlockPos.m_122022_(readLong());
  }

  public FriendlyByteBuf m_130085_(ResourceLocation id) {
    return m_130070_(id.toString());
  }

  public ResourceLocation m_130281_() {
    return new ResourceLocation(m_130277_());
  }

  public FriendlyByteBuf m_130068_(Enum<?> value) {
    return m_130130_(value.ordinal());
  }

  public <T extends Enum<T>> T m_130066_(Class<T> type) {
    return type.getEnumConstants()[m_130242_()];
  }

  public FriendlyByteBuf m_130083_(Component component) {
    return m_130072_(Component.Serializer.m_130703_(component), 262144);
  }

  public Component m_130238_() {
    return Component.Serializer.m_130701_(m_130136_(262144));
  }

  /**
   * Only the index reaches the bytes, so copying them into another buffer loses the value, while
   * Minecraft encodes the whole tag or stack into the bytes.
   */
  private FriendlyByteBuf writeObject(Object value) {
    objects.add(value);
    return m_130130_(objects.size() - 1);
  }

  private Object readObject() {
    return objects.get(m_130242_());
  }

  public FriendlyByteBuf m_130079_(CompoundTag tag) {
    return writeObject(tag == null ? null : tag.m_6426_());
  }

  public CompoundTag m_130260_() {
    CompoundTag tag = (CompoundTag) readObject();
    return tag == null ? null : tag.m_6426_();
  }

  public FriendlyByteBuf m_130055_(ItemStack stack) {
    return writeObject(stack.m_41777_());
  }

  public ItemStack m_130267_() {
    return ((ItemStack) readObject()).m_41777_();
  }
}
