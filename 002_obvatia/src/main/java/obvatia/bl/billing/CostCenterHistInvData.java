/*
 * Persistent bundle of historical invoice data for one cost center. It links an invoice header,
 * cost center, distribution point, product, size and finishing method with a start date and the
 * number of days in the period. It also carries six untyped ArrayLists for actual discounts,
 * prices, quantities, sample quantities, calculated prices and rent stops. Every accessor stores
 * or returns the reference as is, so the lists are shared with the caller, not copied. The no-arg
 * constructor gives id -1 to PersistentObject.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CostCenterHistInvData extends PersistentObject {

	/**
	 * Raw ArrayLists: no element type is checked here, so readers must cast the elements and must
	 * agree with whoever fills the lists on what each holds.
	 */
	private ArrayList cc_actualdiscount;
	private ArrayList cc_actualprice;
	private ArrayList cc_actualquantity;
	private ArrayList cc_actualsampleqty;
	private ArrayList cc_calcprice;
	private ArrayList cc_rentstop;
	private CostCenter costCenter;
	/**
	 * Plain int count with no range check, so 0 or a negative value is kept as given.
	 */
	private int daysInPeriod;
	/**
	 * Typed as Object, so any value the caller supplies is accepted and must be cast by whoever
	 * reads it.
	 */
	private Object deliveryScheme;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	private InvoiceHeader invoiceHeader;
	/**
	 * An int here, while CashApplication keeps its origin in a byte; no range is checked.
	 */
	private int origin;
	private Product product;
	private SizeDefinition sizedefinition;
	/**
	 * A java.sql.Date, so it carries a day without a time of day.
	 */
	private Date startdate;

	public CostCenterHistInvData() {
		this(-1L);
	}

	public CostCenterHistInvData(long id) {
		super(id);
	}

	public ArrayList getCc_actualdiscount() {
		return cc_actualdiscount;
	}

	public void setCc_actualdiscount(ArrayList cc_actualdiscount) {
		this.cc_actualdiscount = cc_actualdiscount;
	}

	public ArrayList getCc_actualprice() {
		return cc_actualprice;
	}

	public void setCc_actualprice(ArrayList cc_actualprice) {
		this.cc_actualprice = cc_actualprice;
	}

	public ArrayList getCc_actualquantity() {
		return cc_actualquantity;
	}

	public void setCc_actualquantity(ArrayList cc_actualquantity) {
		this.cc_actualquantity = cc_actualquantity;
	}

	public ArrayList getCc_actualsampleqty() {
		return cc_actualsampleqty;
	}

	public void setCc_actualsampleqty(ArrayList cc_actualsampleqty) {
		this.cc_actualsampleqty = cc_actualsampleqty;
	}

	public ArrayList getCc_calcprice() {
		return cc_calcprice;
	}

	public void setCc_calcprice(ArrayList cc_calcprice) {
		this.cc_calcprice = cc_calcprice;
	}

	public ArrayList getCc_rentstop() {
		return cc_rentstop;
	}

	public void setCc_rentstop(ArrayList cc_rentstop) {
		this.cc_rentstop = cc_rentstop;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setDaysInPeriod(int daysInPeriod) {
		this.daysInPeriod = daysInPeriod;
	}

	public void setDeliveryScheme(Object deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * The property is spelled sizedefinition in both accessors, unlike SizeDefinition in the price
	 * classes. Callers, and any mapping done by property name, must use this spelling.
	 */
	public void setSizedefinition(SizeDefinition sizedefinition) {
		this.sizedefinition = sizedefinition;
	}

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public int getDaysInPeriod() {
		return daysInPeriod;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}
}
