/*
 * Edit form for one PlantRow of any subclass. jbInit lays out a code field and a description
 * field, and the map methods copy values between those fields and the object. load, create, store
 * and remove call the plant manager's generic operations, using the runtime class of the current
 * object.
 */
package obvatia.forms.plant;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantRow;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

/**
 * The form of one row of a plant's list (a depot, a service team...): its code and description,
 * saved at once for the plant of the list.
 */
public class JPlantRow extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private JABSStringTextField txtCode;
	private JABSStringTextField txtDescription;

	public JPlantRow(PlantRow row) {
		// The row passed in decides the class used by load and remove, through
		// getCurrentObject().getClass().
		setCurrentObject(row);
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
		JLabel lblCode = new JLabel(res.getString("colCode"));
		txtCode = new JABSStringTextField();
		// Code is required and limited to 20 characters; description is optional and allows up to
		// 200.
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(20);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		JLabel lblDescription = new JLabel(res.getString("colDescription"));
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(200);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCode, 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(lblDescription, 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		// The cast assumes the object given is a PlantRow, as set in the constructor.
		txtCode.setText(((PlantRow) po).getCode());
		txtDescription.setText(((PlantRow) po).getDescription());
	}

	protected void mapScreenToObject(PersistentObject po) {
		PlantRow row = (PlantRow) po;
		row.setCode(txtCode.getText());
		row.setDescription(txtDescription.getText());
		// A row gets the list's plant only when it has none yet, so a row already attached keeps
		// its plant. If there is no parent object, the plant stays unset.
		if (row.getPlant() == null && getParentObject() != null) {
			row.setPlant((Plant) getParentObject());
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, getCurrentObject().getClass());
	}

	public void create() throws Exception {
		// The server returns the new id, which is set on the object so that a later store or
		// remove addresses the created row.
		getCurrentObject().setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(getCurrentObject()));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericStore(getCurrentObject());
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), getCurrentObject().getClass());
	}

	public JComponent getFocusedComponent(int mode) {
		// Focus always goes to the code field, whatever the mode.
		return txtCode;
	}
}
