/*
 * A button that converts files dropped onto it, from BLP to PNG or back, depending on the type it
 * is built with. Its transfer handler accepts only file lists. It converts each file in turn to a
 * sibling file with the swapped extension and reports each result to the status area.
 * setStatusControl must be called before any drop.
 */
import java.awt.datatransfer.DataFlavor;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

public class DropButton extends JButton {
    public static final int DECODER = 0;
    public static final int ENCODER = 1;
    private JTextArea status;

    public DropButton(final int type) {
        super(type == DECODER ? "BLP -> PNG" : "PNG -> BLP");
        setTransferHandler(new TransferHandler() {
            public boolean canImport(TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            public boolean importData(TransferSupport support) {
                try {
                    for (Object file : (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
                        String in = file.toString();
                        // Swaps the extension, or adds one
                        String out = in.replaceFirst("(\\.[^./\\\\]*)?$", type == DECODER ? ".png" : ".blp");
                        try {
                            if (type == DECODER) {
                                new BLPDecoder(in).writePNG(out);
                            } else {
                                new BLPEncoder("png", in).writeBLP(out);
                            }
                            status.append("Converted " + in + " to " + out + "\n");
                        } catch (Exception e) {
                            status.append("Error converting " + in + ": " + e + "\n");
                            PrintWriter log = new PrintWriter(new FileWriter("error.txt", true));
                            e.printStackTrace(log);
                            log.close();
                        }
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    public void setStatusControl(JTextArea status) {
        this.status = status;
    }
}
