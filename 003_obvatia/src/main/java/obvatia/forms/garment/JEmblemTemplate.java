/*
 * Edits one emblem template. The constructor gives the form a new, unsaved template, and load
 * reads a stored one by id through the garment manager. mapObjectToScreen fills the header fields
 * and refills the lines table, and mapScreenToObject copies the edited header values back. create
 * and store then send the current object to the server. jbInit builds every field and the lines
 * table, so it must run before either mapping method touches them.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * An emblem template of a customer: its code and description, whether its emblems are embroidered or rented, and
 * its lines (EmblemTemplateLinesTable), each kept in JEmblem. The wearer inventory's emblem button shows it read
 * only; the emblem templates grid (EmblemTemplatesTable) opens it to maintain it.
 */
public class JEmblemTemplate extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res;
	private JABSRedisplayField txtCustomer;
	private JABSStringTextField txtCode;
	JABSStringTextField txtDescription;
	private JABSCheckBox cbEmbroidery;
	private JABSCheckBox cbRentEmblem;
	EmblemTemplateLinesTable linesTable;

	/**
	 * Starting on a new EmblemTemplate means create has an object to send even when nothing was
	 * loaded.
	 */
	public JEmblemTemplate() {
		setCurrentObject(new EmblemTemplate());
	}

	protected void jbInit() {
		// The bundle is read in jbInit and kept in a transient field, so it is not part of the
		// form's serialized state.
		res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
		txtCustomer = new JABSRedisplayField();
		txtCode = new JABSStringTextField();
		// The code is limited to 10 characters and must be filled in; the description below is
		// limited to 60.
		txtCode.setNoOfChars(10);
		txtCode.setNotNull(true);
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(60);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbEmbroidery = new JABSCheckBox(res.getString("lblEmbroidery_Text"));
		cbRentEmblem = new JABSCheckBox(res.getString("lblRentEmblem_Text"));
		linesTable = new EmblemTemplateLinesTable(this);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblCustomer_Text")), 0, 0);
		panel.addComponent(txtCustomer, 0, 1);
		panel.addComponent(new JLabel(res.getString("lblCode_Text")), 1, 0);
		panel.addComponent(txtCode, 1, 1);
		panel.addComponent(new JLabel(res.getString("lblDescription_Text")), 2, 0);
		panel.addComponent(txtDescription, 2, 1);
		panel.addComponent(cbEmbroidery, 3, 1);
		panel.addComponent(cbRentEmblem, 4, 1);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(linesTable, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplate(id);
	}

	public void create() throws Exception {
		EmblemTemplate emblemTemplate = (EmblemTemplate) getCurrentObject();
		// The id returned by the generic create is written into the current object, so later calls
		// such as store act on the record just created.
		emblemTemplate.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(emblemTemplate));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericStore(getCurrentObject());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		EmblemTemplate emblemTemplate = (EmblemTemplate) po;
		// a new template belongs to the customer that the grid shows
		if (emblemTemplate.getCustomer() == null && getParentObject() instanceof Customer)
			emblemTemplate.setCustomer((Customer) getParentObject());
		Customer customer = emblemTemplate.getCustomer();
		// The redisplay field gets the customer's number and name, or two empty strings when the
		// template has no customer, for example a new template opened outside a customer grid.
		txtCustomer.setText(customer == null ? "" : String.valueOf(customer.getNumber()), customer == null ? "" : customer.getName());
		txtCode.setText(emblemTemplate.getCode());
		txtDescription.setText(emblemTemplate.getDescription());
		cbEmbroidery.setSelected(emblemTemplate.isEmbroidery());
		cbRentEmblem.setSelected(emblemTemplate.isRentEmblem());
		// Example: full access in modify mode leaves all four header fields editable, while full
		// access in view mode, or any lower access level, locks them.
		boolean editable = getAccessLevel() == ACCESS_FULL && getMode() != MODE_VIEW;
		txtCode.setEnabled(editable);
		txtDescription.setEnabled(editable);
		cbEmbroidery.setEnabled(editable);
		cbRentEmblem.setEnabled(editable);
		// The lines table receives the form's access level and is then refilled, every time a
		// record is shown.
		linesTable.setAccessLevel(getAccessLevel());
		linesTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		EmblemTemplate emblemTemplate = (EmblemTemplate) po;
		// Only the code, the description and the two flags are copied back; the customer is set in
		// mapObjectToScreen and the lines are not touched here.
		emblemTemplate.setCode(txtCode.getText());
		emblemTemplate.setDescription(txtDescription.getText());
		emblemTemplate.setEmbroidery(cbEmbroidery.isSelected());
		emblemTemplate.setRentEmblem(cbRentEmblem.isSelected());
	}
}
