/*
 * A frame that holds the grid's receive items form in its centre, sized 800 by 500 and centred on
 * the grid; addToTitle places one component above the form.
 */
package obvatia.forms.garment;

import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;

/** The window of the grid's receive form. */
public class ReceiveDialog extends JFrame {

	private static final long serialVersionUID = 1L;

	public ReceiveDialog(PurchaseOrdersInProgressStatusControlTable tablePanel) {
		super(ABSResourceBundle.getBundle("PurchaseOrder_Res").getString("btnReceivePurchaseOrder_Text"));
		getContentPane().add(tablePanel.receiveItemsForm, BorderLayout.CENTER);
		setSize(800, 500);
		setLocationRelativeTo(tablePanel);
	}

	/** Puts this component in the window's title row. */
	public void addToTitle(Component component) {
		// BorderLayout lays out one component per region, so after a second call only the last
		// component added is laid out.
		getContentPane().add(component, BorderLayout.NORTH);
	}
}
