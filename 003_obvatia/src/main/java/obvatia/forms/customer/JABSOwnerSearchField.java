/*
 * Edits a contract owner who is not a customer. The panel shows only a required name field and a
 * "..." button. The button opens a modal dialog with street, zip code, city, phone, CVR number and
 * e-mail fields. These detail fields live as long as the panel and are placed in a fresh grid
 * panel each time, so what was typed stays until set again. The address object is reused and
 * filled from the fields on every read; the country is only stored and returned.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The owner of a contract that is not a customer: the owner's name in the field, and behind its button
 * the address, phone number, CVR number and e-mail of the owner. The country is the one set.
 */
public class JABSOwnerSearchField extends JPanel {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	private final JABSStringTextField txtName = new JABSStringTextField(50);
	private final JABSStringTextField txtStreet = new JABSStringTextField(50);
	private final JABSStringTextField txtZipCode = new JABSStringTextField(10);
	private final JABSStringTextField txtCity = new JABSStringTextField(50);
	private final JABSStringTextField txtPhoneNumber = new JABSStringTextField(20);
	private final JABSStringTextField txtCVRNumber = new JABSStringTextField(20);
	private final JABSStringTextField txtEmail = new JABSStringTextField(80);
	private Address address;
	private Country country;

	public JABSOwnerSearchField() {
		super(new BorderLayout());
		// The name is required; couldSave checks the same rule on its own.
		txtName.setNotNull(true);
		JABSButton btnDetails = new JABSButton(false);
		btnDetails.setText("...");
		btnDetails.addActionListener(e -> actionDetails());
		add(txtName, BorderLayout.CENTER);
		add(btnDetails, BorderLayout.EAST);
	}

	/** Shows the owner's details to be changed. */
	private void actionDetails() {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		// Each row pairs a resource key for the label with its field. line starts at 1, so the six
		// fields fill rows 1 to 6, with labels in column 1 and fields in column 2.
		for (Object[] field : new Object[][] {{"lblStreet", txtStreet}, {"lblZipCode", txtZipCode}, {"lblCity", txtCity},
				{"lblPhoneNumber", txtPhoneNumber}, {"lblCVRNumber", txtCVRNumber}, {"lblEmail", txtEmail}}) {
			panel.addComponent(new JLabel(res.getString((String) field[0])), line, 1);
			((JABSStringTextField) field[1]).setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			panel.addComponent((JABSStringTextField) field[1], line++, 2);
		}
		// The dialog is modal and plain. However it is closed, the typed values stay, because the
		// fields belong to this panel.
		JOptionPane.showMessageDialog(this, panel, res.getString("lblOwner2"), JOptionPane.PLAIN_MESSAGE);
	}

	/** Whether the owner can be saved: the name is filled. */
	public boolean couldSave() {
		// A name of only spaces counts as empty.
		return txtName.getText() != null && txtName.getText().trim().length() > 0;
	}

	/**
	 * This overrides Component.getName and setName, so the panel's component name is the owner
	 * name typed in.
	 */
	public String getName() {
		return txtName.getText();
	}

	public void setName(String name) {
		txtName.setText(name);
	}

	/** The owner's address with the street, zip code and city shown. */
	public Address getAddress() {
		// If no address was set, one Address is created and reused on later calls, so repeated
		// reads return the same object with fresh field values.
		if (address == null) {
			address = new Address();
		}
		address.setStreet(txtStreet.getText());
		address.setZipCode(txtZipCode.getText());
		address.setCity(txtCity.getText());
		return address;
	}

	/**
	 * A null address clears the three fields; the next getAddress then creates a new one.
	 */
	public void setAddress(Address address) {
		this.address = address;
		txtStreet.setText(address == null ? null : address.getStreet());
		txtZipCode.setText(address == null ? null : address.getZipCode());
		txtCity.setText(address == null ? null : address.getCity());
	}

	public Object getPhoneNumber() {
		return txtPhoneNumber.getText();
	}

	public void setPhoneNumber(Object phoneNumber) {
		// Any value is shown through its toString, and null clears the field; getPhoneNumber
		// returns the text, not the object passed in.
		txtPhoneNumber.setText(phoneNumber == null ? null : phoneNumber.toString());
	}

	public Object getCVRNumber() {
		return txtCVRNumber.getText();
	}

	public void setCVRNumber(Object cvrNumber) {
		// Same as the phone number: shown through toString, and read back as text.
		txtCVRNumber.setText(cvrNumber == null ? null : cvrNumber.toString());
	}

	public String getEmail() {
		return txtEmail.getText();
	}

	public void setEmail(String email) {
		txtEmail.setText(email);
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}
}
