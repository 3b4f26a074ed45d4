// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer with the game's
// var-int, string and UUID encodings. Reading past the end or over a length limit throws.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * A plain byte array with no registry access, unlike the game's buffer, which wraps a Netty
 * ByteBuf and carries registries for registry-backed codecs.
 */
public final class RegistryFriendlyByteBuf {
    private byte[] bytes;
    private int writeIndex;
    private int readIndex;

    public RegistryFriendlyByteBuf() {
        this.bytes = new byte[64];
    }

    public RegistryFriendlyByteBuf(byte[] data) {
        this.bytes = data.clone();
        this.writeIndex = data.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writeIndex);
    }

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    public RegistryFriendlyByteBuf writeByte(int value) {
        if (writeIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writeIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) {
            throw new IndexOutOfBoundsException("No bytes left to read");
        }
        return bytes[readIndex++];
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public RegistryFriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        // Throws IllegalStateException where the game's VarInt reader throws Netty's
        // CorruptedFrameException, so code catching that type misses it here.
        throw new IllegalStateException("VarInt too big");
    }

    public RegistryFriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong too big");
    }

    public RegistryFriendlyByteBuf writeUUID(UUID uuid) {
        return writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public RegistryFriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, Short.MAX_VALUE);
    }

    /** Strings longer than maxLength characters are refused, not cut. */
    public RegistryFriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        for (byte b : utf8) {
            writeByte(b);
        }
        return this;
    }

    public String readUtf() {
        return readUtf(Short.MAX_VALUE);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) {
            // These length checks throw IllegalStateException or IndexOutOfBoundsException; the
            // game's string reader throws DecoderException for both cases.
            throw new IllegalStateException("Encoded string too long (" + length + " bytes, max " + maxLength * 3 + ")");
        }
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("String runs past the end of the buffer");
        }
        String text = new String(bytes, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too long (" + text.length() + " characters, max " + maxLength + ")");
        }
        return text;
    }
}
