/*
 * Builds a Save button: passes the toolbar flag to JABSButton (false from the no-argument
 * constructor), then sets the save icon and the text under key btnSave in the JABSButton_Res
 * bundle.
 */
package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * The Save button: its icon and its text.
 */
public class JABSSaveButton extends JABSButton {

    public JABSSaveButton() {
        this(false);
    }

    public JABSSaveButton(boolean toolbarButton) {
        super(toolbarButton);
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/save.gif"));
        setText(ABSResourceBundle.getBundle("JABSButton_Res").getString("btnSave"));
        setABSText();
    }
}
