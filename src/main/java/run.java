/*
 * Converts images between BLP and PNG, either from the command line or through a small Swing
 * window. With exactly one argument, the file's ending picks the direction: BLPDecoder reads a
 * .blp and writes a .png beside it, BLPEncoder reads a .png and writes a .blp, and any other name
 * prints usage text to standard error. With any other argument count it builds a window holding
 * two DropButton instances that share one text area for status messages, plus a Help button.
 * Exceptions from either path are caught at the top of main and printed.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class run {
    public static void main(String[] args) throws IOException {
        try {
            // Zero arguments or two and more all fall through to the window, so only a single
            // argument selects command-line mode.
            if (args.length == 1) {
                if (args[0].endsWith("blp")) {
                    String blpName = args[0];
                    BLPDecoder decoder = new BLPDecoder(blpName);
                    // The output name drops the last three characters and appends the new ending,
                    // so "icon.blp" becomes "icon." plus "png", giving "icon.png"; an existing
                    // file of that name is the write target.
                    String pngName = blpName.substring(0, blpName.length() - 3) + "png";
                    decoder.writePNG(pngName);
                    System.out.println("Converted " + blpName + " to " + pngName);
                } else if (args[0].endsWith("png")) {
                    String pngName = args[0];
                    BLPEncoder encoder = new BLPEncoder("png", pngName);
                    // Same renaming in the other direction: "icon.png" becomes "icon.blp".
                    String blpName = pngName.substring(0, pngName.length() - 3) + "blp";
                    encoder.writeBLP(blpName);
                    System.out.println("Converted " + pngName + " to " + blpName);
                } else {
                    System.err.println("Usage: util <filename>");
                    System.err.println("filename must be either a .blp or a .png");
                    System.err.println("");
                    System.err.println("-or-");
                    System.err.println("");
                    System.err.println("Usage: util -encode/-decode <directory>");
                    System.err.println("will convert all blp or png files in that directory (will overwrite target files without warning!)");
                }
            } else {
                // The cross-platform look and feel is used instead of the system default, so the
                // window looks the same on every platform.
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

                JFrame gui = new JFrame();
                gui.setTitle("WoW Image Converter v0.99");
                Container contentPane = gui.getContentPane();
                contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
                // Built but never added to the window
                JPanel spinners = new JPanel();
                spinners.setLayout(new GridLayout(3, 2));
                spinners.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
                spinners.add(new Label("Mipmaps"));
                JSlider mipmaps = new JSlider(JSlider.HORIZONTAL, 1, 8, 8);
                mipmaps.setPaintLabels(true);
                mipmaps.setPaintTicks(true);
                mipmaps.setSnapToTicks(true);
                mipmaps.setMinorTickSpacing(1);
                spinners.add(mipmaps);
                spinners.add(new Label("x"));
                spinners.add(new Label("y"));
                spinners.add(new Label("x"));
                spinners.add(new Label("y"));

                Container buttonPane = new Container();
                // Zero rows with two columns lets the grid grow by rows as needed, which places
                // the two buttons side by side.
                buttonPane.setLayout(new GridLayout(0, 2));
                DropButton decoder = new DropButton(DropButton.DECODER);
                DropButton encoder = new DropButton(DropButton.ENCODER);
                buttonPane.add(decoder);
                buttonPane.add(encoder);
                contentPane.add(buttonPane);
                JTextArea status = new JTextArea(3, 3);
                JScrollPane statusScroll = new JScrollPane(status);
                // Read-only so only the program's own messages appear; the scroll pane lets a long
                // log stay reachable in the fixed-size window.
                status.setEditable(false);
                status.append("Drop the file(s) you want to process on one of the buttons above\n");
                status.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                contentPane.add(statusScroll);
                JButton info = new JButton("Help");
                info.setAlignmentX(Component.CENTER_ALIGNMENT);
                info.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        JOptionPane.showMessageDialog((Component)ae.getSource(), "Written by Quillmaker\n\nSend bug reports to bugs@imageconv.example\n\nIf you think you found a bug please\nremember to attach the error.txt\nthat the program creates on a crash\nas well as any image file that leads to an error");
                    }
                });
                contentPane.add(info);
                // Both buttons get the same text area, so decoding and encoding messages are
                // interleaved in one log.
                decoder.setStatusControl(status);
                encoder.setStatusControl(status);

                gui.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Ends the whole process when the window closes, rather than only hiding
                        // the frame.
                        System.exit(0);
                    }
                });
                // Size is set before the window is shown, and resizing is then turned off.
                gui.setSize(400, 300);
                gui.setResizable(false);
                gui.setVisible(true);
            }
        } catch (Exception e) {
            // The message goes to standard output while printStackTrace writes the trace to
            // standard error.
            System.out.println("Critical error, terrible bug");
            e.printStackTrace();
        }
    }
}
