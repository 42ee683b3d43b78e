/*
 * When clicked, opens the text typed in a linked text field. It uses the browser program given at
 * construction when there is one; otherwise java.awt.Desktop browses web-style addresses and opens
 * anything else as a local file. setTextFieldForFile must be called first, because without a field
 * every click only shows the no-file message.
 */
package obvatia.swing.button;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import javax.swing.JOptionPane;

import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * Opens the file or address named in a text field: with the browser program when one was given,
 * else with the desktop's program for it.
 */
public class JABSOpenButton extends JABSButton {

    private final String browserPath;
    private JABSStringTextField textFieldForFile;

    public JABSOpenButton() {
        this(null);
    }

    public JABSOpenButton(String browserPath) {
        super(false);
        this.browserPath = browserPath;
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/open.gif"));
        setToolTipText(ABSResourceBundle.getBundle("JABSButton_Res").getString("btnOpen"));
        addActionListener(e -> actionOpen());
    }

    public void setTextFieldForFile(JABSStringTextField textField) {
        this.textFieldForFile = textField;
    }

    /** Opens what the text field names; tells the user when it names nothing. */
    public void actionOpen() {
        // A missing field and a blank entry are treated alike, and it is the trimmed text that
        // gets opened.
        String target = textFieldForFile == null ? null : textFieldForFile.getText().trim();
        if (target == null || target.length() == 0) {
            JOptionPane.showMessageDialog(this, ABSResourceBundle.getBundle("JABSButton_Res").getString("msgNoFile"));
            return;
        }
        try {
            // A blank browser path counts as none. The process gets the target as its only
            // argument, and nothing waits for it to finish.
            if (browserPath != null && browserPath.trim().length() > 0) {
                new ProcessBuilder(browserPath.trim(), target).start();
            } else if (target.matches("^[a-zA-Z][a-zA-Z0-9+.-]+://.*")) {
                Desktop.getDesktop().browse(new URI(target));
            } else {
                Desktop.getDesktop().open(new File(target));
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
}
