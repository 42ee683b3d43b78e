/*
 * Table model over SoilLine objects for a soil ticket grid. setDataArray swaps each line's product
 * and size for instances loaded from the server and cached by id. getValueAt reads codes,
 * descriptions in the current language, and amounts. setValueAt stores the typed count, abused and
 * loss amounts; it asks SoilTicketLinesTable about the count limit and flags the parent panel
 * after each accepted change.
 */
package obvatia.models.billing;

import java.util.ArrayList;
import java.util.HashMap;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.DTODouble;
import obvatia.forms.billing.SoilTicketLinesTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The lines of a soil ticket or count, one row a line: product, size, product description, then the count, abused and
 * loss amounts typed now (editable) each beside its total so far. A typed amount marks the panel changed; a count that
 * exceeds the line's variation amount is refused.
 */
public class SoilTicketLinesTableModel extends ABSPOTableModel {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
	/**
	 * Products and sizes already loaded, keyed by id and kept for the model's lifetime, so a
	 * repeated id costs one server call.
	 */
	private final HashMap<Long, Product> products = new HashMap<Long, Product>();
	private final HashMap<Long, SizeDefinition> sizes = new HashMap<Long, SizeDefinition>();
	protected final boolean forSoilCountPerConsPoint;
	protected final DTODouble maxAndCurrentWeight;
	/**
	 * May stay null; setValueAt then skips the change flag, though the count check still receives
	 * it.
	 */
	private SoilTicketLinesTable parentPanel;

	public SoilTicketLinesTableModel(boolean forSoilCountPerConsPoint, DTODouble maxAndCurrentWeight) {
		this.forSoilCountPerConsPoint = forSoilCountPerConsPoint;
		this.maxAndCurrentWeight = maxAndCurrentWeight;
	}

	public void setParentPanel(SoilTicketLinesTable parentPanel) {
		this.parentPanel = parentPanel;
	}

	/** The lines, with their products and sizes read from the server (once each). */
	public void setDataArray(ArrayList data) {
		// An exception while loading stops the replacing loop and goes to ExceptionHandler, yet
		// the data is still set, with later lines keeping their original product and size.
		if (data != null) {
			try {
				for (Object element : data) {
					SoilLine line = (SoilLine) element;
					if (line.getProduct() != null)
						line.setProduct(product(line.getProduct().getID()));
					if (line.getSizeDefinition() != null)
						line.setSizeDefinition(size(line.getSizeDefinition().getID()));
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		super.setDataArray(data);
	}

	private Product product(long id) throws Exception {
		Product product = products.get(Long.valueOf(id));
		// A null load result is stored as null, which reads back as a miss, so that id is loaded
		// again next time.
		if (product == null) {
			product = (Product) ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Product.class);
			products.put(Long.valueOf(id), product);
		}
		return product;
	}

	private SizeDefinition size(long id) throws Exception {
		SizeDefinition size = sizes.get(Long.valueOf(id));
		if (size == null) {
			size = (SizeDefinition) ProxyAppServer.getInstance().getProductMgr().genericLoad(id, SizeDefinition.class);
			sizes.put(Long.valueOf(id), size);
		}
		return size;
	}

	public int getColumnCount() {
		return 10;
	}

	public String getColumnName(int col) {
		return res.getString("colSoilLine" + col);
	}

	public Class getColumnClass(int col) {
		return col >= 4 ? Integer.class : String.class;
	}

	public boolean isCellEditable(int row, int col) {
		// Only the typed amounts are editable: count at 4, abused at 6 and loss at 8. The odd
		// columns beside them hold totals.
		return col == 4 || col == 6 || col == 8;
	}

	/** A total that has no value yet (-999) shows empty. */
	private static Integer total(int value) {
		// Example: a count still at -999 shows an empty cell, while 0 shows 0.
		return value == -999 ? null : Integer.valueOf(value);
	}

	private static String description(PersistentObjectDesc po) {
		DescriptionObject description = po == null ? null : po.getDescription(ABSSettings.getCurrentLanguage());
		return description == null ? null : description.getDescription();
	}

	public Object getValueAt(int row, int col) {
		SoilLine line = (SoilLine) getObjectAt(row);
		switch (col) {
		case 0:
			return line.getProduct() == null ? null : line.getProduct().getCode();
		case 1:
			return line.getSizeDefinition() == null ? null : line.getSizeDefinition().getCode();
		// Column 2 shows the size's description and column 3 the product's.
		case 2:
			return description(line.getSizeDefinition());
		case 3:
			return description(line.getProduct());
		case 4:
			return total(line.getCounted());
		case 5:
			return total(line.getCountKeyPad());
		case 6:
			return Integer.valueOf(line.getAbused());
		case 7:
			return total(line.getCountAbused());
		case 8:
			return Integer.valueOf(line.getLoss());
		case 9:
			return total(line.getCountLoss());
		default:
			return null;
		}
	}

	public void setValueAt(Object value, int row, int col) {
		SoilLine line = (SoilLine) getObjectAt(row);
		// A cleared cell counts as 0 for abused and loss, but for the count it stores -999 so the
		// cell shows empty again.
		int amount = value == null ? 0 : ((Number) value).intValue();
		if (col == 4) {
			// The limit is checked before storing; a refused count leaves the line unchanged, with
			// no event and no change flag.
			if (SoilTicketLinesTable.exceededVariationAmount(parentPanel, line, Integer.valueOf(amount)))
				return;
			line.setCounted(value == null ? -999 : amount);
		} else if (col == 6) {
			line.setAbused(amount);
		} else if (col == 8) {
			line.setLoss(amount);
		} else {
			return;
		}
		// Listeners learn of the row before the panel is flagged; an ignored column returned
		// earlier and fires nothing.
		fireTableRowsUpdated(row, row);
		if (parentPanel != null)
			parentPanel.setSomethingChanged(true);
	}
}
