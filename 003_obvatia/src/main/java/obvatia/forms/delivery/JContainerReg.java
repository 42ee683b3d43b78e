/*
 * Edits one container record in a data entry screen. jbInit builds the scanned ID field and a type
 * combo filled from the server. mapObjectToScreen and mapScreenToObject copy the primary ID and
 * the type between the Container and the fields, and create and store send the record to the
 * delivery manager. Lookup helpers check whether an ID code exists and update the last-change
 * line. setMode keeps a parent JDataEntryPanel in the same mode, and the ID field's serial ports
 * are opened and closed on request.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Container registration: the scanned ID code of a container and its type. A code that is not
 * registered yet is added with the type chosen; a registered one is shown and its type can be changed.
 */
public class JContainerReg extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	ABSResourceBundle res;
	JPanel topPanel;
	JIDCodeField txtPrimaryID;
	JComboBox<String> cmbContainerType;
	private JLabel lblLastChange;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Container_Res");
		setLayout(new BorderLayout());
		topPanel = new JPanel(new GridBagLayout());
		txtPrimaryID = new JIDCodeField();
		txtPrimaryID.setColumns(20);
		cmbContainerType = new JComboBox<String>();
		try {
			// If the types cannot be read, the error is only logged; the combo keeps the types
			// added before the failure and the screen still opens.
			for (String type : ProxyAppServer.getInstance().getDeliveryMgr().getAllContainerTypes()) {
				cmbContainerType.addItem(type);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
		}
		// No type is preselected, so a new container starts without one.
		cmbContainerType.setSelectedIndex(-1);
		// Any selection change marks the record changed, including changes made in code such as
		// those from mapObjectToScreen.
		cmbContainerType.addActionListener(e -> setSomethingChanged(true));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		// With gridx left at its default RELATIVE value, each add puts the component in the next
		// column of row gridy, so the label and field of a row sit side by side.
		topPanel.add(new JLabel(res.getString("lblPrimaryID")), c);
		topPanel.add(txtPrimaryID, c);
		c.gridy = 1;
		topPanel.add(new JLabel(res.getString("lblContainerType")), c);
		topPanel.add(cmbContainerType, c);
		// A single space keeps the label's height when no change time is shown.
		lblLastChange = new JLabel(" ");
		add(topPanel, BorderLayout.NORTH);
		add(lblLastChange, BorderLayout.SOUTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Container container = (Container) po;
		txtPrimaryID.setText(container.getPrimaryID());
		// A type that is not among the items leaves the previous selection in place, because the
		// combo is not editable.
		cmbContainerType.setSelectedItem(container.getContainerType());
		refreshBottomToolBar(container);
	}

	protected void mapScreenToObject(PersistentObject po) {
		Container container = (Container) po;
		container.setPrimaryID(txtPrimaryID.getText());
		// With no type chosen, the container gets a null type.
		container.setContainerType((String) cmbContainerType.getSelectedItem());
	}

	/** The registration screen follows the mode of its record: a save that ends in mode 3 returns the screen to lookup. */
	public void setMode(int mode) {
		super.setMode(mode);
		// The parent's mode is set only when it differs, so a parent already in this mode is not
		// set again.
		if (getParentDataEntryForm() instanceof JDataEntryPanel && ((JDataEntryPanel) getParentDataEntryForm()).getMode() != mode) {
			((JDataEntryPanel) getParentDataEntryForm()).setMode(mode);
		}
	}

	protected PersistentObject newObject() {
		return new Container();
	}

	public void create() throws Exception {
		// The id the server returns for the new record is written back to the current object.
		currentObject.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(currentObject));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericStore(currentObject);
	}

	/** Whether a container with this ID code is registered already. */
	public boolean doesIDCodeAlreadyExists(String idCode) {
		try {
			// A server error is logged and counts as the code not existing.
			return ProxyAppServer.getInstance().getDeliveryMgr().getContainer(idCode) != null;
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			return false;
		}
	}

	/** After a lookup: a container found can have its type changed; none found leaves no type chosen. */
	public void actionsAfterGettingIDCode(PersistentObject po) {
		if (po == null) {
			// A container that is found keeps the type it was shown with; only a miss clears the
			// type.
			cmbContainerType.setSelectedIndex(-1);
		}
		refreshBottomToolBar(po);
	}

	/** The line under the fields: when the container shown was last changed (blank without one). */
	public void refreshBottomToolBar(PersistentObject po) {
		// Without a record or a timestamp the label shows one space, as it does for a container
		// not yet saved.
		lblLastChange.setText(po != null && po.getTimestamp() != null ? res.getString("lblLastChange") + " " + po.getTimestamp() : " ");
	}

	public void openComports() throws Exception {
		txtPrimaryID.openComPorts();
	}

	public void closeComports() {
		txtPrimaryID.closeComPorts();
	}
}
