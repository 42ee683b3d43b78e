/*
 * Non-modal dialog, owned by the main frame, that collects one sterilization date for an
 * autocomplete of batch details. The caller hands over the rows to complete and the sterile rows,
 * of which only the count is shown, then calls actionNew to prefill today's date. OK sends the
 * batch id, the rows and the date to the server in a single call and disposes on success. Cancel
 * only disposes. actionDestroy releases the row list afterwards.
 */
package obvatia.forms.ors;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The sterilization run of an autocomplete: some of the rows to complete are delivered sterile, so the date of
 * their sterilization run is asked. Saved, the rows' counts out are completed and the sterile ones get the date;
 * the batch's details then close it.
 */
public class SterilizationRunForAutocompleteCleanroomBatchDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	private final long cleanroomBatchID;
	private final JABSDateField dfSterilizationDate = new JABSDateField();
	private final JLabel lblSterileRows = new JLabel();
	/**
	 * Null until setCleanroomBatchProductsToAutocomplete runs, and null again after actionDestroy;
	 * actionSave passes it to the server as it stands.
	 */
	private ArrayList<DTOCleanroomBatchDetails> cleanroomBatchProductsToAutocomplete;

	public SterilizationRunForAutocompleteCleanroomBatchDialog(long cleanroomBatchID) {
		// The false argument makes the dialog non-modal, so setVisible returns without waiting for
		// OK or Cancel.
		super(MainFrame.getInstance(), false);
		this.cleanroomBatchID = cleanroomBatchID;
		setTitle(res.getString("titleSterilizationRun"));
		// The field is marked not-null, but actionSave still checks isFilled itself before any
		// server call.
		dfSterilizationDate.setNotNull(true);
		// GridLayout with 0 rows and 2 columns puts each label beside its value and adds one row
		// per pair.
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.add(new JLabel(res.getString("lblSterileRows")));
		fields.add(lblSterileRows);
		fields.add(new JLabel(res.getString("lblSterilizationDate")));
		fields.add(dfSterilizationDate);
		JButton btnOK = new JButton(res.getString("btnOK"));
		// OK goes through actionSave's date check, while Cancel disposes at once and stores
		// nothing.
		btnOK.addActionListener(e -> actionSave());
		JButton btnCancel = new JButton(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** Shows how many of the rows to complete are delivered sterile (the server dates those). */
	public void setProductsForAutocompleteWithSterilizationRequired(ArrayList<DTOCleanroomBatchDetails> productsForAutocompleteWithSterilizationRequired) {
		// Only the size is used; this dialog keeps no reference to the list passed in.
		lblSterileRows.setText(String.valueOf(productsForAutocompleteWithSterilizationRequired.size()));
	}

	public void setCleanroomBatchProductsToAutocomplete(ArrayList<DTOCleanroomBatchDetails> cleanroomBatchProductsToAutocomplete) {
		this.cleanroomBatchProductsToAutocomplete = cleanroomBatchProductsToAutocomplete;
	}

	/** A new run: its date is today's until the user changes it. */
	public void actionNew() {
		dfSterilizationDate.setDate(new Date());
		dfSterilizationDate.requestFocusInWindow();
	}

	/** Without a date nothing is stored. */
	private void actionSave() {
		// An empty date stops here with an error box and leaves the dialog open for another try.
		if (!dfSterilizationDate.isFilled()) {
			JOptionPane.showMessageDialog(this, res.getString("msgSterilizationDateRequired"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			ProxyAppServer.getInstance().getOrsMgr().updateCleanCountDeliveryForAutocomplete(cleanroomBatchID, cleanroomBatchProductsToAutocomplete,
					dfSterilizationDate.getDate());
			// The dialog is disposed only after the server call returns normally. If the call
			// throws, the dialog stays open with the date still entered.
			dispose();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
		}
	}

	/** Lets go of the rows to complete. */
	public void actionDestroy() {
		// Only the row list is released here; the window itself is neither hidden nor disposed.
		cleanroomBatchProductsToAutocomplete = null;
	}
}
