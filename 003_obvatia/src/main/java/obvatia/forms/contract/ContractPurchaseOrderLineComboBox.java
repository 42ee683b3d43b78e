/*
 * Fills a combo box with the lines of one contract purchase order that match a product, size and
 * finishing method. refresh first reads the miscellaneous records of the order that name a line,
 * mapping each record's id to its line's id. It then reads the contract products with those ids
 * and the wanted product, keeps those whose size and finishing method match, and asks the customer
 * manager for just those lines. Any step that finds nothing empties the box, and a failure goes to
 * ExceptionHandler.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.contract.IContractMgr;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lines of a contract purchase order that a product of the contract names for the product, size and finishing
 * method (its miscellaneous part holds the order and the line, as ContractPurchaseOrderComboBox matches the orders
 * on the contract's products: a contract product without a size or finishing method stands for every one). Empty
 * until refreshed.
 */
public class ContractPurchaseOrderLineComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final ContractPurchaseOrderLineComboModel model;

	private ContractPurchaseOrderLineComboBox(ContractPurchaseOrderLineComboModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * Starts with no rows; refresh must be called to fill it.
	 */
	public static ContractPurchaseOrderLineComboBox createEmptyComboBox() {
		return new ContractPurchaseOrderLineComboBox(new ContractPurchaseOrderLineComboModel());
	}

	public void refresh(long contractPurchaseOrderID, long productID, long sizeDefinitionID, long finishingMethodID) {
		try {
			ArrayList<Long> lineIDs = new ArrayList<Long>();
			// An order id of zero or less skips both queries, so lineIDs stays empty and the box
			// is emptied.
			if (contractPurchaseOrderID > 0) {
				IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("CONTRACTPURCHASEORDER_ID", SelectionCriteria.EQUAL, Long.valueOf(contractPurchaseOrderID), SelectionCriteria.AND);
				// Only records with a line id are read, because each record's line is taken below.
				sc.addCondition("CONTRACTPURCHASEORDERLINE_ID", SelectionCriteria.IS_NOT_NULL, null, SelectionCriteria.AND);
				Map<Long, Long> lineIDPerContractProduct = new HashMap<Long, Long>();
				// Keyed by the miscellaneous record's id, which the next query matches against
				// CONTRACTPRODUCT_ID; if two records had the same id, the later one's line would
				// replace the earlier one's.
				for (Object misc : contractMgr.genericGetAll(sc, ContractProductMiscellaneous.class))
					lineIDPerContractProduct.put(Long.valueOf(((ContractProductMiscellaneous) misc).getID()),
							Long.valueOf(((ContractProductMiscellaneous) misc).getContractPurchaseOrderLine().getID()));
				// With no records there is nothing for the IN list, so the second query is
				// skipped.
				if (!lineIDPerContractProduct.isEmpty()) {
					sc = new SelectionCriteria();
					sc.addCondition("CONTRACTPRODUCT_ID", SelectionCriteria.IN, new ArrayList<Long>(lineIDPerContractProduct.keySet()), SelectionCriteria.AND);
					sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
					for (Object o : contractMgr.genericGetAll(sc, ContractProduct.class)) {
						ContractProduct contractProduct = (ContractProduct) o;
						// Example: a contract product with no size and finishing method 7 matches
						// a request for size 3 and finishing method 7; one with size 5 does not.
						if (matches(contractProduct.getSizeDefinition(), sizeDefinitionID) && matches(contractProduct.getFinishingMethod(), finishingMethodID))
							lineIDs.add(lineIDPerContractProduct.get(Long.valueOf(contractProduct.getID())));
					}
				}
			}
			// An empty list is set rather than leaving the model alone, so lines from an earlier
			// refresh disappear.
			if (lineIDs.isEmpty()) {
				model.setDataArray(new ArrayList());
				return;
			}
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CONTRACTPURCHASEORDERLINE_ID", SelectionCriteria.IN, lineIDs, SelectionCriteria.AND);
			// The order id is passed again together with the filter on line ids.
			model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().getAllContractPurchaseOrderLinesForCombo(contractPurchaseOrderID, sc));
		} catch (Exception ex) {
			// Passed to ExceptionHandler.handle; the model keeps its previous rows, since
			// setDataArray is not reached.
			ExceptionHandler.handle(ex);
		}
	}

	/** Whether the contract product's size or finishing method (none: every one) is the one asked for. */
	private static boolean matches(PersistentObject ofContractProduct, long id) {
		// An id of zero or less counts as unset, like null, and matches any requested id.
		return ofContractProduct == null || ofContractProduct.getID() <= 0 || ofContractProduct.getID() == id;
	}

	/** One column: the line number. */
	static class ContractPurchaseOrderLineComboModel extends ABSPOTableModel {
		/**
		 * Transient, so it is not serialized with the model; the column heading comes from
		 * MaintainInvoices_Res.
		 */
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Class<?> getColumnClass(int col) {
			return String.class;
		}

		@Override
		public String getColumnName(int col) {
			return col == 0 ? res.getString("colPurchaseOrderLineNumber") : null;
		}

		@Override
		public Object getValueAt(int row, int col) {
			// Rows are read as ContractPurchaseOrderLine; any other column gives null.
			return col == 0 ? ((ContractPurchaseOrderLine) getObjectAt(row)).getLineNumber() : null;
		}
	}
}
