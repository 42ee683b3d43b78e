/*
 * A grid of the emblem templates of the customer picked in the search field above it. Picking a
 * customer calls populate(Customer), which stores the customer as the parent object and then
 * reloads the rows through getCollection, filtered by CUSTOMER_ID. Without a customer the grid is
 * empty and Add is disabled. Opening the dialog hands the same customer to the JEmblemTemplate
 * screen, so a new template belongs to the customer of the grid. There is no delete.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The emblem templates of the customer chosen above the grid (code and description): a template is added and changed
 * in JEmblemTemplate, with its lines.
 */
public class EmblemTemplatesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * res and srfCustomer are assigned in createAddToolPanel; res has no initializer, so a value
	 * set there while the superclass constructor runs is kept.
	 */
	private transient ABSResourceBundle res;
	JABSCustomerSearchField srfCustomer;

	public EmblemTemplatesTable() {
		super(false, CFG_ADD | CFG_MODIFY | CFG_REFRESH);
		// This needs res to be set already, meaning createAddToolPanel must have run before this
		// line.
		setTitle(res.getString("titleEmblemTemplates"));
		refreshToolbar();
	}

	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
		srfCustomer = new JABSCustomerSearchField();
		// Each customer picked in the field reloads the grid, or clears it when the field holds no
		// customer.
		srfCustomer.addActionListener(event -> populate((Customer) srfCustomer.getPersistentObject()));
		addToolPanel = new JPanel();
		addToolPanel.add(new JLabel(res.getString("lblCustomer_Text")));
		addToolPanel.add(srfCustomer);
	}

	/** Shows the templates of this customer; none without one. */
	public void populate(Customer customer) {
		// The parent object is set before loading because getCollection, refreshToolbar and
		// openDialog all read the customer from it.
		setParentObject(customer);
		if (customer == null) {
			tableModel.populate(new ArrayList());
			refreshToolbar();
		} else {
			populate();
		}
	}

	/** Templates are added for a chosen customer. */
	protected void refreshToolbar() {
		super.refreshToolbar();
		if (getParentObject() == null)
			btnAdd.setEnabled(false);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Without a customer, an empty list is returned and no server call is made.
		if (getParentObject() == null)
			return new ArrayList();
		SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(getParentObject().getID()), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, EmblemTemplate.class);
	}

	/** The grid offers no delete (CFG_DELETE is not set): wearer inventories and product lists name the templates. */
	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("EmblemTemplatesTable.deleteRecord: emblem templates are not deleted here");
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new JDataEntryDialog(getAccessLevel(), tableModel) {
			private static final long serialVersionUID = 1L;

			protected JABSPresentationObject createPresentationObject() {
				return new JEmblemTemplate();
			}

			/** The template is read from the server with its customer and lines. */
			protected void updatePresentationObject(int modelIndex) throws Exception {
				absPresentationObject.actionLoad(tableModel.getRowID(modelIndex));
			}
		};
	}

	/** Opens the template form; a new template belongs to the customer of the grid. */
	protected void openDialog(int mode) throws Exception {
		// The dialog is built once and reused. The parent is set again on every opening, so after
		// the customer changes, a new template still gets the customer now shown.
		if (dataEntryDialog == null)
			dataEntryDialog = createDataEntryDialog();
		((JDataEntryDialog) dataEntryDialog).getPresentationObject().setParentObject(getParentObject());
		super.openDialog(mode);
	}

	protected IABSTableModel initTableModel() {
		return new POCodeMLDescriptionTableModel(true);
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths of 100 for the code and 300 for the description, the two columns of
		// POCodeMLDescriptionTableModel.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}
}
