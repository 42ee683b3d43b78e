/*
 * Builds a modal form that shows the customer, department and consumption point, each as its ID
 * followed by its text, above a date field. OK writes the date into the soil lines table and
 * closes the dialog. The constructor shows the dialog itself, so it returns only after the user
 * has answered.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obvatia.dto.DTOCode;
import obvatia.forms.billing.SoilTicketLinesTable;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;

/**
 * Asks for the sterilization date of a count: it shows the customer, department and consumption point (number and
 * name) and hands the date entered to the soil lines' panel. Modal: the save that asked waits for the answer.
 */
public class SterilizationDateDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
	private final JABSDateField dfSterilizationDate = new JABSDateField();

	public SterilizationDateDialog(Frame owner, SoilTicketLinesTable soilTicketLinesTable, DTOCode customer, DTOCode department,
			DTOCode distributionPoint) {
		// true makes the dialog modal, so setVisible at the end of the constructor blocks until it
		// is disposed.
		super(owner, true);
		setTitle(res.getString("titleSterilizationDate"));
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.add(new JLabel(res.getString("lblCustomer")));
		fields.add(new JLabel(customer.getID() + " " + customer.getStringValue()));
		fields.add(new JLabel(res.getString("lblDepartment_Text")));
		fields.add(new JLabel(department.getID() + " " + department.getStringValue()));
		fields.add(new JLabel(res.getString("lblConsumptionPoint_Text")));
		fields.add(new JLabel(distributionPoint.getID() + " " + distributionPoint.getStringValue()));
		fields.add(new JLabel(res.getString("lblSterilizationDate")));
		fields.add(dfSterilizationDate);
		JButton btnOK = new JButton(res.getString("btnOK"));
		btnOK.addActionListener(e -> {
			// The date reaches the table before dispose, so the waiting caller finds it set once
			// the constructor returns.
			soilTicketLinesTable.setSterilizationDate(dfSterilizationDate.getSQLDate());
			dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		// Must come last: being modal, the call blocks here. Closing the window without OK only
		// hides it (the JDialog default) and leaves the table's date unchanged.
		setVisible(true);
	}
}
