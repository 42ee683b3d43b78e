/*
 * Edits the soil lines of one soil count in a SoilTicketLinesTable, under a header with a
 * batch-job check box and a customer container field. load and populateGrid read the count with
 * its lines from the billing manager, and mapObjectToScreen passes it to the grid or clears the
 * grid for the -1 placeholder. buildSclRecordDataHash turns the lines into a string of ids, users
 * and timestamps. validateChangedRecordData compares that string with initialSclRecordHash to find
 * changes made by others. canChangeRecord decides whether unsaved edits may be left.
 */
package obvatia.forms.billing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The soil count of a consumption point: its lines are counted in the soil lines grid, whose Save processes the
 * count (in a batch job when asked, for the customer's container entered). A save is refused when another user
 * changed the lines since they were read.
 */
public class JSoilCountEntryPerConsPoint extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSCheckBox cbUseBatchJob;
	private JABSStringTextField txtCustomerContainer;
	SoilTicketLinesTable soilLinesTable;
	/** The lines of the count as they were read (buildSclRecordDataHash), to find the changes of other users. */
	String initialSclRecordHash;

	public JSoilCountEntryPerConsPoint() {
		setCurrentObject(new SoilCount(-1L));
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
		cbUseBatchJob = new JABSCheckBox();
		cbUseBatchJob.setText(res.getString("cbUseBatchJob"));
		txtCustomerContainer = new JABSStringTextField();
		txtCustomerContainer.setColumns(15);
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
		header.add(cbUseBatchJob);
		header.add(new JLabel(res.getString("lblCustomerContainer")));
		header.add(txtCustomerContainer);
		// The grid is built with this form, 32 and false, unlike the ticket form's grid, which
		// gets only the form.
		soilLinesTable = new SoilTicketLinesTable(this, 32, false);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(soilLinesTable, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().getSoilCount(id, true, true, false, -1, -1);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		soilLinesTable.setSoilHeader(po.getID() < 0 ? null : (SoilCount) po);
	}

	protected void mapScreenToObject(PersistentObject po) {
		// the lines grid puts its counts into the count when it saves
	}

	/** Reads the count's lines from the server again. */
	public void populateGrid(boolean withLines) {
		SoilCount soilCount = (SoilCount) getCurrentObject();
		// Nothing is read for a missing count or for the placeholder.
		if (soilCount == null || soilCount.getID() < 0)
			return;
		try {
			// The grid gets a newly read count; the current object itself is not replaced.
			soilLinesTable.setSoilHeader((SoilCount) ProxyAppServer.getInstance().getBillingMgr().getSoilCount(soilCount.getID(), withLines, true,
					false, -1, -1));
		} catch (Exception ex) {
			// A failed read is reported with the reload message, and the grid keeps its data.
			ExceptionHandler.handle(ex, res.getString("msgCannot_reload_Soilc"));
		}
	}

	/** Each line of the count with the user and the time it was last changed. */
	String buildSclRecordDataHash(SoilCount soilCount) {
		StringBuilder hash = new StringBuilder();
		if (soilCount.getAllSoilLines() != null) {
			for (Object element : soilCount.getAllSoilLines()) {
				SoilLine line = (SoilLine) element;
				hash.append(line.getID()).append(':').append(line.getSystemUserID()).append(':').append(line.getTimestamp()).append(';');
			}
		}
		return hash.toString();
	}

	/** Null when the lines on the server are still as they were read; else a message naming the change. */
	public String validateChangedRecordData() throws Exception {
		// The server copy is read with the same arguments as load, so both strings come from lines
		// read the same way.
		SoilCount onServer = (SoilCount) ProxyAppServer.getInstance().getBillingMgr().getSoilCount(getCurrentObject().getID(), true, true, false,
				-1, -1);
		// An added, removed or reordered line, or a new user or timestamp, changes the string.
		// While initialSclRecordHash is null, the comparison fails and the message is returned.
		if (buildSclRecordDataHash(onServer).equals(initialSclRecordHash))
			return null;
		return res.getString("msgSoilLinesChangedByOther");
	}

	/** Whether the count may be left: without changes, or when the user lets the changes go. */
	public boolean canChangeRecord(boolean saveWithoutAsking) {
		if (!soilLinesTable.isSomethingChanged())
			return true;
		// With saveWithoutAsking, the grid's save result is returned, so a false save result means
		// false here.
		if (saveWithoutAsking)
			return soilLinesTable.saveIfChanged();
		// Otherwise the user is asked, and only Yes lets the changes go.
		return JOptionPane.showConfirmDialog(this, res.getString("msgChangesLost"), res.getString("msgWarning"),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public boolean isUsingBatchJob() {
		return cbUseBatchJob.isSelected();
	}

	public String getCustomerContainer() {
		// Empty or all-space input gives null; any other text is returned trimmed.
		return txtCustomerContainer.getText().trim().length() == 0 ? null : txtCustomerContainer.getText().trim();
	}
}
