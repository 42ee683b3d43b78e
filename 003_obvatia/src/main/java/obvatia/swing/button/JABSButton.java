/*
 * A toolbar button is built with its text below a centred icon and is not focusable. setABSText
 * must be called after the text and icon are set, since it reads both. actionDestroy detaches
 * listeners and any action from the button.
 */
package obvatia.swing.button;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import obvatia.swing.ABSSettings;

/**
 * The button of the forms. A toolbar button shows its icon, with its text under it when the
 * session shows toolbar texts (setABSText); its text is always its tooltip.
 */
public class JABSButton extends JButton {

    /**
     * Fixed at construction; only toolbar buttons are affected by setABSText's hiding of text.
     */
    private final boolean toolbarButton;

    public JABSButton() {
        this(false);
    }

    public JABSButton(String text) {
        this(false);
        setText(text);
    }

    public JABSButton(boolean toolbarButton) {
        super();
        this.toolbarButton = toolbarButton;
        if (toolbarButton) {
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setFocusable(false);
        }
    }

    public boolean isToolbarButton() {
        return toolbarButton;
    }

    /** Shows or hides the text of a toolbar button as the session says; the text stays the tooltip. */
    public void setABSText() {
        String text = getText();
        // The tooltip is set only from non-empty text, so an earlier tooltip survives a blank
        // label.
        if (text != null && text.length() > 0) {
            setToolTipText(text);
        }
        // Text is hidden only for a toolbar button that has an icon, so a button without an icon
        // keeps its text visible.
        if (toolbarButton && getIcon() != null) {
            setHideActionText(!ABSSettings.isShowToolbarText());
            if (!ABSSettings.isShowToolbarText()) {
                super.setText("");
            }
        }
    }

    /** Whether the Tab key stops on this button. */
    public void setTABTraverseable(boolean traverseable) {
        setFocusable(traverseable);
    }

    /** Releases the button's listeners. */
    public void actionDestroy() {
        for (ActionListener l : getActionListeners()) {
            removeActionListener(l);
        }
        // Clearing the action as well removes any listener or properties an Action had attached.
        setAction(null);
    }
}
