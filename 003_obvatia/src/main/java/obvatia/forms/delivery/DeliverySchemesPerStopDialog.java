/*
 * Builds the edit dialog for one route stop row. The dialog creates a JDeliverySchemesPerStop
 * presentation object, which lays out the fields and copies the row's DeliverySchemesPerStop into
 * them. It writes back only the stop number and the active and inactive dates, and stores the
 * underlying RouteStop through the delivery manager. The day, the route and the delivery scheme
 * are shown but cannot be edited.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.customer.DeliverySchemeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The form of one route stop of a customer, opened from its row in the route stops grid: the day
 * and delivery scheme of the row, the route, the stop number and the dates on which the stop is
 * active.
 */
public class DeliverySchemesPerStopDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	public DeliverySchemesPerStopDialog(DeliverySchemesPerStopTable routeStopsTable, int accessLevel,
			IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel);
	}

	/**
	 * Supplies the dialog's presentation object; each call makes a new one.
	 */
	protected JABSPresentationObject createPresentationObject() {
		return new JDeliverySchemesPerStop();
	}

	/** The route stop of the row, with the day and the delivery scheme it is driven on. */
	private static class JDeliverySchemesPerStop extends JABSPresentationObject {

		private static final long serialVersionUID = 1L;

		private JABSRedisplayField txtDay;
		private JABSRedisplayField txtRoute;
		private DeliverySchemeComboBox cmbDeliveryScheme;
		private JABSNumberTextField txtStopNumber;
		private JABSDateField dfActiveDate;
		private JABSDateField dfInactiveDate;

		protected void jbInit() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");
			txtDay = new JABSRedisplayField();
			txtRoute = new JABSRedisplayField();
			cmbDeliveryScheme = DeliverySchemeComboBox.createComboBox();
			// The delivery scheme is fixed by the row, so the combo only displays it.
			cmbDeliveryScheme.setEnabled(false);
			txtStopNumber = new JABSNumberTextField();
			dfActiveDate = new JABSDateField();
			dfInactiveDate = new JABSDateField();
			// Labels go in column 1 and fields in column 2, one row per value, in this order: day,
			// route, stop number, scheme, active date, inactive date.
			ABSGridBagPanel panel = new ABSGridBagPanel();
			panel.addComponent(new JLabel(res.getString("colDay")), 1, 1);
			panel.addComponent(txtDay, 1, 2);
			panel.addComponent(new JLabel(res.getString("colRouteNumber")), 2, 1);
			panel.addComponent(txtRoute, 2, 2);
			panel.addComponent(new JLabel(res.getString("colStopNumber")), 3, 1);
			panel.addComponent(txtStopNumber, 3, 2);
			panel.addComponent(new JLabel(res.getString("colDeliveryScheme")), 4, 1);
			panel.addComponent(cmbDeliveryScheme, 4, 2);
			panel.addComponent(new JLabel(res.getString("colActiveDate")), 5, 1);
			panel.addComponent(dfActiveDate, 5, 2);
			panel.addComponent(new JLabel(res.getString("colInactiveDate")), 6, 1);
			panel.addComponent(dfInactiveDate, 6, 2);
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}

		protected void mapObjectToScreen(PersistentObject po) {
			DeliverySchemesPerStop dsps = (DeliverySchemesPerStop) po;
			RouteStop routeStop = dsps.getRouteStop();
			ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");
			// The day field shows the numeric day ID together with a label whose resource key is
			// "day" plus that ID; for example, ID 3 looks up the key day3.
			txtDay.setText(String.valueOf(dsps.getDay().getID()), res.getString("day" + dsps.getDay().getID()));
			// A route without a description shows an empty text beside its number instead of
			// failing on null.
			txtRoute.setText(String.valueOf(routeStop.getRoute().getRouteNumber()),
					routeStop.getRoute().getDescription() == null ? "" : routeStop.getRoute().getDescription().toString());
			// the row names its delivery scheme by code
			cmbDeliveryScheme.setSelectedNullItem();
			// The scan starts from no selection and selects every item whose code equals the row's
			// code. A later match would replace an earlier one, and a code missing from the list
			// leaves the combo empty.
			for (Object scheme : cmbDeliveryScheme.getDataArray()) {
				if (((DeliveryScheme) scheme).getCode().equals(dsps.getDeliveryscheme())) {
					cmbDeliveryScheme.setSelectedItem(scheme);
				}
			}
			txtStopNumber.setValue(routeStop.getStopNumber());
			dfActiveDate.setDate(routeStop.getActiveDate());
			dfInactiveDate.setDate(routeStop.getInactiveDate());
		}

		/**
		 * Only the stop number and the two dates go back to the object, because these are the only
		 * editable fields. The day, route and scheme stay as loaded.
		 */
		protected void mapScreenToObject(PersistentObject po) {
			RouteStop routeStop = ((DeliverySchemesPerStop) po).getRouteStop();
			// The cast narrows the field's value to the int stop number.
			routeStop.setStopNumber((int) txtStopNumber.getValue());
			routeStop.setActiveDate(dfActiveDate.getSQLDate());
			routeStop.setInactiveDate(dfInactiveDate.getSQLDate());
		}

		/** The route stop of the row is stored (its stop number and dates). */
		public void store() throws Exception {
			// The RouteStop itself is stored, not the row wrapper, so this call passes on none of
			// the row's own day or scheme data.
			ProxyAppServer.getInstance().getDeliveryMgr().genericStore(((DeliverySchemesPerStop) getCurrentObject()).getRouteStop());
		}
	}
}
