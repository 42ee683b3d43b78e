/*
 * Non-modal dialog listing one plant's non-business days for the year chosen in a spinner. The
 * constructor builds the spinner, the list and the close button, then loads the current year.
 * Every spinner change clears the list and reloads it from the server, turning each stored day
 * number into a LocalDate.
 */
package obvatia.forms.plant;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.plant.Plant;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The non-business days of a plant in a year (each a day on which the plant is
 * closed), read from the server for the year chosen.
 */
public class PlantNonBusinessDaysForm extends JDialog {

	private static final long serialVersionUID = 1L;

	private final Plant plant;
	/**
	 * Starts at the current calendar year, bounded from 1900 to 2999 in steps of 1.
	 */
	private final JSpinner spYear = new JSpinner(new SpinnerNumberModel(Calendar.getInstance().get(Calendar.YEAR), 1900, 2999, 1));
	private final DefaultListModel<LocalDate> days = new DefaultListModel<LocalDate>();

	public PlantNonBusinessDaysForm(int accessLevel, Plant plant) {
		super(MainFrame.getInstance(), false);
		this.plant = plant;
		ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
		setTitle(res.getString("lblGeneral_Non_Business_Days") + " " + plant.getCode());
		// The "#" pattern shows the year as plain digits, without a grouping separator.
		spYear.setEditor(new JSpinner.NumberEditor(spYear, "#"));
		// Every value change triggers a new server read, including each step of the spinner
		// arrows.
		spYear.addChangeListener(e -> refresh());
		JABSButton btnClose = new JABSButton(false);
		btnClose.setText(res.getString("btnClose"));
		btnClose.addActionListener(e -> actionClose());
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(spYear);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(btnClose);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JList<LocalDate>(days)), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(300, 400);
		// Loads once at construction; after that, loads come only from spinner changes.
		refresh();
	}

	/** Reads the plant's non-business days of the chosen year. */
	private void refresh() {
		// The list is cleared first, so after a server error it stays empty instead of showing the
		// previous year.
		days.clear();
		int year = ((Number) spYear.getValue()).intValue();
		try {
			ArrayList list = ProxyAppServer.getInstance().getCustomerMgr().getAllPlantNonBusinessDays(plant.getID(), year);
			for (Object o : list) {
				// The stored value is read as a count of days since the epoch, and the list shows
				// the converted dates in the order the server returns them.
				days.addElement(LocalDate.ofEpochDay(((NonBusinessDay) o).getNonBusinessDay()));
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** Closes the form; it holds no changes, so it always may. */
	public boolean actionClose() {
		dispose();
		return true;
	}
}
