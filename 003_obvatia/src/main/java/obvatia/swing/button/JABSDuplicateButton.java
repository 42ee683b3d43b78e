/*
 * Builds a Duplicate button: passes the toolbar flag to JABSButton (false from the no-argument
 * constructor), then sets the duplicate icon and the text under key btnDuplicate in the
 * JABSButton_Res bundle.
 */
package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * The Duplicate button: its icon and its text.
 */
public class JABSDuplicateButton extends JABSButton {

    public JABSDuplicateButton() {
        this(false);
    }

    public JABSDuplicateButton(boolean toolbarButton) {
        super(toolbarButton);
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/duplicate.gif"));
        setText(ABSResourceBundle.getBundle("JABSButton_Res").getString("btnDuplicate"));
        setABSText();
    }
}
