/*
 * A modal dialog that asks, for one wearer inventory line, whether the surplus garments are kept
 * or flagged for return, and writes the answer on that line. The constructor first marks the line
 * as not to be updated, and only the save path turns that back on, so cancel and the close box
 * leave it off. The caller reads isSaveMaxInventory after the dialog is gone.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.WearerInventory;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asked when a wearer's maximum inventory is lowered below the garments in circulation: the surplus
 * is either kept (choice 1) or flagged to be returned (choice 2). Saving sets the choice on the line
 * and lets its update go on; closing without saving stops the update.
 */
public class FlagReturnItemsDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Set by the caller: the maximums of the line were changed. */
	public boolean isMaxInventoryChanged;
	/** The user saved the choice, so the changed maximums stay. */
	public boolean isSaveMaxInventory;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	private final WearerInventory wearerInventory;
	private final JRadioButton rbKeep;
	private final JRadioButton rbFlag;

	public FlagReturnItemsDlg(Frame owner, WearerInventory wearerInventory) {
		// Modal: once shown, the caller waits until save or cancel disposes the dialog.
		super(owner, true);
		this.wearerInventory = wearerInventory;
		setTitle(res.getString("titleFlagReturnItems"));
		// The update is stopped up front, so every way of closing except save leaves it stopped.
		wearerInventory.setContinueUpdate(false);
		rbKeep = new JRadioButton(res.getString("rbKeepItems"));
		// The flag option is preselected. getRemoveFlag, false here, picks its label, and a
		// subclass can override it to offer removing the flags instead.
		rbFlag = new JRadioButton(res.getString(getRemoveFlag() ? "rbRemoveFlagItems" : "rbFlagItems"), true);
		ButtonGroup group = new ButtonGroup();
		group.add(rbKeep);
		group.add(rbFlag);
		JPanel choices = new JPanel(new GridLayout(0, 1));
		choices.add(new JLabel(res.getString("msgToBeReturned") + " "
				+ (wearerInventory.getQtyToBeReturnedDecreaseMax() + (int) wearerInventory.getQtyToBeReturnedDecreaseFree())));
		choices.add(rbKeep);
		choices.add(rbFlag);
		JButton btnSave = new JButton(res.getString("btnSave"));
		btnSave.addActionListener(e -> actionSave());
		JButton btnCancel = new JButton(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSave);
		buttons.add(btnCancel);
		getContentPane().add(choices, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Whether the surplus flags are to be removed rather than attached. */
	public boolean getRemoveFlag() {
		return false;
	}

	private void actionSave() {
		// The choice is written before the update is allowed to go on, so the line carries it when
		// the caller continues.
		wearerInventory.setSelectFlagReturn(rbKeep.isSelected() ? 1 : 2);
		wearerInventory.setContinueUpdate(true);
		isSaveMaxInventory = true;
		dispose();
	}
}
