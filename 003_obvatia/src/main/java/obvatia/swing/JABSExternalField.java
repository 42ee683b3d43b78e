/*
 * A panel of a text field and a button. The button opens a dialog given by setDialog, placed
 * relative to the panel, after actionBeforeSettingVisible prepares it. The text shown is set by
 * callers through setText, not by the dialog.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import obvatia.util.ABSResourceBundle;

/**
 * A field whose value is edited in its own dialog: it shows the value as text, and its button opens
 * the dialog.
 */
public class JABSExternalField extends JPanel {

    protected JDialog dialog;
    private final JABSRedisplayField textField = new JABSRedisplayField();
    private final JButton button = new JButton("...");

    public JABSExternalField() {
        super(new BorderLayout());
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(e -> openDialog());
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
    }

    public JDialog getDialog() {
        return dialog;
    }

    /** Opens the dialog next to the field. */
    public void openDialog() {
        // Without a dialog the user gets a message and nothing opens.
        if (dialog == null) {
            JOptionPane.showMessageDialog(this, ABSResourceBundle.getBundle("JABSExternalField_Res").getString("msgNoDialog"));
            return;
        }
        dialog.setLocationRelativeTo(this);
        // Runs after positioning and before showing, so a subclass can fill the dialog; the
        // default pack sizes it to its contents.
        actionBeforeSettingVisible();
        // If the dialog is modal, this call returns only once it is closed.
        dialog.setVisible(true);
    }

    /** Prepares the dialog before it is shown: it takes its size. */
    protected void actionBeforeSettingVisible() {
        dialog.pack();
    }

    /** Closes the dialog. */
    public synchronized void closeDialog() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    public void setText(String text) {
        // Null is shown as empty text.
        textField.setText(text == null ? "" : text);
    }

    public String getText() {
        return textField.getText();
    }

    public void setToolTipText(String text) {
        super.setToolTipText(text);
        textField.setToolTipText(text);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the button follows the enabled state; the text field is left as it is.
        button.setEnabled(enabled);
    }
}
