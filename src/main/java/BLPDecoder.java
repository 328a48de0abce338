/*
 * Decodes a BLP texture's first mip level into an ARGB image that writePNG saves as PNG. The
 * constructor reads the whole file and checks the header. It then fills the image by one of three
 * paths, chosen by the encoding byte: palette indices with a separate alpha plane, raw 32-bit
 * pixels, or 4x4 compressed colour blocks with optional explicit or interpolated alpha. rgb565 and
 * mix build each block's colour table.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class BLPDecoder {
    private BufferedImage image;

    public BLPDecoder(String fileName) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(fileName))).order(ByteOrder.LITTLE_ENDIAN);
        // The file must hold at least the 148-byte header, because the palette starts right after
        // it. Encoding must be 1 (palette), 3 (raw) or anything else in range, which takes the
        // block path.
        if (b.limit() < 148 || b.getInt(0) != 0x32504c42 || b.get(8) < 1 || b.get(8) > 3) {
            throw new IOException(fileName + " is not a readable BLP2 texture");
        }
        int encoding = b.get(8), alphaDepth = b.get(9), alphaType = b.get(10);
        // These header fields are little-endian ints: width at 12, height at 16, and the offset of
        // level 0 at 20.
        int w = b.getInt(12), h = b.getInt(16), o = b.getInt(20);
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        if (encoding == 1) {
            // bits masks one alpha sample. With depth 4, bits is 15, and pixel 3 reads byte o+n+1
            // shifted right by 4; a sample of 15 then scales to 255.
            int n = w * h, bits = (1 << alphaDepth) - 1;
            for (int i = 0; i < n; i++) {
                // Alpha follows the indices, lowest bits first
                int a = alphaDepth == 0 ? 255 : (b.get(o + n + i * alphaDepth / 8) >> i * alphaDepth % 8 & bits) * 255 / bits;
                // Palette entries are 4-byte ints from offset 148. Their top byte is dropped, so
                // alpha comes only from the alpha plane.
                image.setRGB(i % w, i / w, a << 24 | b.getInt(148 + 4 * (b.get(o + i) & 255)) & 0xffffff);
            }
        } else if (encoding == 3) {
            // Each pixel is one little-endian ARGB int, stored row by row.
            for (int i = 0; i < w * h; i++) {
                image.setRGB(i % w, i / w, b.getInt(o + 4 * i));
            }
        } else {
            for (int y = 0; y < h; y += 4) {
                for (int x = 0; x < w; x += 4) {
                    // DXT3 and DXT5 keep 8 bytes of alpha before the colour part
                    int c = alphaType == 0 ? o : o + 8;
                    int c0 = b.getShort(c) & 0xffff, c1 = b.getShort(c + 2) & 0xffff;
                    // Four-colour mode applies when c0 > c1 or the block has an alpha part;
                    // otherwise colour 2 is the midpoint and colour 3 is transparent black. For
                    // example, c0 0xf800 and c1 0x001f give colour 2 = 0xffaa0055.
                    boolean four = c0 > c1 || alphaType != 0;
                    int[] colours = {rgb565(c0), rgb565(c1), 0, 0};
                    colours[2] = four ? mix(colours, 2, 1, 3) : mix(colours, 1, 1, 2);
                    colours[3] = four ? mix(colours, 1, 2, 3) : 0;
                    long alpha = b.getLong(o);
                    int a0 = b.get(o) & 255, a1 = b.get(o + 1) & 255;
                    for (int k = 0; k < 16; k++) {
                        // Each pixel takes two index bits; pixel k sits at row k/4, column k%4.
                        int pixel = colours[b.getInt(c + 4) >>> 2 * k & 3];
                        if (alphaType == 1) {
                            // Explicit 4-bit alpha; multiplying by 17 maps 15 to 255.
                            pixel = (int) (alpha >>> 4 * k & 15) * 17 << 24 | pixel & 0xffffff;
                        } else if (alphaType == 7) {
                            // Interpolated alpha uses two endpoint bytes, then 3-bit indices
                            // starting at bit 16. With a0 = 200 and a1 = 4, index 2 gives
                            // (6*200+4)/7 = 172; when a0 <= a1, indices 6 and 7 mean 0 and 255.
                            int i = (int) (alpha >>> 16 + 3 * k & 7);
                            int a = i == 0 ? a0 : i == 1 ? a1 : a0 > a1 ? ((8 - i) * a0 + (i - 1) * a1) / 7
                                    : i == 6 ? 0 : i == 7 ? 255 : ((6 - i) * a0 + (i - 1) * a1) / 5;
                            pixel = a << 24 | pixel & 0xffffff;
                        }
                        // Blocks that overhang the right or bottom edge drop the pixels outside
                        // the image.
                        if (x + k % 4 < w && y + k / 4 < h) {
                            image.setRGB(x + k % 4, y + k / 4, pixel);
                        }
                    }
                    // The next block starts right after this block's 8 colour bytes.
                    o = c + 8;
                }
            }
        }
    }

    /**
     * Expands the 5-6-5 bit fields to 8-bit opaque channels; 0xf800 gives 0xffff0000.
     */
    private static int rgb565(int c) {
        return 0xff000000 | (c >> 11) * 255 / 31 << 16 | (c >> 5 & 63) * 255 / 63 << 8 | (c & 31) * 255 / 31;
    }

    /**
     * Per channel, computes (colour0*w0 + colour1*w1)/d, truncated, with alpha forced to 255.
     */
    private static int mix(int[] colours, int w0, int w1, int d) {
        int m = 0xff000000;
        for (int s = 0; s < 24; s += 8) {
            m |= ((colours[0] >> s & 255) * w0 + (colours[1] >> s & 255) * w1) / d << s;
        }
        return m;
    }

    public void writePNG(String fileName) throws IOException {
        ImageIO.write(image, "png", new File(fileName));
    }
}
