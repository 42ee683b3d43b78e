/*
 * Three stacked labels: the percentage, then the approved count, then the rejected count, each set
 * separately by the caller. The background and text colours are also set from outside for each
 * outcome, and clearPanel restores the neutral look. The panel's preferred size comes from
 * MultiReadLabelsFont.
 */
package obvatia.scan.multiread.view.processinfopanel;

import obvatia.scan.multiread.view.infopanel.MultiReadLabelsFont;
import obvatia.util.ABSResourceBundle;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The validation panel of a scanning screen: the percentage of the scanned tags that were
 * validated, with the approved and rejected counts, coloured by the outcome.
 */
public class GenericProcessScanInfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected final ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	private final JLabel lblPercentage = new JLabel("0 %", SwingConstants.CENTER);
	private final JLabel lblApproved = new JLabel();
	private final JLabel lblRejected = new JLabel();

	public GenericProcessScanInfoPanel() {
		super(new GridLayout(0, 1));
		MultiReadLabelsFont fonts = new MultiReadLabelsFont();
		setBorder(BorderFactory.createEtchedBorder());
		setPreferredSize(fonts.getProcessScanInfoPanelPreferredDimension());
		lblPercentage.setFont(fonts.getProgressLabelValueFont());
		lblApproved.setFont(fonts.getLabelApprovedRejectedValueFont());
		lblRejected.setFont(fonts.getLabelApprovedRejectedValueFont());
		add(lblPercentage);
		add(lblApproved);
		add(lblRejected);
		// clearPanel sets the initial texts, so the approved and rejected labels are not blank at
		// first.
		clearPanel();
	}

	public void setPercentageValue(int percentage) {
		// Example: 75 gives "75 %"; the value is shown as given, without bounds.
		lblPercentage.setText(percentage + " %");
	}

	public void setApprovedValue(long approved) {
		// The text is the lblApproved word, a space and the number; for example, 12 gives that
		// word followed by " 12".
		lblApproved.setText(res.getString("lblApproved") + " " + approved);
	}

	public void setRejectedValue(long rejected) {
		lblRejected.setText(res.getString("lblRejected") + " " + rejected);
	}

	public void setBackgroundColor(Color color) {
		setBackground(color);
	}

	public void setLabelsForeground(Color color) {
		lblPercentage.setForeground(color);
		lblApproved.setForeground(color);
		lblRejected.setForeground(color);
	}

	public void clearPanel() {
		setPercentageValue(0);
		setApprovedValue(0);
		setRejectedValue(0);
		// A null background makes the panel take its background from its parent again.
		setBackgroundColor(null);
		// The foreground goes back to black on all three labels, whatever colour the last outcome
		// set.
		setLabelsForeground(Color.BLACK);
	}
}
