/*
 * Shows the stack check's contents as the screen places them in the table model: the ID code,
 * product code and stack size of each row. A product code is fetched from the server the first
 * time its product ID is shown and kept in a static map shared by all instances. The item count
 * counts distinct ID codes among the rows that carry no exception.
 */
package obvatia.forms.scan;

import obvatia.bl.product.Product;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.view.table.MultiReadTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The items of the stack on the stack check, as the validations gave them: the rows come from the screen, not from
 * the server, so filling the table again keeps what it shows.
 */
public class MultiReadStackCheckContentsTable extends MultiReadBatchContentsTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared with the subclasses, which reuse these headers and READERS with their own models.
	 */
	protected static final String[] COLUMNS = { RES.getString("colIDCode"), RES.getString("colProduct"), RES.getString("colStackSize") };

	/** The codes of the products shown, each read from the server once. */
	private static final Map<Long, String> PRODUCT_CODES = new ConcurrentHashMap<Long, String>();

	/**
	 * The middle reader shows the not-identified label instead of a product code when the row
	 * identifies no product.
	 */
	protected static final MultiReadTableModel.ColumnReader[] READERS = { r -> ((MultiReadStackCheckStackContents) r).getIDCode(),
			r -> ((MultiReadStackCheckStackContents) r).isProductIdentified() ? productCode(((MultiReadStackCheckStackContents) r).getProductID()) : RES.getString("lblNotIdentified"),
			r -> ((MultiReadStackCheckStackContents) r).getStackSize() };

	/** The product's code; null when it cannot be read. */
	private static String productCode(long productID) {
		// computeIfAbsent stores nothing when the function returns null. A product that failed to
		// load is therefore asked for again the next time it is shown.
		return PRODUCT_CODES.computeIfAbsent(productID, id -> {
			try {
				return ((Product) ProxyAppServer.getInstance().getProductMgr().getProduct(id)).getCode();
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
				// The error is reported and the cell stays empty.
				return null;
			}
		});
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadTableModel(COLUMNS, READERS);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		// Returns a new list copied from the model's own rows, so filling the table again puts
		// back the same rows.
		return new ArrayList(getTableModel().getDataArray());
	}

	/** The items of the stack that identify a product, each code once. */
	public int getNoOfItemsInMainTable() {
		// Only rows with an exception ID of 0 or below count, and a code read twice counts once.
		// Example: codes X, X and Y with no exceptions give 2.
		return (int) ((ArrayList<MultiReadStackCheckStackContents>) getTableModel().getDataArray()).stream()
				.filter(c -> c.getMultiReadExceptionID() <= 0).map(MultiReadStackCheckStackContents::getIDCode).distinct().count();
	}

	@Override
	protected long countItems() {
		// Makes the inherited count report the distinct codes without exceptions, the same number
		// as getNoOfItemsInMainTable.
		return getNoOfItemsInMainTable();
	}
}
