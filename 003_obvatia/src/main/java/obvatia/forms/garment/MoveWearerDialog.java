/*
 * A data-entry dialog whose form loads the employment of a wearers grid row. On store, it asks the
 * garment manager to move that employment's wearer to the customer chosen in the dialog. The form
 * changes nothing on the employment itself: mapScreenToObject is empty and store reads the
 * customer straight from the search field.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Moves the wearer of the selected employment of the wearers grid to another customer, which is
 * chosen in the dialog; the grid is read again after the move.
 */
public class MoveWearerDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	public MoveWearerDialog(WearersTable table, int accessLevel, IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel);
		setTitleForm(ABSResourceBundle.getBundle("Wearer_Res").getString("btnMoveWearer_Text"));
	}

	protected JABSPresentationObject createPresentationObject() {
		// The dialog gets its form through this factory method.
		return new JMoveWearer();
	}

	/** The customer that the wearer goes to. */
	static class JMoveWearer extends JABSPresentationObject {

		private static final long serialVersionUID = 1L;

		private JABSCustomerSearchField srfCustomer;

		protected void jbInit() {
			srfCustomer = new JABSCustomerSearchField();
			// The target customer must be filled in.
			srfCustomer.setNotNull(true);
			srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			ABSGridBagPanel panel = new ABSGridBagPanel();
			panel.addComponent(new JLabel(ABSResourceBundle.getBundle("Wearer_Res").getString("lblToCustomer")), 0, 0);
			panel.addComponent(srfCustomer, 0, 1);
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}

		/** The employment of the grid's row, with its wearer. */
		public PersistentObject load(long wearerEmploymentID) throws Exception {
			return ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment(Long.valueOf(wearerEmploymentID));
		}

		protected void mapObjectToScreen(PersistentObject po) {
			// The customer field is cleared each time a row is shown, so an earlier choice does
			// not carry over to the next wearer.
			srfCustomer.setPersistentObject(null);
		}

		protected void mapScreenToObject(PersistentObject po) {
		}

		public void store() throws Exception {
			Customer customer = srfCustomer.getSelectedCustomer();
			// The wearer id comes from the loaded employment, and the whole wearer is moved, not
			// only this employment.
			ProxyAppServer.getInstance().getGarmentMgr().moveWearerToCustomer(((WearerEmployment) getCurrentObject()).getWearer().getID(), customer.getID());
		}
	}
}
