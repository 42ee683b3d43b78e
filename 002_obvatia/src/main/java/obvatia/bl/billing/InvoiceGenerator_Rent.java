/*
 * Builds the rent lines of one invoice header, one product list line (plpc) at a time, from
 * several sources: status quo lines, standard delivery lines, rental quantity adjustments, fixed
 * wearers, loans, emblems and residents. Each source method first books its quantities into two
 * Hashtables held per price and budget: cost-center report lines per year and week, and
 * cost-center invoice lines per cost center. It does this through createCCLinesHTBudget or
 * bookSQQuantity. createRENTLinesPerPrice then turns each key into one invoice line through
 * createProductInvoiceLine, which also attaches the line to the header. Some methods depend on
 * shared state set earlier: the in-advance status quo methods read the last status quo year and
 * week set by determineLastRunSQDates, and the standard delivery correction reads
 * deliveryWeeksPerScheme from fillDeliveryWeeksPerYear. A price of -999 marks a missing price
 * throughout: it keeps the line visible on the invoice but gives it no amount.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.customer.IPDPlpcFixedWearers;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * The rent part of the periodical invoice run: the product lines of a customer's invoice, the rent
 * lines from the status quo of items, mats, sets and wearers, from the standard delivery lines, the
 * rental quantities, the fixed wearers, loans, emblems and residents, priced per week end and
 * booked per cost center; and what they read from the invoices before it (rent in advance is
 * corrected on the next invoice, rent in arrear is skipped for a period already billed).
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
	 * A product line of the invoice, not yet saved, added to the invoice's lines (below): the
	 * product, size and finishing method of the customer's product list line, its custom code and text where it has them, the price (-999
	 * when none was found, which the run reports as a missing price), the discount, the quantities,
	 * and the amount that the caller worked out from the cost-center lines, rounded to the
	 * currency's invoice decimals.
	 */
	protected InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String customCode, String customDescription, int billingMethod, int soilCountMethod,
			double price, double discount, double billedQty, int deliveredQty, int inventoryQty, double notRoundedAmount,
			long processBU_ID, ProductListPerCustomer plpc) {
		// Every call makes a new, unsaved line: its line number and subtype start at 0, and
		// callers that need a wearer subtype set it afterwards.
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setLineNumber(0);
		invoiceLine.setInvoiceLineType(invoiceLineType);
		invoiceLine.setInvoiceLineSubType(0);
		invoiceLine.setProduct(product);
		invoiceLine.setSizeDefinition(sizeDefinition);
		invoiceLine.setFinishingMethod(finishingMethod);
		// The wearer-function and emblem callers pass no product but their own code and text; when
		// both code and product are missing, "-" is used.
		invoiceLine.setCode(customCode != null ? customCode : product != null ? product.getCode() : "-");
		invoiceLine.setDescription(customDescription != null ? customDescription : product != null ? product.getStrDescription() : "-");
		invoiceLine.setDeliveredQty(deliveredQty);
		invoiceLine.setBilledQty(billedQty);
		invoiceLine.setInventoryQty(inventoryQty);
		// Whether the line counts toward the minimum comes from its line type, not from the
		// product.
		invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
		invoiceLine.setBillingMethod(billingMethod);
		// A line without a product is always open to adjustment.
		invoiceLine.setAdjustmentPermitted(product != null ? product.isPermitInvoiceAdjust() : true);
		invoiceLine.setSoilCountMethod(soilCountMethod);
		invoiceLine.setProductGroup(product != null ? product.getProductGroup() : null);
		invoiceLine.setPrice(price);
		invoiceLine.setDiscountPercentage(discount);
		// Only factors above 1 are stored, so a finishing method with factor 0 or 1 gives factor
		// 1. The amount was already worked out by the caller, and this factor is recorded for
		// display only.
		invoiceLine.setPriceFactor(finishingMethod != null && finishingMethod.getPriceFactor() > 1 ? finishingMethod.getPriceFactor() : 1);
		// Rounded to the invoice currency's decimals: with 2 decimals, 12.3449 becomes 12.34. The
		// caller's amount is usually worked out with two decimals more.
		invoiceLine.setAmount(ABSUtil.round(notRoundedAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		invoiceLine.setGenerated(true);
		invoiceLine.setExtend(true);
		// Only the id is set here; the business unit object is not loaded.
		invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		// Only a saved product list line (id above 0) is linked; null, or the negative id of an
		// unsaved object, leaves the link empty.
		if (plpc != null && plpc.getID() > 0) {
			invoiceLine.setProductListPerCustomer(plpc);
		}
		// the line joins the invoice, as the new mechanism's lines do: a line without amount at a
		// known price only where zero lines are kept (and on revenue documents, types 4 and 5), or
		// for the line types that are shown at zero (9, 15, 26, 27, free-of-charge rent 45)
		if (invoiceHeader.getInvoiceLines() == null) {
			// The header's line list is created here the first time, so a header can reach this
			// point with none yet.
			invoiceHeader.setInvoiceLines(new ArrayList<InvoiceLine>());
		}
		// Only the first subtype of the line type is checked for the free-of-charge subtype 45.
		boolean rentFreeOfCharge = invoiceLineType.getSubType() != null && invoiceLineType.getSubType().size() > 0
				&& invoiceLineType.getSubType().get(0).getSubtype() == 45L;
		// The line is returned whether or not it was added, so a caller's own list (as in
		// createRENTLinesPerPrice) can hold a line that the header does not. A -999 price always
		// adds it, so that the missing price gets reported.
		if (zeroLines || invoiceHeader.getDocumentType() == 4 || invoiceHeader.getDocumentType() == 5 || invoiceLine.getAmount() != 0 || price == -999
				|| invoiceLineType.getType() == 9 || invoiceLineType.getID() == 15L || invoiceLineType.getID() == 26L || invoiceLineType.getID() == 27L
				|| rentFreeOfCharge) {
			invoiceHeader.getInvoiceLines().add(invoiceLine);
		}
		return invoiceLine;
	}

	/** The same, its amount being the quantity at the price per price factor less the discount (a free-of-charge line, at price 0). */
	protected InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String customCode, String customDescription, int billingMethod, int soilCountMethod,
			double price, double discount, double billedQty, int deliveredQty, long inventoryQty, long processBU_ID, int soilQty,
			String budgetCode, ProductListPerCustomer plpc) {
		// A factor of 0 or less counts as 1 here, while the stored factor uses 1 only for factors
		// up to 1; a factor of 1 gives the same result either way.
		int priceFactor = finishingMethod != null && finishingMethod.getPriceFactor() > 0 ? finishingMethod.getPriceFactor() : 1;
		// Example: quantity 3, price 10, factor 2 and discount 10 give 3 × 5 × 90 / 100 = 13.5
		// before rounding. A -999 price gives amount 0 rather than a negative amount.
		double notRoundedAmount = price != -999 ? billedQty * (price / priceFactor) * (100 - discount) / 100 : 0;
		return createProductInvoiceLine(proxyPL, logProcessing, invoiceLineType, invoiceHeader, product, sizeDefinition, finishingMethod, customCode,
				customDescription, billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, inventoryQty, notRoundedAmount,
				processBU_ID, soilQty, budgetCode, plpc);
	}

	/** The same, with the soil quantity and the budget that the line is billed under. */
	protected InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String customCode, String customDescription, int billingMethod, int soilCountMethod,
			double price, double discount, double billedQty, int deliveredQty, long inventoryQty, double notRoundedAmount,
			long processBU_ID, int soilQty, String budgetCode, ProductListPerCustomer plpc) {
		// The inventory quantity is narrowed from long to int for the base overload; soil quantity
		// and budget code are set on the line that comes back.
		InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineType, invoiceHeader, product,
				sizeDefinition, finishingMethod, customCode, customDescription, billingMethod, soilCountMethod, price, discount,
				billedQty, deliveredQty, (int) inventoryQty, notRoundedAmount, processBU_ID, plpc);
		// The soil quantity is set after the line has already been added to the header, which is
		// possible because the header holds the same object.
		invoiceLine.setSoilQuantity(soilQty);
		invoiceLine.setBudgetCode(budgetCode);
		return invoiceLine;
	}

	/** the year and week of the last status quo of items in circulation, mats and sets before the period billed in advance */
	protected int lastYearSQItemsInCirculation;
	/**
	 * Stays 0 when no status quo was found, and createRENTInAdvanceInvoiceLinesFromSQItem then
	 * bills nothing in advance. These six fields keep their old values whenever
	 * determineLastRunSQDates runs with the matching flag off.
	 */
	protected int lastWeekSQItemsInCirculation;
	protected int lastYearSQMats;
	protected int lastWeekSQMats;
	protected int lastYearSQSets;
	protected int lastWeekSQSets;

	/** the delivery weeks (YearWeek) of each delivery scheme (by its id) of the standard delivery lines being corrected */
	protected Hashtable deliveryWeeksPerScheme = new Hashtable();

	/**
	 * Read by findLastSQ to find the status quo headers.
	 */
	protected IPDStatusQuoHeader pdStatusQuoHeader;
	/**
	 * Provides the billed history that createRENTInAdvanceCorrectionInvoiceLinesFromRQA subtracts
	 * from the current quantities.
	 */
	protected IPDCostCenterHistInvData pdCostCenterHistInvData;
	/**
	 * Provides the quantities of fixed wearers per cost center for
	 * createRENTInvoiceLinesFromFixedWearers.
	 */
	protected IPDPlpcFixedWearers pdPlpcFixedWearers;
	/**
	 * Provides the standard inventory of a wearer function for garment rent specification 6.
	 */
	protected IPDStandardInventory pdStandardInventory;
	/**
	 * Provides the function's default wearer price for garment rent specification 7.
	 */
	protected IPDDefaultWearerPrice pdDefaultWearerPrice;

	/**
	 * Finds the year and week of the last status quo of mats (type 7), sets (type 2) and items in
	 * circulation (type 1) in the period, which the rent in advance is billed from; with usePrevSQ
	 * the last one before the period when the period has none. With the reference status quo
	 * setting only the reference or combined ones (sub types 1 and 2) count, else the regular or
	 * combined ones (0 and 2).
	 */
	protected void determineLastRunSQDates(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, BusinessUnit invoiceBU,
			Date startDate, Date endDate, boolean detMats, boolean detSets, boolean detItems, boolean usePrevSQ) throws ServerArchipelException {
		// Sub types 1 and 2: reference or combined status quos, used when the reference status quo
		// setting is on for mats or items.
		ArrayList sqSubTypesReferenceOrCombined = new ArrayList();
		sqSubTypesReferenceOrCombined.add(Integer.valueOf(1));
		sqSubTypesReferenceOrCombined.add(Integer.valueOf(2));
		// Sub types 0 and 2: regular or combined status quos, used otherwise.
		ArrayList sqSubTypesRegularOrCombined = new ArrayList();
		sqSubTypesRegularOrCombined.add(Integer.valueOf(0));
		sqSubTypesRegularOrCombined.add(Integer.valueOf(2));
		// With checkInvoicedBU, the search is limited to the invoice's business unit; -1 searches
		// all business units.
		long businessUnitID = checkInvoicedBU ? invoiceBU.getID() : -1L;

		if (detMats) {
			StatusQuoHeader sqHeader = findLastSQ(proxyPL, logProcessing, 7, businessUnitID, startDate, endDate,
					useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined, usePrevSQ, "SQ Mats");
			// A missing status quo sets year and week to 0, which the in-advance methods treat as
			// "none found".
			lastYearSQMats = sqHeader != null ? sqHeader.getYear() : 0;
			lastWeekSQMats = sqHeader != null ? sqHeader.getWeek() : 0;
		}
		if (detSets) {
			// Sets are looked up with null sub types, so the reference status quo settings do not
			// apply to them.
			StatusQuoHeader sqHeader = findLastSQ(proxyPL, logProcessing, 2, businessUnitID, startDate, endDate, null, usePrevSQ, "SQ Sets");
			lastYearSQSets = sqHeader != null ? sqHeader.getYear() : 0;
			lastWeekSQSets = sqHeader != null ? sqHeader.getWeek() : 0;
		}
		if (detItems) {
			// Items in circulation follow useReferenceSQItems, which is separate from the mats
			// setting.
			StatusQuoHeader sqHeader = findLastSQ(proxyPL, logProcessing, 1, businessUnitID, startDate, endDate,
					useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined, usePrevSQ, "SQ Pieces In Circulation");
			lastYearSQItemsInCirculation = sqHeader != null ? sqHeader.getYear() : 0;
			lastWeekSQItemsInCirculation = sqHeader != null ? sqHeader.getWeek() : 0;
		}
	}

	private StatusQuoHeader findLastSQ(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, int sqType, long businessUnitID,
			Date startDate, Date endDate, ArrayList sqSubTypes, boolean usePrevSQ, String sqName) throws ServerArchipelException {
		// First looks only inside the period from startDate to endDate.
		StatusQuoHeader sqHeader = pdStatusQuoHeader.getLastSQForSQType(sqType, businessUnitID, startDate, endDate, sqSubTypes);
		if (sqHeader == null && usePrevSQ) {
			showDebugMessage(proxyPL, logProcessing, 2, "No " + sqName + " found in period " + startDate + "..." + endDate + ", use previous " + sqName);
			// The fallback search runs from the earliest date the application knows up to the
			// period start, and takes the last status quo before the period.
			sqHeader = pdStatusQuoHeader.getLastSQForSQType(sqType, businessUnitID, ABSUtil.getABSMinDate(), startDate, sqSubTypes);
		}
		if (sqHeader != null) {
			showDebugMessage(proxyPL, logProcessing, 2, "Last " + sqName + " was found on year/week " + sqHeader.getYear() + "/" + sqHeader.getWeek());
		} else {
			// Reached when nothing was found in the period, and also after a fallback search that
			// found nothing; the message then names only the period.
			showDebugMessage(proxyPL, logProcessing, 2, "No " + sqName + " found in period " + startDate + "..." + endDate + " !");
		}
		return sqHeader;
	}

	/**
	 * Keeps, for the delivery scheme of each standard delivery line, the weeks between the two
	 * dates in which the scheme delivers (its frequency and offset week), so that the corrections
	 * bill the fixed rent quantity of a line only for its delivery weeks.
	 */
	protected void fillDeliveryWeeksPerYear(ArrayList standardDeliveryLines, Date startDate, Date endDate) {
		// The map is cleared first, so it holds only the schemes of the latest standard delivery
		// lines; createRENTInAdvanceCorrectionInvoiceLinesFromSDL reads it right after this call.
		deliveryWeeksPerScheme.clear();
		if (standardDeliveryLines == null) {
			return;
		}
		// One week end per week between the two dates; each scheme is tested against the same
		// list.
		ArrayList weekEnds = ABSUtil.calculateAllEndOfWeekDates(startDate, endDate);
		Iterator it = standardDeliveryLines.iterator();
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
			DeliveryScheme deliveryScheme = sdl.getDeliveryScheme();
			// Lines without a scheme are skipped. A scheme shared by several lines is worked out
			// once, and the later lines reuse its entry.
			if (deliveryScheme == null || deliveryWeeksPerScheme.containsKey(Long.valueOf(deliveryScheme.getID()))) {
				continue;
			}
			ArrayList deliveryWeeks = new ArrayList();
			Iterator itWeekEnds = weekEnds.iterator();
			while (itWeekEnds.hasNext()) {
				Date weekEnd = (Date) itWeekEnds.next();
				// The year is the one the week number belongs to, which can differ from the date's
				// calendar year around New Year.
				int year = ABSUtil.getYearNumberOfWeek(weekEnd);
				int week = ABSUtil.getWeekNumber(weekEnd);
				// Whether the week delivers depends only on the scheme's frequency and offset
				// week, not on the line.
				if (DeliverySchemeProcedures.isWeekDeliveryWeek(year, week, deliveryScheme.getFrequency(), deliveryScheme.getOffsetWeek())) {
					deliveryWeeks.add(new YearWeek(weekEnd));
				}
			}
			// A scheme with no delivery week between the dates still gets an empty list, so the
			// correction bills none of its weeks; a scheme with no entry at all would bill every
			// week.
			deliveryWeeksPerScheme.put(Long.valueOf(deliveryScheme.getID()), deliveryWeeks);
		}
	}

	/** One copy of the product list line per size of the standard delivery lines of its product and finishing method, whatever their dates. */
	protected ArrayList getDummyPLPCLinesFromSDL_NeglectPricesAndDates(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList standardDeliveryLines)
			throws ServerArchipelException {
		// Passing null dates makes every matching standard delivery line count, active or not.
		return getDummyPLPCLinesFromSDL(invoiceHeader, plpc, standardDeliveryLines, null);
	}

	/** One copy of the product list line per size of its standard delivery lines active on one of the week ends. */
	protected ArrayList getDummyPLPCLinesFromSDL_NeglectPrices(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList endWeekends, ArrayList standardDeliveryLines) throws ServerArchipelException {
		ArrayList dummyPLPCs = getDummyPLPCLinesFromSDL(invoiceHeader, plpc, standardDeliveryLines, endWeekends);
		// The size count is only logged; null (no sizes, or no lines) is shown as 0.
		showDebugMessage(proxyPL, logProcessing, 4, "Sizes from SDL for " + plpc.getProduct().getCode() + ": " + (dummyPLPCs != null ? dummyPLPCs.size() : 0));
		return dummyPLPCs;
	}

	private ArrayList getDummyPLPCLinesFromSDL(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList standardDeliveryLines, ArrayList dates)
			throws ServerArchipelException {
		// Null lines give null, as do lines that yield no size (through makeDummyPLPCs).
		if (standardDeliveryLines == null) {
			return null;
		}
		ArrayList sizeDefinitions = new ArrayList();
		Iterator it = standardDeliveryLines.iterator();
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
			ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
			// Only lines of the same product and finishing method count. A size already taken is
			// skipped, so each size appears once, compared by id.
			if (plpc.getProduct().getID() != plpdp.getProduct().getID() || plpc.getFinishingMethod().getID() != plpdp.getFinishingMethod().getID()
					|| findByID(sizeDefinitions, plpdp.getSizeDefinition()) != null) {
				continue;
			}
			// With dates, a line counts if it is active on at least one of them; the loop stops at
			// the first active date.
			boolean active = dates == null;
			// Without dates, the empty iterator leaves the loop at once, and active keeps its true
			// value.
			Iterator itDates = dates != null ? dates.iterator() : Collections.EMPTY_LIST.iterator();
			while (!active && itDates.hasNext()) {
				active = sdl.isActive((Date) itDates.next());
			}
			if (active) {
				sizeDefinitions.add(plpdp.getSizeDefinition());
			}
		}
		return makeDummyPLPCs(invoiceHeader, plpc, sizeDefinitions);
	}

	/** A copy of the product list line for each size, its size described in the customer's language; null without sizes. */
	private ArrayList makeDummyPLPCs(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList sizeDefinitions) throws ServerArchipelException {
		// An empty list gives null, not an empty list, so callers test for null.
		if (sizeDefinitions.size() == 0) {
			return null;
		}
		ArrayList dummyPLPCs = new ArrayList();
		Iterator it = sizeDefinitions.iterator();
		while (it.hasNext()) {
			// Each copy gets one size from the list; the copy keeps the product, finishing method
			// and the rest of the original line.
			ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) plpc.makeCopy();
			dummyPLPC.setSizeDefinition((SizeDefinition) it.next());
			// The size is loaded from the cached lists before its text is set in the language of
			// the invoice's customer.
			loadSizeDefinitionFromList(dummyPLPC.getSizeDefinition());
			updateStrDescription(dummyPLPC.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
			dummyPLPCs.add(dummyPLPC);
		}
		return dummyPLPCs;
	}

	/**
	 * One copy of the product list line per size found in the status quo lines (items in
	 * circulation or max items) of its product and finishing method, leaving out the sizes that
	 * have their own product list line; each copy gets its price and discount from the lists at
	 * the invoice end date.
	 */
	protected ArrayList getDummyPLPCLinesFromSQ(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, ArrayList sqLines, ArrayList priceLists, ArrayList discountLists, int priceType, ArrayList allPlpcs)
			throws ServerArchipelException {
		// No status quo lines give null, like no sizes.
		if (sqLines == null) {
			return null;
		}
		ArrayList sizeDefinitions = new ArrayList();
		Iterator it = sqLines.iterator();
		while (it.hasNext()) {
			Object sqLine = it.next();
			Object product = null;
			Object sizeDefinition = null;
			Object finishingMethod = null;
			// Only these two kinds of status quo line carry product, size and finishing method;
			// any other kind leaves them null and is skipped.
			if (sqLine instanceof SQItemInCirculation) {
				product = ((SQItemInCirculation) sqLine).getProduct();
				sizeDefinition = ((SQItemInCirculation) sqLine).getSizeDefinition();
				finishingMethod = ((SQItemInCirculation) sqLine).getFinishingMethod();
			} else if (sqLine instanceof SQMaxItemInCirculation) {
				product = ((SQMaxItemInCirculation) sqLine).getProduct();
				sizeDefinition = ((SQMaxItemInCirculation) sqLine).getSizeDefinition();
				finishingMethod = ((SQMaxItemInCirculation) sqLine).getFinishingMethod();
			}
			// The references can be objects or ids, so they are compared through idOf.
			if (product == null || sizeDefinition == null || finishingMethod == null || idOf(product) != plpc.getProduct().getID()
					|| idOf(finishingMethod) != plpc.getFinishingMethod().getID()) {
				continue;
			}
			// A new size object is built from the id alone, because the status quo line may hold
			// just an id; makeDummyPLPCs loads it afterwards.
			SizeDefinition size = new SizeDefinition(idOf(sizeDefinition));
			// Sizes that have their own product list line are left out, so they are not billed
			// both on their own line and on the copy.
			if (findByID(sizeDefinitions, size) == null && !hasOwnPLPC(allPlpcs, plpc, size)) {
				sizeDefinitions.add(size);
			}
		}
		// priceDummyPLPCs passes null through, so no sizes still gives null.
		return priceDummyPLPCs(invoiceHeader, makeDummyPLPCs(invoiceHeader, plpc, sizeDefinitions), priceLists, discountLists, priceType);
	}

	/** The same from the status quo lines of garment sets, the price being the one for the number of changes per week. */
	protected ArrayList getDummyPLPCLinesFromSQSet(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, ArrayList sqSetLines, int changesPerWeek, ArrayList priceLists, ArrayList discountLists, int priceType)
			throws ServerArchipelException {
		if (sqSetLines == null) {
			return null;
		}
		ArrayList sizeDefinitions = new ArrayList();
		Iterator it = sqSetLines.iterator();
		while (it.hasNext()) {
			SQSetInCirculation sqSet = (SQSetInCirculation) it.next();
			// Only sets with exactly the given number of changes per week, and of the line's
			// product and finishing method, count.
			if (sqSet.getChangesPerWeek() != changesPerWeek || sqSet.getProduct().getID() != plpc.getProduct().getID()
					|| sqSet.getFinishingMethod().getID() != plpc.getFinishingMethod().getID()) {
				continue;
			}
			// The size is taken as an object here; unlike the items method, the set lines are
			// expected to hold objects.
			SizeDefinition size = new SizeDefinition(sqSet.getSizeDefinition().getID());
			if (findByID(sizeDefinitions, size) == null) {
				sizeDefinitions.add(size);
			}
		}
		ArrayList dummyPLPCs = makeDummyPLPCs(invoiceHeader, plpc, sizeDefinitions);
		if (dummyPLPCs != null) {
			Iterator itDummy = dummyPLPCs.iterator();
			while (itDummy.hasNext()) {
				ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();
				// The copy records the number of changes per week it was priced for.
				dummyPLPC.setNumberWashesSpecialTreatment(changesPerWeek);
				// The price is the specific price for this many changes per week at the invoice
				// end date; the priceLists parameter plays no part in it.
				dummyPLPC.setCurrentPrice(priceType, pdPrices.findChangesPerWeekPrice(priceType, changesPerWeek, invoiceHeader.getCustomer().getID(),
						dummyPLPC.getProduct().getID(), dummyPLPC.getSizeDefinition().getID(), dummyPLPC.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false));
				// The discount still comes from the discount lists at the invoice end date.
				dummyPLPC.setCurrentDiscount(priceType, pdPrices.findDiscount(priceType, discountLists, dummyPLPC, invoiceHeader.getEndDate()));
			}
		}
		return dummyPLPCs;
	}

	private ArrayList priceDummyPLPCs(InvoiceHeader invoiceHeader, ArrayList dummyPLPCs, ArrayList priceLists, ArrayList discountLists, int priceType)
			throws ServerArchipelException {
		if (dummyPLPCs != null) {
			Iterator it = dummyPLPCs.iterator();
			while (it.hasNext()) {
				ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) it.next();
				// Price and discount of the given type are taken from the lists at the invoice end
				// date, for the copy's own size.
				dummyPLPC.setCurrentPrice(priceType, pdPrices.findPrice(priceType, priceLists, dummyPLPC, invoiceHeader.getEndDate()));
				dummyPLPC.setCurrentDiscount(priceType, pdPrices.findDiscount(priceType, discountLists, dummyPLPC, invoiceHeader.getEndDate()));
			}
		}
		return dummyPLPCs;
	}

	/**
	 * Null means there are no other lines to check, so no size has a line of its own.
	 */
	private boolean hasOwnPLPC(ArrayList allPlpcs, ProductListPerCustomer plpc, SizeDefinition size) {
		if (allPlpcs == null) {
			return false;
		}
		Iterator it = allPlpcs.iterator();
		while (it.hasNext()) {
			ProductListPerCustomer other = (ProductListPerCustomer) it.next();
			// Compared by ids of product, size and finishing method. The line passed in matches
			// itself only if its own size is the one being asked about.
			if (other.getProduct().getID() == plpc.getProduct().getID() && other.getSizeDefinition().getID() == size.getID()
					&& other.getFinishingMethod().getID() == plpc.getFinishingMethod().getID()) {
				return true;
			}
		}
		return false;
	}

	/** The element with the object's id (the objects stand for database rows), or null. */
	private static Object findByID(Collection objects, PersistentObject object) {
		// A linear search by id, because the same database row can appear as several different
		// objects; a null collection or object gives null.
		if (objects != null && object != null) {
			Iterator it = objects.iterator();
			while (it.hasNext()) {
				Object element = it.next();
				// Elements that are not PersistentObjects never match.
				if (element instanceof PersistentObject && ((PersistentObject) element).getID() == object.getID()) {
					return element;
				}
			}
		}
		return null;
	}

	/** The id of a reference that a status quo line holds as an object or as its id. */
	private static long idOf(Object reference) {
		// A null reference, or one that is neither PersistentObject nor Number, throws; callers
		// check for null first.
		return reference instanceof PersistentObject ? ((PersistentObject) reference).getID() : ((Number) reference).longValue();
	}

	/**
	 * From the price lists active at each week end (priceListsPerDate), the price of the product
	 * list line of the price type (2 rent, 3 replacement) per week end into pricesPerDate; for the
	 * monthly frequency 115 the monthly price. The line's current price is the one at the last
	 * week end.
	 */
	protected void buildPriceListsPerDate(long invoiceFrequencyID, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, int priceType,
			Hashtable priceListsPerDate, Hashtable pricesPerDate) throws ServerArchipelException {
		// Without both maps nothing is done, and the line's current price is left as it was.
		if (priceListsPerDate == null || pricesPerDate == null) {
			return;
		}
		ArrayList dates = new ArrayList(priceListsPerDate.keySet());
		// The dates are sorted in ascending order so that the last setCurrentPrice call is for the
		// latest week end; this is why the current price is the one at the last week end.
		Collections.sort(dates);
		Iterator it = dates.iterator();
		while (it.hasNext()) {
			Date date = (Date) it.next();
			GenericPrice price = pdPrices.findPrice(priceType, (ArrayList) priceListsPerDate.get(date), plpc, date);
			if (price != null) {
				double value = price.getPrice();
				// Only frequency 115 converts the price through transformInMonthlyPrice, with 4.33
				// as the factor.
				if (invoiceFrequencyID == 115L) {
					value = transformInMonthlyPrice(value, invoiceHeader, 4.33);
				}
				// A week end without a price gets no entry, so it is missing from pricesPerDate
				// instead of holding -999.
				pricesPerDate.put(date, Double.valueOf(value));
				// The whole price object is stored, not only its value, so any later reader sees
				// the latest price's other details too.
				plpc.setCurrentPrice(priceType, price);
			}
		}
	}

	/**
	 * The delivered quantities (no-charge deliveries included) of the product list line in the
	 * delivery notes, per cost center (returned), per week-end price and cost center, and per
	 * week-end price and delivery scheme. Free-of-charge notes and, with checkDeliveryDate, notes
	 * delivered while the line was inactive do not count.
	 */
	protected Hashtable getDeliveredAmtIncludingNoCharge(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc,
			ArrayList deliveryNotes, boolean checkDeliveryDate, Hashtable allActiveRENTPricesPerDate, Hashtable deliveredAmtIncludingNoChargePerPrice,
			Hashtable deliveredAmtPerDelSchemePerPrice) {
		// Null delivery notes give null, and neither per-price map is touched; otherwise both maps
		// must be non-null because they are written to.
		if (deliveryNotes == null) {
			return null;
		}
		Hashtable deliveredAmtIncludingNoChargeCC = new Hashtable();
		Iterator it = deliveryNotes.iterator();
		while (it.hasNext()) {
			PackingNote packingNote = (PackingNote) it.next();
			// A free-of-charge reason, a note without lines, or (with checkDeliveryDate) a
			// delivery while the line is inactive leaves the note out of all three results.
			if (packingNote.getFreeOfChargeReason() != null || packingNote.getAllPackingNoteLines() == null
					|| (checkDeliveryDate && !plpc.isActive(packingNote.getDeliveryDate()))) {
				continue;
			}
			// The price at the delivery's week end (possibly -999) becomes a Double key. Lookups
			// in these maps must use a Double of the same value: 10.0 finds 10.0, but a net price
			// worked out from it does not.
			Double price = Double.valueOf(getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveRENTPricesPerDate));
			// The inner map for a price is created on the first note at that price, even when none
			// of its lines belong to the product list line.
			Hashtable delAmountsPerScheme = (Hashtable) deliveredAmtPerDelSchemePerPrice.get(price);
			if (delAmountsPerScheme == null) {
				delAmountsPerScheme = new Hashtable();
				deliveredAmtPerDelSchemePerPrice.put(price, delAmountsPerScheme);
			}
			Hashtable delAmountsPerCC = (Hashtable) deliveredAmtIncludingNoChargePerPrice.get(price);
			if (delAmountsPerCC == null) {
				delAmountsPerCC = new Hashtable();
				deliveredAmtIncludingNoChargePerPrice.put(price, delAmountsPerCC);
			}
			// The note's distribution point decides the cost center for all of its lines.
			CostCenter costCenter = packingNote.getDistributionPoint().getCostCenter();
			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
				// Only lines with the product list line's product, size and finishing method
				// count.
				if (!lineBelongToPLPC(plpc, pnLine.getProduct(), pnLine.getSizeDefinition(), pnLine.getFinishingMethod())) {
					continue;
				}
				// The same quantity goes into the cost-center total that is returned and into the
				// map for this price.
				addAmount(deliveredAmtIncludingNoChargeCC, costCenter, pnLine.getDeliveredAmount());
				addAmount(delAmountsPerCC, costCenter, pnLine.getDeliveredAmount());
				if (pnLine.getAllDeliverySchemes() != null) {
					Iterator itSchemes = pnLine.getAllDeliverySchemes().iterator();
					while (itSchemes.hasNext()) {
						PackingNoteLinePerDelScheme pnlds = (PackingNoteLinePerDelScheme) itSchemes.next();
						// The per-scheme quantities come from the line's own delivery-scheme
						// records, so they can add up to a different amount than the line's
						// delivered total.
						addAmount(delAmountsPerScheme, pnlds.getDeliveryScheme(), pnlds.getDeliveredQty());
					}
				}
			}
		}
		return deliveredAmtIncludingNoChargeCC;
	}

	private static void addAmount(Hashtable amounts, PersistentObject key, int amount) {
		// Keys are matched by id, so different objects for the same cost center or scheme share
		// one entry; the first object stored stays as the key.
		Object existingKey = findByID(amounts.keySet(), key);
		if (existingKey != null) {
			key = (PersistentObject) existingKey;
		}
		Integer current = (Integer) amounts.get(key);
		// Example: 3 and then 5 for the same cost center give 8; a negative amount reduces the
		// total.
		amounts.put(key, Integer.valueOf((current != null ? current.intValue() : 0) + amount));
	}

	/** The delivered quantity (no-charge deliveries included) at the price, over all cost centers. */
	protected int getDeliveredAmtIncludingNoChargefromHTHT(Double price, Hashtable deliveredAmtIncludingNoChargePerPrice) {
		if (deliveredAmtIncludingNoChargePerPrice == null || price == null || deliveredAmtIncludingNoChargePerPrice.get(price) == null) {
			return 0;
		}
		int amount = 0;
		// Adds up the delivered quantities of all cost centers at this price.
		Iterator it = ((Hashtable) deliveredAmtIncludingNoChargePerPrice.get(price)).values().iterator();
		while (it.hasNext()) {
			amount += ((Integer) it.next()).intValue();
		}
		return amount;
	}

	/**
	 * Rounds each cost-center line's quantity, sets its amount at the price per price factor less
	 * the discount and its delivered quantity at the price; returns the sum of the amounts.
	 */
	protected double processCostCenterInvoiceFillDelQty(ArrayList costCenterInvoiceLines, double price, double discount, int decimals,
			Hashtable deliveredAmtIncludingNoChargePerPrice, int priceFactor) {
		// A factor of 0 or less counts as 1, so the division below never divides by zero.
		if (priceFactor <= 0) {
			priceFactor = 1;
		}
		// The deliveries are found by the price as passed; a price that matches no key leaves
		// every delivered quantity at 0.
		Hashtable delAmountsPerCC = deliveredAmtIncludingNoChargePerPrice != null ? (Hashtable) deliveredAmtIncludingNoChargePerPrice.get(Double.valueOf(price)) : null;
		double amount = 0.0;
		Iterator it = costCenterInvoiceLines.iterator();
		while (it.hasNext()) {
			CostCenterInvoiceLine ccInvoiceLine = (CostCenterInvoiceLine) it.next();
			// The quantity is rounded first, so the amount is worked out from the rounded
			// quantity.
			ccInvoiceLine.setQuantity(ABSUtil.round(ccInvoiceLine.getQuantity(), decimals));
			if (price != -999) {
				// Example: price 12, factor 2, quantity 3 and discount 25 give 6 × 3 × 0.75 =
				// 13.5, rounded to the given decimals. With -999, the line keeps the amount it
				// already had.
				ccInvoiceLine.setAmount(ABSUtil.round((price / priceFactor) * ccInvoiceLine.getQuantity() * (100 - discount) / 100, decimals));
			}
			// The result is the sum of the rounded line amounts, not a rounded total.
			amount += ccInvoiceLine.getAmount();
			// The cost center is found by id among the delivery keys; a cost center without
			// deliveries gets 0.
			Object costCenterKey = delAmountsPerCC != null ? findByID(delAmountsPerCC.keySet(), ccInvoiceLine.getCostCenter()) : null;
			Integer delivered = costCenterKey != null ? (Integer) delAmountsPerCC.get(costCenterKey) : null;
			ccInvoiceLine.setDeliveredQuantity(delivered != null ? delivered.intValue() : 0);
		}
		return amount;
	}

	/** The delivered quantities per cost center of the standard delivery lines (each followed by its date), from the quantities delivered per delivery scheme. */
	protected Hashtable calculateCCDeliveredAmount(ArrayList standardDeliveryLinesAndDates, Hashtable delAmountsPerScheme, boolean skipDate) {
		// Hands the work to the new mechanism's bean, turning the Hashtable into a HashMap on the
		// way in and the result back into a Hashtable; null stays null in both directions.
		HashMap amounts = invoiceLineRentUtilityBean.calculateCCDeliveredAmount(standardDeliveryLinesAndDates,
				delAmountsPerScheme != null ? new HashMap(delAmountsPerScheme) : null, skipDate);
		return amounts != null ? new Hashtable(amounts) : null;
	}

	/** Adds the quantity to the cost center's invoice line of the budget, or adds such a line. */
	protected void insertOrUpdateCostCenterInvoiceBudget(Hashtable costCenterInvoiceLinesPerBudget, CostCenter costCenter, double quantity,
			boolean removeZeroQtyLine, String budgetCode) {
		// One list per budget code, created on first use; "" stands for no budget.
		ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budgetCode);
		if (costCenterInvoiceLines == null) {
			costCenterInvoiceLines = new ArrayList();
			costCenterInvoiceLinesPerBudget.put(budgetCode, costCenterInvoiceLines);
		}
		// The cost-center invoice process adds the quantity to the cost center's line in the list,
		// or makes a new one; removeZeroQtyLine is passed on.
		costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, 0, false, removeZeroQtyLine);
	}

	/** Adds the billed quantity of a week to the cost center's report and invoice lines of the price and budget; nothing for 0. */
	protected void createCCLinesHTBudget(CostCenter costCenter, Hashtable costCenterReportLinesPerPrice, Hashtable costCenterInvoiceLinesPerPrice,
			int year, int week, double billedQty, double price, String budget) {
		// Only an exact 0 is skipped; negative quantities (credits in corrections) are booked.
		if (billedQty == 0) {
			return;
		}
		// The report process needs a HashMap, so the entries are copied out and copied back with
		// putAll; putAll brings back added and replaced entries only.
		HashMap reportLines = new HashMap(costCenterReportLinesPerPrice);
		costCenterReportProcess.insertOrUpdateCostCenterReportHTBudget(reportLines, costCenter, year, week, billedQty, price, budget);
		costCenterReportLinesPerPrice.putAll(reportLines);
		// The invoice lines are kept per price and budget too, matching the report lines key by
		// key; createRENTLinesPerPrice pairs them up that way.
		insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, billedQty, price, 0, false, false, 0.0, budget);
	}

	/**
	 * Books the quantities of a status quo line of items in circulation on the cost-center report
	 * and invoice lines of its price and budget (and on the activities of the processing business
	 * unit when there is one): the rented quantity and the quantity beyond life time on one rent
	 * line when the percentage after depreciation is 100, beyond life time on its own lines
	 * otherwise (not billed at 0 percent), the deposit stock and the free-of-charge quantity on
	 * theirs; for returned pool items only the pool quantity.
	 */
	protected void createCCLinesFromSQItemInCirculation(long qtyRentedPerPiece, long qtyBeyondLifeTimeCirc, long qtyDepositStock, long qtyRentedPerPiecePool,
			long qtyFreeOfCharge, CostCenter costCenter, Hashtable costCenterReportLinesPerPrice, Hashtable costCenterInvoiceLinesPerPrice,
			Hashtable costCenterReportBeyondLinesPerPrice, Hashtable costCenterInvoiceBeyondLinesPerPrice, Hashtable costCenterReportDepositStockLinesPerPrice,
			Hashtable costCenterInvoiceDepositStockLinesPerPrice, Hashtable costCenterReportLinesPerPricePool, Hashtable costCenterInvoiceLinesPerPricePool,
			ArrayList costCenterReportLinesFreeOfCharge, ArrayList costCenterInvoiceLinesFreeOfCharge, int year, int week, int percentageAfterDepreciation,
			double price, double deliveredQty, boolean updateDelQty, boolean rentReturnPoolItems, String budgetCode, BusinessUnit processBU,
			Hashtable invoicelineActivitiesPerProcBU_PerPrice, Hashtable invoicelineActivitiesBeyondPerProcBU_PerPrice,
			Hashtable invoicelineActivitiesDepositStockPerProcBU_PerPrice, Hashtable invoicelineActivitiesFreeOfChargePerProcBU) {
		// Returned pool items book only the pool quantity, with no delivered quantity and no
		// activities; the deposit stock and free-of-charge steps below do not run.
		if (rentReturnPoolItems) {
			bookSQQuantity(costCenterReportLinesPerPricePool, costCenterInvoiceLinesPerPricePool, null, costCenter, year, week, qtyRentedPerPiecePool,
					price, 0, false, budgetCode, null);
			return;
		}
		// At 100 percent, the quantity beyond life time joins the rented quantity on one line: 10
		// rented and 2 beyond give 12 on the rent line.
		if (percentageAfterDepreciation == 100) {
			bookSQQuantity(costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, invoicelineActivitiesPerProcBU_PerPrice, costCenter, year, week,
					qtyRentedPerPiece + qtyBeyondLifeTimeCirc, price, deliveredQty, updateDelQty, budgetCode, processBU);
		} else {
			bookSQQuantity(costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, invoicelineActivitiesPerProcBU_PerPrice, costCenter, year, week,
					qtyRentedPerPiece, price, deliveredQty, updateDelQty, budgetCode, processBU);
			// Between 1 and 99 percent, the beyond quantity goes to its own lines at the same
			// price; the percentage itself is not applied here.
			if (percentageAfterDepreciation != 0) {
				bookSQQuantity(costCenterReportBeyondLinesPerPrice, costCenterInvoiceBeyondLinesPerPrice, invoicelineActivitiesBeyondPerProcBU_PerPrice,
						costCenter, year, week, qtyBeyondLifeTimeCirc, price, 0, false, budgetCode, processBU);
			}
		}
		// Deposit stock is booked only when the caller passed its maps.
		if (costCenterReportDepositStockLinesPerPrice != null) {
			bookSQQuantity(costCenterReportDepositStockLinesPerPrice, costCenterInvoiceDepositStockLinesPerPrice, invoicelineActivitiesDepositStockPerProcBU_PerPrice,
					costCenter, year, week, qtyDepositStock, price, 0, false, budgetCode, processBU);
		}
		// free of charge is booked without price or budget, it is invoiced at 0
		if (qtyFreeOfCharge > 0 && costCenterReportLinesFreeOfCharge != null) {
			// These lists are not kept per price, because free-of-charge quantities are billed at
			// 0.
			costCenterReportProcess.insertOrUpdateCostCenterReport(costCenterReportLinesFreeOfCharge, costCenter, year, week, qtyFreeOfCharge);
			costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, costCenter, qtyFreeOfCharge);
			if (processBU != null) {
				// Same copy-out and copy-back as for the other maps, because the activity process
				// needs a HashMap.
				HashMap activities = new HashMap(invoicelineActivitiesFreeOfChargePerProcBU);
				invoiceLineActivityProcess.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(activities, processBU, year, week, qtyFreeOfCharge, 0, 0, costCenter);
				invoicelineActivitiesFreeOfChargePerProcBU.putAll(activities);
			}
		}
	}

	private void bookSQQuantity(Hashtable costCenterReportLinesPerPrice, Hashtable costCenterInvoiceLinesPerPrice, Hashtable activitiesPerProcBUPerPrice,
			CostCenter costCenter, int year, int week, long quantity, double price, double deliveredQty, boolean updateDelQty, String budgetCode, BusinessUnit processBU) {
		// A zero quantity, or a missing report or invoice map, books nothing, so optional kinds of
		// booking can be turned off by passing null.
		if (quantity == 0 || costCenterReportLinesPerPrice == null || costCenterInvoiceLinesPerPrice == null) {
			return;
		}
		HashMap reportLines = new HashMap(costCenterReportLinesPerPrice);
		costCenterReportProcess.insertOrUpdateCostCenterReportHTBudget(reportLines, costCenter, year, week, quantity, price, budgetCode);
		costCenterReportLinesPerPrice.putAll(reportLines);
		// Only this call passes the delivered quantity and its update flag on; the report line
		// gets just the quantity.
		insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, quantity, price, deliveredQty, updateDelQty, false, 0.0, budgetCode);
		// Activities per processing business unit are booked only when both the unit and the map
		// are given.
		if (processBU != null && activitiesPerProcBUPerPrice != null) {
			HashMap activities = new HashMap(activitiesPerProcBUPerPrice);
			invoiceLineActivityProcess.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(activities, processBU, year, week, quantity, 0, price, budgetCode, costCenter);
			activitiesPerProcBUPerPrice.putAll(activities);
		}
	}

	/**
	 * The wearer employments per distribution point of the status quo lines of the product list
	 * line (a point whose items have no wearer is listed with no employment); null without lines.
	 */
	protected Hashtable getAllWearersEmpPerDistP(ProductListPerCustomer plpc, ArrayList sqLines) {
		// An empty list gives null as well, not an empty map.
		if (sqLines == null || sqLines.size() == 0) {
			return null;
		}
		Hashtable wearerEmploymentsPerDip = new Hashtable();
		Iterator it = sqLines.iterator();
		while (it.hasNext()) {
			// Every element must be an SQItemInCirculation, or the cast throws ClassCastException.
			SQItemInCirculation sqItem = (SQItemInCirculation) it.next();
			if (sqItem == null || !sqLineBelongsToPLPC(plpc, sqItem.getProduct(), sqItem.getSizeDefinition(), sqItem.getFinishingMethod())) {
				continue;
			}
			// The point is found by id among the keys, so items holding different objects for the
			// same point share one list.
			Object distributionPoint = findByID(wearerEmploymentsPerDip.keySet(), sqItem.getDistributionPoint());
			ArrayList wearerEmployments = distributionPoint != null ? (ArrayList) wearerEmploymentsPerDip.get(distributionPoint) : null;
			if (wearerEmployments == null) {
				wearerEmployments = new ArrayList();
				// A new point is stored under the item's own distribution point object, with an
				// empty list to begin with.
				wearerEmploymentsPerDip.put(sqItem.getDistributionPoint(), wearerEmployments);
			}
			// An employment is added once per point, compared by id; items without a wearer leave
			// the point's list as it is.
			if (sqItem.getWearerEmployment() != null && findByID(wearerEmployments, sqItem.getWearerEmployment()) == null) {
				wearerEmployments.add(sqItem.getWearerEmployment());
			}
		}
		return wearerEmploymentsPerDip;
	}

	/** True when the product, size and finishing method (objects or ids) are those of the line; its size "*" takes every size. */
	private boolean sqLineBelongsToPLPC(ProductListPerCustomer plpc, Object product, Object sizeDefinition, Object finishingMethod) {
		// With size "*", any size matches, even a missing one; otherwise the size ids must be
		// equal. Product and finishing method must always be present and match.
		return product != null && finishingMethod != null && idOf(product) == plpc.getProduct().getID()
				&& idOf(finishingMethod) == plpc.getFinishingMethod().getID()
				&& (plpc.getSizeDefinition().getCode().equals("*") || (sizeDefinition != null && idOf(sizeDefinition) == plpc.getSizeDefinition().getID()));
	}

	/**
	 * For a line charged for excess over all sizes: the highest rent price (-999 for none) of the
	 * product's lines charged so, active on the date, and the sum of their minimum quantities (a
	 * line without one takes its minimum turnaround percentage of the rental quantity). The other
	 * lines are marked as invoiced with this one.
	 */
	protected ArrayList getPriceAndMinQuantityOnPlpcChargedOverAllSizes(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			ProductListPerCustomer plpc, ArrayList plpcLines, Date date, ArrayList priceLists) throws ServerArchipelException {
		int minQuantity = 0;
		double rentPrice = -999;
		Iterator it = plpcLines.iterator();
		while (it.hasNext()) {
			ProductListPerCustomer plpcIt = (ProductListPerCustomer) it.next();
			// Only active lines of the same product that charge excess over all sizes
			// (chargeExcess 2) take part; the finishing method is not compared.
			if (!plpcIt.isActive(date) || plpcIt.getProduct().getID() != plpc.getProduct().getID() || plpcIt.getChargeExcess() != 2) {
				continue;
			}
			int minQuantityPLPC = plpcIt.getMinimumQuantity();
			if (minQuantityPLPC == 0) {
				// The rental quantity is read for this plpc's customer and product but for the
				// other line's size, over every finishing method (-1).
				int rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(plpc.getCustomer().getID(), plpc.getProduct().getID(),
						plpcIt.getSizeDefinition().getID(), -1L, date, -1L, -1, true);
				// Example: a minimum turnaround of 80 and a rental quantity of 25 give round(80 ×
				// 25 / 100) = 20.
				minQuantityPLPC = (int) Math.round(plpcIt.getMinimumTurnAround() * rqaQuantity / 100.0);
			}
			showDebugMessage(proxyPL, logProcessing, 4, "MinimumTurnAround=" + plpcIt.getMinimumTurnAround() + ", Min quantity= " + minQuantityPLPC);
			// Every matching line except this one is marked as already invoiced, so the whole
			// group is billed once, through this line.
			if (plpcIt.getID() != plpc.getID()) {
				plpcIt.setAlreadyInvoiced(true);
			}
			GenericPrice price = pdPrices.findPrice(2, priceLists, plpcIt, date);
			// The highest price wins, and the first price found replaces the -999 start value.
			if (price != null && (rentPrice == -999 || rentPrice < price.getPrice())) {
				rentPrice = price.getPrice();
			}
			minQuantity += minQuantityPLPC;
		}
		showDebugMessage(proxyPL, logProcessing, 5, "Excess over all sizes: max price=" + rentPrice + ", min quantity=" + minQuantity);
		// The result is a two-element list: the price as a Double at index 0, the minimum quantity
		// as an Integer at index 1.
		ArrayList priceAndMinQuantity = new ArrayList();
		priceAndMinQuantity.add(Double.valueOf(rentPrice));
		priceAndMinQuantity.add(Integer.valueOf(minQuantity));
		return priceAndMinQuantity;
	}

	/**
	 * Makes a rent line for each price and budget of the cost-center lines gathered for the
	 * product list line: its quantity and amount from the cost-center lines (the net price when
	 * invoices show net prices), its delivered quantity from the deliveries at that price. A key
	 * without quantity makes no line. Returns the lines made.
	 */
	private ArrayList createRENTLinesPerPrice(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, Hashtable costCenterReportLinesPerPrice, Hashtable costCenterInvoiceLinesPerPrice,
			Hashtable deliveredAmtIncludingNoChargePerPrice, long inventoryQty) {
		ArrayList invoiceLines = new ArrayList();
		// Cost-center amounts carry two more decimals than the invoice: 4 for a 2-decimal
		// currency. The invoice line is then rounded to 2 in createProductInvoiceLine.
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;
		// A missing finishing method gives factor 1; a factor of 0 or less is later treated as 1
		// by processCostCenterInvoiceFillDelQty.
		int priceFactor = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
		// One invoice line per key of the report map, in the Hashtable's order; the invoice lines
		// are looked up with the same key.
		Iterator it = costCenterReportLinesPerPrice.keySet().iterator();
		while (it.hasNext()) {
			KeyStructure key = (KeyStructure) it.next();
			ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(key);
			ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);
			double price = key.getPrice().doubleValue();
			// The discount is the line's current rent discount (price type 2), the same for every
			// key.
			double discount = plpc.getCurrentDiscountValue(2);
			// With net prices on invoices, the discount is built into the price by getNETPrice and
			// then set to 0, so it is not applied twice. A -999 price stays as it is.
			if (isNETPRICEONINVOICE && price != -999) {
				price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
				discount = 0;
			}
			// The total quantity comes from the report lines, so a key whose quantities cancel out
			// to 0 makes no line.
			double quantity = processCostCenterReport(costCenterReportLines, price, discount, decimals, priceFactor);
			if (quantity == 0) {
				continue;
			}
			double notRoundedAmount = 0;
			// An unpriced key, or one with no invoice lines, gets amount 0;
			// createProductInvoiceLine still adds it to the header because of the -999 price.
			if (price != -999 && costCenterInvoiceLines != null) {
				notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount, decimals, deliveredAmtIncludingNoChargePerPrice, priceFactor);
			}
			// The delivered quantity is looked up by the key's original price, before any net
			// conversion.
			int deliveredAmount = getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(), deliveredAmtIncludingNoChargePerPrice);
			// Made as a rent line (invoiceLineTypes[1]) under the line's rent business unit when
			// it has one, otherwise under its processing business unit; the budget comes from the
			// key.
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
					plpc.getSoilCountMethod(), price, discount, quantity, deliveredAmount, inventoryQty, notRoundedAmount,
					plpc.getRentBusinessUnit() != null ? plpc.getRentBusinessUnit().getID() : plpc.getProcessBU_ID(), 0, key.getBudget(), plpc);
			// The cost-center lines are attached to the invoice line that was made from them.
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			invoiceLines.add(invLine);
			showDebugMessage(proxyPL, logProcessing, 4, "RENT " + plpc.getProduct().getCode() + " " + plpc.getSizeDefinition().getCode() + ": quantity=" + quantity
					+ ", price=" + price + ", amount=" + invLine.getAmount());
		}
		return invoiceLines;
	}

	/** The rent price of the line at the date from the price lists, -999 when it has none. */
	private double getRentPriceFromLists(ProductListPerCustomer plpc, ArrayList priceLists, Date date) throws ServerArchipelException {
		// Without price lists, nothing is looked up and -999 is returned; otherwise the rent price
		// (type 2) at the date.
		GenericPrice price = priceLists != null ? pdPrices.findPrice(2, priceLists, plpc, date) : null;
		return price != null ? price.getPrice() : -999;
	}

	/** The week ends of the next period of an invoice in advance. */
	private ArrayList getNextPeriodWeekEnds(InvoiceHeader invoiceHeader) {
		// A header without a next period gives an empty list, so the in-advance loops that use it
		// book nothing.
		if (invoiceHeader.getNextPeriodStartDate() == null || invoiceHeader.getNextPeriodEndDate() == null) {
			return new ArrayList();
		}
		return ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
	}

	/** The budget code a quantity of the line at the distribution point is billed under, "" for none. */
	private String getBudgetCode(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, DistributionPoint distributionPoint) {
		CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
		// A budget code is used only when textile controlling is on, the line's budget usage is 2,
		// and its budget is used for invoicing and covers the invoice end date, both ends
		// inclusive.
		if (!hasTextileControlling || plpc.getBudgetUsage() != 2 || budget == null || !budget.isUsedForInvoicing()
				|| ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) > 0
				|| ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) < 0) {
			return "";
		}
		// Distribution points listed as having no budget get "", matched by id.
		ArrayList noBudgetPoints = plpc.getAllPLPCDistribPointNoBudget();
		if (noBudgetPoints != null && distributionPoint != null) {
			Iterator it = noBudgetPoints.iterator();
			while (it.hasNext()) {
				DistributionPoint noBudgetPoint = ((PLPCDistribPointNoBudget) it.next()).getDistributionPoint();
				if (noBudgetPoint != null && noBudgetPoint.getID() == distributionPoint.getID()) {
					return "";
				}
			}
		}
		return budget.getCode();
	}

	/**
	 * Rent in advance from the last status quo of items in circulation (lastYear/lastWeek): the
	 * rented quantity (with the quantity beyond life time when it is billed fully), or with
	 * fromMaxInv the maximum inventory, of each cost center for each week of the next period, at
	 * the line's rent price (for frequency 112 the monthly price by the contract coefficient). Of
	 * a wearer, only its items. The weeks of the correction period are billed in arrear by the
	 * caller.
	 */
	protected void createRENTInAdvanceInvoiceLinesFromSQItem(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList sqItemLinesForAdvance,
			Hashtable wearerEmploymentsPerDip, Hashtable deliveredAmtIncludingNoChargeCC, int startYearCorrections, int startWeekCorrections,
			int endYearCorrections, int endWeekCorrections, ArrayList priceLists, ArrayList sizesInvoicedPerCPFM) throws ServerArchipelException {
		// The usual form: quantities come from the rented status quo quantities, not from the
		// maximum inventory.
		createRENTInAdvanceInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, wEmp, sqItemLinesForAdvance, wearerEmploymentsPerDip,
				deliveredAmtIncludingNoChargeCC, startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, priceLists,
				sizesInvoicedPerCPFM, false);
	}

	protected void createRENTInAdvanceInvoiceLinesFromSQItem(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList sqItemLinesForAdvance,
			Hashtable wearerEmploymentsPerDip, Hashtable deliveredAmtIncludingNoChargeCC, int startYearCorrections, int startWeekCorrections,
			int endYearCorrections, int endWeekCorrections, ArrayList priceLists, ArrayList sizesInvoicedPerCPFM, boolean fromMaxInv)
			throws ServerArchipelException {
		// Nothing is billed when there are no lines, when the header is not due for in-advance
		// lines, or when determineLastRunSQDates found no status quo (year or week 0).
		if (sqItemLinesForAdvance == null || !invoiceHeader.isShouldGetInAdvanceLines() || lastYearSQItemsInCirculation <= 0 || lastWeekSQItemsInCirculation <= 0) {
			return;
		}
		ArrayList weekEnds = getNextPeriodWeekEnds(invoiceHeader);
		// Starts from the line's current rent price (price type 2), which other steps may have set
		// earlier.
		double price = plpc.getCurrentPriceValue(2);
		if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
			// a monthly price: the next period is billed once, at the price by the contract coefficient
			if (weekEnds.size() > 1) {
				// Example: five week ends in the next period are cut to the first, so frequency
				// 112 bills a single booking.
				weekEnds = new ArrayList(weekEnds.subList(0, 1));
			}
			// The customer's contract coefficient is used, unless the current rent price is a
			// customer rent price with a coefficient of its own.
			double coef = invoiceHeader.getCustomer().getContractCoefficient();
			if (plpc.getCurrentPrice(2) instanceof CustomerRentPrice) {
				coef = ((CustomerRentPrice) plpc.getCurrentPrice(2)).getCoefficient();
			}
			// An unpriced line stays at -999 and is not converted.
			if (price != -999) {
				price = transformInMonthlyPrice(price, invoiceHeader, coef);
			}
		}
		showDebugMessage(proxyPL, logProcessing, 3, "process SQItemInCirculation, create in advance line based on sq found on " + lastWeekSQItemsInCirculation
				+ "/" + lastYearSQItemsInCirculation + " for " + weekEnds.size() + " weeks, price=" + price);
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		long inventoryQty = 0;
		Iterator it = sqItemLinesForAdvance.iterator();
		while (it.hasNext()) {
			SQItemInCirculation sqItem = (SQItemInCirculation) it.next();
			// Only lines of the last status quo week, of this product list line, not billed on a
			// line of their own size, and of the wearer or wearer points asked for.
			if (sqItem.getStatusQuoHeader().getYear() != lastYearSQItemsInCirculation || sqItem.getStatusQuoHeader().getWeek() != lastWeekSQItemsInCirculation
					|| !sqLineBelongsToPLPC(plpc, sqItem.getProduct(), sqItem.getSizeDefinition(), sqItem.getFinishingMethod())
					|| !sizeNotInvoicedSeparately(plpc, sqItem.getSizeDefinition(), sizesInvoicedPerCPFM)
					|| !wearerMatches(wEmp, wearerEmploymentsPerDip, sqItem.getDistributionPoint(), sqItem.getWearerEmployment())) {
				continue;
			}
			// Lines used here are removed from the caller's list, so a later call with the same
			// list (another wearer, or the "*" line) does not bill them again.
			it.remove();
			// The inventory quantity is the total in circulation, even when fromMaxInv bills the
			// maximum instead.
			inventoryQty += sqItem.getTotalCircInv();
			// Example: 8 rented and 2 beyond life time give 10 at 100 percent after depreciation,
			// and 8 otherwise; fromMaxInv takes the maximum inventory and ignores both.
			long quantity = fromMaxInv ? sqItem.getMaxInv()
					: sqItem.getQtyRentedPerPiece() + (plpc.getPercentageAfterDepreciation() == 100 ? sqItem.getBeyondLifeTimeCirc() : 0);
			// Items marked as having no department budget are billed without a budget code.
			String budgetCode = sqItem.isNoDepartmentBudget() ? "" : getBudgetCode(invoiceHeader, plpc, sqItem.getDistributionPoint());
			// The same quantity is booked for every week end: 10 items over four week ends give
			// 40, spread over four year and week entries.
			Iterator itWeekEnds = weekEnds.iterator();
			while (itWeekEnds.hasNext()) {
				Date weekEnd = (Date) itWeekEnds.next();
				createCCLinesHTBudget(sqItem.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
						ABSUtil.getYearNumberOfWeek(weekEnd), ABSUtil.getWeekNumber(weekEnd), quantity, price, budgetCode);
			}
		}
		// No deliveries per price are passed here; the delivered quantities are set per cost
		// center afterwards.
		ArrayList invoiceLines = createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice,
				costCenterInvoiceLinesPerPrice, null, inventoryQty);
		setDeliveredQuantities(invoiceLines, deliveredAmtIncludingNoChargeCC);
		if (wEmp != null) {
			Iterator itLines = invoiceLines.iterator();
			while (itLines.hasNext()) {
				InvoiceLineProduct invLine = (InvoiceLineProduct) itLines.next();
				// Lines billed for one wearer get subtype 1 and keep the wearer employment.
				invLine.setInvoiceLineSubType(1L);
				invLine.setWearerEmployment(wEmp);
			}
		}
	}

	/** A "*" line leaves out the sizes that have a line of their own. */
	private boolean sizeNotInvoicedSeparately(ProductListPerCustomer plpc, Object sizeDefinition, ArrayList sizesInvoicedPerCPFM) {
		// Only a "*" line leaves sizes out, and only when it is given the sizes that are billed
		// separately; a missing size is always kept.
		if (!plpc.getSizeDefinition().getCode().equals("*") || sizesInvoicedPerCPFM == null || sizeDefinition == null) {
			return true;
		}
		// Example: a "*" line with size M among the separately billed sizes skips status quo lines
		// of size M.
		return findByID(sizesInvoicedPerCPFM, new SizeDefinition(idOf(sizeDefinition))) == null;
	}

	/** With a wearer, its own items; without, the items at the distribution points of the wearers per point (all when there is no such list). */
	private boolean wearerMatches(WearerEmployment wEmp, Hashtable wearerEmploymentsPerDip, DistributionPoint distributionPoint, WearerEmployment itemWearer) {
		if (wEmp != null) {
			// Items without a wearer never match when a wearer is asked for.
			return itemWearer != null && itemWearer.getID() == wEmp.getID();
		}
		// Points are matched by id among the map's keys.
		return wearerEmploymentsPerDip == null || findByID(wearerEmploymentsPerDip.keySet(), distributionPoint) != null;
	}

	/** Sets the delivered quantities per cost center on the cost-center lines of the invoice lines. */
	private void setDeliveredQuantities(ArrayList invoiceLines, Hashtable deliveredAmtIncludingNoChargeCC) {
		// Without delivered quantities, the lines keep what createRENTLinesPerPrice set.
		if (deliveredAmtIncludingNoChargeCC == null) {
			return;
		}
		Iterator it = invoiceLines.iterator();
		while (it.hasNext()) {
			InvoiceLine invLine = (InvoiceLine) it.next();
			// Each line's delivered quantity comes from processCCDelAmounts over that line's
			// cost-center invoice lines.
			if (invLine.getAllCostCenterInvoiceLines() != null) {
				((InvoiceLineProduct) invLine).setDeliveredQty(processCCDelAmounts(deliveredAmtIncludingNoChargeCC, invLine.getAllCostCenterInvoiceLines()));
			}
		}
	}

	/**
	 * Rent in advance of mats: the quantity in circulation of each cost center in the last status
	 * quo of mats times each week of the next period, at the rent price at its start; then the
	 * weeks of the correction period after the previous invoice (corrHelperDates) in arrear from
	 * the mats of those weeks.
	 */
	protected void createRENTInAdvanceInvoiceLinesFromSQMats(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList sqMatInCirculationLines, Hashtable deliveredAmtIncludingNoChargeCC,
			int startYearCorrections, int startWeekCorrections, int endYearCorrections, int endWeekCorrections, ArrayList sqMatInCirculationLinesForAdvance,
			ArrayList priceLists, ArrayList corrHelperDates, ArrayList sizesInvoicedPerCPFM) throws ServerArchipelException {
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		ArrayList weekEnds = getNextPeriodWeekEnds(invoiceHeader);
		// The in-advance part runs only when there are lines for it and the header has a next
		// period.
		if (sqMatInCirculationLinesForAdvance != null && weekEnds.size() > 0) {
			// One price for the whole next period: the rent price at its start.
			double price = getRentPriceFromLists(plpc, priceLists, invoiceHeader.getNextPeriodStartDate());
			Iterator it = sqMatInCirculationLinesForAdvance.iterator();
			while (it.hasNext()) {
				SQMatInCirculation sqMat = (SQMatInCirculation) it.next();
				if (!sqLineBelongsToPLPC(plpc, sqMat.getProduct(), sqMat.getSizeDefinition(), sqMat.getFinishingMethod())
						|| !sizeNotInvoicedSeparately(plpc, sqMat.getSizeDefinition(), sizesInvoicedPerCPFM)) {
					continue;
				}
				// Every mat line is booked once for each week end of the next period, with no
				// budget code.
				Iterator itWeekEnds = weekEnds.iterator();
				while (itWeekEnds.hasNext()) {
					Date weekEnd = (Date) itWeekEnds.next();
					createCCLinesHTBudget(sqMat.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
							ABSUtil.getYearNumberOfWeek(weekEnd), ABSUtil.getWeekNumber(weekEnd), sqMat.getQtyInCirculation(), price, "");
				}
			}
		}
		// the weeks after the previous invoice up to this one are billed from their own mats
		if (sqMatInCirculationLines != null && corrHelperDates != null && corrHelperDates.size() > 0) {
			Iterator it = sqMatInCirculationLines.iterator();
			while (it.hasNext()) {
				SQMatInCirculation sqMat = (SQMatInCirculation) it.next();
				if (!sqLineBelongsToPLPC(plpc, sqMat.getProduct(), sqMat.getSizeDefinition(), sqMat.getFinishingMethod())
						|| !sizeNotInvoicedSeparately(plpc, sqMat.getSizeDefinition(), sizesInvoicedPerCPFM)
						|| !ABSUtil.containsDate(corrHelperDates, ABSUtil.getDateLastDayOfWeek(sqMat.getStatusQuoHeader().getStatusQuoDate()))) {
					continue;
				}
				// Each correction week is priced at its own status quo date.
				double price = getRentPriceFromLists(plpc, priceLists, sqMat.getStatusQuoHeader().getStatusQuoDate());
				createCCLinesHTBudget(sqMat.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
						sqMat.getStatusQuoHeader().getYear(), sqMat.getStatusQuoHeader().getWeek(), sqMat.getQtyInCirculation(), price, "");
			}
		}
		// Both parts book into the same maps, so their quantities end up on one line when price
		// and budget match.
		ArrayList invoiceLines = createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice,
				costCenterInvoiceLinesPerPrice, null, 0);
		setDeliveredQuantities(invoiceLines, deliveredAmtIncludingNoChargeCC);
	}

	/**
	 * Rent of garment sets with changes per week, in arrear: per week of the status quo of sets
	 * from the start date, the sets in circulation of each cost center at the week-end price for
	 * that number of changes.
	 */
	protected void createRENTInvoiceLinesFromSQSet(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			Date startDate, ProductListPerCustomer plpc, int changesPerWeek, ArrayList sqSetLines, Hashtable deliveredAmtIncludingNoChargeCC,
			Hashtable deliveredAmtIncludingNoChargePerPrice, Hashtable allActiveRENTPricesPerDate, int startYearCorrections, int startWeekCorrections,
			int endYearCorrections, int endWeekCorrections, ArrayList priceLists, ArrayList sizesInvoicedPerCPFM) throws ServerArchipelException {
		if (sqSetLines == null) {
			return;
		}
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		Iterator it = sqSetLines.iterator();
		while (it.hasNext()) {
			SQSetInCirculation sqSet = (SQSetInCirculation) it.next();
			// A set must have exactly the given number of changes, belong to this line, not be
			// billed under its own size, and be dated on or after the start date.
			if (sqSet.getChangesPerWeek() != changesPerWeek || !sqLineBelongsToPLPC(plpc, sqSet.getProduct(), sqSet.getSizeDefinition(), sqSet.getFinishingMethod())
					|| !sizeNotInvoicedSeparately(plpc, sqSet.getSizeDefinition(), sizesInvoicedPerCPFM)
					|| ABSUtil.compareSQLDates(sqSet.getStatusQuoHeader().getStatusQuoDate(), startDate) < 0) {
				continue;
			}
			// The price of each week comes from the rent prices per week end that the caller
			// worked out.
			double price = getPriceAtWeekend(sqSet.getStatusQuoHeader().getStatusQuoDate(), allActiveRENTPricesPerDate);
			// Sets are booked with no budget code, at their status quo year and week.
			createCCLinesHTBudget(sqSet.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
					sqSet.getStatusQuoHeader().getYear(), sqSet.getStatusQuoHeader().getWeek(), sqSet.getSetsInCirculation(), price, "");
		}
		// Unlike the mats method, deliveries per price are passed here, so each line gets the
		// deliveries at its price.
		createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
				deliveredAmtIncludingNoChargePerPrice, 0);
	}

	/**
	 * Rent from the maximum inventory per week (BDE, rent based on max): per week from the start
	 * date up to the invoice end, the maximum quantity of each cost center at the week-end price,
	 * less what earlier direct invoices of the week billed already.
	 */
	protected void createRENTInvoiceLinesFromSQMaxItem(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer plpc, ArrayList sqMaxItemLines, Hashtable allActiveRENTPricesPerDate,
			ArrayList alreadyBilledQtyPerWeek) throws ServerArchipelException {
		if (sqMaxItemLines == null) {
			return;
		}
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		Iterator it = sqMaxItemLines.iterator();
		while (it.hasNext()) {
			SQMaxItemInCirculation sqMaxItem = (SQMaxItemInCirculation) it.next();
			if (!sqLineBelongsToPLPC(plpc, sqMaxItem.getProduct(), sqMaxItem.getSizeDefinition(), sqMaxItem.getFinishingMethod())
					|| ABSUtil.compareSQLDates(ABSUtil.getDateLastDayOfWeek(sqMaxItem.getStatusQuoHeader().getStatusQuoDate()), startDate) < 0) {
				continue;
			}
			int year = sqMaxItem.getStatusQuoHeader().getYear();
			int week = sqMaxItem.getStatusQuoHeader().getWeek();
			// Example: a maximum of 12 with 9 already billed for the same week and cost center
			// gives 3; when 12 or more were already billed, the quantity is 0 or less and nothing
			// is credited.
			double quantity = sqMaxItem.getMaxInv() - getAlreadyBilledQuantity(alreadyBilledQtyPerWeek, plpc, sqMaxItem.getDistributionPoint().getCostCenter(), year, week);
			double price = getPriceAtWeekend(sqMaxItem.getStatusQuoHeader().getStatusQuoDate(), allActiveRENTPricesPerDate);
			showDebugMessage(proxyPL, logProcessing, 6, "SQMaxItem year/week=" + year + "/" + week + ", MAXINV=" + sqMaxItem.getMaxInv() + ", billed=" + quantity);
			if (quantity > 0) {
				// The budget code is taken per distribution point, unlike the set and mat lines.
				createCCLinesHTBudget(sqMaxItem.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
						year, week, quantity, price, getBudgetCode(invoiceHeader, plpc, sqMaxItem.getDistributionPoint()));
			}
		}
		createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null, 0);
	}

	/** The quantity of the week and cost center that the earlier rent lines of the product, size and finishing method billed. */
	private double getAlreadyBilledQuantity(ArrayList alreadyBilledLines, ProductListPerCustomer plpc, CostCenter costCenter, int year, int week) {
		double quantity = 0;
		if (alreadyBilledLines == null) {
			// No earlier lines means nothing was billed, so the full quantity counts.
			return quantity;
		}
		Iterator it = alreadyBilledLines.iterator();
		while (it.hasNext()) {
			InvoiceLineProduct billedLine = (InvoiceLineProduct) it.next();
			// Lines without report lines, or of another product, size or finishing method, are not
			// counted.
			if (billedLine.getAllCostCenterReportLines() == null || !lineBelongToPLPC(plpc, billedLine.getProduct(), billedLine.getSizeDefinition(), billedLine.getFinishingMethod())) {
				continue;
			}
			Iterator itReport = billedLine.getAllCostCenterReportLines().iterator();
			while (itReport.hasNext()) {
				CostCenterReport report = (CostCenterReport) itReport.next();
				// Only report lines of the same year, week and cost center (by id) are added up.
				if (report.getYear() == year && report.getWeek() == week && report.getCostCenter() != null && report.getCostCenter().getID() == costCenter.getID()) {
					quantity += report.getQuantity();
				}
			}
		}
		return quantity;
	}

	/**
	 * Rent of garments worn by fixed wearers: the quantities per cost center and week that the
	 * fixed wearers of the line give for the dates (the first date of a period in advance, the
	 * last one in arrear, for monthly frequencies), at the week-end price.
	 */
	protected void createRENTInvoiceLinesFromFixedWearers(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList datesToInvoice, ProductListPerCustomer plpc, Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException {
		if (datesToInvoice == null || datesToInvoice.size() == 0) {
			return;
		}
		ArrayList endWeekends = datesToInvoice;
		long frequencyID = invoiceHeader.getInvoiceFrequency().getID();
		// Frequencies 115 and 112, and those where isMonthlyPrice1 holds, bill one date only: the
		// first date when the header has a next period start, otherwise the last date.
		if (frequencyID == 115L || frequencyID == 112L || isMonthlyPrice1(frequencyID)) {
			endWeekends = new ArrayList();
			endWeekends.add(invoiceHeader.getNextPeriodStartDate() != null ? datesToInvoice.get(0) : datesToInvoice.get(datesToInvoice.size() - 1));
		}
		// The lines come back as report lines, one per cost center and year/week, with the
		// quantity of fixed wearers.
		ArrayList fixedWearerLines = pdPlpcFixedWearers.getFixedWearerstoInvoicePerCostCenter(plpc.getID(), endWeekends, invoiceHeader.getEndDate());
		if (fixedWearerLines == null || fixedWearerLines.size() == 0) {
			return;
		}
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		Iterator it = fixedWearerLines.iterator();
		while (it.hasNext()) {
			CostCenterReport fixedWearerLine = (CostCenterReport) it.next();
			// The week end is worked out from the year and week, using the default Calendar's
			// first day of the week.
			Date endOfWeek = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(fixedWearerLine.getYear(), fixedWearerLine.getWeek(),
					Calendar.getInstance().getFirstDayOfWeek()));
			// Weeks in which the line is inactive are not billed.
			if (!plpc.isActive(endOfWeek)) {
				continue;
			}
			double price = getPriceAtWeekend(endOfWeek, allActiveRENTPricesPerDate);
			showDebugMessage(proxyPL, logProcessing, 5, "Fixed wearers year/week=" + fixedWearerLine.getYear() + "/" + fixedWearerLine.getWeek()
					+ ", quantity=" + fixedWearerLine.getQuantity() + ", price=" + price);
			// Fixed wearers are booked with no budget code.
			createCCLinesHTBudget(fixedWearerLine.getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, fixedWearerLine.getYear(),
					fixedWearerLine.getWeek(), fixedWearerLine.getQuantity(), price, "");
		}
		createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null, 0);
	}

	/**
	 * Rent per wearer function (garment rent specifications 6 and 7): one line per function with
	 * the active wearers of each week and cost center; the price is the customer's product
	 * prices times the standard inventory of the function (6), or the function's default wearer
	 * price (7). Products without a price are named in the line's remark and leave it unpriced.
	 */
	protected void createRENTInvoiceLinesFromSQWearer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ArrayList sqWearerLines) throws ServerArchipelException {
		if (sqWearerLines == null || sqWearerLines.size() == 0) {
			return;
		}
		ArrayList wearerFunctions = new ArrayList();
		Iterator it = sqWearerLines.iterator();
		while (it.hasNext()) {
			SQWearer sqWearer = (SQWearer) it.next();
			// Each wearer function appears once, compared by id; lines without a function are left
			// out.
			if (sqWearer.getWearerFunction() != null && findByID(wearerFunctions, sqWearer.getWearerFunction()) == null) {
				wearerFunctions.add(sqWearer.getWearerFunction());
			}
		}
		// Two more decimals than the invoice, as for the other cost-center lines.
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;
		it = wearerFunctions.iterator();
		while (it.hasNext()) {
			WearerFunction wearerFunction = (WearerFunction) it.next();
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			Iterator itLines = sqWearerLines.iterator();
			while (itLines.hasNext()) {
				SQWearer sqWearer = (SQWearer) itLines.next();
				// Only the current function's lines with at least one active wearer are booked.
				if (sqWearer.getWearerFunction() == null || sqWearer.getWearerFunction().getID() != wearerFunction.getID() || sqWearer.getActiveWearersWithFunction() == 0) {
					continue;
				}
				costCenterReportProcess.insertOrUpdateCostCenterReport(costCenterReportLines, sqWearer.getDistributionPoint().getCostCenter(),
						sqWearer.getStatusQuoHeader().getYear(), sqWearer.getStatusQuoHeader().getWeek(), sqWearer.getActiveWearersWithFunction());
				costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqWearer.getDistributionPoint().getCostCenter(),
						sqWearer.getActiveWearersWithFunction());
			}
			// A function with no active wearers in any week makes no line.
			if (costCenterReportLines.size() == 0) {
				continue;
			}
			double price = 0.0;
			StringBuilder productsWithoutPrice = new StringBuilder();
			// For specification 6, the price is the sum of each product's customer price times its
			// put-in-use count: 2.00 × 3 plus 1.50 × 2 gives 9.00.
			if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 6) {
				ArrayList standardInventoryLines = pdStandardInventory.getStdInventoryWFTotal(wearerFunction.getID());
				Iterator itInventory = standardInventoryLines != null ? standardInventoryLines.iterator() : Collections.EMPTY_LIST.iterator();
				while (itInventory.hasNext()) {
					StandardInventory standardInventory = (StandardInventory) itInventory.next();
					double productPrice = pdPrices.findCustomerProductPrice(invoiceHeader.getCustomer().getID(), standardInventory.getProduct().getID(), invoiceHeader.getEndDate());
					if (productPrice != -999.0) {
						price += productPrice * standardInventory.getPutInUse();
					} else {
						// Products without a price are gathered as a comma-separated list of
						// codes.
						productsWithoutPrice.append(productsWithoutPrice.length() == 0 ? "" : ",").append(standardInventory.getProduct().getCode());
					}
				}
			} else if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 7) {
				IPOPrice defaultPrice = pdDefaultWearerPrice.getActualPrice(wearerFunction.getID(), invoiceHeader.getEndDate());
				// With any other specification, the price stays 0.0 and the line's amount is 0.
				price = defaultPrice == null ? -999.0 : defaultPrice.getPrice();
			}
			// One unpriced product makes the whole function -999, even when the others have
			// prices; otherwise the price is rounded to 6 decimals.
			price = productsWithoutPrice.length() > 0 ? -999.0 : ABSUtil.round(price, 6);
			double quantity = processCostCenterReport(costCenterReportLines, price, 0.0, decimals, 1);
			// Unpriced functions get amount 0 and are added to the header because of the -999
			// price.
			double notRoundedAmount = price != -999.0 ? processCostCenterInvoice(costCenterInvoiceLines, price, 0.0, decimals, 1) : 0.0;
			// A line without a product: its code and text are the function's, billing method 3,
			// under the session's current business unit.
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, null, null, null,
					wearerFunction.getCode(), wearerFunction.getDescription(), 3, 0, price, 0.0, quantity, 0, 0, notRoundedAmount,
					session.getCurrentBusinessUnit().getID(), null);
			if (productsWithoutPrice.length() > 0) {
				invLine.setRemark(productsWithoutPrice.toString());
			}
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		}
	}

	/**
	 * Rent from the rental quantities of the distribution points: for each point, the quantity of
	 * each day of the period (the rental quantity adjustments give it) averaged over the days of
	 * the standard period from standardStartDate to the end date, at the rent price at the end
	 * date. A correction bills the difference with the quantities of the corrected invoice
	 * (allCCHIDperDip, per distribution point id). Each point gets an invoice line detail of the
	 * origin (0 in advance, 3 gap period, 9 in arrear).
	 */
	protected void createRENTInvoiceLinesFromRQA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, ArrayList allDatesInInvoicePeriod, Date startDate, Date endDate, ArrayList allDipForCustAndPLPC,
			boolean correction, HashMap allCCHIDperDip, HashMap allInvoiceCorrectionTypesCodePerID, boolean inAdvance, int origin,
			boolean corectionsOnly, boolean isGAPCorrectionDate, Date standardStartDate) throws ServerArchipelException {
		if (allDatesInInvoicePeriod == null || allDatesInInvoicePeriod.size() == 0 || allDipForCustAndPLPC == null) {
			return;
		}
		// With a standard start date before the end date, the average is taken from the day after
		// that standard start, otherwise from startDate.
		Date periodStart = standardStartDate != null && ABSUtil.compareSQLDates(standardStartDate, endDate) < 0 ? ABSUtil.getDatePlusDays(standardStartDate, 1) : startDate;
		int daysInPeriod = ABSUtil.calculateAllDatesInPeriod(periodStart, endDate).size();
		// An empty period would divide by zero, so nothing is billed.
		if (daysInPeriod == 0) {
			return;
		}
		// One rent price (type 2) for all points: the price at the end date, or -999.
		GenericPrice rentPrice = pdPrices.findPrice(2, plpc, endDate);
		double price = rentPrice != null ? rentPrice.getPrice() : -999;
		showDebugMessage(proxyPL, logProcessing, 3, "process RQA between " + startDate + " and " + endDate + " (" + daysInPeriod + " days in period), price=" + price
				+ (correction ? ", correction" : "") + (inAdvance ? ", in advance" : ""));
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		ArrayList invoiceLineDetails = new ArrayList();
		// All quantities are booked to the year and week of the end date, whatever the period
		// covers.
		int year = ABSUtil.getYearNumberOfWeek(endDate);
		int week = ABSUtil.getWeekNumber(endDate);
		Iterator it = allDipForCustAndPLPC.iterator();
		while (it.hasNext()) {
			DistributionPoint distributionPoint = (DistributionPoint) it.next();
			// The daily quantities of one distribution point for every date of the invoice period.
			ArrayList dailyQuantities = pdRentalQuantityAdjustment.getRQAtoInvoicePerDip(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
					plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), distributionPoint.getID(), allDatesInInvoicePeriod, false,
					isGAPCorrectionDate, plpc.getID());
			long dayQuantities = sumQuantities(dailyQuantities);
			// The billed history is found by the point's id as a Long; points without history
			// subtract nothing.
			CostCenterHistInvData billedHistory = allCCHIDperDip != null ? (CostCenterHistInvData) allCCHIDperDip.get(Long.valueOf(distributionPoint.getID())) : null;
			if (correction && billedHistory != null) {
				// Example: 300 now and 280 billed before give 20 to add; a lower quantity now
				// gives a negative difference, which is credited.
				dayQuantities -= sumQuantities(billedHistory.getCc_actualquantity());
			}
			// A point with no quantity, or with no difference in a correction, makes neither a
			// booking nor a detail.
			if (dayQuantities == 0) {
				continue;
			}
			// Example: 280 summed over 28 days gives an average of 10.00; 20 over 28 gives 0.71.
			double quantity = ABSUtil.round((double) dayQuantities / daysInPeriod, 2);
			String budgetCode = getBudgetCode(invoiceHeader, plpc, distributionPoint);
			createCCLinesHTBudget(distributionPoint.getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, year, week, quantity, price, budgetCode);

			// The detail keeps the summed day quantity (not the average), the period, the price
			// and the rent discount, with the origin as its line type.
			InvoiceLineDetail detail = new InvoiceLineDetail();
			detail.setInvoiceHeader(invoiceHeader);
			detail.setDistributionPoint(distributionPoint);
			detail.setCostCenter(distributionPoint.getCostCenter());
			detail.setProduct(plpc.getProduct());
			detail.setSizedefinition(plpc.getSizeDefinition());
			detail.setFinishingMethod(plpc.getFinishingMethod());
			detail.setStartdate(startDate);
			detail.setEnddate(endDate);
			detail.setDetailLineType(origin);
			detail.setInvQty(dayQuantities);
			detail.setInvPeriodPrice(price);
			detail.setInvPeriodDiscount(plpc.getCurrentDiscountValue(2));
			invoiceLineDetails.add(detail);
		}
		ArrayList invoiceLines = createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice,
				costCenterInvoiceLinesPerPrice, null, 0);
		// The details are attached to the lines made here, and each detail records an invoice
		// line.
		Iterator itLines = invoiceLines.iterator();
		while (itLines.hasNext()) {
			InvoiceLine invLine = (InvoiceLine) itLines.next();
			invLine.setAllInvoiceLineDetails(invoiceLineDetails);
			Iterator itDetails = invoiceLineDetails.iterator();
			while (itDetails.hasNext()) {
				((InvoiceLineDetail) itDetails.next()).setInvoiceLine(invLine);
			}
		}
	}

	private static long sumQuantities(ArrayList quantities) {
		long sum = 0;
		if (quantities != null) {
			Iterator it = quantities.iterator();
			while (it.hasNext()) {
				Object quantity = it.next();
				// A null list gives 0, and elements that are not numbers are skipped.
				if (quantity instanceof Number) {
					sum += ((Number) quantity).longValue();
				}
			}
		}
		return sum;
	}

	/**
	 * Rent in advance from the rental quantities for the next period (unless the line is
	 * inactive by then), then the correction of the first earlier invoice in advance still to
	 * correct.
	 */
	protected void createRENTInAdvanceInvoiceLinesFromRQA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList allDatesInInvoicePeriod, HashMap allInvoiceCorrectionTypesCodePerID,
			Date nextPeriodStartDate, Date standardStartDate) throws ServerArchipelException {
		// The distribution points are read once and used for both the in-advance line and the
		// correction.
		ArrayList allDipForCustAndPLPC = pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
		// A line that goes inactive before the next period gets no in-advance line, but the
		// correction below still runs.
		if (ABSUtil.compareSQLDates(plpc.getDateInactive(), invoiceHeader.getNextPeriodStartDate()) < 0) {
			showDebugMessage(proxyPL, logProcessing, 3, "in Advance line is not generated because Plpc.DateInactive = " + plpc.getDateInactive()
					+ " and InvoiceHeader.NextPeriodStartDate = " + invoiceHeader.getNextPeriodStartDate());
		} else {
			// The in-advance line has origin 0, is not a correction, and covers the header's next
			// period.
			createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, plpc, allDatesInInvoicePeriod, invoiceHeader.getNextPeriodStartDate(),
					invoiceHeader.getNextPeriodEndDate(), allDipForCustAndPLPC, false, null, allInvoiceCorrectionTypesCodePerID, true, 0, false, false, standardStartDate);
		}
		// Only the first earlier invoice waiting for correction is handled in a call.
		if (previousIHsInAdvanceToCorrect != null && previousIHsInAdvanceToCorrect.size() > 0) {
			InvoiceHeader ihToCorrect = (InvoiceHeader) previousIHsInAdvanceToCorrect.get(0);
			SelectionCriteria sc1 = new SelectionCriteria();
			sc1.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(ihToCorrect.getID()), SelectionCriteria.AND);
			sc1.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(plpc.getProduct().getID()), SelectionCriteria.AND);
			sc1.addCondition("sizedefinition", SelectionCriteria.EQUAL, Long.valueOf(plpc.getSizeDefinition().getID()), SelectionCriteria.AND);
			sc1.addCondition("finishingMethod", SelectionCriteria.EQUAL, Long.valueOf(plpc.getFinishingMethod().getID()), SelectionCriteria.AND);
			// The history is selected with origin 1 when the corrected invoice has type 6,
			// otherwise origin 0.
			sc1.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(ihToCorrect.getInvoiceType() == 6 ? 1 : 0), SelectionCriteria.AND);
			createRENTInAdvanceCorrectionInvoiceLinesFromRQA(proxyPL, logProcessing, sc1, invoiceHeader, plpc, ihToCorrect, allInvoiceCorrectionTypesCodePerID,
					allDipForCustAndPLPC, false, standardStartDate);
		}
	}

	/**
	 * Corrects the rent that an earlier invoice billed in advance from the rental quantities:
	 * the quantities of its next period now known, less those it billed (its cost-center history,
	 * selected by sc1), as correction lines of origin 1.
	 */
	protected void createRENTInAdvanceCorrectionInvoiceLinesFromRQA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			SelectionCriteria sc1, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, InvoiceHeader ihToCorrect, HashMap allInvoiceCorrectionTypesCodePerID,
			ArrayList allDipForCustAndPLPC, boolean corectionsOnly, Date standardStartDate) throws ServerArchipelException {
		// An invoice without a next period billed nothing in advance, so there is nothing to
		// correct.
		if (ihToCorrect.getNextPeriodStartDate() == null || ihToCorrect.getNextPeriodEndDate() == null) {
			return;
		}
		HashMap allCCHIDperDip = new HashMap();
		// The history is kept by distribution point id; a later row for the same point replaces an
		// earlier one.
		Iterator it = pdCostCenterHistInvData.getCollection(sc1).iterator();
		while (it.hasNext()) {
			CostCenterHistInvData billedHistory = (CostCenterHistInvData) it.next();
			allCCHIDperDip.put(Long.valueOf(billedHistory.getDistributionPoint().getID()), billedHistory);
		}
		showDebugMessage(proxyPL, logProcessing, 3, "Create Corrections of invoice " + ihToCorrect.getInvoiceNumber() + " from RQA between "
				+ ihToCorrect.getNextPeriodStartDate() + " and " + ihToCorrect.getNextPeriodEndDate());
		ArrayList allDates = ABSUtil.calculateAllDatesInPeriod(ihToCorrect.getNextPeriodStartDate(), ihToCorrect.getNextPeriodEndDate());
		// Corrections use origin 1 over the corrected invoice's next period, subtracting what it
		// billed.
		createRENTInvoiceLinesFromRQA(proxyPL, logProcessing, invoiceHeader, plpc, allDates, ihToCorrect.getNextPeriodStartDate(), ihToCorrect.getNextPeriodEndDate(),
				allDipForCustAndPLPC, true, allCCHIDperDip, allInvoiceCorrectionTypesCodePerID, true, 1, corectionsOnly, false, standardStartDate);
	}

	/**
	 * Rent in advance of a line billed by delivery (billing method 2): the rental quantity at the
	 * start of the next period, for each of its weeks on the cost center, at the rent price then,
	 * lowered by the rent-stop factor of the customer's closed days.
	 */
	protected void createRENTInAdvanceInvoiceLinesFromRQA_BM2(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, CostCenter costCenter, double rentStopFactor, ArrayList nonBusinessDaysInfo,
			ArrayList priceLists) throws ServerArchipelException {
		Date nextPeriodStartDate = invoiceHeader.getNextPeriodStartDate();
		// Nothing is billed without a next period, or when the line is inactive at its start.
		if (nextPeriodStartDate == null || !plpc.isActive(nextPeriodStartDate)) {
			return;
		}
		// The rental quantity on the first day of the next period is billed for every week of it.
		int rentQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), nextPeriodStartDate, -1L, -1, true);
		double price = getRentPriceFromLists(plpc, priceLists, nextPeriodStartDate);
		if (price != -999) {
			// Example: a price of 10.00 and a rent-stop factor of 0.75 give 7.50, rounded to the
			// currency's decimals plus 2.
			price = ABSUtil.round(price * rentStopFactor, invoiceHeader.getCustomer().getCurrency().getDecimals() + 2);
		}
		showDebugMessage(proxyPL, logProcessing, 3, "RENT in advance BM2: RQA quantity=" + rentQuantity + ", price=" + price + ", rentStopFactor=" + rentStopFactor
				+ (nonBusinessDaysInfo != null && nonBusinessDaysInfo.size() > 0 ? ", rent stop " + nonBusinessDaysInfo.get(0) + " - " + nonBusinessDaysInfo.get(1) : ""));
		// A zero rental quantity books nothing.
		if (rentQuantity == 0) {
			return;
		}
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		// Frequency 115, and those where isMonthlyPrice1 holds, book only the week of the next
		// period's start; other frequencies book every week end of the next period.
		ArrayList weekEnds = invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())
				? new ArrayList(Collections.singletonList(ABSUtil.getDateLastDayOfWeek(nextPeriodStartDate))) : getNextPeriodWeekEnds(invoiceHeader);
		Iterator it = weekEnds.iterator();
		while (it.hasNext()) {
			Date weekEnd = (Date) it.next();
			createCCLinesHTBudget(costCenter, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, ABSUtil.getYearNumberOfWeek(weekEnd),
					ABSUtil.getWeekNumber(weekEnd), rentQuantity, price, "");
		}
		// The rental quantity also becomes the line's inventory quantity.
		createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null, rentQuantity);
	}

	/** True when the standard delivery line bills rent on the date: active, and no temporary rent stop for the week, year week or date. */
	private boolean isRentBilledOnDate(StandardDeliveryLine sdl, Date date) {
		// An inactive line still bills rent when invoiceInactiveCPLProducts is not 0.
		if (!sdl.isActive(date) && invoiceInactiveCPLProducts == 0) {
			return false;
		}
		// The week, year-week and date stops are checked in turn; any one with its rent-stop flag
		// set stops the rent.
		TemporaryDeliveryStop stop = sdl.getWeekStop(date);
		if (stop != null && stop.isTempRentStopWeek()) {
			return false;
		}
		stop = sdl.getYearWeekStop(date);
		if (stop != null && stop.isTempRentStopYearWeek()) {
			return false;
		}
		stop = sdl.getDateStop(date);
		return stop == null || !stop.isTempStopRentForDate();
	}

	/**
	 * Rent in advance of a linen line billed per fixed quantity (subscriptions): the fixed rent
	 * quantities of its standard delivery lines for each week of the next period, at the rent
	 * price at its start; then the weeks of the correction period are corrected against the rent
	 * in advance billed for them (correctionInvoiceLines).
	 */
	protected void createRENTInAdvanceInvoiceLinesFromSDL(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Date startDateCorrections, Date endDateCorrections, int startYearCorrections,
			int startWeekCorrections, int endYearCorrections, int endWeekCorrections, ArrayList correctionInvoiceLines, ArrayList priceLists)
			throws ServerArchipelException {
		ArrayList weekEnds = getNextPeriodWeekEnds(invoiceHeader);
		// The in-advance part runs only when the header has a next period with at least one week
		// end.
		if (weekEnds.size() > 0) {
			ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
			// One price for the whole next period, taken at its start.
			double price = getRentPriceFromLists(plpc, priceLists, invoiceHeader.getNextPeriodStartDate());
			showDebugMessage(proxyPL, logProcessing, 3, "RENT in advance from SDL between " + invoiceHeader.getNextPeriodStartDate() + " and "
					+ invoiceHeader.getNextPeriodEndDate() + ", price=" + price);
			Hashtable costCenterReportLinesPerPrice = new Hashtable();
			Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
			Iterator it = standardDeliveryLines != null ? standardDeliveryLines.iterator() : Collections.EMPTY_LIST.iterator();
			while (it.hasNext()) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
				Iterator itWeekEnds = weekEnds.iterator();
				while (itWeekEnds.hasNext()) {
					Date weekEnd = (Date) itWeekEnds.next();
					// Lines without a fixed rent quantity, and weeks without rent, are skipped;
					// each remaining week is booked under the point's budget code.
					if (sdl.getFixedRentQuantity() != 0 && isRentBilledOnDate(sdl, weekEnd)) {
						createCCLinesHTBudget(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice,
								costCenterInvoiceLinesPerPrice, ABSUtil.getYearNumberOfWeek(weekEnd), ABSUtil.getWeekNumber(weekEnd), sdl.getFixedRentQuantity(),
								price, getBudgetCode(invoiceHeader, plpc, sdl.getProductListPerDistrPoint().getDistributionPoint()));
					}
				}
			}
			createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null, 0);
		}
		// The correction runs only with earlier lines to compare against and a correction start
		// strictly before its end.
		if (correctionInvoiceLines != null && startDateCorrections != null && endDateCorrections != null
				&& ABSUtil.compareSQLDates(startDateCorrections, endDateCorrections) < 0) {
			ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), startDateCorrections, endDateCorrections);
			Hashtable priceListsPerDate = new Hashtable();
			// A single entry keyed by the week end of the correction start, so the correction is
			// priced from these lists at that date.
			priceListsPerDate.put(ABSUtil.getDateLastDayOfWeek(startDateCorrections), priceLists);
			// Fills deliveryWeeksPerScheme, which the correction reads to keep only delivery
			// weeks.
			fillDeliveryWeeksPerYear(standardDeliveryLines, startDateCorrections, endDateCorrections);
			// justAdditions is false, so weeks that were billed too much in advance are credited
			// as well.
			createRENTInAdvanceCorrectionInvoiceLinesFromSDL(proxyPL, logProcessing, invoiceHeader, plpc, standardDeliveryLines, correctionInvoiceLines, false,
					priceListsPerDate, startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections);
		}
	}

	/**
	 * Corrects the rent billed in advance for the weeks from the start to the end year/week: per
	 * week and cost center, the fixed rent quantities of the standard delivery lines that bill
	 * rent that week (in a delivery week of their scheme), less what the correction invoice lines
	 * of the product billed for it; with justAdditions only the weeks with more to bill. Priced
	 * from the price lists given.
	 */
	protected void createRENTInAdvanceCorrectionInvoiceLinesFromSDL(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList standardDeliveryLines, ArrayList correctionInvoiceLines, boolean justAdditions,
			Hashtable allActiveRENTPriceListsPerDate, int startYearCorrections, int startWeekCorrections, int endYearCorrections, int endWeekCorrections)
			throws ServerArchipelException {
		if (standardDeliveryLines == null || standardDeliveryLines.size() == 0) {
			return;
		}
		// Without price lists per date, the price is looked up at the invoice end date with no
		// lists and comes out as -999.
		Date priceDate = invoiceHeader.getEndDate();
		ArrayList priceLists = null;
		if (allActiveRENTPriceListsPerDate != null && allActiveRENTPriceListsPerDate.size() > 0) {
			// The latest date and its lists set one price for all correction weeks.
			priceDate = (Date) Collections.max(allActiveRENTPriceListsPerDate.keySet());
			priceLists = (ArrayList) allActiveRENTPriceListsPerDate.get(priceDate);
		}
		double price = getRentPriceFromLists(plpc, priceLists, priceDate);
		Hashtable quantitiesPerWeekAndCC = new Hashtable();
		Iterator it = standardDeliveryLines.iterator();
		while (it.hasNext()) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
			ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
			// Lines without a fixed rent quantity, or of another product, size or finishing
			// method, are skipped.
			if (sdl.getFixedRentQuantity() == 0 || !lineBelongToPLPC(plpc, plpdp.getProduct(), plpdp.getSizeDefinition(), plpdp.getFinishingMethod())) {
				continue;
			}
			// A line without a scheme, or with a scheme missing from the map, counts in every
			// week.
			ArrayList deliveryWeeks = sdl.getDeliveryScheme() != null ? (ArrayList) deliveryWeeksPerScheme.get(Long.valueOf(sdl.getDeliveryScheme().getID())) : null;
			Date weekEnd = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(startYearCorrections, startWeekCorrections, Calendar.getInstance().getFirstDayOfWeek()));
			Date lastWeekEnd = ABSUtil.getDateLastDayOfWeek(ABSUtil.getDateFromYearWeekDayClear(endYearCorrections, endWeekCorrections, Calendar.getInstance().getFirstDayOfWeek()));
			// Steps from the first week end to the last, 7 days at a time, both ends included.
			for (; ABSUtil.compareSQLDates(weekEnd, lastWeekEnd) <= 0; weekEnd = ABSUtil.getDatePlusDays(weekEnd, 7)) {
				// A week counts when rent is billed that day and, if the scheme has delivery
				// weeks, when the week is one of them.
				if (!isRentBilledOnDate(sdl, weekEnd) || (deliveryWeeks != null && !deliveryWeeks.contains(new YearWeek(weekEnd)))) {
					continue;
				}
				YearWeek yearWeek = new YearWeek(weekEnd);
				Hashtable quantitiesPerCC = (Hashtable) quantitiesPerWeekAndCC.get(yearWeek);
				if (quantitiesPerCC == null) {
					quantitiesPerCC = new Hashtable();
					quantitiesPerWeekAndCC.put(yearWeek, quantitiesPerCC);
				}
				// The fixed quantities of all lines on the same cost center in a week are added
				// up.
				addAmount(quantitiesPerCC, plpdp.getDistributionPoint().getCostCenter(), sdl.getFixedRentQuantity());
			}
		}
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		Iterator itWeeks = quantitiesPerWeekAndCC.keySet().iterator();
		while (itWeeks.hasNext()) {
			YearWeek yearWeek = (YearWeek) itWeeks.next();
			Hashtable quantitiesPerCC = (Hashtable) quantitiesPerWeekAndCC.get(yearWeek);
			Iterator itCC = quantitiesPerCC.keySet().iterator();
			while (itCC.hasNext()) {
				CostCenter costCenter = (CostCenter) itCC.next();
				// Example: 10 and 5 from two lines on one cost center make 15; with 12 already
				// billed the difference is 3, and with 18 billed it is -3, which is credited
				// unless justAdditions.
				double difference = ((Integer) quantitiesPerCC.get(costCenter)).intValue()
						- getAlreadyBilledQuantity(correctionInvoiceLines, plpc, costCenter, yearWeek.getYear(), yearWeek.getWeek());
				if (difference < 0 && justAdditions) {
					continue;
				}
				showDebugMessage(proxyPL, logProcessing, 5, "Correction RENT in advance year/week=" + yearWeek.getYear() + "/" + yearWeek.getWeek()
						+ ", cost center=" + costCenter.getID() + ", difference=" + difference);
				// A difference of exactly 0 is dropped by createCCLinesHTBudget.
				createCCLinesHTBudget(costCenter, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, yearWeek.getYear(), yearWeek.getWeek(),
						difference, price, "");
			}
		}
		createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null, 0);
	}

	/**
	 * Rent of new loans: the loaned quantities of the delivery variations of the line, per cost
	 * center and week of their delivery, at the rent price on the delivery date.
	 */
	protected void createRentNewLoanInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, ArrayList deliveryVariationsPerPLPC) throws ServerArchipelException {
		if (deliveryVariationsPerPLPC == null) {
			return;
		}
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		Iterator it = deliveryVariationsPerPLPC.iterator();
		while (it.hasNext()) {
			DeliveryVariations deliveryVariation = (DeliveryVariations) it.next();
			// Variations with a net quantity of 0 are skipped; negative net quantities are booked
			// as they are.
			if (deliveryVariation.getNetQty() == 0) {
				continue;
			}
			// The price is looked up directly for the line at the delivery date, not from price
			// lists.
			GenericPrice rentPrice = pdPrices.findPrice(2, plpc, deliveryVariation.getDeliveryDate());
			double price = rentPrice != null ? rentPrice.getPrice() : -999;
			showDebugMessage(proxyPL, logProcessing, 4, "New loan " + deliveryVariation.getNetQty() + " delivered " + deliveryVariation.getDeliveryDate() + ", price=" + price);
			// Each loan is booked to the year and week of its delivery date, with no budget code.
			createCCLinesHTBudget(deliveryVariation.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
					ABSUtil.getYearNumberOfWeek(deliveryVariation.getDeliveryDate()), ABSUtil.getWeekNumber(deliveryVariation.getDeliveryDate()),
					deliveryVariation.getNetQty(), price, "");
		}
		createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null, 0);
	}

	/**
	 * Rent of loans still outstanding at the end of the invoice: each loan of the line's product
	 * and size, for every week end of the invoice from its start on that is not a closed day of the
	 * customer, on the cost center, at the week-end rent price.
	 */
	protected void createRentOutstandingLoanInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, CostCenter costCenter, ArrayList nonBusinessDaysInArrear) throws ServerArchipelException {
		// Loans are matched on customer, product and size only, and must still be outstanding at
		// the invoice end date.
		ArrayList loans = pdUnrelatedLoan.getOutstandingLoansForRent(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getID(), invoiceHeader.getEndDate());
		if (loans == null || loans.size() == 0) {
			return;
		}
		ArrayList weekEnds = ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
		Hashtable costCenterReportLinesPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesPerPrice = new Hashtable();
		Iterator it = loans.iterator();
		while (it.hasNext()) {
			UnrelatedLoan loan = (UnrelatedLoan) it.next();
			Iterator itWeekEnds = weekEnds.iterator();
			while (itWeekEnds.hasNext()) {
				Date weekEnd = (Date) itWeekEnds.next();
				// Week ends before the loan's start, and week ends that fall on one of the
				// customer's closed days, are not billed.
				if (ABSUtil.compareSQLDates(loan.getStartDate(), weekEnd) > 0
						|| (nonBusinessDaysInArrear != null && ABSUtil.containsDate(nonBusinessDaysInArrear, weekEnd))) {
					continue;
				}
				GenericPrice rentPrice = pdPrices.findPrice(2, plpc, weekEnd);
				// The full delivered quantity is booked for each billable week end, each at that
				// week end's rent price.
				createCCLinesHTBudget(costCenter, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, ABSUtil.getYearNumberOfWeek(weekEnd),
						ABSUtil.getWeekNumber(weekEnd), loan.getDeliveredQty(), rentPrice != null ? rentPrice.getPrice() : -999, "");
			}
		}
		showDebugMessage(proxyPL, logProcessing, 3, "Outstanding loans of " + plpc.getProduct().getCode() + ": " + loans.size());
		createRENTLinesPerPrice(proxyPL, logProcessing, invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null, 0);
	}

	/**
	 * Rent of emblems: the rented emblems on the items in circulation of the customer's product
	 * list lines (with a rent emblem template), per emblem template and cost center, at the
	 * template's emblem rent price; monthly frequencies bill the week before the invoice end.
	 */
	protected void createEMBLEMRENTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList plpcLines, ArrayList sqItemLines) throws ServerArchipelException {
		if (plpcLines == null || sqItemLines == null || plpcLines.isEmpty() || sqItemLines.isEmpty()) {
			return;
		}
		// Frequency 115, and those where isMonthlyPrice1 holds, count only the status quo of the
		// week before the invoice end.
		boolean monthly = invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID());
		Date weekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
		Hashtable costCenterReportLinesPerTemplate = new Hashtable();
		Hashtable costCenterInvoiceLinesPerTemplate = new Hashtable();
		// The session's business unit is the default; it is replaced by each item's processing
		// business unit, and because the lines are made after the loop, they all take the value
		// left by the last item that had one.
		long processBU_ID = session.getCurrentBusinessUnit().getID();
		Iterator it = plpcLines.iterator();
		while (it.hasNext()) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
			Iterator itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				SQItemInCirculation sqItem = (SQItemInCirculation) itLines.next();
				EmblemTemplate emblemTemplate = sqItem.getEmblemTemplate();
				// The item's template is replaced by the key already stored with the same id, so
				// all items of one template fall under one key.
				if (emblemTemplate != null && findByID(costCenterReportLinesPerTemplate.keySet(), emblemTemplate) != null) {
					emblemTemplate = (EmblemTemplate) findByID(costCenterReportLinesPerTemplate.keySet(), emblemTemplate);
				}
				if (emblemTemplate == null || !emblemTemplate.isRentEmblem()
						|| !sqLineBelongsToPLPC(plpc, sqItem.getProduct(), sqItem.getSizeDefinition(), sqItem.getFinishingMethod())) {
					continue;
				}
				// Matching items are removed from the caller's list before the week check, so a
				// later line of the same product (for example a "*" line) does not count them
				// again, even those of other weeks.
				itLines.remove();
				if (monthly && (sqItem.getStatusQuoHeader().getYear() != ABSUtil.getYearNumberOfWeek(weekBeforeEndDate)
						|| sqItem.getStatusQuoHeader().getWeek() != ABSUtil.getWeekNumber(weekBeforeEndDate))) {
					continue;
				}
				// Example: 4 rented emblems and 2 beyond life time give 6 whenever the line has
				// any percentage after depreciation, and 4 at 0 percent.
				long quantity = sqItem.getQtyRentEmblem() + (plpc.getPercentageAfterDepreciation() > 0 ? sqItem.getBeyondLifeTimeCirc() : 0);
				if (sqItem.getStatusQuoHeader().getProcessBusinessUnit() != null) {
					processBU_ID = sqItem.getStatusQuoHeader().getProcessBusinessUnit().getID();
				}
				ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerTemplate.get(emblemTemplate);
				ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerTemplate.get(emblemTemplate);
				if (costCenterReportLines == null) {
					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();
					costCenterReportLinesPerTemplate.put(emblemTemplate, costCenterReportLines);
					costCenterInvoiceLinesPerTemplate.put(emblemTemplate, costCenterInvoiceLines);
				}
				costCenterReportProcess.insertOrUpdateCostCenterReport(costCenterReportLines, sqItem.getDistributionPoint().getCostCenter(),
						sqItem.getStatusQuoHeader().getYear(), sqItem.getStatusQuoHeader().getWeek(), quantity);
				costCenterInvoiceLineProcess.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, sqItem.getDistributionPoint().getCostCenter(), quantity);
			}
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;
		Iterator itTemplates = costCenterReportLinesPerTemplate.keySet().iterator();
		while (itTemplates.hasNext()) {
			EmblemTemplate emblemTemplate = (EmblemTemplate) itTemplates.next();
			ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerTemplate.get(emblemTemplate);
			ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerTemplate.get(emblemTemplate);
			// The emblem rent price (type 8) of the template at the invoice end date.
			GenericPrice emblemPrice = pdPrices.findPrice(8, emblemTemplate, invoiceHeader.getEndDate());
			double price = emblemPrice != null ? emblemPrice.getPrice() : -999.0;
			// Only frequency 115 converts the emblem price, with the 4.33 factor.
			if (invoiceHeader.getInvoiceFrequency().getID() == 115L && price != -999.0) {
				price = transformInMonthlyPrice(price, invoiceHeader, 4.33);
			}
			double quantity = processCostCenterReport(costCenterReportLines, price, 0, decimals, 1);
			double notRoundedAmount = price != -999.0 ? processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals, 1) : 0.0;
			showDebugMessage(proxyPL, logProcessing, 4, "Emblem Template=" + emblemTemplate.getCode() + ", Qty=" + quantity + ", Price=" + price);
			// An emblem line (invoiceLineTypes[19]) with the template's code and text and no
			// product.
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[19], invoiceHeader, null, null, null,
					emblemTemplate.getCode(), emblemTemplate.getDescription(), 0, 0, price, 0.0, quantity, 0, 0, notRoundedAmount, processBU_ID, null);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		}
	}

	/**
	 * After a change of the customer's cut-off date (of its activities, when the invoice is split
	 * per activity): the rent that earlier invoices billed for the days after the new cut-off
	 * date is credited, each rent line for its share of days of its invoice period after that date.
	 */
	protected void addCorrectionRENTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader,
			ArrayList customerActivities) throws ServerArchipelException {
		Date newCutOffDate = invoiceHeader.getCustomer().getNewCutOffDate();
		// The delegate returns the customer's rent lines billed after the new cut-off date; each
		// one is checked against its own cut-off date below.
		ArrayList billedRentLines = pdInvoiceLine.getRentLinesBilledAfterCutOff(invoiceHeader.getCustomer().getID(), newCutOffDate);
		showDebugMessage(proxyPL, logProcessing, 3, "Correction RENT after cut-off date " + newCutOffDate + ": " + billedRentLines.size() + " rent lines billed after it");
		Iterator it = billedRentLines.iterator();
		while (it.hasNext()) {
			InvoiceLineProduct billedLine = (InvoiceLineProduct) it.next();
			InvoiceHeader billedHeader = billedLine.getInvoiceHeader();
			Date cutOffDate = getActivityCutOffDate(billedLine, customerActivities, newCutOffDate);
			// Skipped when the activity has no cut-off date, or when the billed period ends on or
			// before it.
			if (cutOffDate == null || ABSUtil.compareSQLDates(billedHeader.getEndDate(), cutOffDate) <= 0) {
				continue;
			}
			// Crediting starts at the billed period's start when that is after the cut-off date,
			// otherwise on the day after it.
			Date creditFrom = ABSUtil.compareSQLDates(billedHeader.getStartDate(), cutOffDate) > 0 ? billedHeader.getStartDate() : ABSUtil.getDatePlusDays(cutOffDate, 1);
			int daysInPeriod = ABSUtil.calculateAllDatesInPeriod(billedHeader.getStartDate(), billedHeader.getEndDate()).size();
			int daysToCredit = ABSUtil.calculateAllDatesInPeriod(creditFrom, billedHeader.getEndDate()).size();
			if (daysInPeriod == 0 || daysToCredit == 0) {
				continue;
			}
			// Example: 9 billed over a 30-day period with 10 days to credit gives -9 × 10 / 30 =
			// -3.00.
			double quantity = -ABSUtil.round(billedLine.getBilledQty() * daysToCredit / daysInPeriod, 2);
			// Likewise, an amount of 45 gives -15, which createProductInvoiceLine rounds.
			double notRoundedAmount = -billedLine.getAmount() * daysToCredit / daysInPeriod;
			InvoiceLineProduct creditLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, billedLine.getProduct(),
					billedLine.getSizeDefinition(), billedLine.getFinishingMethod(), billedLine.getCode(), billedLine.getDescription(), billedLine.getBillingMethod(),
					billedLine.getSoilCountMethod(), billedLine.getPrice(), billedLine.getDiscountPercentage(), quantity, 0, 0, notRoundedAmount,
					billedLine.getProcessingBusinessUnit() != null ? billedLine.getProcessingBusinessUnit().getID() : session.getCurrentBusinessUnit().getID(),
					billedLine.getProductListPerCustomer());
			// The credit is booked on the billed line's cost center, and cost-center records are
			// made for it.
			creditLine.setCostCenter(billedLine.getCostCenter());
			createCostCenterRecords(invoiceHeader, creditLine, billedLine.getCostCenter());
			creditLine.setRemark(res.getString("Correction_Rent_Cut_Off") + " " + creditFrom + " - " + billedHeader.getEndDate());
		}
	}

	/** The cut-off date of the activity of the line's product when the invoice is split per activity, else the customer's new cut-off date. */
	private Date getActivityCutOffDate(InvoiceLineProduct billedLine, ArrayList customerActivities, Date newCutOffDate) throws ServerArchipelException {
		// Without activities, or without a product, the customer's new cut-off date applies.
		if (customerActivities == null || billedLine.getProduct() == null) {
			return newCutOffDate;
		}
		// The product is loaded from the cached lists so that its product group and activity can
		// be read.
		loadProductFromList(billedLine.getProduct());
		Iterator it = customerActivities.iterator();
		while (it.hasNext()) {
			Object element = it.next();
			// The cut-off date of the activity that matches the product group's activity by id is
			// used.
			if (element instanceof CustomerActivities && billedLine.getProduct().getProductGroup() != null
					&& ((CustomerActivities) element).getActivity().getID() == billedLine.getProduct().getProductGroup().getActivity().getID()) {
				return ((CustomerActivities) element).getCutOffDate();
			}
		}
		// A product whose activity is not among the customer's activities gets null, and its line
		// is not credited.
		return null;
	}

	/**
	 * Rent of the residents' (clients') items: the rent adjustments per product, size, finishing
	 * method, year and week ("productID*sizeID*finishingMethodID*year*week", quantity) are summed
	 * per product, size and finishing method into one line each, at the customer's residential
	 * rent price (of the client category, -1 for any) at the invoice end date. The line names the
	 * client when the invoice is the client's.
	 */
	protected void createRESIDENTIAL_RENTInvoiceLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, Client client, HashMap clientRentAdjustmentLines, long clientCategoryID) throws ServerArchipelException {
		if (clientRentAdjustmentLines == null || clientRentAdjustmentLines.size() == 0) {
			return;
		}
		Hashtable quantitiesPerPSFM = new Hashtable();
		Iterator it = clientRentAdjustmentLines.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// Example: "5*7*2*<year>*<week>" gives the group "5*7*2"; quantities of 3 and 4 in two
			// weeks add up to 7 for that group.
			String[] ids = key.split("\\*");
			String psfm = ids[0] + "*" + ids[1] + "*" + ids[2];
			Double quantity = (Double) quantitiesPerPSFM.get(psfm);
			// Values may be any Number, and are summed as doubles.
			quantitiesPerPSFM.put(psfm, Double.valueOf((quantity != null ? quantity.doubleValue() : 0) + ((Number) clientRentAdjustmentLines.get(key)).doubleValue()));
		}
		Iterator itPSFM = quantitiesPerPSFM.keySet().iterator();
		while (itPSFM.hasNext()) {
			String psfm = (String) itPSFM.next();
			double quantity = ((Double) quantitiesPerPSFM.get(psfm)).doubleValue();
			// A group whose quantities cancel out to 0 makes no line.
			if (quantity == 0) {
				continue;
			}
			String[] ids = psfm.split("\\*");
			// Product, size and finishing method are built from their ids and then loaded from the
			// cached lists.
			Product product = new Product(Long.parseLong(ids[0]));
			SizeDefinition sizeDefinition = new SizeDefinition(Long.parseLong(ids[1]));
			FinishingMethod finishingMethod = new FinishingMethod(Long.parseLong(ids[2]));
			loadProductFromList(product);
			loadSizeDefinitionFromList(sizeDefinition);
			loadFinishingMethodFromList(finishingMethod);
			ResidentialRent residentialRent = new ResidentialRent();
			residentialRent.setCustomerID(invoiceHeader.getCustomer().getID());
			residentialRent.setProductID(product.getID());
			residentialRent.setSizeDefinitionID(sizeDefinition.getID());
			residentialRent.setFinishingMethodID(finishingMethod.getID());
			// The client category narrows the price search; -1 takes any category.
			residentialRent.setClientCategoryID(clientCategoryID);
			GenericPrice rentPrice = pdPrices.findCustomerResidentialRentPrice(residentialRent, invoiceHeader.getEndDate());
			double price = rentPrice != null ? rentPrice.getPrice() : -999;
			showDebugMessage(proxyPL, logProcessing, 4, "Residential rent " + product.getCode() + ", quantity=" + quantity + ", price=" + price);
			// This overload works out the amount as quantity times price with no discount: 7 at
			// 2.50 gives 17.50. It is a residential rent line (invoiceLineTypes[30]) with no
			// budget and no product list line.
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[30], invoiceHeader, product, sizeDefinition,
					finishingMethod, null, null, 0, 0, price, 0.0, quantity, 0, 0L, session.getCurrentBusinessUnit().getID(), 0, "", null);
			if (client != null) {
				// The client's name is put in the remark only when the invoice is the client's.
				invLine.setRemark(client.getName());
			}
			// Cost-center records are made with no cost center of their own.
			createCostCenterRecords(invoiceHeader, invLine, null);
		}
	}
}
