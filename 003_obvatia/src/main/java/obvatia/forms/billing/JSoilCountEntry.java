/*
 * Looks up a soil ticket by the number typed and shows its route control and its lines in a
 * SoilTicketLinesTable. Pressing Enter in the number field runs actionFindSoilTicket, which asks
 * the billing manager for tickets with that number and loads the first by id through actionLoad
 * and load. mapObjectToScreen fills the number, the route control id and the grid from the ticket,
 * or clears them for the -1 placeholder. After the grid saves, actionsAfterSave makes the grid's
 * ticket the current object.
 */
package obvatia.forms.billing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * The soil count entry of a soil ticket: the ticket is found by its number, its lines are counted in the soil ticket
 * lines grid, whose Save completes the ticket on the ticket's route control.
 */
public class JSoilCountEntry extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	JABSNumberTextField txtSoilTicketNumber;
	private JLabel lblRouteControlValue;
	SoilTicketLinesTable soilTicketLinesTable;

	public JSoilCountEntry() {
		// The -1 placeholder means no ticket yet; mapObjectToScreen treats any negative id as
		// empty.
		setCurrentObject(new SoilTicket(-1L));
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
		txtSoilTicketNumber = new JABSNumberTextField();
		txtSoilTicketNumber.setColumns(10);
		txtSoilTicketNumber.addActionListener(e -> actionFindSoilTicket());
		// A single space instead of empty text keeps the label from collapsing to no height before
		// a ticket is shown.
		lblRouteControlValue = new JLabel(" ");
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lblSoilTicketNumber = new JLabel(res.getString("lblSoilTicketNumber"));
		lblSoilTicketNumber.setLabelFor(txtSoilTicketNumber);
		header.add(lblSoilTicketNumber);
		header.add(txtSoilTicketNumber);
		header.add(new JLabel(res.getString("lblRoute")));
		header.add(lblRouteControlValue);
		soilTicketLinesTable = new SoilTicketLinesTable(this);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(soilTicketLinesTable, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, SoilTicket.class);
	}

	/** The ticket with the number entered, with its lines. */
	void actionFindSoilTicket() {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("SOILTICKETNUMBER", SelectionCriteria.EQUAL, Long.valueOf(txtSoilTicketNumber.getValue()), SelectionCriteria.AND);
			ArrayList tickets = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, SoilTicket.class);
			// When nothing matches, a warning is shown and the current ticket stays as it was.
			if (tickets.isEmpty()) {
				JOptionPane.showMessageDialog(this, res.getString("msgSoilTicketNotFound"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// If several tickets share the number, only the first one returned is loaded.
			actionLoad(((SoilTicket) tickets.get(0)).getID());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		SoilTicket soilTicket = (SoilTicket) po;
		// A negative id clears the grid and the route label but leaves the number field as typed.
		if (soilTicket.getID() < 0) {
			soilTicketLinesTable.setSoilTicket(null);
			lblRouteControlValue.setText(" ");
			return;
		}
		txtSoilTicketNumber.setValue(soilTicket.getSoilTicketNumber());
		// A ticket without a route control shows a blank label instead of an id.
		lblRouteControlValue.setText(soilTicket.getRouteControl() == null ? " " : String.valueOf(soilTicket.getRouteControl().getID()));
		soilTicketLinesTable.setSoilTicket(soilTicket);
	}

	protected void mapScreenToObject(PersistentObject po) {
		// the lines grid puts its counts into the ticket when it saves
	}

	/** The route control on which the ticket is completed. */
	public RouteControl getRouteControl() {
		// The result can be null when the current ticket has no route control.
		return ((SoilTicket) getCurrentObject()).getRouteControl();
	}

	/** The ticket as the lines grid saved and read it again. */
	public void actionsAfterSave() {
		// When the grid holds no ticket, the current object is kept.
		if (soilTicketLinesTable.getSoilHeader() != null)
			super.setCurrentObject(soilTicketLinesTable.getSoilHeader());
	}
}
