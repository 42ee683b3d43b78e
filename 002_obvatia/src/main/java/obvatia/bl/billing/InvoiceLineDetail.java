/*
 * Holds one detail record under an invoice line: the product, size definition, finishing method,
 * cost center and distribution point it concerns, a period from startdate to enddate, a quantity,
 * and the calculated and period prices. Every field is stored and returned as given, with no
 * calculation linking price, quantity and amount.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class InvoiceLineDetail extends PersistentObject {

	private InvoiceCorrectionType correctionType;
	private CostCenter costCenter;
	/**
	 * deliveryScheme and invoiceLine are declared as Object, so any value is accepted at compile
	 * time and readers must cast.
	 */
	private Object deliveryScheme;
	private int detailLineType;
	private DistributionPoint distributionPoint;
	private Date enddate;
	private FinishingMethod finishingMethod;
	private double invCalcAmount;
	/**
	 * A boxed Double, unlike the other prices, so it can be null when no calculated price is set;
	 * unboxing a null into a double throws NullPointerException.
	 */
	private Double invCalcPrice;
	private double invPeriodDiscount;
	private double invPeriodPrice;
	/**
	 * A long, so the detail quantity is a whole number while InvoiceLine keeps billedQty as a
	 * double; converting a double into this field drops its fraction.
	 */
	private long invQty;
	private InvoiceHeader invoiceHeader;
	private Object invoiceLine;
	private Product product;
	private int rentPeriodPriceType;
	private SizeDefinition sizedefinition;
	private Date startdate;

	public InvoiceLineDetail() {
		this(-1L);
	}

	public InvoiceLineDetail(long id) {
		super(id);
	}

	public InvoiceCorrectionType getCorrectionType() {
		return correctionType;
	}

	public void setCorrectionType(InvoiceCorrectionType correctionType) {
		this.correctionType = correctionType;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setDeliveryScheme(Object deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public int getDetailLineType() {
		return detailLineType;
	}

	public void setDetailLineType(int detailLineType) {
		this.detailLineType = detailLineType;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	/**
	 * Stored independently of invCalcPrice and invQty and never computed from them here: a price
	 * of 2.5 and a quantity of 4 leave the amount at whatever was last set, not 10.
	 */
	public double getInvCalcAmount() {
		return invCalcAmount;
	}

	public void setInvCalcAmount(double invCalcAmount) {
		this.invCalcAmount = invCalcAmount;
	}

	public Double getInvCalcPrice() {
		return invCalcPrice;
	}

	public void setInvCalcPrice(Double invCalcPrice) {
		this.invCalcPrice = invCalcPrice;
	}

	public double getInvPeriodDiscount() {
		return invPeriodDiscount;
	}

	public void setInvPeriodDiscount(double invPeriodDiscount) {
		this.invPeriodDiscount = invPeriodDiscount;
	}

	public double getInvPeriodPrice() {
		return invPeriodPrice;
	}

	public void setInvPeriodPrice(double invPeriodPrice) {
		this.invPeriodPrice = invPeriodPrice;
	}

	public long getInvQty() {
		return invQty;
	}

	public void setInvQty(long invQty) {
		this.invQty = invQty;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public void setInvoiceLine(Object invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getRentPeriodPriceType() {
		return rentPeriodPriceType;
	}

	public void setRentPeriodPriceType(int rentPeriodPriceType) {
		this.rentPeriodPriceType = rentPeriodPriceType;
	}

	public void setSizedefinition(SizeDefinition sizedefinition) {
		this.sizedefinition = sizedefinition;
	}

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}


}
