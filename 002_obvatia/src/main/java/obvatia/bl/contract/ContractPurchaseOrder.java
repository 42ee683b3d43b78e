/*
 * A persistent purchase order under a Contract. It keeps the order's number, value, invoiced
 * amount, dates, warning thresholds and customer list as plain fields that callers read and set,
 * and it does no checking or computing of its own. As an IPOChild it can be handled alongside the
 * other types that implement that interface.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;

public class ContractPurchaseOrder extends PersistentObject implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int code whose meaning is left to the callers that set and read it; it starts at 0.
	 */
	private int closeAction;
	private Contract contract;
	/**
	 * Null until setContractPOCustomers runs; the setter keeps the caller's list itself, so later
	 * changes to that list show here.
	 */
	private ArrayList<DTOContractPurchaseOrderCustomers> contractPOCustomers;
	private String description;
	/**
	 * java.sql.Date, the JDBC date type, not java.util.Date.
	 */
	private Date expirationDate;
	/**
	 * Nothing here keeps invoicedAmount at or under value; the two are set independently.
	 */
	private double invoicedAmount;
	private String purchaseOrderNumber;
	private boolean singleCustomerPO;
	private Date startDate;
	private double value;
	private int warningDays;
	/**
	 * warningDays and warningPercentage are stored as given; no range is enforced, so 0 or a
	 * negative value is kept.
	 */
	private double warningPercentage;

	public ContractPurchaseOrder(long id) {
		super(id);
	}

	public ContractPurchaseOrder() {
	}

	public int getCloseAction() {
		return closeAction;
	}

	public ArrayList<DTOContractPurchaseOrderCustomers> getContractPOCustomers() {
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

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public Contract getContract() {
		return contract;
	}

	public String getDescription() {
		return description;
	}

	public int getWarningDays() {
		return warningDays;
	}

	public double getWarningPercentage() {
		return warningPercentage;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public void setContractPOCustomers(ArrayList<DTOContractPurchaseOrderCustomers> contractPOCustomers) {
		this.contractPOCustomers = contractPOCustomers;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setSingleCustomerPO(boolean singleCustomerPO) {
		this.singleCustomerPO = singleCustomerPO;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setWarningDays(int warningDays) {
		this.warningDays = warningDays;
	}

	public void setWarningPercentage(double warningPercentage) {
		this.warningPercentage = warningPercentage;
	}

}
