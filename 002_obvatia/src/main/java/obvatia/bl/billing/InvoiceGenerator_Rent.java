package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * The rent part of the periodical invoice run: what the rent lines of a customer's invoice read
 * from the invoices before it (rent in advance is corrected on the next invoice, rent in arrear is
 * skipped for a period already billed).
 */
public abstract class InvoiceGenerator_Rent extends AbstractInvoiceGenerator_OldMechanism {

	/** the customer's last invoice before the one being made */
	protected InvoiceHeader previousIH;

	/** earlier invoices whose rent in advance the invoice being made corrects */
	protected ArrayList previousIHsInAdvanceToCorrect;

	/** true when the rent in arrear of the period was billed already */
	protected boolean doNotProcessInArrearPeriod;

	/** true when the quantities in circulation are taken from the week before the period */
	protected boolean useSQItemFromPreviousWeek;

	/**
	 * A product line of the invoice, not yet saved: the product, size and finishing method of the
	 * customer's product list line, its custom code and text where it has them, the price (-999
	 * when none was found, which the run reports as a missing price), the discount, the quantities,
	 * and the amount that the caller worked out from the cost-center lines, rounded to the
	 * currency's invoice decimals.
	 */
	protected InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String customCode, String customDescription, int billingMethod, int soilCountMethod,
			double price, double discount, double billedQty, int deliveredQty, int inventoryQty, double notRoundedAmount,
			long processBU_ID, ProductListPerCustomer plpc) {
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setLineNumber(0);
		invoiceLine.setInvoiceLineType(invoiceLineType);
		invoiceLine.setInvoiceLineSubType(0);
		invoiceLine.setProduct(product);
		invoiceLine.setSizeDefinition(sizeDefinition);
		invoiceLine.setFinishingMethod(finishingMethod);
		invoiceLine.setCode(customCode != null ? customCode : product != null ? product.getCode() : "-");
		invoiceLine.setDescription(customDescription != null ? customDescription : product != null ? product.getStrDescription() : "-");
		invoiceLine.setDeliveredQty(deliveredQty);
		invoiceLine.setBilledQty(billedQty);
		invoiceLine.setInventoryQty(inventoryQty);
		invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
		invoiceLine.setBillingMethod(billingMethod);
		invoiceLine.setAdjustmentPermitted(product != null ? product.isPermitInvoiceAdjust() : true);
		invoiceLine.setSoilCountMethod(soilCountMethod);
		invoiceLine.setProductGroup(product != null ? product.getProductGroup() : null);
		invoiceLine.setPrice(price);
		invoiceLine.setDiscountPercentage(discount);
		invoiceLine.setPriceFactor(finishingMethod != null && finishingMethod.getPriceFactor() > 1 ? finishingMethod.getPriceFactor() : 1);
		invoiceLine.setAmount(ABSUtil.round(notRoundedAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		invoiceLine.setGenerated(true);
		invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		if (plpc != null && plpc.getID() > 0) {
			invoiceLine.setProductListPerCustomer(plpc);
		}
		return invoiceLine;
	}

	/** The same, with the soil quantity and the budget that the line is billed under. */
	protected InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String customCode, String customDescription, int billingMethod, int soilCountMethod,
			double price, double discount, double billedQty, int deliveredQty, long inventoryQty, double notRoundedAmount,
			long processBU_ID, int soilQty, String budgetCode, ProductListPerCustomer plpc) {
		InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineType, invoiceHeader, product,
				sizeDefinition, finishingMethod, customCode, customDescription, billingMethod, soilCountMethod, price, discount,
				billedQty, deliveredQty, (int) inventoryQty, notRoundedAmount, processBU_ID, plpc);
		invoiceLine.setSoilQuantity(soilQty);
		invoiceLine.setBudgetCode(budgetCode);
		return invoiceLine;
	}
}
