// Stand-in for the game's PacketCodecs (net.minecraft, real one in the game): basic codecs over Netty's ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public interface class_9135 {
    int MAX_STRING_LENGTH = 32767;

    // BOOL
    class_9139<ByteBuf, Boolean> field_48547 = class_9139.create(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    // INTEGER (four bytes)
    class_9139<ByteBuf, Integer> field_49675 = class_9139.create(ByteBuf::writeInt, ByteBuf::readInt);
    // VAR_INT
    class_9139<ByteBuf, Integer> field_48550 = class_9139.create(class_9135::writeVarInt, class_9135::readVarInt);
    // VAR_LONG
    class_9139<ByteBuf, Long> field_48551 = class_9139.create(class_9135::writeVarLong, class_9135::readVarLong);
    // STRING
    class_9139<ByteBuf, String> field_48554 = method_56364(MAX_STRING_LENGTH);

    // string(maxLength)
    static class_9139<ByteBuf, String> method_56364(int maxLength) {
        return class_9139.create((buf, s) -> writeString(buf, s, maxLength), buf -> readString(buf, maxLength));
    }

    // toList: a var-int count, then the elements
    static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> class_9139.create((buf, list) -> {
            writeVarInt(buf, list.size());
            for (V v : list) {
                codec.encode(buf, v);
            }
        }, buf -> {
            int size = readVarInt(buf);
            // Rejects a count above the bytes still readable, which the game's list codec does not
            // check, so a list whose elements encode to zero bytes (for example a unit codec's)
            // fails here once it has more elements than bytes remain after the count.
            if (size < 0 || size > buf.readableBytes()) {
                throw new IllegalStateException("Bad list size " + size);
            }
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(codec.decode(buf));
            }
            return list;
        });
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong too big");
            }
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    // UTF-8 with a var-int byte length; maxLength counts characters
    static void writeString(ByteBuf buf, String s, int maxLength) {
        // String errors throw IllegalArgumentException when writing and IllegalStateException when
        // reading, where the game's string encoding throws Netty's EncoderException and
        // DecoderException.
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    static String readString(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > buf.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
        }
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }
}
