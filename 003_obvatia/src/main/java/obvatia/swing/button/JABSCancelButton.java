/*
 * Builds a Cancel button: passes the toolbar flag to JABSButton (false from the no-argument
 * constructor), then sets the Cancel icon and the text under key btnCancel in the JABSButton_Res
 * bundle.
 */
package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * The Cancel button: its icon and its text.
 */
public class JABSCancelButton extends JABSButton {

    public JABSCancelButton() {
        this(false);
    }

    public JABSCancelButton(boolean toolbarButton) {
        super(toolbarButton);
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        setText(ABSResourceBundle.getBundle("JABSButton_Res").getString("btnCancel"));
        setABSText();
    }
}
