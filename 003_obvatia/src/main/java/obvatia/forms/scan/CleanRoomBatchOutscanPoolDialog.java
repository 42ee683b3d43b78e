/*
 * A non-modal dialog that opens the scanner ports of an OutscanForm and hands each scan to
 * outscan. outscan sends the batch ID, the scanned ID code and the chosen distribution point's ID
 * to the ORS manager, then shows the outcome in the form. The points offered are those passed in,
 * with the given one preselected. Both the exit button and the window's close box go through
 * actionsBeforeClosing. The out-scan button asks the parent details dialog to switch views, so
 * setParentCleanroomBatchDlg must be called before that button is used.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.forms.ors.CleanroomBatchViewDetailsDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The out-scan of a cleanroom batch's pool items: each item scanned is counted out of the batch to the distribution
 * point chosen (one of the batch's rows that hold pool items). Shown as it is made; from here the batch's out-scan
 * can be switched to.
 */
public class CleanRoomBatchOutscanPoolDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	private final CleanroomBatch cleanroomBatch;
	private final JComboBox<DistributionPoint> cmbDistributionPoint;
	private final OutscanForm outscanForm;
	private CleanroomBatchViewDetailsDialog parentCleanroomBatchDlg;

	public CleanRoomBatchOutscanPoolDialog(Frame owner, CleanroomBatch cleanroomBatch, DistributionPoint distributionPoint,
			List<DistributionPoint> distributionPoints) {
		// Non-modal, so the setVisible call at the end returns at once and the owner stays usable
		// while scanning.
		super(owner, false);
		this.cleanroomBatch = cleanroomBatch;
		setTitle(res.getString("btnOutscanPool") + " " + cleanroomBatch.getBatchNumber());
		// The combo gets an array built from the list, so later changes to the list are not seen.
		cmbDistributionPoint = new JComboBox<DistributionPoint>(distributionPoints.toArray(new DistributionPoint[0]));
		// A point that is not in the list leaves the combo's first item selected, and null clears
		// the selection.
		cmbDistributionPoint.setSelectedItem(distributionPoint);
		cmbDistributionPoint.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				DistributionPoint dp = (DistributionPoint) value;
				// null (no selection) shows as a blank. Otherwise the text is the customer name,
				// then the point number and description.
				String text = dp == null ? " " : dp.getDepartment().getCustomer().getName() + " / " + dp.getDistributionPointNumber() + " " + dp.getDescription();
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		// Every scan the form reads is handed to outscan.
		outscanForm = new OutscanForm(this::outscan);
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel(res.getString("lblDistributionPoint")));
		north.add(cmbDistributionPoint);
		JButton btnOutscan = new JButton(res.getString("btnOutscan"));
		// Uses parentCleanroomBatchDlg, which is null until setParentCleanroomBatchDlg is called
		// and again after actionDestroy.
		btnOutscan.addActionListener(e -> parentCleanroomBatchDlg.switchBetweenOutscanAndOutscanPoolDialog(false));
		JButton btnClose = new JButton(res.getString("btnExit"));
		btnClose.addActionListener(e -> {
			if (actionsBeforeClosing()) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOutscan);
		buttons.add(btnClose);
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(outscanForm, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The close box does nothing by itself, and the listener below disposes only when
		// actionsBeforeClosing returns true.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (actionsBeforeClosing()) {
					dispose();
				}
			}
		});
		pack();
		try {
			// A failure to open the ports is reported, and the dialog still appears.
			outscanForm.openComports();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		setVisible(true);
	}

	/** Without a distribution point chosen nothing is counted. */
	private void outscan(ScanEvent se) {
		DistributionPoint distributionPoint = (DistributionPoint) cmbDistributionPoint.getSelectedItem();
		// A scan that is not OK is ignored without any message.
		if (!se.isScanOk()) {
			return;
		}
		if (distributionPoint == null) {
			outscanForm.showResult(res.getString("msgNoDistributionPoint"));
			return;
		}
		try {
			// The count is done by the server. Any exception's message is shown in the form rather
			// than in a dialog, and scanning goes on with the next item.
			ProxyAppServer.getInstance().getOrsMgr().outscanItemForCleanroomBatch(cleanroomBatch.getID(), se.getIDCode(), distributionPoint.getID());
			outscanForm.showResult(se.getIDCode() + " " + res.getString("msgScannedOut"));
		} catch (Exception e) {
			outscanForm.showResult(e.getMessage());
		}
	}

	/** Closes the scanners; false when the form may not close. */
	public boolean actionsBeforeClosing() {
		return outscanForm.actionDestroy();
	}

	/** The batch's details, to which the switch to the batch's out-scan goes. */
	public void setParentCleanroomBatchDlg(CleanroomBatchViewDetailsDialog parentCleanroomBatchDlg) {
		this.parentCleanroomBatchDlg = parentCleanroomBatchDlg;
	}

	public void actionDestroy() {
		// Closes the ports and drops the link to the parent details dialog.
		outscanForm.closeComports();
		parentCleanroomBatchDlg = null;
	}
}
