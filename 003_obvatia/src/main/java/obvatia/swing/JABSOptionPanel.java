/*
 * A JDialog that wraps a JOptionPane with a single default button, so the message can be shown
 * modally or modelessly and closed either by the user or by the program through actionClose. The
 * pane's value property changes when the user presses its button, and that change closes the
 * dialog.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A message dialog that the program can also close itself (actionClose), e.g. when the next scan
 * makes the message obsolete.
 */
public class JABSOptionPanel extends JDialog {

    public JABSOptionPanel(Frame owner, Icon icon, String message, String title, int messageType, boolean modal) {
        super(owner, title, modal);
        JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, icon);
        // JOptionPane sets its value property when its button is pressed; the listener turns that
        // into closing the dialog.
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
            // Null and UNINITIALIZED_VALUE are not answers, and the isVisible test stops a second
            // close once the dialog is already hidden.
            if (isVisible() && e.getNewValue() != null && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                actionClose();
            }
        });
        getContentPane().add(pane, BorderLayout.CENTER);
        // Packs first so the dialog has its size when it is centred on the owner.
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the message in a modal dialog and waits until the user closes it. */
    public static void showMessageDialogModal(Frame owner, Icon icon, String message, String title, int messageType) {
        JABSOptionPanel dialog = new JABSOptionPanel(owner, icon, message, title, messageType, true);
        // Modal, so this blocks until the dialog is closed; dispose then frees it.
        dialog.setVisible(true);
        dialog.dispose();
    }

    /** Closes the message. */
    public void actionClose() {
        setVisible(false);
        dispose();
    }
}
