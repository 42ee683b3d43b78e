/*
 * A top-level, non-modal window that holds the check-in form presentation owned by the given table
 * panel. Its title comes from the purchase-order bundle, and it is centred on that panel.
 */
package obvatia.forms.garment;

import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/** The window of the grid's check-in form. */
public class CheckInDialog extends JFrame {

	private static final long serialVersionUID = 1L;

	public CheckInDialog(PurchaseOrdersInProgressStatusControlTable tablePanel) {
		super(ABSResourceBundle.getBundle("PurchaseOrder_Res").getString("titleCheckIn"));
		getContentPane().add(tablePanel.checkInItemsForm.presentation, BorderLayout.CENTER);
		setSize(800, 500);
		setLocationRelativeTo(tablePanel);
	}
}
