/*
 * Fills a one-column combo box with contract purchase orders, fetched from the customer manager
 * under different filter sets. Each refresh method builds a SelectionCriteria only when its key
 * arguments are valid, calls one server method, and in a finally block passes the result to the
 * shared model. When a guard fails or the call throws, the model is given null. Instances come
 * only from createEmptyComboBox, which sets whether unavailable entries are highlighted.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public class ContractPurchaseOrderComboBox extends JABSComboBox {

	private ContractPurchaseOrderComboModel model;
	
	/**
	 * Private, so callers must use createEmptyComboBox.
	 */
	private ContractPurchaseOrderComboBox (ContractPurchaseOrderComboModel model){
		super(model);
		this.model = model;
	}
	
	public static ContractPurchaseOrderComboBox createEmptyComboBox(boolean displayInactiveHighlighted){
		ContractPurchaseOrderComboModel ccTableModel = new ContractPurchaseOrderComboModel();
		return new EmptyComboBox(ccTableModel, displayInactiveHighlighted);
	}
	
	public void refresh(long customerId, long productId, Date startDate, Date endDate, long invoiceLineTypeId) {
		// Passes -1 for both size definition and finishing method, so the guard in the
		// seven-argument overload skips those two filters.
		this.refresh(customerId, productId, startDate, endDate, invoiceLineTypeId, -1, -1);
	}
	
	public void refresh (long customerId, long productId, Date startDate, Date endDate, long invoiceLineTypeId, long sizeDefID, long fmID){
		ArrayList<ContractPurchaseOrder> data = null;
		try{
			// Rows are cleared before the guard check, so invalid arguments leave an emptied
			// combo.
			model.removeAllRows();
			// endDate may be null; only startDate is checked, and endDate is added to the criteria
			// as given.
			if(customerId > 0 && productId > 0 && startDate != null){
				SelectionCriteria sc = new SelectionCriteria(); 
				sc.addCondition("FILTER_ON_CONTRACT_STARTDATE",SelectionCriteria.EQUAL, startDate, SelectionCriteria.AND);
				sc.addCondition("FILTER_ON_CONTRACT_ENDDATE",SelectionCriteria.EQUAL, endDate, SelectionCriteria.AND);
				sc.addCondition("FILTER_ON_CUST_ACTIVITIES",SelectionCriteria.EQUAL, productId, SelectionCriteria.AND);
				sc.addCondition("FILTER_ON_OPEN_CONTRACT_PO",SelectionCriteria.EQUAL, Boolean.TRUE, SelectionCriteria.AND);
				sc.addCondition("FILTER_ON_FILTER_ON_INVOICELINETYPE",SelectionCriteria.EQUAL, invoiceLineTypeId, SelectionCriteria.AND);
				// Both ids must be positive: sizeDefID 5 with fmID -1 adds neither filter.
				if(sizeDefID > 0 && fmID > 0){
					sc.addCondition("FILTER_ON_SIZEDEF",SelectionCriteria.EQUAL, sizeDefID, SelectionCriteria.AND);
					sc.addCondition("FILTER_ON_FINISHINGMETHOD",SelectionCriteria.EQUAL, fmID, SelectionCriteria.AND);
				}
				data = ProxyAppServer.getInstance().getCustomerMgr().
						getAllContractPurchaseOrdersForCombo(customerId, sc);
			}	
		}catch (Exception ex){
			ExceptionHandler.handle(ex);
			// The finally block still runs after this return, passing null to the model because
			// data was never assigned.
			return; 
		}finally{
			model.setDataArray(data);
		}
	} 
	
	public void refreshForInvoice (long customerId, long productId, Date invoiceDate, long invoiceLineTypeId){
		ArrayList<ContractPurchaseOrder> data = null;
		try{
			model.removeAllRows();
			// Unlike refresh, productId is optional here; only the customer and the invoice date
			// are required.
			if(customerId > 0 && invoiceDate != null){
				SelectionCriteria sc = new SelectionCriteria(); 
				// The invoice date is sent as the contract start date filter; no end date filter
				// is added.
				sc.addCondition("FILTER_ON_CONTRACT_STARTDATE",SelectionCriteria.EQUAL, invoiceDate, SelectionCriteria.AND);
				if(productId > 0){
					sc.addCondition("FILTER_ON_CUST_ACTIVITIES",SelectionCriteria.EQUAL, productId, SelectionCriteria.AND);
				}
				sc.addCondition("FILTER_ON_OPEN_CONTRACT_PO",SelectionCriteria.EQUAL, Boolean.TRUE, SelectionCriteria.AND);
				sc.addCondition("FILTER_ON_FILTER_ON_INVOICELINETYPE",SelectionCriteria.EQUAL, invoiceLineTypeId, SelectionCriteria.AND);
				
				data = ProxyAppServer.getInstance().getCustomerMgr().
						getAllContractPurchaseOrdersForComboForInvoice(customerId, sc);
			}	
		}catch (Exception ex){
			ExceptionHandler.handle(ex);
			return; 
		}finally{
			model.setDataArray(data);
		}
	} 
	
	public void refreshComboForContractCustomer (ContractCustomer contractCustomer){
		// Unlike the other refresh methods, this one does not call removeAllRows; a null
		// contractCustomer gives the model null.
		ArrayList<ContractPurchaseOrder> data = null;
		try{
			if(contractCustomer != null){
				data = ProxyAppServer.getInstance().getCustomerMgr().
						getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(contractCustomer);
			}	
		}catch (Exception ex){
			ExceptionHandler.handle(ex);
			return; 
		}finally{
			model.setDataArray(data);
		}
	} 

	public void refreshForContractProductMisc (long contractID, long productId, Date startDate, Date endDate, long sizeDefID, long fmID){
		ArrayList<ContractPurchaseOrder> data = null;
		try{
			model.removeAllRows();
			// The guard checks the contract id instead of a customer id.
			if(contractID > 0 && productId > 0 && startDate != null){
				SelectionCriteria sc = new SelectionCriteria(); 
				sc.addCondition("FILTER_ON_CONTRACT_PRODUCT_DATEACTIVE",SelectionCriteria.EQUAL, startDate, SelectionCriteria.AND);
				sc.addCondition("FILTER_ON_CONTRACT_PRODUCT_DATEINACTIVE",SelectionCriteria.EQUAL, endDate, SelectionCriteria.AND);
				sc.addCondition("FILTER_ON_CONTRACT_PRODUCT",SelectionCriteria.EQUAL, productId, SelectionCriteria.AND);
				// Size definition and finishing method are always added here, without the
				// positive-id check used in refresh.
				sc.addCondition("FILTER_ON_SIZEDEF",SelectionCriteria.EQUAL, sizeDefID,SelectionCriteria.AND);
				sc.addCondition("FILTER_ON_FINISHINGMETHOD",SelectionCriteria.EQUAL, fmID,SelectionCriteria.AND);
				data = ProxyAppServer.getInstance().getCustomerMgr().
						getAllContractPurchaseOrdersForContractProductMisc(contractID, sc);
			}	
		}catch (Exception ex){
			ExceptionHandler.handle(ex);
			return; 
		}finally{
			model.setDataArray(data);
		}
	} 
	
	
		
	/** The combo that createEmptyComboBox hands out: inactive purchase orders highlighted or not. */
	static class EmptyComboBox extends ContractPurchaseOrderComboBox {
		EmptyComboBox(ContractPurchaseOrderComboModel model, boolean displayInactiveHighlighted) {
			super(model);
			setHighlightUnavailableObject(displayInactiveHighlighted);
		}
	}

	static class ContractPurchaseOrderComboModel extends ABSPOTableModel{
		/**
		 * Transient, so it is not serialized with the model.
		 */
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		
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
			switch (col) {
			// The single column's header text comes from the resource bundle.
			case 0: return res.getString("lblPurchaseOrderNumber");

			default:
				return null;
			}
		}
		
		@Override
		public Object getValueAt(int row, int col) {
			// Assumes every row object is a ContractPurchaseOrder; another type makes this cast
			// throw.
			ContractPurchaseOrder obj = (ContractPurchaseOrder)(getObjectAt(row));

			switch (col) {
			case 0: return obj.getPurchaseOrderNumber();

			default:
				return null;
			}
		}
	
		
	}
}
