package obvatia.forms.contract;

import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * The lines of a contract purchase order. The order itself is the one chosen for the product, size and finishing
 * method (ContractPurchaseOrderComboBox filters the orders on the contract's products); a line names no product of
 * its own, so all lines of that order are offered. Empty until refreshed.
 */
public class ContractPurchaseOrderLineComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final ContractPurchaseOrderLineComboModel model;

	private ContractPurchaseOrderLineComboBox(ContractPurchaseOrderLineComboModel model) {
		super(model);
		this.model = model;
	}

	public static ContractPurchaseOrderLineComboBox createEmptyComboBox() {
		return new ContractPurchaseOrderLineComboBox(new ContractPurchaseOrderLineComboModel());
	}

	public void refresh(long contractPurchaseOrderID, long productID, long sizeDefinitionID, long finishingMethodID) {
		try {
			if (contractPurchaseOrderID <= 0) {
				model.setDataArray(new ArrayList());
				return;
			}
			model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().getAllContractPurchaseOrderLinesForCombo(contractPurchaseOrderID, null));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** One column: the line number. */
	static class ContractPurchaseOrderLineComboModel extends ABSPOTableModel {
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
			return col == 0 ? ((ContractPurchaseOrderLine) getObjectAt(row)).getLineNumber() : null;
		}
	}
}
