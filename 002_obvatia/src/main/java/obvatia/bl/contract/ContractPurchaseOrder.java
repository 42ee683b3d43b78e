package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import java.util.Collection;
import obvatia.bl.PersistentObject;

public class ContractPurchaseOrder extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int closeAction;
	private Contract contract;
	private Collection<?> contractPOCustomers;
	private Date expirationDate;
	private double invoicedAmount;
	private String purchaseOrderNumber;
	private boolean singleCustomerPO;
	private Date startDate;
	private double value;

	public ContractPurchaseOrder(long p0) {
		super(p0);
	}

	public ContractPurchaseOrder() {
	}

	public int getCloseAction() {
		return closeAction;
	}

	public Collection<?> getContractPOCustomers() {
		return contractPOCustomers;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public double getInvoicedAmount() {
		return invoicedAmount;
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public Date getStartDate() {
		return startDate;
	}

	public double getValue() {
		return value;
	}

	public boolean isSingleCustomerPO() {
		return singleCustomerPO;
	}

	public void setContract(Contract p0) {
		this.contract = p0;
	}

}
