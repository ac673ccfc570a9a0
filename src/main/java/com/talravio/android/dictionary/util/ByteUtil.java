/*
 * Packs ints, raw bytes and UTF-8 strings into byte arrays at given offsets and reads them back.
 * The static helpers check that a write fits before touching the array, and ByteArrayNavigator
 * wraps one array with a moving offset so successive reads or writes follow each other, each
 * advancing by the bytes consumed. The int byte order is chosen once from the platform's native
 * order, and getInt undoes mapInt in either branch.
 */
package com.talravio.android.dictionary.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

public class ByteUtil {

    /**
     * Fixed at class load; selects the byte order used by both mapInt and getInt.
     */
    private static final boolean IS_BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    public static void mapInt(byte[] dest, int offset, int i) {
        if (offset + 4 > dest.length) {
            throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
        }
        // On big-endian hardware the lowest byte goes first, otherwise the highest does, e.g.
        // 0x01020304 is written as 01 02 03 04.
        if (IS_BIG_ENDIAN) {
            dest[offset + 0] = ((byte) (i & 0xFF));
            i = i >> 8;
            dest[offset + 1] = ((byte) (i & 0xFF));
            i = i >> 8;
            dest[offset + 2] = ((byte) (i & 0xFF));
            i = i >> 8;
            dest[offset + 3] = ((byte) (i & 0xFF));
        } else {
            dest[offset + 0] = ((byte) (i >> 24 & 0xFF));
            dest[offset + 1] = ((byte) (i >> 16 & 0xFF));
            dest[offset + 2] = ((byte) (i >> 8 & 0xFF));
            dest[offset + 3] = ((byte) (i & 0xFF));
        }
    }

    public static int getInt(final byte[] bytes, int offset) {
        if (offset + 4 > bytes.length) {
            throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
        }
        if (IS_BIG_ENDIAN) {
            // Each byte is masked after shifting so the sign extension of negative bytes can't
            // spill into the other positions.
            return (bytes[offset + 0] & 0x000000FF) | ((bytes[offset + 1] << 8) & 0x0000FF00)
                    | ((bytes[offset + 2] << 16) & 0x00FF0000)
                    | ((bytes[offset + 3] << 24) & 0xFF000000);
        } else {
            return ((bytes[offset + 0] << 24) & 0xFF000000)
                    | ((bytes[offset + 1] << 16) & 0x00FF0000)
                    | ((bytes[offset + 2] << 8) & 0x0000FF00) | (bytes[offset + 3] & 0x000000FF);
        }
    }

    public static void mapByteArray(byte[] dest, final int offset, byte[] bytesToMap) {
        // Checked up front so a too-long copy fails before any byte is written.
        if (bytesToMap.length + offset > dest.length) {
            throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
        }
        System.arraycopy(bytesToMap, 0, dest, offset, bytesToMap.length);
    }

    /**
     * Writes the UTF-8 bytes only, with no length prefix or terminator; byteSize gives the space
     * needed, e.g. 2 bytes for "é".
     */
    public static void mapString(byte[] dest, final int offset, String stringToMap) {
        try {
            mapByteArray(dest, offset, stringToMap.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is treated as impossible.
            throw new AssertionError(e);
        }
    }

    public static int byteSize(String string) {
        try {
            return string.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Holds the given array itself, not a copy, so writes show up in the caller's array and in
     * getBytes.
     */
    static public class ByteArrayNavigator {
        final private byte[] bytes;
        final private int length;
        private int offset;

        public ByteArrayNavigator(byte[] bytes) {
            this.bytes = bytes;
            this.offset = 0;
            this.length = bytes.length;
        }

        public int readByte() {
            // Returns the signed byte, so 0xFF reads as -1; reading past the end throws from the
            // array access.
            return bytes[offset++];
        }

        public void writeByte(int i) {
            // Writes past the end are dropped silently rather than thrown.
            if (offset < length) {
                bytes[offset++] = (byte) i;
            }
        }

        public int readInt() {
            // The offset advances only after getInt succeeds, so a failed read leaves the position
            // unchanged.
            int res = getInt(bytes, offset);
            offset += 4;
            return res;
        }

        public void writeInt(int i) {
            mapInt(bytes, offset, i);
            offset += 4;
        }

        /**
         * Copies from this navigator into dest at offsetDest.
         */
        public void readBytes(byte[] dest, final int offsetDest, final int lengthToRead) {
            // Both ranges are checked before copying, so on failure neither array nor offset
            // changes.
            if (offset + lengthToRead > length) {
                throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");
            }
            if (offsetDest + lengthToRead > dest.length) {
                throw new IndexOutOfBoundsException("End of map will be out of dest[] bounds");
            }
            System.arraycopy(bytes, offset, dest, offsetDest, lengthToRead);
            offset += lengthToRead;
        }

        public byte[] readBytes(final int lengthToRead) {
            if (offset + lengthToRead > length) {
                throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");
            }
            final byte[] res = new byte[lengthToRead];
            System.arraycopy(bytes, offset, res, 0, lengthToRead);
            offset += lengthToRead;
            return res;
        }

        public void writeBytes(byte[] src) {
            writeBytes(src, 0, src.length);
        }

        /**
         * Copies from src into this navigator at the current offset.
         */
        public void writeBytes(byte[] src, final int offsetSrc, final int lengthToWrite) {
            if (offset + lengthToWrite > length) {
                throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");
            }
            if (offsetSrc + lengthToWrite > src.length) {
                throw new IndexOutOfBoundsException("End of map will be out of src[] bounds");
            }
            System.arraycopy(src, offsetSrc, bytes, offset, lengthToWrite);
            offset += lengthToWrite;
        }

        public void writeBytes(final ByteArrayNavigator readNav, final int lengthToWrite) {
            // Copies from readNav's current position and advances both navigators by the same
            // count.
            writeBytes(readNav.getBytes(), readNav.getOffset(), lengthToWrite);
            readNav.setOffset(readNav.getOffset() + lengthToWrite);
        }

        public void writeString(String string) {
            try {
                // Write the UTF-8 bytes followed by a zero terminator
                final byte[] utf8bytes;
                utf8bytes = string.getBytes("utf-8");
                writeBytes(utf8bytes, 0, utf8bytes.length);
                // The terminator goes through writeByte, so when the string exactly fills the rest
                // of the array the zero is dropped without error.
                writeByte(0);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }

        public void setOffset(int offset) {
            // An offset equal to length is allowed and marks the end position.
            if (offset > this.length) {
                throw new IllegalArgumentException("Offset is out of array");
            }
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        public int getLength() {
            return length;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

}
