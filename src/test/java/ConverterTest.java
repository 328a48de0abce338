/*
 * Checks the converters end to end through run.main and the drop button, using files in a JUnit
 * temporary folder. blp builds a minimal texture header around given level-0 bytes. decode
 * converts it and reads back the PNG expected beside it. Each test then compares pixels, header
 * bytes or output files.
 */
import static org.junit.Assert.*;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConverterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Named with a dot before the extension
    File file(String extension, byte[] data) throws Exception {
        // createTempFile puts a random part between prefix and suffix, giving paths like
        // tex.123.blp.
        File f = File.createTempFile("tex.", extension, tmp.getRoot());
        Files.write(f.toPath(), data);
        return f;
    }

    // Level 0 at 1172; palette entry 1 is orange
    File blp(int encoding, int alphaDepth, int alphaType, int w, int h, int... data) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(1172 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // This int packs encoding, alpha depth and alpha type into bytes 8, 9 and 10.
        b.putInt(0x32504c42).putInt(1).putInt(encoding | alphaDepth << 8 | alphaType << 16).putInt(w).putInt(h);
        // The level-0 size goes at 84 and palette entry 1 at 148 + 4; the decoder ignores that
        // entry's zero top byte.
        b.putInt(1172).putInt(84, data.length).putInt(152, 0xff8000).position(1172);
        for (int d : data) {
            // Values are cut to their low byte, so 0xf8 is stored as a single byte.
            b.put((byte) d);
        }
        return file(".blp", b.array());
    }

    BufferedImage decode(File blp) throws Exception {
        run.main(new String[] {blp.getPath()});
        // Expects the converter to have written the PNG next to the input.
        return ImageIO.read(new File(blp.getPath().replace(".blp", ".png")));
    }

    @Test
    public void decodesEachEncoding() throws Exception {
        // encoding, alpha depth and type, width, height, pixels 0 and 1, level 0; DXT's pixel 0 takes colour 2
        for (int[] c : new int[][] {
                {1, 4, 0, 2, 1, 0x33ff8000, 0xff000000, 1, 0, 0xf3},
                {3, 8, 0, 2, 1, 0x04030201, 0x08070605, 1, 2, 3, 4, 5, 6, 7, 8},
                {2, 0, 0, 2, 2, 0xffaa0055, 0xff5500aa, 0, 0xf8, 0x1f, 0, 0x0e, 0, 0, 0},
                {2, 0, 0, 2, 2, 0xff7f007f, 0, 0x1f, 0, 0, 0xf8, 0x0e, 0, 0, 0},
                {2, 8, 1, 2, 2, 0xaa5500aa, 0x55aa0055, 0x5a, 0, 0, 0, 0, 0, 0, 0, 0x1f, 0, 0, 0xf8, 0x0e, 0, 0, 0},
                {2, 8, 7, 2, 2, 0xacaa0055, 0x205500aa, 200, 4, 0x3a, 0, 0, 0, 0, 0, 0, 0xf8, 0x1f, 0, 0x0e, 0, 0, 0},
                {2, 8, 7, 2, 2, 0x2baa0055, 0x005500aa, 4, 200, 0x32, 0, 0, 0, 0, 0, 0, 0xf8, 0x1f, 0, 0x0e, 0, 0, 0}}) {
            // Traces: in the palette row, index 1 with low nibble 3 gives 0x33ff8000. In the first
            // DXT row, index bits 0x0e pick colours 2 and 3. In the first type-7 row, index 2
            // gives (6*200+4)/7 = 0xac.
            BufferedImage png = decode(blp(c[0], c[1], c[2], c[3], c[4], Arrays.copyOfRange(c, 7, c.length)));
            assertEquals(c[5], png.getRGB(0, 0));
            assertEquals(c[6], png.getRGB(1, 0));
        }
    }

    @Test
    public void encodesPNGToRawBLP() throws Exception {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // A half-transparent pixel, so the round trip must keep alpha.
        image.setRGB(0, 0, 0x80123456);
        // Creates an empty file that ImageIO.write then overwrites.
        File png = file(".png", new byte[0]);
        ImageIO.write(image, "png", png);
        run.main(new String[] {png.getPath()});
        File blp = new File(png.getPath().replace(".png", ".blp"));
        // Byte 9 holds the alpha depth.
        assertEquals(8, Files.readAllBytes(blp.toPath())[9]);
        assertEquals(0x80123456, decode(blp).getRGB(0, 0));

        // No ImageIO reader recognises ten zero bytes, so no .blp may appear.
        png = file(".png", new byte[10]);
        run.main(new String[] {png.getPath()});
        assertFalse(new File(png.getPath().replace(".png", ".blp")).exists());
    }

    @Test
    public void dropConvertsEachFileAndLogsFailures() throws Exception {
        // bad is empty, below the 148-byte minimum, so only it fails to convert.
        final File first = blp(3, 8, 0, 1, 1, 1, 2, 3, 4), bad = file(".blp", new byte[0]), last = blp(3, 8, 0, 1, 1, 1, 2, 3, 4);
        DropButton button = new DropButton(DropButton.DECODER);
        JTextArea status = new JTextArea();
        button.setStatusControl(status);
        TransferHandler.TransferSupport drop = new TransferHandler.TransferSupport(button, new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return null;
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.equals(DataFlavor.javaFileListFlavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(first, bad, last);
            }
        });
        assertTrue(button.getTransferHandler().canImport(drop));
        assertTrue(button.getTransferHandler().importData(drop));
        String[] lines = status.getText().split("\n");
        // The failure on bad must not stop last from converting.
        assertTrue(lines[1].startsWith("Error converting " + bad));
        String png = last.getPath().replace(".blp", ".png");
        assertEquals("Converted " + last + " to " + png, lines[2]);
        assertTrue(new File(png).exists());
        File log = new File("error.txt");
        // The log holds the decoder's message for bad and is deleted, so later runs start without
        // it.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(bad + " is not"));
        assertTrue(log.delete());
    }
}
