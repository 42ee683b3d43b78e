/*
 * Looks up the PLC rail configuration of this workstation for a work order number and shows it.
 * Enter in the id field wraps the trimmed text in a ScanEvent for the WorkOrderScanListener. Its
 * overridden hooks load the WorkstationPLCConfig, reject a missing one, and write its business
 * unit's description into the rail label. They also open a JStockroomShippingConfirmRail that
 * either talks to the PLC or shows the rail directly.
 */
package obvatia.ts.stockroomshipping;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The touch-screen stockroom shipping screen: the number of a work order scanned (or typed) into its ID code field is
 * looked up with the rail of its business unit on this workstation's PLC, and the rail dialog tells where the work
 * order goes (with a PLC it waits for the rail's button). The scan listeners show their waits and messages on it.
 */
public class ScreenStockroomShipping extends JPanel {
	private static final long serialVersionUID = 1L;

	private final Frame parentFrame;
	private final JTextField txtIDCode = new JTextField(12);
	private final JLabel lblRail = new JLabel();
	/**
	 * Built in the constructor around txtIDCode and exposed through getScanListener, so the same
	 * listener serves both typed and scanned codes.
	 */
	private final WorkOrderScanListener scanListener;

	public ScreenStockroomShipping(Frame parentFrame) {
		this.parentFrame = parentFrame;
		ABSResourceBundle res = ABSResourceBundle.getBundle("StockroomShipping_Res");
		scanListener = new WorkOrderScanListener(txtIDCode);
		scanListener.setParentFrame(this);
		// Typing a number and pressing Enter feeds the listener exactly as a scan would.
		txtIDCode.addActionListener(e -> scanListener.scanPerformed(new ScanEvent(txtIDCode.getText().trim(), true, null)));
		add(new JLabel(res.getString("lblWorkOrder")));
		add(txtIDCode);
		add(lblRail);
	}

	public WorkOrderScanListener getScanListener() {
		return scanListener;
	}

	/** A scanned work order number: its rail on this workstation, confirmed in the rail dialog. */
	class WorkOrderScanListener extends StockroomShippingScanListener {

		private JStockroomShippingConfirmRail confirmRail;

		WorkOrderScanListener(JTextField idCodeField) {
			super(idCodeField);
		}

		@Override
		protected PersistentObject getScannedObject(String idCode) throws Exception {
			// The code must parse as a long; other text throws NumberFormatException out of this
			// hook.
			return ProxyAppServer.getInstance().getConfigurationMgr().getWorkstationPLCConfigForWorkOrder(ABSSettings.getWorkstationSettings().getID(),
					Long.parseLong(idCode));
		}

		@Override
		protected boolean validateScannedObject(PersistentObject po) throws Exception {
			// The only check: no configuration for this workstation and work order means the scan
			// is not accepted.
			return po != null;
		}

		@Override
		protected void setScreenFieldsForScannedObject(PersistentObject po) throws Exception {
			// Example: a configuration whose business unit is described as Rail A shows Rail A in
			// the label.
			lblRail.setText(((WorkstationPLCConfig) po).getBusinessUnit().getDescription());
		}

		@Override
		protected boolean showFlags(PersistentObject po) {
			return true;
		}

		/** With a PLC the dialog waits for the rail's button, else it names the rail and accepts the work order. */
		@Override
		protected void processScanAndUpdateScreen(PersistentObject po) throws Exception {
			WorkstationPLCConfig rail = (WorkstationPLCConfig) po;
			// A new dialog is made for every scan; the field keeps only the latest one, for
			// getConfirmRail.
			confirmRail = new JStockroomShippingConfirmRail(ScreenStockroomShipping.this.parentFrame);
			// Any non-null PLC address on the workstation selects the PLC path, so an empty string
			// still counts as configured.
			if (ABSSettings.getWorkstationSettings().getPlcIPAddress() != null) {
				confirmRail.setPLCRail(rail);
				// the rail's second line and its Reject button are shown now: the dialog takes their room
				confirmRail.pack();
				// The connection is opened on its own thread, started before setVisible, so it
				// does not wait for the dialog call to return.
				new Thread(confirmRail::openPLCConnection).start();
			} else {
				// The no-PLC path also runs on its own thread, started before the dialog is shown.
				new Thread(() -> confirmRail.setRailInfoWithoutPLC(rail)).start();
			}
			confirmRail.setVisible(true);
		}

		JStockroomShippingConfirmRail getConfirmRail() {
			return confirmRail;
		}
	}
}
