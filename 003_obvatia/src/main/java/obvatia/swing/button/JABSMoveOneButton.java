/*
 * An icon-only arrow button that is never a toolbar button. Its margin is cut to one pixel on each
 * side so the button stays close around the icon.
 */
package obvatia.swing.button;

import obvatia.util.ABSIconProvider;

import java.awt.Insets;

/**
 * The small arrow button that moves one step on (moves a selected item across, or starts the next
 * step of a form).
 */
public class JABSMoveOneButton extends JABSButton {

    public JABSMoveOneButton() {
        super(false);
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/moveone.gif"));
        setMargin(new Insets(1, 1, 1, 1));
    }
}
