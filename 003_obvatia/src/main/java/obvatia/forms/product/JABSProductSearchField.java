/*
 * Exclusive search field for products. A typed code is looked up through findProducts with a CODE
 * condition, and the first match becomes the shown product. The search dialog runs the same finder
 * with the criteria chosen on the CODE or DESCRIPTION column. Every lookup sends the product type,
 * the list of allowed merchandise types and the current business unit's ID (or -1 when the field
 * does not filter by unit), so changes made with setType and setAllowedTypesOfMerchandize take
 * effect on the next lookup.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.callback.CallbackObject;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Search field of a product: a typed code is looked up on the server among the products of the type
 * and the types of merchandise allowed (of the current business unit when filtered so); the search
 * dialog finds them by code or description.
 */
public class JABSProductSearchField extends JABSExclusiveSearchField {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor reads the not-found message and the dialog title from this bundle.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

	/**
	 * The list only grows: each setAllowedTypesOfMerchandize call adds one entry and nothing in
	 * this class removes any.
	 */
	private final ArrayList allowedTypesOfMerchandizes = new ArrayList();
	/**
	 * Holds the char zero until setType is called.
	 */
	private char type;

	public JABSProductSearchField() {
		setErrorMessageNotFound(res.getString("msgProductNotFound"));
		setTitle(res.getString("titleSearchProduct"));
	}

	/** Adds a type of merchandise that the products found may have. */
	public void setAllowedTypesOfMerchandize(int typeOfMerchandize) {
		// Adding the same type twice stores it twice.
		allowedTypesOfMerchandizes.add(Integer.valueOf(typeOfMerchandize));
	}

	public ArrayList getAllowedTypesOfMerchandizes() {
		// Returns the live list, not a copy, so a change made to it affects later searches.
		return allowedTypesOfMerchandizes;
	}

	/** The product type that the products found have (its character code). */
	public void setType(char type) {
		this.type = type;
	}

	@Override
	public PersistentObject getPersistentObjectForCode(String code) {
		// Null or blank input means no product, and no server call is made.
		if (code == null || code.trim().length() == 0) {
			return null;
		}
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// The code is trimmed first, so " AB " searches for "AB".
			sc.addCondition("CODE", SelectionCriteria.EQUAL, code.trim(), SelectionCriteria.AND);
			ArrayList found = findProducts(sc);
			// When several products match, the first one in the server's order is taken.
			return found == null || found.isEmpty() ? null : (PersistentObject) found.get(0);
		} catch (Exception ex) {
			// A failed lookup shows the not-found message in a dialog and yields no product.
			ExceptionHandler.handleWithDialog(ex, getErrorMessageNotFound());
			return null;
		}
	}

	@Override
	public void setPersistentObject(PersistentObject po) {
		// po is the inherited field that getSelectedProduct reads back.
		this.po = po;
		Product product = (Product) po;
		// A null product clears both the code and the description shown.
		setDisplayedCode(product == null ? null : product.getCode());
		setDisplayedDescription(product == null ? null : product.getDescription());
		((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
	}

	/** The product shown (null when none is). */
	public Product getSelectedProduct() {
		return (Product) po;
	}

	@Override
	public void initTableModel() {
		tblSearchResultsModel = new POCodeMLDescriptionTableModel(true);
	}

	@Override
	public void addRowsInListModel() {
		// The order must match getPropertyNameForListIndex: entry 0 is the code and entry 1 the
		// description.
		columnSelectionModel.addElement(res.getString("colCode"));
		columnSelectionModel.addElement(res.getString("colDescription"));
	}

	@Override
	public String getPropertyNameForListIndex(int index) {
		// Any index other than 0 maps to DESCRIPTION, including an unexpected 2.
		return index == 0 ? "CODE" : "DESCRIPTION";
	}

	@Override
	public JABSSearchDialog createDialog() {
		// The field is disabled before its dialog is built.
		setEnabled(false);
		return new JABSSearchDialog(this, createDummyFrame());
	}

	@Override
	public void installDefaultforDialog() {
		tableColumnModel = new DefaultTableColumnModel();
		// Widths of 100 and 250 go to model columns 0 (code) and 1 (description).
		tableColumnModel.addColumn(new TableColumn(0, 100));
		tableColumnModel.addColumn(new TableColumn(1, 250));
		tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
		// The cast holds only if the table's model is an ABSTableSorter.
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

	@Override
	public void addRowsInTableModelForCondition(CallbackObject callback, SelectionCriteria sc) throws Exception {
		// The callback is not used; the model is populated with whatever the finder returns for
		// the dialog's criteria.
		tblSearchResultsModel.populate(findProducts(sc));
	}

	private ArrayList findProducts(SelectionCriteria sc) throws Exception {
		// -1L is sent when the field does not filter by business unit.
		long businessUnitID = isFilterForBusinessUnit() ? ABSSettings.getCurrentBusinessUnit().getID() : -1L;
		// Only the criteria, the business unit, the type and the allowed merchandise types vary
		// between calls; the other arguments are fixed.
		return ProxyAppServer.getInstance().getProductMgr().getAllProductsForSearchField(null, sc, businessUnitID, -1L, -1L, -1L, type, 0, allowedTypesOfMerchandizes, null, false);
	}
}
