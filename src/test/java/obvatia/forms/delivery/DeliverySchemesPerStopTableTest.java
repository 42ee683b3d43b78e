package obvatia.forms.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.ScreenServer;
import obvatia.forms.customer.DeliverySchemeComboBox;
import obvatia.forms.customer.JCustomer;
import obvatia.models.delivery.DeliverySchemesPerStopTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObjectGeneric;

/**
 * A customer's form on the screen tests' server shows the customer's route stops with a row for each delivery scheme
 * of a stop; a row deleted in the grid takes its delivery scheme off the stop, which asks for the day's standards to
 * be cleaned when it is the customer's last scheme on that day; a stop moved to another route ends, and the new stop
 * carries its delivery schemes.
 */
class DeliverySchemesPerStopTableTest {

	@Test
	void showsTheStopsOfTheCustomerAndDeletesAndMovesOne() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7301, 7301, 'Route customer')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION) values (7301, 731, 'North')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION) values (7302, 732, 'South')",
				"insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, NAME) values (7301, 7301, 'Mrs Baker')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE, CONTACTPERSON_ID, DELIVERYFEE) values (7301, 7301, 7301, 4, DATE '2026-01-01', 7301, 7.5)",
				"insert into DELIVERYSCHEMESPERSTOP (DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, DAY_ID, DELIVERYSCHEME) values (7301, 7301, 1, 'WEEKLY')",
				"insert into DELIVERYSCHEMESPERSTOP (DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, DAY_ID, DELIVERYSCHEME) values (7302, 7301, 3, 'WEEKLY')",
				"insert into DELIVERYSCHEMESPERSTOP (DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, DAY_ID, DELIVERYSCHEME) values (7303, 7301, 3, 'EVEN')");
		IDeliveryMgr deliveryMgr = ProxyAppServer.getInstance().getDeliveryMgr();
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(7301, Customer.class);

		Object[] shown = new Object[6];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JCustomer customerForm = new JCustomer(null);
				customerForm.setCurrentObject(customer);
				DeliverySchemesPerStopTable grid = null;
				for (Component component : customerForm.getComponents()) {
					if (component instanceof DeliverySchemesPerStopTable) {
						grid = (DeliverySchemesPerStopTable) component;
					}
				}
				assertNotNull(grid);
				shown[0] = Integer.valueOf(grid.getTableModel().getRowCount());
				shown[1] = grid.getTableModel().getValueAt(0, DeliverySchemesPerStopTableModel.COLUMN_ROUTE_NUMBER);
				shown[2] = grid.getTableModel().getValueAt(2, DeliverySchemesPerStopTableModel.COLUMN_DELIVERY_SCHEME);
				shown[4] = grid.getTableModel().getValueAt(0, DeliverySchemesPerStopTableModel.COLUMN_CONTACT_PERSON);
				shown[5] = grid.getTableModel().getValueAt(0, DeliverySchemesPerStopTableModel.COLUMN_DELIVERY_FEE);
				grid.deleteRecord(7303);
				customerForm.refreshDeliveryGrids(true, false);
				shown[3] = Integer.valueOf(grid.getTableModel().getRowCount());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(3, shown[0]);
		assertEquals(731, shown[1]);
		assertEquals("EVEN", shown[2]);
		assertEquals("Mrs Baker", shown[4]);
		assertEquals(7.5, shown[5]);
		assertEquals(2, shown[3]);
		assertEquals(1, deliveryMgr.canDeleteRouteStop(7301, 7302, 3));
		assertEquals(0, deliveryMgr.canDeleteRouteStop(7301, 7302, 1));

		long movedRouteStopID = deliveryMgr.moveRouteStop(7301, 732, 9, Date.valueOf("2026-02-01").getTime());
		ArrayList stops = deliveryMgr.geAllDeliverySchemesPerStop(7301, false, true);
		assertEquals(2, stops.size());
		for (Object stop : stops) {
			DeliverySchemesPerStop dsps = (DeliverySchemesPerStop) stop;
			assertEquals(movedRouteStopID, dsps.getRouteStop().getID());
			assertEquals(732, dsps.getRouteStop().getRoute().getRouteNumber());
			assertEquals(9, dsps.getRouteStop().getStopNumber());
		}
		DeliverySchemesPerStop ended = (DeliverySchemesPerStop) deliveryMgr.geAllDeliverySchemesPerStop(7301, false, false).get(0);
		assertEquals(movedRouteStopID, ended.getRouteStop().getMovedRouteStop().getID());
		// the stop moved to, loaded as the grid loads it to name it, carries its route number
		RouteStop movedTo = (RouteStop) ProxyAppServer.getInstance().getHelperMgr().genericLoad(movedRouteStopID, RouteStop.class);
		assertEquals(732, movedTo.getRoute().getRouteNumber());
	}

	/** A stop's row opens its form, which shows the row's delivery scheme in the list of delivery schemes; its stop number changed there is stored. */
	@Test
	void opensAStopWithItsDeliveryScheme() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7311, 7311, 'Scheme customer')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION) values (7311, 741, 'East')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (7311, 7311, 7311, 2, DATE '2026-01-01')",
				"insert into DELIVERYSCHEMESPERSTOP (DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, DAY_ID, DELIVERYSCHEME) values (7311, 7311, 2, 'WEEKLY')");
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(7311, Customer.class);
		DeliverySchemesPerStopTable[] grid = new DeliverySchemesPerStopTable[1];
		SwingUtilities.invokeAndWait(() -> {
			JCustomer customerForm = new JCustomer(null);
			// opened for change, as the customers grid opens it
			customerForm.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
			customerForm.setCurrentObject(customer);
			grid[0] = find(customerForm, DeliverySchemesPerStopTable.class);
		});
		// the grid's first load runs on a thread of its own, which may find the form not yet open for change and
		// leave the grid read-only: once it has run, the grid gets the full access that the customer's dialog gives
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			grid[0].setAccessLevel(JABSPresentationObjectGeneric.ACCESS_FULL);
			grid[0].getTable().setRowSelectionInterval(0, 0);
			SwingUtilities.invokeLater(grid[0]::actionModify);
		});
		DeliverySchemeComboBox schemes = null;
		for (long end = System.currentTimeMillis() + 20000; schemes == null && System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window window : Window.getWindows())
				if (window instanceof DeliverySchemesPerStopDialog && window.isShowing())
					schemes = find((Container) window, DeliverySchemeComboBox.class);
		String shown = ((DeliveryScheme) schemes.getSelectedItem()).getCode();
		boolean[] saved = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof DeliverySchemesPerStopDialog && window.isShowing()) {
					find((Container) window, JABSNumberTextField.class).setValue(6);
					saved[0] = ((DeliverySchemesPerStopDialog) window).actionSave();
				}
			for (Window window : Window.getWindows())
				if (window instanceof DeliverySchemesPerStopDialog)
					window.dispose();
		});
		assertEquals("WEEKLY", shown);
		assertTrue(saved[0]);
		assertEquals("6", TestServer.value("select STOPNUMBER from ROUTESTOP where ROUTESTOP_ID = 7311"));
	}

	/** Unticking the grid's "only show active" box reloads its rows on the event thread, on which the grid is painted. */
	@Test
	void theOnlyActiveBoxChangesTheRowsOnTheEventThread() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7321, 7321, 'Painted customer')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION) values (7321, 751, 'West')",
				"insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (7321, 7321, 7321, 3, DATE '2026-01-01')",
				"insert into DELIVERYSCHEMESPERSTOP (DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, DAY_ID, DELIVERYSCHEME) values (7321, 7321, 4, 'WEEKLY')");
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(7321, Customer.class);
		DeliverySchemesPerStopTable[] grid = new DeliverySchemesPerStopTable[1];
		SwingUtilities.invokeAndWait(() -> {
			JCustomer customerForm = new JCustomer(null);
			customerForm.setCurrentObject(customer);
			grid[0] = find(customerForm, DeliverySchemesPerStopTable.class);
		});
		// the grid's first load runs on a thread of its own: it has run once this second is over
		Thread.sleep(1000);
		List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
		SwingUtilities.invokeAndWait(() -> {
			grid[0].getTableModel().addTableModelListener(event -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			find(grid[0], JCheckBox.class).doClick();
		});
		Thread.sleep(2000);
		assertTrue(onEventThread.size() > 0);
		assertEquals(List.of(), onEventThread.stream().filter(onThread -> !onThread).collect(Collectors.toList()));
		assertEquals(1, grid[0].getTableModel().getRowCount());
	}

	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}
}
