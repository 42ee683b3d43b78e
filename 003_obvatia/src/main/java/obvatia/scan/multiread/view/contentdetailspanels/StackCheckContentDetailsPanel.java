/*
 * One large, bold, centred label. setPackStackLabel fills it from words in the
 * MultiReadStackCheck_Res bundle, and clearScreen sets it back to a single space.
 */
package obvatia.scan.multiread.view.contentdetailspanels;

import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** The stack check's line above its tables: whether the stack read is a pack or a stack, of what, and its size. */
public class StackCheckContentDetailsPanel extends ContentDetailsPanel {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");
	/**
	 * A single space instead of an empty text keeps the label's height while nothing is shown.
	 */
	private final JLabel lblPackStack = new JLabel(" ", SwingConstants.CENTER);

	public StackCheckContentDetailsPanel() {
		setLayout(new BorderLayout());
		lblPackStack.setFont(new Font("Arial", Font.BOLD, 24));
		add(lblPackStack, BorderLayout.CENTER);
	}

	public void setPackStackLabel(boolean pack, String stackPackDescription, boolean identified, int stackQty) {
		String kind = res.getString(pack ? "lblPack" : "lblStack");
		// An identified stack with a null description shows the kind followed by a space; an
		// unidentified one shows the lblNotIdentified word instead.
		String what = identified ? (stackPackDescription != null ? stackPackDescription : "") : res.getString("lblNotIdentified");
		// Example: an identified pack described "X" with size 4 gives the lblPack word followed by
		// " X (4)"; a size of 0 or less adds no count.
		lblPackStack.setText(kind + " " + what + (stackQty > 0 ? " (" + stackQty + ")" : ""));
	}

	public void clearScreen() {
		lblPackStack.setText(" ");
	}
}
