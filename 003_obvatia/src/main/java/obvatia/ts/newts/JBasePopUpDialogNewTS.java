/*
 * Base for modal pop-ups that dispose themselves when closed and keep their content in the centre
 * of a BorderLayout. A subclass supplies the title through getDialogTitle and builds its
 * components in initializeAndAddComponents. It then hands the finished panel to setContent, which
 * frames the panel with that title and uses the same title for the window.
 */
package obvatia.ts.newts;

import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Base of the touch-screen pop-ups: a modal dialog whose content, framed by the title the subclass
 * gives, is set by the subclass once it has built its components.
 */
public abstract class JBasePopUpDialogNewTS extends JDialog implements ActionListener {
	protected ABSResourceBundle res;

	public JBasePopUpDialogNewTS(Frame parent) {
		super(parent, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
	}

	public abstract String getDialogTitle();

	protected abstract void initializeAndAddComponents();

	protected void setContent(JComponent content) {
		content.setBorder(BorderFactory.createTitledBorder(getDialogTitle()));
		setTitle(getDialogTitle());
		// Removing first means a later setContent replaces the earlier panel instead of being
		// added beside it.
		getContentPane().removeAll();
		getContentPane().add(content, BorderLayout.CENTER);
	}
}
