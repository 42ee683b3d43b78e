/*
 * Holds static dialog helpers and cannot be instantiated.
 */
package obvatia.swing;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Small dialogs used by several forms.
 */
public final class SwingUtils {

    private SwingUtils() {
    }

    /**
     * Shows an error whose OK button is not the default button, so a scan or Enter typed while it
     * appears does not close it unseen.
     */
    public static void showErrorDialogWithNoDefaultSelection(Component parent, String message, String title) {
        Object[] options = {UIManagerText.ok()};
        // Passing null as the initial value leaves no default button, so only an explicit click or
        // key choice dismisses the dialog.
        JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                null, options, null);
    }

    private static final class UIManagerText {
        static String ok() {
            String ok = UIManager.getString("OptionPane.okButtonText");
            // Falls back to "OK" when the look and feel supplies no text for the button.
            return ok != null ? ok : "OK";
        }
    }
}
