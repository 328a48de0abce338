/*
 * Loads any image ImageIO can read and writes it as an uncompressed BLP with 8-bit alpha, in the
 * layout the decoder's raw path reads back.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class BLPEncoder {
    private BufferedImage image;

    public BLPEncoder(String type, String fileName) throws IOException {
        image = ImageIO.read(new File(fileName));
        // ImageIO.read returns null when no reader recognises the data; type only names the format
        // in this message.
        if (image == null) {
            throw new IOException(fileName + " is not a readable " + type + " image");
        }
    }

    public void writeBLP(String fileName) throws IOException {
        int w = image.getWidth(), h = image.getHeight();
        ByteBuffer b = ByteBuffer.allocate(1172 + 4 * w * h).order(ByteOrder.LITTLE_ENDIAN);
        // Writes bytes 8 to 11 as encoding 3, alpha depth 8, alpha type 8 and 0. Level 0 starts at
        // 1172, which is 148 plus room for 256 palette ints.
        b.putInt(0x32504c42).putInt(1).put(new byte[] {3, 8, 8, 0}).putInt(w).putInt(h).putInt(1172);
        // Writes the level-0 size at 84; every other offset and the palette stay zero from
        // allocation.
        b.putInt(84, 4 * w * h).position(1172);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                b.putInt(image.getRGB(x, y));
            }
        }
        Files.write(Paths.get(fileName), b.array());
    }
}
