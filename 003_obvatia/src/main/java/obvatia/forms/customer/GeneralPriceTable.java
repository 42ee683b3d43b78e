/*
 * Abstract grid of the price lines of the GeneralPriceList that the parent form holds, offering
 * add, modify, delete, refresh and print, plus the nested JGeneralPrice entry form that subclasses
 * extend. getCollection returns no rows until the parent list is saved. After that it reads the
 * lines through getPriceLines and replaces each line's product with the full Product from one read
 * of all products. JGeneralPrice lays out product, size, start date and price, and reloads the
 * size list whenever a product is chosen. It reaches product and size on the concrete price class
 * by name through reflection. Subclasses supply the record type through newPrice, which also
 * decides the class that load reads.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

/**
 * The grid of the price lines of a general price list (the parent screen part's record, a
 * GeneralPriceList): the lines are read through the contract manager, one kind of price per grid;
 * the grids of the kinds give the model, the columns and the dialog in which a line is entered.
 */
public abstract class GeneralPriceTable extends JABSTablePanel {

	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
	protected AmountCellRenderer acr;
	/** With the TRADE module a sales price of volume 1 must stay for a product and size. */
	protected boolean hasTrade;

	public GeneralPriceTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, false);
	}

	public GeneralPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
		super(populateOnOpen, CFG_ADD | CFG_MODIFY | CFG_DELETE | CFG_REFRESH | CFG_PRINT);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		try {
			// If the check fails, hasTrade keeps its default of false and the failure is only
			// logged.
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module TRADE");
		}
		// This overridable call runs inside the constructor, before any subclass field
		// initializers, so an override must not depend on its own class's fields.
		if (hasProductGroupSelection()) {
			table.getColumnModel().addColumn(new TableColumn(2, 100));
			// The new column for model column 2 is appended last and then moved to view position
			// 2. With four columns already present, for example, it moves from index 4 to index 2,
			// between the second and third columns.
			table.getColumnModel().moveColumn(table.getColumnModel().getColumnCount() - 1, 2);
		}
	}

	/** The price lines of the parent price list, their products filled in for the grid. */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		PersistentObject parent = getParentObject();
		// Anything other than a saved GeneralPriceList (id above 0) gives an empty list without a
		// server call, so a new price list shows an empty grid.
		if (!(parent instanceof GeneralPriceList) || parent.getID() <= 0) {
			return new ArrayList();
		}
		Collection lines = getPriceLines(conditions, (GeneralPriceList) parent);
		// Null or empty results are returned as they are, which skips reading the products.
		if (lines == null || lines.isEmpty()) {
			return lines;
		}
		// All products are read once and indexed by id, so filling n lines costs one server call
		// rather than n.
		HashMap<Long, Product> products = new HashMap<Long, Product>();
		for (Object o : ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, Product.class)) {
			products.put(Long.valueOf(((Product) o).getID()), (Product) o);
		}
		for (Object line : lines) {
			JGeneralPrice.fillProduct((GenericPrice) line, products);
		}
		return lines;
	}

	/** The price lines of the price list that meet the criteria. */
	protected Collection getPriceLines(SelectionCriteria sc, GeneralPriceList gpl) throws ServerArchipelException {
		// The default asks the contract manager for all lines of the list that meet the criteria.
		return ProxyAppServer.getInstance().getContractMgr().loadAllPriceLines(gpl, sc);
	}

	/** Whether the price list shows the products' group (a contract's price list does not). */
	protected boolean isVisibleProductGroup() {
		return !(getParentPresentationObject() instanceof JGenericPriceList)
				|| ((JGenericPriceList) getParentPresentationObject()).isVisibleProductGroup();
	}

	/** Whether the grid shows the product group (model column 2) after the product; not by default. */
	protected boolean hasProductGroupSelection() {
		return false;
	}

	/**
	 * A price line of a general price list: product, size, start date and price. The grid of a kind
	 * gives the new price record and what it holds beyond these.
	 */
	public abstract static class JGeneralPrice extends JABSPresentationObject {

		protected transient ABSResourceBundle res;
		protected JABSComboBox cmbProduct;
		protected JABSComboBox cmbSize;
		protected JABSDateField dtStartDate;
		protected JABSRealTextField txtPrice;
		protected ABSGridBagPanel panel;
		/**
		 * The next form row for addField. It starts at 0 and grows by one per field, so after
		 * jbInit it is 4 and fields added later go below the price.
		 */
		protected int line;

		protected JGeneralPrice(DataEntryFormIC dialog) {
			super(dialog);
		}

		/** A new price record of the grid's kind. */
		protected abstract GenericPrice newPrice();

		protected void jbInit() {
			res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
			cmbProduct = new JABSComboBox(new POCodeMLDescriptionTableModel(true));
			cmbProduct.setNotNull(true);
			cmbSize = new JABSComboBox(new POCodeMLDescriptionTableModel(true));
			dtStartDate = new JABSDateField();
			dtStartDate.setNotNull(true);
			txtPrice = new JABSRealTextField(10, 2);
			txtPrice.setNotNull(true);
			try {
				// The product list is read once, when the form is built; if that fails, the error
				// is handled and the product box stays empty.
				cmbProduct.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, Product.class));
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			cmbProduct.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// A change of selection fires a deselect event for the old item and a select
					// event for the new one; reacting only to SELECTED reloads the sizes once per
					// change.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						showSizes((Product) cmbProduct.getSelectedItem());
					}
				}
			});
			panel = new ABSGridBagPanel();
			addField("colProduct", cmbProduct, ABSGridBagPanel.LONG_FIELD);
			addField("colSize", cmbSize, ABSGridBagPanel.MEDIUM_FIELD);
			addField("colStartDate", dtStartDate, ABSGridBagPanel.DATE_FIELD);
			addField("colPrice", txtPrice, ABSGridBagPanel.SHORT_2_FIELD);
			setLayout(new BorderLayout());
			add(panel, BorderLayout.NORTH);
		}

		/** Adds a labelled field on the next line of the form. */
		protected void addField(String key, java.awt.Component field, java.awt.Dimension size) {
			JLabel label = new JLabel(res.getString(key));
			label.setLabelFor(field);
			field.setPreferredSize(size);
			panel.addComponent(label, line, 1);
			// The label and the field share one row; the post-increment moves the next call down a
			// row.
			panel.addComponent(field, line++, 2);
		}

		/** The sizes of the product, read with its details. */
		private void showSizes(Product product) {
			try {
				ArrayList sizes = new ArrayList();
				if (product != null) {
					// Sizes come from a fresh load of the product by id, not from the item in the
					// combo box; a null size collection leaves the list empty.
					Product loaded = (Product) ProxyAppServer.getInstance().getProductMgr().genericLoad(product.getID(), Product.class);
					if (loaded.getAllProductSizes() != null) {
						sizes.addAll(loaded.getAllProductSizes());
					}
				}
				cmbSize.setDataArray(sizes);
				// The size selection is cleared after every list change, so a size of the previous
				// product is never kept. mapObjectToScreen selects the record's size afterwards.
				cmbSize.setSelectedNullItem();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		protected PersistentObject newObject() {
			return newPrice();
		}

		protected void mapObjectToScreen(PersistentObject po) {
			GenericPrice price = (GenericPrice) po;
			// property returns null when the price class has no getProduct, which leaves the
			// product box empty.
			Product product = (Product) property(price, "getProduct");
			if (product != null) {
				cmbProduct.setSelectedItemByID(product.getID());
				// The sizes of the selected product are loaded before the size is selected;
				// otherwise setSelectedItemByID would search the previous product's list.
				showSizes((Product) cmbProduct.getSelectedItem());
			} else {
				cmbProduct.setSelectedNullItem();
				cmbSize.setDataArray(new ArrayList());
			}
			SizeDefinition size = (SizeDefinition) property(price, "getSizeDefinition");
			if (size != null) {
				cmbSize.setSelectedItemByID(size.getID());
			} else {
				cmbSize.setSelectedNullItem();
			}
			dtStartDate.setDate(price.getStartDate());
			// The price is shown only for saved lines (id above 0); a new line shows an empty
			// field rather than the record's initial value.
			if (price.getID() > 0) {
				txtPrice.setValue(price.getPrice());
			} else {
				txtPrice.setText(null);
			}
		}

		protected void mapScreenToObject(PersistentObject po) {
			GenericPrice price = (GenericPrice) po;
			// Every line is tied to the parent list. The cast needs the parent to be a
			// GeneralPriceList, which getCollection also requires before it shows any rows.
			price.setGeneralPriceList((GeneralPriceList) getParentObject());
			set(price, "setProduct", Product.class, cmbProduct.getSelectedItem());
			set(price, "setSizeDefinition", SizeDefinition.class, cmbSize.getSelectedItem());
			price.setStartDate(dtStartDate.getSQLDate());
			price.setPrice(txtPrice.getValue());
		}

		public PersistentObject load(long id) throws Exception {
			// newPrice() builds an object here only for its class, which tells the manager which
			// record type to load.
			return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, newPrice().getClass());
		}

		public void create() throws Exception {
			// The id assigned by the server is put on the current object, so the form then holds
			// it as a saved record.
			currentObject.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(currentObject));
		}

		public void store() throws Exception {
			ProxyAppServer.getInstance().getContractMgr().genericUpdate(currentObject);
		}

		/** The price's product in full, from the products by id (the price line holds its id). */
		static void fillProduct(GenericPrice price, HashMap<Long, Product> products) {
			Product product = (Product) property(price, "getProduct");
			// A product whose id is not in the map keeps the object the line came with.
			if (product != null && products.containsKey(Long.valueOf(product.getID()))) {
				set(price, "setProduct", Product.class, products.get(Long.valueOf(product.getID())));
			}
		}

		/** Sets a property that the price kinds each declare (product, size). */
		private static void set(Object po, String setter, Class<?> type, Object value) {
			try {
				// getMethod finds only public methods with exactly this parameter type; a setter
				// declared with another type ends in an IllegalStateException naming the class and
				// the setter.
				po.getClass().getMethod(setter, type).invoke(po, value);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(po.getClass().getName() + "." + setter, e);
			}
		}

		private static Object property(Object po, String getter) {
			try {
				// A missing getter gives null, so a price kind without product or size reads as
				// having none; other reflection failures throw and name the class and the getter.
				return po.getClass().getMethod(getter).invoke(po);
			} catch (NoSuchMethodException e) {
				return null;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(po.getClass().getName() + "." + getter, e);
			}
		}
	}
}
