/*
 * Builds Images from raw indexed pixel resources by wrapping each one in a small in-memory PNG.
 * readResource reads a palette of byteCount bytes and sets expectedSize to its color count.
 * loadImages reads a count byte, then for each image a width byte, a height byte and width times
 * height pixel bytes, and passes them to buildImage. readResource must be called first, because
 * buildImage sizes the palette from expectedSize. buildImage, writeInt and crc32 share the buffer
 * and pos fields.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class SpriteLoader {

    private int[] crcTable;
    private int pos;
    private int chunkStart;
    private int totalLength;
    private byte[] buffer;
    private byte[] pngHeader = new byte[]{
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A,
            0, 0, 0, 0xD, 0x49, 0x48, 0x44, 0x52,
            0, 0, 0, 0, 0, 0, 0, 0,
            0x08, 0x03, 0, 0, 0
    };
    private byte[] pngTrailer = new byte[]{0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82};
    private int expectedSize;

    /**
     * Fills the byte-wise table for the standard CRC-32 that PNG chunks carry.
     */
    public SpriteLoader() {
        crcTable = new int[256];
        int i = 256;
        while (--i >= 0) {
            int c = i;
            int j = 8;
            while (--j >= 0) {
                if ((c & 1) != 0) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTable[i] = c;
        }
    }

    // Assembles an indexed PNG (IHDR, PLTE, tRNS, stored IDAT, IEND) in memory
    private Image buildImage(int w, int h, int maxColors, byte[] pixels, byte[] palette, int srcX, int srcY) {
        // Sizes the buffer exactly. With w 10, h 4 and 16 colors: 48 + 44 + 72 + 8 + 13 = 185,
        // which is what the header, palette, transparency, data and trailer chunks add up to.
        totalLength = maxColors * 3 + (w + 1) * h + 12 * 6 + 8;
        totalLength += 13;
        buffer = new byte[totalLength];


        int k = 0;
        while (k < pngHeader.length) {
            buffer[k] = pngHeader[k];
            ++k;
        }
        // Only the low bytes of the big-endian width and height fields are set, so both must be
        // below 256.
        buffer[19] = (byte) w;
        buffer[23] = (byte) h;

        pos = pngHeader.length;

        // The CRC covers the 17 bytes from the chunk type through its 13 data bytes, starting at
        // 29 - 17 = 12.
        writeInt(crc32(buffer, pos - 17, 17));
        writeInt(maxColors * 3);
        chunkStart = pos;
        writeInt(0x504C5445);
        k = 0;
        while (k < maxColors * 3) {
            buffer[pos++] = palette[k++];
        }
        writeInt(crc32(buffer, chunkStart, pos - chunkStart));
        // A one-byte transparency chunk whose zero marks palette entry 0 as fully transparent.
        writeInt(1);
        chunkStart = pos;
        writeInt(0x74524e53);
        buffer[pos++] = 0;
        writeInt(crc32(buffer, chunkStart, pos - chunkStart));
        int rawLen = (w + 1) * h;
        // The 11 extra bytes are a 2-byte stream header, 5 bytes of stored-block header and the
        // 4-byte Adler-32 checksum.
        writeInt(rawLen + 5 + 6);
        chunkStart = pos;
        writeInt(1229209940);
        buffer[pos++] = 120;
        buffer[pos++] = (byte) 0xDA;
        // Marks a single final stored block, so rawLen must fit in its 16-bit little-endian
        // length, with the one's complement of each length byte written after it.
        buffer[pos++] = 1;
        buffer[pos++] = (byte) rawLen;
        buffer[pos++] = (byte) (rawLen >>> 8);
        buffer[pos] = (byte) ~buffer[pos - 2];
        pos++;
        buffer[pos] = (byte) ~buffer[pos - 2];
        pos++;
        int dataStart = pos;
        int srcOffset = 0;
        for (k = h - 1; k >= 0; --k) {
            // Each row starts with filter byte 0, then w palette indexes copied in source order.
            buffer[pos++] = 0;
            int x = w - 1;
            while (x >= 0) {
                buffer[pos++] = pixels[srcOffset++];
                --x;
            }
        }
        // Adler-32 of the uncompressed scanlines
        int s1 = 1;
        int s2 = 0;
        int i = 0;
        while (i < rawLen) {
            s1 += buffer[dataStart + i] & 0xFF;
            s2 += s1;
            // Reducing each sum on every byte keeps both within an int.
            s1 %= 0xFFF1;
            s2 %= 0xFFF1;
            ++i;
        }
        writeInt(s2 << 16 | s1);
        // The chunk CRC covers the type tag, the whole stream and the checksum.
        writeInt(crc32(buffer, chunkStart, pos - chunkStart));
        k = 0;
        while (k < pngTrailer.length) {
            buffer[pos++] = pngTrailer[k];
            ++k;
        }
        return Image.createImage(buffer, 0, pos);
    }

    /**
     * Writes the low 32 bits big-endian, as PNG lengths, tags and CRCs require.
     */
    private void writeInt(long value) {
        buffer[pos++] = (byte) (value >>> 24 & 0xFF);
        buffer[pos++] = (byte) (value >>> 16 & 0xFF);
        buffer[pos++] = (byte) (value >>> 8 & 0xFF);
        buffer[pos++] = (byte) (value & 0xFF);
    }

    private long crc32(byte[] data, int offset, int length) {
        int val = -1;
        while (--length >= 0) {
            val = crcTable[(val ^ data[offset++]) & 0xFF] ^ val >>> 8;
        }
        // The register is complemented and returned as an unsigned 32-bit value.
        return ~val & 0xFFFFFFFFL;
    }

    /**
     * Reads until the array is full or the stream ends. Any failure, including a missing resource,
     * is printed and yields null.
     */
    public final byte[] readResource(String filename, int byteCount) {
        try {
            InputStream inputStream = getClass().getResourceAsStream(filename);
            byte[] output = new byte[byteCount];
            int bytesRead = 0;
            int amount = 0;
            // One color per three bytes; buildImage uses this as the palette size.
            expectedSize = byteCount / 3;
            do {
                bytesRead = inputStream.read(output, amount, output.length - amount);
                amount += bytesRead;
            } while (bytesRead != -1 && amount < output.length);
            inputStream.close();
            System.gc();
            return output;
        } catch (Throwable t) {
            t.printStackTrace();
            System.gc();
            return null;
        }
    }

    public final Image[] loadImages(String fileName, byte[] palette) {
        try {
            DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream(fileName));
            int nImages = inputStream.readUnsignedByte();
            // Reused for every image; width and height are single bytes, so w * h is at most 65025
            // and fits.
            byte[] buffer = new byte[65535];
            Image[] images = new Image[(char) nImages];
            char i = 0;
            while (i < nImages) {
                char imageWidth = (char) inputStream.readUnsignedByte();
                char imageHeight = (char) inputStream.readUnsignedByte();
                int dataSize = imageWidth * imageHeight;
                int amount = 0;
                int bytesRead = 0;
                do {
                    bytesRead = inputStream.read(buffer, amount, dataSize - amount);
                    amount += bytesRead;
                } while (bytesRead != -1 && amount < dataSize);
                Image img = null;
                try {
                    // A failed build is printed and leaves that entry null; the other images still
                    // load.
                    img = buildImage(imageWidth, imageHeight, expectedSize, buffer, palette, 0, 0);
                } catch (Throwable t) {
                    System.out.println(t.toString());
                }
                images[i] = img;
                ++i;
            }
            // Drops the last PNG buffer so it can be collected.
            this.buffer = null;
            System.gc();
            inputStream.close();
            return images;
        } catch (Throwable t) {
            System.out.println(t.toString());
            return null;
        }
    }
}
