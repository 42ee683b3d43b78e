/*
 * Builds a Delete button: passes the toolbar flag to JABSButton (false from the no-argument
 * constructor), then sets the delete icon and the text under key btnDelete in the JABSButton_Res
 * bundle.
 */
package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * The Delete button: its icon and its text.
 */
public class JABSDeleteButton extends JABSButton {

    public JABSDeleteButton() {
        this(false);
    }

    public JABSDeleteButton(boolean toolbarButton) {
        super(toolbarButton);
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/delete.gif"));
        setText(ABSResourceBundle.getBundle("JABSButton_Res").getString("btnDelete"));
        setABSText();
    }
}
