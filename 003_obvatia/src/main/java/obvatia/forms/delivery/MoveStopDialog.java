/*
 * Builds a modal dialog for one route stop and sends a target route number, stop number and move
 * date to the delivery manager on the application server. The route and stop fields start with the
 * stop's current route and stop, and the date starts at today. The constructor builds the dialog
 * and shows it, so it does not return until the dialog is closed. The move button runs actionMove.
 * The dialog is disposed and the customer form refreshed only when the server call returns without
 * an exception.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.customer.JCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Moves a route stop of a customer to a stop number on a route from a date on: the stop ends on that
 * date and the new stop starts on it with the same delivery schemes. The customer form's delivery
 * grids are refreshed after the move.
 */
public class MoveStopDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");
	private final RouteStop routeStop;
	private final JCustomer customerForm;
	private final JABSNumberTextField txtRouteNumber = new JABSNumberTextField();
	private final JABSNumberTextField txtStopNumber = new JABSNumberTextField();
	private final JABSDateField dfMoveDate = new JABSDateField();

	/** Shows the dialog for the customer's route stop at once. */
	public MoveStopDialog(Frame owner, Customer customer, RouteStop routeStop, JCustomer customerForm) {
		// Modal, so the setVisible at the end of this constructor blocks until the dialog is
		// disposed; every field must be filled before that call.
		super(owner, true);
		this.routeStop = routeStop;
		this.customerForm = customerForm;
		setTitle(res.getString("btnMove_Text"));
		JABSRedisplayField txtCustomer = new JABSRedisplayField();
		txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		// Starts with the stop's current route and stop number, so moving the stop within the same
		// route needs only one edit.
		txtRouteNumber.setValue(routeStop.getRoute().getRouteNumber());
		txtStopNumber.setValue(routeStop.getStopNumber());
		// Defaults to today. The user can still clear the field, and actionMove then refuses to
		// move the stop.
		dfMoveDate.setDate(new Date(System.currentTimeMillis()));
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("Customer")), 1, 1);
		panel.addComponent(txtCustomer, 1, 2);
		panel.addComponent(new JLabel(res.getString("colRouteNumber")), 2, 1);
		panel.addComponent(txtRouteNumber, 2, 2);
		panel.addComponent(new JLabel(res.getString("colStopNumber")), 3, 1);
		panel.addComponent(txtStopNumber, 3, 2);
		panel.addComponent(new JLabel(res.getString("lblMoveDate")), 4, 1);
		panel.addComponent(dfMoveDate, 4, 2);
		JButton btnOk = new JButton(res.getString("btnMove_Text"));
		btnOk.addActionListener(e -> actionMove());
		JButton btnCancel = new JButton(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack sizes the dialog to the grid before it is centred on the owner; both steps must
		// come before the blocking setVisible.
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/** Moves the stop; a move date is required. The dialog closes once the stop has moved. */
	public boolean actionMove() {
		Date moveDate = dfMoveDate.getSQLDate();
		if (moveDate == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMoveDateRequired"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			// Both numeric field values are narrowed to int, and the date is sent as epoch
			// milliseconds. Any exception here keeps the dialog open so the values can be
			// corrected.
			ProxyAppServer.getInstance().getDeliveryMgr().moveRouteStop(routeStop.getID(), (int) txtRouteNumber.getValue(),
					(int) txtStopNumber.getValue(), moveDate.getTime());
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
			return false;
		}
		// The dialog is disposed before the grids are reloaded. A null customer form simply skips
		// the refresh.
		dispose();
		if (customerForm != null) {
			customerForm.refreshDeliveryGrids(true, false);
		}
		return true;
	}
}
