/*
 * Pick list of one customer's product list lines, with no entry dialog and no deletion.
 * setCustomer stores the customer and repopulates the table, and getCollection supplies the rows.
 * getCollection reads the customer's lines from the contract manager, then replaces each line's
 * product and size with full objects from the product manager, loading each distinct one only
 * once. The model shows the product code, the description and the size code.
 */
package obvatia.forms.product;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The products on a customer's product list to pick one from: a row is the customer's product list line, shown
 * with its product's code and description and its size.
 */
public class PlpcSmallTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource keys of the column headings in column order; getColumnCount uses the array's
	 * length.
	 */
	private static final String[] COLUMNS = { "colProductCode", "colDescription", "colSize" };

	private Customer customer;

	public PlpcSmallTable(JABSPresentationObject parentForm) {
		super(false, 0, false, false, false, true);
		setParentPresentationObject((JABSPresentationObjectGeneric) parentForm);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			private static final long serialVersionUID = 1L;

			public int getColumnCount() {
				return COLUMNS.length;
			}

			public String getColumnName(int col) {
				// The bundle is looked up again for every heading request.
				return ABSResourceBundle.getBundle("PlpcSmallTable_Res").getString(COLUMNS[col]);
			}

			public Object getValueAt(int row, int col) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) getObjectAt(row);
				// A missing row object gives an empty cell.
				if (plpc == null) {
					return null;
				}
				switch (col) {
				case 0:
					// Relies on getCollection having set a product on every line.
					return plpc.getProduct().getCode();
				case 1:
					return plpc.getProduct().getDescription();
				default:
					// Column 2, and any higher index, shows the size code, or null for a line
					// without a size.
					return plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getCode() : null;
				}
			}
		};
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		DefaultTableColumnModel columns = new DefaultTableColumnModel();
		columns.addColumn(new TableColumn(0, 100));
		// Widths: 100 for the code, 250 for the description, 50 for the size.
		columns.addColumn(new TableColumn(1, 250));
		columns.addColumn(new TableColumn(2, 50));
		return columns;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() {
		// Returns null, so there is no dialog for opening a row.
		return null;
	}

	/** The customer's product list lines, each with its product and size read from the server. */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Without a customer no server call is made and the list is empty.
		if (customer == null) {
			return new ArrayList();
		}
		// Given criteria are reused, so the customer condition is added to the caller's own
		// object.
		SelectionCriteria sc = conditions != null ? conditions : new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(customer.getID()), 9);
		ArrayList lines = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ProductListPerCustomer.class);
		// Caches by ID, so a product or size shared by several lines is fetched once; e.g. 10
		// lines over 3 products make 3 product calls.
		HashMap<Long, Product> products = new HashMap<Long, Product>();
		HashMap<Long, SizeDefinition> sizes = new HashMap<Long, SizeDefinition>();
		for (Object line : lines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) line;
			Long productID = Long.valueOf(plpc.getProduct().getID());
			if (!products.containsKey(productID)) {
				products.put(productID, (Product) ProxyAppServer.getInstance().getProductMgr().getProduct(productID.longValue()));
			}
			plpc.setProduct(products.get(productID));
			// A line without a size, or whose size ID is 0 or less, keeps the size object it came
			// with.
			if (plpc.getSizeDefinition() != null && plpc.getSizeDefinition().getID() > 0) {
				Long sizeID = Long.valueOf(plpc.getSizeDefinition().getID());
				if (!sizes.containsKey(sizeID)) {
					sizes.put(sizeID, (SizeDefinition) ProxyAppServer.getInstance().getProductMgr().genericLoad(sizeID.longValue(), SizeDefinition.class));
				}
				// Every line with the same size ID gets the same cached object.
				plpc.setSizeDefinition(sizes.get(sizeID));
			}
		}
		return lines;
	}

	@Override
	public void deleteRecord(long id) {
		throw new UnsupportedOperationException();
	}

	public Customer getCustomer() {
		return customer;
	}

	/** Shows the product list of the customer (none for null). */
	public void setCustomer(Customer customer) {
		this.customer = customer;
		// With a null customer, getCollection returns an empty list.
		populate();
	}

	public void clearTable() {
		// Only the rows are cleared; the customer stays, so the next populate brings them back.
		tableModel.removeAllRows();
	}
}
