package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism
{

	/** stored once for internal processing purposes : the log file that will contain information on the invoice
	 * generation process */
	private ScheduledProcessLogFile logProcessing = null;
	/** setting for the handling charges of a direct invoice (DIRECTINVHANDLINGCHARGES) */
	private int directInvoiceHandlingCharges;

	/**if remained value of the worn products need to be skipped according to DIRECTINVHANDLINGCHARGES parameter , 
	 * then this variable is set to true and calculations are not made.
	 * needed as the method of Remain Value has no return values */
	private boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;

	protected void createRemainValueProductInvoiceLine(ProxyCallbackProgressListener proxyPL,
	                                                 ScheduledProcessLogFile logProcessing,
	                                                 InvoiceHeader invoiceHeader,
	                                                 Product product,
	                                                 SizeDefinition sizeDef,
	                                                 WearerEmployment wEmp,
	                                                 double billQtyWE,
	                                                 double amountWE,
	                                                 double price,
	                                                 ArrayList specialCharges,
	                                                 Hashtable custSpecChargeAmounts,
	                                                 int lastLineNumber,
	                                                 long processBU_ID)
	                                                 throws ServerArchipelException
	{

		// Stays null when the lookup fails or throws; every later use checks for null and falls
		// back to customer level billing days and empty custom code, description and methods.
		ProductListPerCustomer plpc = null;
		try
		{
			//getting the corresponding products and size definitions from the local tables

			loadProductFromList(product);
			loadSizeDefinitionFromList(sizeDef);
			updateStrDescription(product, invoiceHeader.getCustomer().getLanguage());

			updateStrDescription(sizeDef, invoiceHeader.getCustomer().getLanguage());
			//fill product group description before we come to product line printing
			fillPGDescription(invoiceHeader.getCustomer(), product.getProductGroup());

			//this list is found for billing day
			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(),
			                                                          invoiceHeader.getCustomer().getID(), product.getID(), sizeDef
			                                                                  .getID(), (long) -1);
			// -1 means no process billing unit was given, so the unit is looked up for this
			// customer and product; a failure in that lookup is swallowed and leaves -1.
			if (processBU_ID == -1)
			{
				processBU_ID = pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(),
				                                                           product.getID());
			}

		}
		catch (Exception e)
		{

		}

		// Reset on every call because the field outlives the call; a true value left from an
		// earlier product would otherwise suppress this product's residual value line.
		skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
		//check if handling charges are set to 2 (linen billing days) and if yes check if the
		//customer has a linen billing day for the next credit days to pay this invoice
		if (deliveryDaysUS && directInvoiceHandlingCharges == 2)
		{
			if (plpc != null)
			{
				if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))
				{

					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer().getNumber()
					                                           + ": Product list per customer has no billing day: " + "Product "
					                                           + product.getCode() + ", Size " + sizeDef.getCode());
					// The warning is logged and no residual value line is created for this product
					// and size.
					skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			}
			else
			{
				//products not in billing bill everything / no price
				//so in this case check the standard or individual billing day
				if (!invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()))
				{

					showWarningMessage(
					                   proxyPL,
					                   logProcessing,
					                   "\t\tCustomer "
					                           + invoiceHeader.getCustomer().getNumber()
					                           + ":  has no linen billing day: "
					                           + "");
					// Without a product list per customer the customer's own linen billing day
					// decides; if the invoice date is not one, the residual value line is skipped.
					skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}

			}
		}

		// Reached always unless the check above ran (US delivery days with
		// DIRECTINVHANDLINGCHARGES set to 2) and found no billing day.
		if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES)
		{
			InvoiceLineProduct invLine;
			//load all related info (if not yet loaded).
			pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
			showDebugMessage(proxyPL, logProcessing, 3, "Create line for product "
			                                                                             + product.getCode() + ", size "
			                                                                             + sizeDef.getCode() + ", wearer "
			                                                                             + wEmp.getWearer().getWearerNumber()
			                                                                             + ", billQty=" + billQtyWE + ", amount="
			                                                                             + amountWE);
			TaxGroup taxGroup = getTaxGroup(invoiceHeader.getCustomer(), 2,
			                                product.getID());

			// Billed and delivered quantity are both billQtyWE truncated toward zero, so 2.7
			// becomes 2; the amount is set separately from amountWE and is not recomputed from
			// quantity times price.
			invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[10],
			                                   invoiceHeader, product, sizeDef, null, (
			                                           plpc != null ? plpc.getCustomCode() : null),
			                                   (plpc != null ?
			                                           plpc.getCustomDescription() : null), (
			                                           plpc != null ?
			                                           plpc.getBillingMethod() : 0),
			                                   (plpc != null ?
			                                           plpc.getSoilCountMethod() : 0),
			                                   price, 0.0, (int) billQtyWE, (int) billQtyWE, 0, true, taxGroup, null,
			                                   specialCharges, custSpecChargeAmounts, price, processBU_ID, plpc);

			// The parent line type differs from the line's own type, linking the residual value
			// line under another line type.
			invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
			invLine.setWearerEmployment(wEmp);
			invLine.setAmount(amountWE);
			invLine.setPrice(price);
			// The line number is incremented before it is assigned, but only the local copy
			// changes; the caller's counter is not advanced by this method.
			lastLineNumber++;
			invLine.setLineNumber(lastLineNumber);

			invoiceHeader.getInvoiceLines().add(invLine);
			addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
		}

	}

	/**
	 * Creates one line per sq lease with a quantity; leases without product list per customer
	 * or without billing day are removed from the list.
	 * @param proxyPL
	 * @param customer
	 * @param invoiceHeader
	 * @param sqLeaseLines
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @return lastLineNumber
	 * @throws ServerArchipelException
	 */
	private int createSQLeaseLines(ProxyCallbackProgressListener proxyPL, Customer customer,
	                               InvoiceHeader invoiceHeader, ArrayList sqLeaseLines, ArrayList specialCharges,
	                               Hashtable custSpecChargeAmounts,
	                               int lastLineNumber) throws ServerArchipelException
	{
		// Replacement price lists are loaded once for the whole loop and passed to each price
		// lookup.
		ArrayList replacementPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(),
		                                                                  3, invoiceHeader
		                                                                          .getInvoiceDate(), true);
		InvoiceLineProduct invLine;
		SQLease sqLease;
		double price;
		int billQty;
		GenericPrice currentPrice;
		double replacementPrice = 0;
		Product product = null;
		SizeDefinition sizeDef = null;
		String remark = "";
		TaxGroup taxGroup = null;
		ProductListPerCustomer plpc;
		price = 0;
		billQty = 0;
		WearerEmployment wEmp = null;
		showDebugMessage(proxyPL, logProcessing, 2, "Create sq lease lines");
		if (sqLeaseLines == null || sqLeaseLines.size() == 0)
			return lastLineNumber;

		// Leases are removed from the list through the iterator while looping, so the caller's
		// list afterwards holds only leases that passed both product list checks; leases with
		// quantity 0 are skipped but kept.
		for (Iterator it = sqLeaseLines.iterator(); it.hasNext(); )
		{
			sqLease = (SQLease) it.next();
			showDebugMessage(proxyPL, logProcessing, 3, "Price=" + sqLease.getPrice()
			                                                                             + ", QTY=" + sqLease.getQuantity());
			// The quantity is truncated to int, so a lease quantity below 1 counts as 0 and
			// produces no line.
			billQty = (int) sqLease.getQuantity();
			price = sqLease.getPrice();
			if (billQty == 0)
				continue;

			wEmp = sqLease.getWearerEmployment(); //normally external wearers have null wearerEmployment
			// Product and size definition are only reloaded when the ID changes from the previous
			// lease, so sorting leases by product and size saves repeated loading; the tax group
			// follows the product.
			if (product == null || product.getID() != sqLease.getProduct().getID())
			{
				product = sqLease.getProduct();
				loadProductFromList(product); //sqLease normally does not hold synchronized object
				updateStrDescription(product, customer.getLanguage());
				fillPGDescription(customer, product.getProductGroup());
				taxGroup = getTaxGroup(customer, 2, product.getID());
			}

			if (sizeDef == null || sizeDef.getID() != sqLease.getSizeDefinition().getID())
			{
				sizeDef = sqLease.getSizeDefinition();
				loadSizeDefinitionFromList(sizeDef); //sqLease normally does not hold synchronized object
				updateStrDescription(sizeDef, customer.getLanguage());
			}

			currentPrice = null;
			replacementPrice = 0;
			// Billing method 5 restricts the lookup to the lease entry of the product list per
			// customer.
			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(),
			                                                          invoiceHeader.getCustomer().getID(), product.getID(), sizeDef
			                                                                  .getID(), (long) -1,
			                                                          5);

			if (plpc == null)
			{
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
				                                           + ": Product list per customer not found for : " + "Product "
				                                           + product.getCode() + ", Size " + sizeDef.getCode()
				                                           + ", billing method LEASE");
				// Only an iterator removal is safe here; removing from the list directly while
				// iterating would throw a ConcurrentModificationException.
				it.remove(); //do not continue further
				continue;
			}

			if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))
			{
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
				                                           + ": Product list per customer has no billing day: " + "Product "
				                                           + product.getCode() + ", Size " + sizeDef.getCode()
				                                           + ", billing method LEASE");
				it.remove(); //do not continue further
				continue;
			}

			// Blank custom code and description fall back to the product's own values; this writes
			// onto the looked up plpc object, not only onto the line.
			if (plpc.getCustomCode() == null || plpc.getCustomCode().trim().equals(""))
				plpc.setCustomCode(product.getCode());

			if ((plpc.getCustomDescription() == null || plpc.getCustomDescription().trim().equals(""))
			    && (product.getStrDescription() != null))
				plpc.setCustomDescription(product.getStrDescription());

			//take replacement price also
			currentPrice = pdPrices.findPrice(3, replacementPriceLists, plpc, invoiceHeader
			                                                                                                             .getInvoiceDate());
			// With US delivery days this is always true, since the billing day check above already
			// passed; otherwise it depends on customer payment method 1.
			boolean extend = deliveryDaysUS ?
			                        plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) :
			                        invoiceHeader.getCustomer().getPaymentMethod() == 1;
			// A missing replacement price only logs a warning; the line is still created with
			// replacement price 0.
			if (currentPrice == null)
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
				                                           + ": Replacement price not found for : " + "Product "
				                                           + product.getCode() + ", Size " + sizeDef.getCode());
			else
				replacementPrice = currentPrice.getPrice();

			plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(), product
			                                                                                                               .getID()));

			// A null turnover group means the turnover group is not taken into account for this
			// line.
			invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[22],
			                                   invoiceHeader, product, sizeDef, null, plpc.getCustomCode(),
			                                   plpc.getCustomDescription(), 5, 0, price, 0.0, billQty,
			                                   billQty, 0, extend, taxGroup, (TurnoverGroup) null, //null --> do not take turnover group into account
			                                   specialCharges, custSpecChargeAmounts, replacementPrice, false, plpc.getProcessBU_ID());

			addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
			// Here the number is assigned before incrementing, unlike the other line builders, so
			// the first lease line gets lastLineNumber itself and the returned value is one past
			// the last line used.
			invLine.setLineNumber(lastLineNumber);

			if (wEmp != null)
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp); //load necessary info (it is not yet loaded)

			invLine.setWearerEmployment(wEmp);
			// Subtype 1 marks a lease tied to a wearer employment, 0 one without.
			invLine.setInvoiceLineSubType(wEmp != null ?
			                                      1L :
			                                      0L);
			lastLineNumber++;
			invoiceHeader.getInvoiceLines().add(invLine); //add line to the invoice

		}

		return lastLineNumber;
	}

	/** One stock charge line per process billing unit.
	 * Even if the price is 0.0 the line will be created.
	 * @param proxyPL
	 * @param customer
	 * @param invoiceHeader
	 * @param sqStockChargeQuantityPerBU
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @return lastLineNumber
	 * @throws ServerArchipelException
	 */
	private int createSQStockChargeLine(ProxyCallbackProgressListener proxyPL, Customer customer,
	                                    InvoiceHeader invoiceHeader, Hashtable sqStockChargeQuantityPerBU,
	                                    ArrayList specialCharges, Hashtable custSpecChargeAmounts,
	                                    int lastLineNumber) throws ServerArchipelException
	{
		InvoiceLine invLine;
		double price;
		double amount;
		double billQty;
		long processBU_ID;
		// Keys are process billing unit IDs as Long and values are quantities as Double; each key
		// yields one line, and an empty table yields none.
		Iterator it = sqStockChargeQuantityPerBU.keySet().iterator();

		//load sq Stock Charge taxGroup
		TaxGroup taxGroup = null;
		// A tax group stored under line type 23 and subtype 0 in the country's table wins;
		// otherwise the customer's standard tax group for this line type is used.
		Hashtable taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
		if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0)
		{ //may be even no tax groups per invoice line subtypes are defined yet
			String key = "23*0";
			taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
		}
		if (taxGroup == null)
		{
			//take the standard one
			taxGroup = getTaxGroup(customer, 4, 23L);
		}
		price = 0;
		// The price is looked up once for the invoice date and used for every billing unit.
		IPOPrice poPrice = pdCustomerStockChargePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader
		                                                                                                                 .getInvoiceDate());
		price = 0;

		while (it.hasNext())
		{
			processBU_ID = (Long) it.next();
			billQty = (Double) sqStockChargeQuantityPerBU.get(processBU_ID);
			showDebugMessage(proxyPL, logProcessing, 2,
			                 "Create sq stock charge line, quantity = " + billQty);
			// With no price found the line is still created with price 0 and amount 0, and the
			// warning is repeated for each billing unit.
			if (poPrice == null)
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer()
				                                           + ": Customer stock charge price not found. ");
			else
			{
				price = poPrice.getPrice();
				showDebugMessage(proxyPL, logProcessing, 3, "Price=" + price + ", QTY="
				                                                                             + billQty);
			}

			// Rounded to the currency's invoice decimals, for example 1.25 times 3.0 with 2
			// decimals gives 3.75.
			amount = ABSUtil.round(price * billQty, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

			invLine = createVariousInvoiceLine(invoiceLineTypes[23], invoiceHeader, "",
			                                   getInvLineDescription(invoiceLineTypes[23], invoiceHeader
			                                                                                                                        .getCustomer().getLanguage()), amount, 0.0,
			                                   true, taxGroup, null, null, price, null, null, processBU_ID);

			invLine.setBilledQty(billQty);
			invLine.setAdjustmentPermitted(true);

			// Numbering uses the current value and then increments, the same as the lease lines.
			invLine.setLineNumber(lastLineNumber);
			lastLineNumber++;
			invoiceHeader.getInvoiceLines().add(invLine); //add line to the invoice
		}

		return lastLineNumber;
	}

	/**
	 * Without a product list per customer the customer level insurance price is used and the line
	 * gets no product.
	 */
	protected int createInsuranceLine_PricePerCustomer(ProxyCallbackProgressListener proxyPL,
	                                                   int invInCirc,
	                                                   Customer customer,
	                                                   InvoiceHeader invoiceHeader,
	                                                   ArrayList specialCharges,
	                                                   Hashtable custSpecChargeAmounts,
	                                                   int lastLineNumber) throws ServerArchipelException
	{
		return createInsuranceLine_PricePerCustomer(proxyPL, invInCirc, customer, invoiceHeader, specialCharges,
		                                            custSpecChargeAmounts, lastLineNumber, null);

	}

	/**
	 * Same as the variant with a product list per customer, but without a wearer employment.
	 */
	protected int createInsuranceLine_PricePerCustomer(ProxyCallbackProgressListener proxyPL,
	                                                   int invInCirc,
	                                                   Customer customer,
	                                                   InvoiceHeader invoiceHeader,
	                                                   ArrayList specialCharges,
	                                                   Hashtable custSpecChargeAmounts,
	                                                   int lastLineNumber,
	                                                   ProductListPerCustomer plpc) throws ServerArchipelException
	{

		return createInsuranceLine_PricePerCustomer(proxyPL, invInCirc, customer, invoiceHeader, specialCharges,
		                                            custSpecChargeAmounts, lastLineNumber, plpc, null);
	}

	protected int createInsuranceLine_PricePerCustomer(ProxyCallbackProgressListener proxyPL,
	                                                   int invInCirc,
	                                                   Customer customer,
	                                                   InvoiceHeader invoiceHeader,
	                                                   ArrayList specialCharges,
	                                                   Hashtable custSpecChargeAmounts,
	                                                   int lastLineNumber,
	                                                   ProductListPerCustomer plpc,
	                                                   WearerEmployment wEmp) throws ServerArchipelException
	{
		// Set to -999.0 when no price is found; checkInvoiceLineData receives this value and
		// decides whether a line is made.
		Double price = null;
		if (plpc != null)
		{
			GenericPrice gwp = pdPrices.findInsurancePrice(customer.getID(), plpc.getProduct().getID(), plpc
			                                                                                                    .getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader
			                                                                                                                                                                     .getInvoiceDate(), hasImageCare);

			//-999.0 marks a price that was not found
			price = (gwp == null ?
			                Double.valueOf(-999.0) :
			                Double.valueOf(gwp.getPrice()));
		}
		else
		{
			IPOPrice priceI = pdCustomerInsurancePrice.getActualPrice(customer.getID(), invoiceHeader.getInvoiceDate());
			price = (priceI == null ?
			                Double.valueOf(-999.0) :
			                Double.valueOf(priceI.getPrice()));
		}

		//at this level use for garment insurance the language of the customer and not of the customer address
		//so call this method with language of customer not of invoiceHeader.getAddressCustomer.getLanguage()
		ArrayList infoForInsuranceLine = getInfoForInsurance(invoiceHeader.getCustomer().getLanguage(), invoiceHeader
		                                                                                                       .getCustomer().getGarmentInsurance(), (
		                                                     plpc != null ?
		                                                             plpc.getImageCare() : 0));

		// The insurance info list holds the line subtype at index 0 and the description at index
		// 1; subtype 0 means the insurance kind is unknown.
		int invLineSubType = ((Integer) infoForInsuranceLine.get(0)).intValue();
		String description = (String) infoForInsuranceLine.get(1);
		if (invLineSubType == 0)
			description = "Insurance unknown !!!";

		InvoiceLineProduct invLineProduct = null;
		if (plpc == null)
		{
			// The customer level line is booked on the customer's default billing unit.
			if (checkInvoiceLineData(proxyPL, null, null, null, price.doubleValue(), invInCirc, "Insurance", customer
			                                                                                                  .getNumber()))
			{
				invLineProduct = createEmptyPInvoiceLine(proxyPL, invoiceLineTypes[11],
				                                         null, description, invoiceHeader, invInCirc, price,
				                                         0.0, true,
				                                         null,
				                                         specialCharges, custSpecChargeAmounts, invoiceHeader.getCustomer().getDefaultBU().getID());
			}
		}
		else
		{
			// A temporary delivery stop for rent sets the quantity in circulation to 0 for image
			// care products; this only applies with US delivery days and the temporary stop
			// setting at 1.
			boolean tempDelStopDefined = false;
			if ((hasImageCare || hasEasyCare) && plpc.getImageCare() != 0)
			{
				if (bm2TemporaryStopRentSetting == 1 && deliveryDaysUS)
				{
					tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), plpc.getProduct()
					                                                                                         .getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod()
					                                                                                                                                         .getID(), -1L, invoiceHeader.getInvoiceDate());

					if (tempDelStopDefined)
						invInCirc = 0;
				}
			}

			// The product line bills invInCirc as quantity, so a temporary stop turns it into a
			// zero quantity line if the check still lets it through.
			if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price
			                                                                                                                  .doubleValue(), invInCirc, "Insurance", customer
			                                                                                                                                                          .getNumber()))
			{

				TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());
				invLineProduct = createProductInvoiceLine(proxyPL, invoiceLineTypes[11],
				                                          invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc
				                                                                                                             .getFinishingMethod(), plpc.getProduct().getCode(), description,
				                                          plpc.getBillingMethod(), 0, price.doubleValue(), 0.0, 0, invInCirc, invInCirc, true,
				                                          taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, plpc.getProcessBU_ID(), plpc);
				if (wEmp != null)
				{
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLineProduct.setWearerEmployment(wEmp);
				}
			}
		}

		// The line number is incremented before it is assigned, so the first insurance line gets
		// lastLineNumber plus one; nothing is numbered or added when the check refused the line.
		if (invLineProduct != null)
		{
			lastLineNumber++;
			invLineProduct.setLineNumber(lastLineNumber);
			invoiceHeader.getInvoiceLines().add(invLineProduct);
			invLineProduct.setInvoiceLineSubType(invLineSubType);
		}

		return lastLineNumber;
	}

}
