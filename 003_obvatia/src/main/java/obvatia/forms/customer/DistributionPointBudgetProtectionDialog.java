/*
 * Shows five check boxes for the budget protection flags of the distribution point that the given
 * JDistributionPoint form holds. The boxes are filled from that point when the dialog is built and
 * written back when OK is pressed. The constructor decides once whether the dialog is editable,
 * and both the boxes and OK follow that choice. Cancel only hides the dialog. OK creates the
 * protection record when the point has none and marks the form as changed, which leaves the
 * storing to the form. protection and actionOk both read form, so they need it set; actionDestroy
 * clears it.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The budget protections of a distribution point (garment setup, maintenance, loss, repair and
 * material maintenance). OK puts the choice on the point shown, which is stored with it; read only
 * in view mode or without full access.
 */
public class DistributionPointBudgetProtectionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run in the order they are written, so res must stay above the check boxes
	 * that read their labels from it; moved below them, it would still be null when they are
	 * built.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BudgetProtection_Res");
	private JDistributionPoint form;
	private final JABSCheckBox cbGarmentSetup = new JABSCheckBox(res.getString("cbGarmentSetupProtection"));
	private final JABSCheckBox cbGarmentMaintenance = new JABSCheckBox(res.getString("cbGarmentMaintenanceProtection"));
	private final JABSCheckBox cbGarmentLoss = new JABSCheckBox(res.getString("cbGarmentLossProtection"));
	private final JABSCheckBox cbGarmentRepair = new JABSCheckBox(res.getString("cbGarmentRepairProtection"));
	private final JABSCheckBox cbMaterialMaintenance = new JABSCheckBox(res.getString("cbMaterialMaintenanceProtection"));

	public DistributionPointBudgetProtectionDialog(int accessLevel, JDistributionPoint form, Frame owner, int mode) {
		super(owner, ABSResourceBundle.getBundle("Department_Res").getString("btnBudgetProtection"), true);
		this.form = form;
		// Editable only with full access and a mode other than view; full access in view mode, for
		// example, gives false.
		boolean editable = accessLevel == JABSPresentationObjectGeneric.ACCESS_FULL && mode != JABSPresentationObjectGeneric.MODE_VIEW;

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// The array order gives the grid rows: garment setup on row 1 through material maintenance
		// on row 5, all in column 1.
		JABSCheckBox[] boxes = {cbGarmentSetup, cbGarmentMaintenance, cbGarmentLoss, cbGarmentRepair, cbMaterialMaintenance};
		for (int i = 0; i < boxes.length; i++) {
			boxes[i].setEnabled(editable);
			panel.addComponent(boxes[i], i + 1, 1);
		}
		// With no current point, or a point without a protection record, the boxes are left as
		// they were created.
		DistribPointBgProtection bp = protection();
		if (bp != null) {
			cbGarmentSetup.setSelected(bp.isGarmentSetup());
			cbGarmentMaintenance.setSelected(bp.isGarmentMaintenance());
			cbGarmentLoss.setSelected(bp.isGarmentLoss());
			cbGarmentRepair.setSelected(bp.isGarmentRepair());
			cbMaterialMaintenance.setSelected(bp.isMaterialMaintenance());
		}

		ABSResourceBundle buttons = ABSResourceBundle.getBundle("Buttons_Res");
		JButton btnOk = new JButton(buttons.getString("btnOk"));
		btnOk.setEnabled(editable);
		btnOk.addActionListener(e -> actionOk());
		JButton btnCancel = new JButton(buttons.getString("btnCancel"));
		// Cancel writes nothing back, so the point keeps the flags it had before.
		btnCancel.addActionListener(e -> setVisible(false));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// pack sizes the dialog first, so setLocationRelativeTo centres it with its final size.
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Returns null when the form shows no point, so the caller only needs to check one value.
	 */
	private DistribPointBgProtection protection() {
		DistributionPoint dp = (DistributionPoint) form.getCurrentObject();
		return dp == null ? null : dp.getDistribPointBgProtection();
	}

	private void actionOk() {
		DistributionPoint dp = (DistributionPoint) form.getCurrentObject();
		if (dp != null) {
			DistribPointBgProtection bp = dp.getDistribPointBgProtection();
			// A point without a record gets a new one, tied to the point's department and attached
			// to the point before the flags are set, so the flags land on the attached record.
			if (bp == null) {
				bp = new DistribPointBgProtection();
				bp.setDepartment(dp.getDepartment());
				dp.setDistributionPointBgProtection(bp);
			}
			bp.setGarmentSetup(cbGarmentSetup.isSelected());
			bp.setGarmentMaintenance(cbGarmentMaintenance.isSelected());
			bp.setGarmentLoss(cbGarmentLoss.isSelected());
			bp.setGarmentRepair(cbGarmentRepair.isSelected());
			bp.setMaterialMaintenance(cbMaterialMaintenance.isSelected());
			// The form learns that its data now differs, so its own save stores the new flags
			// along with the point.
			form.setSomethingChanged(true);
		}
		// The dialog is hidden even when there is no current point; in that case nothing has
		// changed.
		setVisible(false);
	}

	/** Releases the dialog's hold on the form. */
	public void actionDestroy() {
		form = null;
	}
}
