/*
 * Builds a dialog that collects a reference and a comment, optionally below a read-only process
 * name, and records whether it ended through OK. Callers set the texts, show the dialog
 * themselves, then read wasCanceled, getReference and getComment once it is closed; the text
 * components keep their contents after dispose.
 */
package obvatia.forms.applicationaccess;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSResourceBundle;

/**
 * Asks, before a process or script runs, for the reference and the comment that its run is logged
 * with. Closed with OK it hands them on; closed otherwise it counts as cancelled.
 */
public class RunDBScriptForm extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("RunDBScript_Res");
	private final JABSStringTextField txtProcess = new JABSStringTextField();
	private final JABSStringTextField txtReference = new JABSStringTextField();
	private final JABSTextArea txtComment = new JABSTextArea();
	private final JABSButton btnOk = new JABSButton(false);
	/**
	 * True until OK is pressed; Cancel and the window's close box both leave it true.
	 */
	private boolean canceled = true;

	/**
	 * @param modal       whether the dialog blocks its owner
	 * @param showProcess whether the process (setTxtProcess) is shown
	 */
	public RunDBScriptForm(Frame owner, boolean modal, boolean showProcess, String title) {
		super(owner, title, modal);
		// Closing by the window frame disposes without touching canceled, so it counts as a
		// cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		txtProcess.setEditable(false);
		txtProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtComment.setRows(4);
		ABSGridBagPanel fields = new ABSGridBagPanel();
		// Rows are numbered from 1: with the process shown it takes row 1, the reference row 2 and
		// the comment row 3; without it the reference and comment move up to rows 1 and 2.
		int row = 1;
		if (showProcess) {
			fields.addComponent(new JLabel(res.getString("lblProcess")), row, 1);
			fields.addComponent(txtProcess, row++, 2);
		}
		fields.addComponent(new JLabel(res.getString("lblReference")), row, 1);
		fields.addComponent(txtReference, row++, 2);
		fields.addComponent(new JLabel(res.getString("lblComment")), row, 1);
		fields.addFilledComponent(txtComment, row, 2, 1, 1, 1);

		btnOk.setText(res.getString("btnOk"));
		btnOk.addActionListener(e -> {
			// Set before dispose so the answer is known once a modal setVisible returns.
			canceled = false;
			dispose();
		});
		JABSButton btnCancel = new JABSCancelButton(false);
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in the fields presses OK.
		getRootPane().setDefaultButton(btnOk);
	}

	public void setTxtProcess(String process) {
		txtProcess.setText(process);
	}

	public void setBtnOkText(String text) {
		// Changes only the label of OK; its action still confirms.
		btnOk.setText(text);
	}

	/** Puts the cursor in the reference. */
	public void setFocus() {
		txtReference.requestFocusInWindow();
	}

	public boolean wasCanceled() {
		return canceled;
	}

	public String getReference() {
		return txtReference.getText();
	}

	public String getComment() {
		return txtComment.getText();
	}
}
