/*
 * Stores a customer's web options: which portals are enabled (garments, wearer and stock count),
 * ordering features such as count ordering and sales items, and how web work orders are approved.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerInternetOptions extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int code rather than a flag, so it can hold more than two settings; its values are not
	 * checked here.
	 */
	private int autoApproveWebWorkOrder;
	private boolean countOrderFunction;
	private boolean garmentsWebPortal;
	private boolean orderSalesItems;
	private boolean stockCountWebPortal;
	private boolean wearerWebPortal;
	/**
	 * Kept apart from autoApproveWebWorkOrder, and this class does not reconcile the two, so both
	 * may be set together.
	 */
	private boolean workOrderSupApprovalReq;

	/**
	 * Passes the id on to PersistentObject.
	 */
	public CustomerInternetOptions(long id) {
		super(id);
	}

	public CustomerInternetOptions() {
	}

	public int getAutoApproveWebWorkOrder() {
		return autoApproveWebWorkOrder;
	}

	public boolean isGarmentsWebPortal() {
		return garmentsWebPortal;
	}

	public boolean isWearerWebPortal() {
		return wearerWebPortal;
	}

	public boolean isWorkOrderSupApprovalReq() {
		return workOrderSupApprovalReq;
	}

	public void setAutoApproveWebWorkOrder(int autoApproveWebWorkOrder) {
		this.autoApproveWebWorkOrder = autoApproveWebWorkOrder;
	}

	public void setWorkOrderSupApprovalReq(boolean workOrderSupApprovalReq) {
		this.workOrderSupApprovalReq = workOrderSupApprovalReq;
	}

	public void setCountOrderFunction(boolean countOrderFunction) {
		this.countOrderFunction = countOrderFunction;
	}

	public void setGarmentsWebPortal(boolean garmentsWebPortal) {
		this.garmentsWebPortal = garmentsWebPortal;
	}

	public void setOrderSalesItems(boolean orderSalesItems) {
		this.orderSalesItems = orderSalesItems;
	}

	public void setStockCountWebPortal(boolean stockCountWebPortal) {
		this.stockCountWebPortal = stockCountWebPortal;
	}


	public void setWearerWebPortal(boolean wearerWebPortal) {
		this.wearerWebPortal = wearerWebPortal;
	}
}
