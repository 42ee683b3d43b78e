/*
 * Finds the route control of a chosen route and driving date and shows it in a
 * RouteCheckInOverviewTable. jbInit fills the route combo box once from the billing manager and
 * calls actionFindRouteControl whenever the date or the route changes. That method waits until
 * both are set, then asks the billing manager for the control and makes it the current object.
 * When no control exists, a warning is shown and a placeholder with id -1 becomes current instead.
 * mapObjectToScreen only asks the overview to populate itself.
 */
package obvatia.forms.billing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.dto.DTOCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

/**
 * The route check-in: the route control of the route and driving date chosen, with its stops in the check-in
 * overview, where its settlement is completed.
 */
public class JRouteCheckIn extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	JABSDateField dfDrivingDate;
	JComboBox<DTOCode> cmbRoute;
	RouteCheckInOverviewTable overviewTable;

	public JRouteCheckIn() {
		// The -1 placeholder stands for no route control until one is found.
		setCurrentObject(new RouteControl(-1L));
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
		dfDrivingDate = new JABSDateField();
		cmbRoute = new JComboBox<DTOCode>();
		cmbRoute.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value == null ? "" : ((DTOCode) value).getStringValue(), index, isSelected,
						cellHasFocus);
			}
		});
		try {
			for (Object route : ProxyAppServer.getInstance().getBillingMgr().getRoutesWithRouteControls())
				cmbRoute.addItem((DTOCode) route);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// The selection is cleared before the listeners are added, so building the screen sends no
		// search.
		cmbRoute.setSelectedItem(null);
		dfDrivingDate.addPropertyChangeListener("date", e -> actionFindRouteControl());
		cmbRoute.addActionListener(e -> actionFindRouteControl());
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
		header.add(new JLabel(res.getString("lblRoute")));
		header.add(cmbRoute);
		header.add(new JLabel(res.getString("lblDrivingDate")));
		header.add(dfDrivingDate);
		overviewTable = new RouteCheckInOverviewTable(this);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(overviewTable, BorderLayout.CENTER);
	}

	/** The route control of the route and date chosen, shown with its stops. */
	void actionFindRouteControl() {
		DTOCode route = (DTOCode) cmbRoute.getSelectedItem();
		// A route or a date alone is not enough; the search waits for both.
		if (route == null || dfDrivingDate.getSQLDate() == null)
			return;
		try {
			// The driving date goes to the server as the long made by ABSUtil.fromDateToLong.
			RouteControl routeControl = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDate(route.getID(),
					ABSUtil.fromDateToLong(dfDrivingDate.getSQLDate()));
			if (routeControl == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgNoRouteControl"), res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
				// The placeholder replaces the previous control, so a search with no result does
				// not leave the last route's control current.
				routeControl = new RouteControl(-1L);
			}
			setCurrentObject(routeControl);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		// The overview reads what it needs itself; po is not used.
		overviewTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		// the overview completes the settlement; the screen changes no route control itself
	}
}
