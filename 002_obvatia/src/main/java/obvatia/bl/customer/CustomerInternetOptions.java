package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerInternetOptions extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int autoApproveWebWorkOrder;
	private boolean countOrderFunction;
	private boolean garmentsWebPortal;
	private boolean orderSalesItems;
	private boolean stockCountWebPortal;
	private boolean wearerWebPortal;
	private boolean workOrderSupApprovalReq;

	public CustomerInternetOptions(long p0) {
		super(p0);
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

	public void setCountOrderFunction(boolean p0) {
		this.countOrderFunction = p0;
	}

	public void setGarmentsWebPortal(boolean p0) {
		this.garmentsWebPortal = p0;
	}

	public void setOrderSalesItems(boolean p0) {
		this.orderSalesItems = p0;
	}

	public void setStockCountWebPortal(boolean p0) {
		this.stockCountWebPortal = p0;
	}

}
