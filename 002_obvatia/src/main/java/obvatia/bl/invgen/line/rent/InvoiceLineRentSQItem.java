/*
 * Builds rent invoice lines for one product list entry (plpc) from status quo records of items in
 * circulation. createRENTInvoiceLinesFromSQItem picks a path from the inventory billing type and
 * the customer's garment rent specification, then calls the in-arrear, in-advance or max-inventory
 * builders, per wearer employment or for the whole customer. Each builder takes the SQ records
 * that match the entry's product, size (or the "*" size) and finishing method and pass its week
 * and wearer tests. It adds their quantities to cost center report and invoice collections through
 * createCCLinesFromSQItemInCirculation, turns each collected group into an InvoiceLineProduct,
 * then removes the used records from the customer's shared collections. The in-advance builder
 * also computes week-by-week corrections by comparing each week's record with its previous one
 * through SQProcessHelper statements, which it prepares first and closes in a finally block.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.SQProcessHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes every bean lookup return a new instance, so per-instance state here is not
 * shared between lookups.
 */
@Service
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)  
public class InvoiceLineRentSQItem extends AbstractInvoiceLineGenerator {
	/**
	 * Used by createRENTInAdvanceInvoiceLinesFromSQItem to load the season type's info and details
	 * when its season list has not been loaded yet.
	 */
	IPDSeasonType pdSeasonType;
	/**
	 * Reads the current and the previous SQ record for a week when corrections are computed in
	 * createCCLinesFromSQItemInCirculationCorrections.
	 */
	IPDSQItemInCirculation pdSQItemInCirculation;
    /**
     * Fetched from Main once per instance; it gives the weekend price lookup, the delivered-amount
     * helpers and the reference-SQ flag used by the corrections.
     */
    private InvoiceLineRentUtilityBean ilR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);

	/**
	 * Passes the line type and subtype to AbstractInvoiceLineGenerator; this class keeps no copy
	 * of them.
	 */
	InvoiceLineRentSQItem(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}
	
	/**
	 * The no-argument form uses line type 1 and subtype 0.
	 */
	InvoiceLineRentSQItem() {
		this(1, 0);
	}

    /**
     * Entry point for one product list entry. It reads the shared SQITEMS collection, loads wearer
     * data per distribution point, then branches on inventory billing type 1, 2 or 4. Inside a
     * branch, a null next period start date gives in-arrear lines only; otherwise in-advance lines
     * come first and, when the correction period ends before the invoice end, in-arrear lines for
     * the rest of the period follow.
     */
    public void createRENTInvoiceLinesFromSQItem(InvoiceHeader invoiceHeader, Date nextDateAfterEndDateCorrections,
										  ProductListPerCustomer plpc, ArrayList<DTOSQItemsInCirculation> sqItemLines,
										  HashMap deliveredAmtIncludingNoChargePerPrice, HashMap allActiveRENTPricesPerDateForSize,
										  HashMap<?, ?> deliveredAmtIncludingNoChargeCC, ArrayList<DTOSQItemsInCirculation> sqItemLinesForAdvance,
										  ArrayList priceLists, ArrayList<SizeDefinition> retriveSizesInvoicedPerCPFM,
										  InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		// Maps each distribution point to the wearer employments found in matching SQ records; it
		// stays null when there are no SQ records at all.
		HashMap<DistributionPoint, ArrayList<WearerEmployment>> allWePerDip;
		// This is the customer-wide working list; the builders remove the records they use from
		// it, so later product list entries see fewer records.
		ArrayList<DTOSQItemsInCirculation> sqLines = (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMS);
		// Built before any branching, so the distribution-point keys and their cost centers are
		// ready for the correction step of the in-advance builder.
		allWePerDip = getAllWearersEmpPerDistP(plpc, sqLines, iLR_InvoiceEntities);
		Date endDateCorrections = iLR_InvoiceEntities.getEndDateCorrections();
        // Loads each wearer employment's related invoice data up front; the objects in this map
        // are the ones later passed to the in-advance builder.
        if (allWePerDip != null) {
        	ArrayList<WearerEmployment> wePerDip = new ArrayList<WearerEmployment>();
    		Set<DistributionPoint> keys =  allWePerDip.keySet();
    		for (DistributionPoint dip : keys) {
    			wePerDip =  allWePerDip.get(dip);
    			Iterator<WearerEmployment> itWEmps2 = wePerDip.iterator();
    			WearerEmployment crtWEmp = null;
    			while (itWEmps2.hasNext()) {
    				crtWEmp = itWEmps2.next();
    				if (crtWEmp != null) {
    					// A failure to load one wearer employment only skips that employment; the
    					// loop goes on with the next one and the exception is dropped.
    					try {
    						pdWearerEmploymentLink.loadRelatedInfoForInvoice(crtWEmp);
    					} catch (Exception e) {
    						continue;
    					}
    				}
    			}
    		}
    	}
    	
    	// Sizes already invoiced for this entry; the in-advance builder passes them on to limit
    	// which previous SQ records the corrections read.
    	ArrayList sizesInvoicedPerCPFM = iLR_InvoiceEntities.retriveSizesInvoicedPerCPFM(plpc);    	
    	// Inventory billing type 1 splits further on the customer's garment rent specification: 1
    	// means per-wearer processing, any other value means one pass for the whole entry.
    	if (plpc.getInventoryBillingType() == 1) {
			// Per-wearer rent needs the system setting for SQ on wearer level; without it invoice
			// generation stops with an InvoiceGenerationException carrying the localized message.
			if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 1) {
				if (!settingsAndModules.isSqOnWearerLevel()) {
					throw new InvoiceGenerationException(res.getString("msgChangeSystemSetting"));
				}

				// get wearer employments from sqItemInCirculation collection
				ArrayList<WearerEmployment> employments = new ArrayList<>();
				// Collects the distinct wearer employments present in the SQ list. Records with no
				// wearer (ID 0 or less) get a warning and are left out, so they produce no
				// per-wearer lines.
				if (sqLines != null && sqLines.size() > 0) {
					Iterator<DTOSQItemsInCirculation> it = sqLines.iterator();
					while (it.hasNext()) {
						DTOSQItemsInCirculation sqItemInCirculation = it.next();
						if (sqItemInCirculation.getWearerEmploymentID() <= 0) {
							custInvGen.write_warningLOG(res.getString("msgSQONWEARERLEVEL"));
							continue;
						}

						WearerEmployment we = new WearerEmployment(sqItemInCirculation.getWearerEmploymentID());
						// contains relies on WearerEmployment.equals, because a new object is
						// built for every record; equal IDs are expected to count as the same
						// employment.
						if (!employments.contains(we))
							employments.add(we);
					}
				}

				// Only logs; when in-advance lines are asked for but no last SQ week or year is
				// known, the in-advance builder later skips its in-advance part.
				if (invoiceHeader.getNextPeriodStartDate() != null && invoiceHeader.isShouldGetInAdvanceLines()
						&& (iLR_InvoiceEntities.getLastYearSQItemsInCirculation() <= 0 || iLR_InvoiceEntities.getLastWeekSQItemsInCirculation() <= 0))
					custInvGen.write_debugMessage(4, "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");

				// load all sq item lines per wearer employment into hashmap
				HashMap<WearerEmployment, ArrayList<DTOSQItemsInCirculation>> allSQPerWearerEmploymentHT = new HashMap<>();
				// The per-wearer grouping is only needed for in-arrear invoices (no next period),
				// where each wearer's own list is handed to the in-arrear builder.
				if (invoiceHeader.getNextPeriodStartDate() == null && sqLines != null && sqLines.size() > 0) {
					Iterator<DTOSQItemsInCirculation> itSQItemInCirculation = sqLines.iterator();
					ArrayList<DTOSQItemsInCirculation> allSQLines = null;
					while (itSQItemInCirculation.hasNext()) {
						DTOSQItemsInCirculation sqItemInCirculation = itSQItemInCirculation.next();
						// Same match rule as elsewhere: a wearer is set, the product and finishing
						// method IDs are equal, and the size matches or the entry's size code is
						// "*".
						if (sqItemInCirculation.getWearerEmploymentID() > 0 &&
								plpc.getProduct().getID() == sqItemInCirculation.getProductID() &&
								(plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || plpc.getSizeDefinition().getCode().equals("*")) &&
								plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) {
							WearerEmployment we = new WearerEmployment(sqItemInCirculation.getWearerEmploymentID());
							// Get-or-create: the list for an employment is made on first sight and
							// stored back; e.g. three records for employment 7 end up in one list
							// of three.
							allSQLines = allSQPerWearerEmploymentHT.get(we);
							if (allSQLines == null)
								allSQLines = new ArrayList<>();
							allSQLines.add(sqItemInCirculation);
							allSQPerWearerEmploymentHT.put(we, allSQLines);
						}
					}
				}

				// process rent per wearer employment
				Iterator<WearerEmployment> it = employments.iterator();
				// Each distinct wearer employment goes through the builders on its own, so each
				// one gets its own invoice lines.
				while (it.hasNext()) {
					WearerEmployment wEmp = it.next();
					// In-arrear case: the employment's grouped list is passed, and it is null when
					// none of its records matched this entry's product.
					if (invoiceHeader.getNextPeriodStartDate() == null) {
						createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, invoiceHeader.getStartDate(), plpc, wEmp,
								allSQPerWearerEmploymentHT.get(wEmp), deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, false, nextDateAfterEndDateCorrections, priceLists);
					} else {
						// get just one employment per distribution point
						HashMap<DistributionPoint, ArrayList<WearerEmployment>> oneWEmpPerDip = new HashMap<>();
						if (allWePerDip != null) {
							Set<DistributionPoint> keys = allWePerDip.keySet();
							Iterator<DistributionPoint> itDip = keys.iterator();
							while (itDip.hasNext()) {
								DistributionPoint dip = itDip.next();
								// An employment found under two distribution points is put under
								// both, each time as a single-element list.
								if (allWePerDip.get(dip).contains(wEmp)) {
									ArrayList<WearerEmployment> ar = new ArrayList<>();
									ar.add(wEmp);
									oneWEmpPerDip.put(dip, ar);
								}
							}
						}

						// Snapshot of the whole SQ list taken before the in-advance call; it is
						// the list argument of the in-arrear call below.
						ArrayList<DTOSQItemsInCirculation> sqLinesCopy = new ArrayList<>(sqLines.size());
						sqLinesCopy.addAll(sqLines);
						// wEmp is passed as null here, so the in-advance and correction lines
						// carry no wearer; the wearer reaches the corrections only through
						// oneWEmpPerDip.
						createRENTInAdvanceInvoiceLinesFromSQItem(invoiceHeader, invoiceHeader.getStartDate(), plpc, null,
								sqItemLinesForAdvance, oneWEmpPerDip, deliveredAmtIncludingNoChargeCC, priceLists, sizesInvoicedPerCPFM, false, iLR_InvoiceEntities);
						// For invoice frequencies other than 112, rent in arrear also covers the
						// weeks between the end of the correction period and the invoice end date.
						if (invoiceHeader.getInvoiceFrequency().getID() != 112
                            && ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
							custInvGen.write_debugMessage(4,"Calculate rent in arrear between end date correction period (" + nextDateAfterEndDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
							// The in-arrear start is the first date after the correction period,
							// so those weeks are not billed twice by corrections and arrears.
							createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, nextDateAfterEndDateCorrections, plpc, wEmp, sqLinesCopy, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, false,
									nextDateAfterEndDateCorrections, priceLists);
						}
					}
				}
			} else {
				// Garment rent specifications other than 1 work on the whole SQ list without
				// splitting by wearer.
				if (invoiceHeader.getNextPeriodStartDate() == null)
					createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, invoiceHeader.getStartDate(), plpc, null,
							sqLines, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, false, nextDateAfterEndDateCorrections, priceLists);
				else {
					// Only a debug note; the in-advance builder itself also checks that a last SQ
					// week and year exist before building in-advance lines.
					if (iLR_InvoiceEntities.getLastYearSQItemsInCirculation() <= 0 || iLR_InvoiceEntities.getLastWeekSQItemsInCirculation() <= 0)
						custInvGen.write_debugMessage(4, "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");

					// Snapshot taken before the in-advance call, passed as the list argument of
					// the in-arrear call below.
					ArrayList<DTOSQItemsInCirculation> sqLinesCopy = new ArrayList<>(sqLines.size());
					sqLinesCopy.addAll(sqLines);
					// All wearers per distribution point go to the correction step here, not one
					// wearer as in the per-wearer branch.
					createRENTInAdvanceInvoiceLinesFromSQItem(invoiceHeader, invoiceHeader.getStartDate(), plpc, null,
							sqItemLinesForAdvance, allWePerDip, deliveredAmtIncludingNoChargeCC, priceLists, iLR_InvoiceEntities.retriveSizesInvoicedPerCPFM(plpc), false, iLR_InvoiceEntities);
					// Same rule as in the per-wearer branch: in-arrear lines for the weeks after
					// the correction period, unless the frequency is 112.
					if (invoiceHeader.getInvoiceFrequency().getID() != 112
							&& ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
						custInvGen.write_debugMessage(4,"Calculate rent in arrear between end date correction period (" + endDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
                        // The start is the date after the correction period, and the same value
                        // also lands in the in-arrear builder's startDate parameter, which sets
                        // its first week.
                        createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, nextDateAfterEndDateCorrections, plpc, null, sqLinesCopy, deliveredAmtIncludingNoChargePerPrice,
                                allActiveRENTPricesPerDateForSize, false, nextDateAfterEndDateCorrections, priceLists);
                    }
				}
			}
		} else if (plpc.getInventoryBillingType() == 2) {
			// Billing type 2 is handled only for garment rent specification 4; other
			// specifications produce no lines here.
			if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 4) {
				if (iLR_InvoiceEntities.getLastYearSQItemsInCirculation() <= 0 || iLR_InvoiceEntities.getLastWeekSQItemsInCirculation() <= 0)
					custInvGen.write_debugMessage(4, "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");

				// Snapshot of the SQ list; the max-inventory in-arrear call below is given sqLines
				// itself, not this copy.
				ArrayList<DTOSQItemsInCirculation> sqLinesCopy = new ArrayList<>(sqLines.size());
				sqLinesCopy.addAll(sqLines);
				// fromMaxInv is true, so in-advance lines use MaxInv per week and corrections use
				// the change in MaxInv instead of the rented quantities.
				createRENTInAdvanceInvoiceLinesFromSQItem(invoiceHeader, invoiceHeader.getStartDate(), plpc, null,
						sqItemLinesForAdvance, allWePerDip, deliveredAmtIncludingNoChargeCC, priceLists, iLR_InvoiceEntities.retriveSizesInvoicedPerCPFM(plpc), true, iLR_InvoiceEntities);
				// The max-inventory in-arrear part runs under the same frequency and end-date rule
				// as the other branches.
				if (invoiceHeader.getInvoiceFrequency().getID() != 112
						&& ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
					custInvGen.write_debugMessage(4,"Calculate rent in arrear between end date correction period (" + endDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
					// Unlike the other in-arrear calls, this one starts at the invoice start date
					// and takes its records from the sqLines argument.
					createRENTInArrearInvoiceLinesFromSQItem_MaxInv(invoiceHeader, invoiceHeader.getStartDate(), plpc, null, sqLines, deliveredAmtIncludingNoChargePerPrice,
							allActiveRENTPricesPerDateForSize);
				}
			}
		} else if (plpc.getInventoryBillingType() == 4) {
			// Return Pool items
			if (invoiceHeader.getNextPeriodStartDate() == null)
				createRENTInArrearInvoiceLinesFromSQItem(invoiceHeader, invoiceHeader.getStartDate(), plpc,null, sqLines,
					deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, true, nextDateAfterEndDateCorrections, priceLists);
		}
	}
	
	/**
	 * Builds in-arrear rent lines. It keeps the SQ records that match product, size, finishing
	 * method, wearer and the week window, then sorts their quantities into rent, beyond-lifetime,
	 * deposit-stock, pool and free-of-charge buckets keyed by price and budget. It then creates
	 * one invoice line per key in each bucket. Every call in this class passes its
	 * nextDateAfterEndDateCorrections value as startDate, and that value sets the first week.
	 */
	private void createRENTInArrearInvoiceLinesFromSQItem(InvoiceHeader invoiceHeader, Date nextDateAfterEndDateCorrections,
														  ProductListPerCustomer plpc, WearerEmployment wEmp, ArrayList<DTOSQItemsInCirculation> sqLinesCopy,
														  HashMap deliveredAmtIncludingNoChargePerPrice,
														  HashMap allActiveRENTPricesPerDateForSize,
														  boolean rentReturnPoolItems,
														  Date startDate,
                                                          ArrayList priceLists) throws ServerArchipelException {
		// Records are read from the customer's SQITEMS collection through custInvGen, not from the
		// sqLinesCopy argument; with no collection there is nothing to bill.
		ArrayList<DTOSQItemsInCirculation> sqLines = (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMS);
		if (sqLines == null) return;

		// Discount of the entry's current price at index 2, the same index used for the rent
		// price; the rent and deposit-stock lines start from it.
		double discount = plpc.getCurrentDiscountValue(2);
		double discount1;
		double price;
		DTOSQItemsInCirculation sqItemInCirculation;
		long invQuantity = 0;
		ArrayList costCenterReportLines;
		ArrayList costCenterReportBeyondLines;
		ArrayList costCenterReportDepositStockLines;
		ArrayList costCenterReportPoolLines;
		ArrayList costCenterReportLinesFreeOfCharge;
		ArrayList costCenterInvoiceLines;
		ArrayList costCenterInvoiceBeyondLines;
		ArrayList costCenterInvoiceDepositStockLines;
		ArrayList costCenterInvoicePoolLines;
		ArrayList costCenterInvoiceLinesFreeOfCharge;
		ArrayList invoicelineActivitiesPerProcBU;
		ArrayList invoicelineActivitiesBeyondPerProcBU;
		ArrayList invoicelineActivitiesDepositStockPerProcBU;
		// Maps keyed by KeyStructure, whose getPrice and getBudget supply the line price and
		// budget code; they are filled through the HTBudget insert calls in
		// createCCLinesFromSQItemInCirculation.
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		HashMap costCenterReportBeyondLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceBeyondLinesPerPrice = new HashMap();
		HashMap costCenterReportDepositStockLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceDepositStockLinesPerPrice = new HashMap();
		HashMap costCenterReportLinesPerPricePool = new HashMap();
		HashMap costCenterInvoiceLinesPerPricePool = new HashMap();
		// The free-of-charge collections are plain lists with no price key, since all their lines
		// are billed at price 0.
		costCenterReportLinesFreeOfCharge = new ArrayList();
		costCenterInvoiceLinesFreeOfCharge = new ArrayList();
		HashMap invoicelineActivitiesPerProcBU_PerPrice = new HashMap();
		HashMap invoicelineActivitiesBeyondPerProcBU_PerPrice = new HashMap();
		HashMap invoicelineActivitiesDepositStockPerProcBU_PerPrice = new HashMap();
		HashMap invoicelineActivitiesFreeOfChargePerProcBU = new HashMap();
		int startYearPLPC;
		int startWeekPLPC;
		int endYearPLPC;
		int endWeekPLPC;
		int startYearNewPLPC;
		int startWeekNewPLPC;
		// First week considered for weekly billing, as an ISO-style year/week pair taken from
		// startDate.
		int startYear = ABSUtil.getYearNumberOfWeek(startDate);
		int startWeek = ABSUtil.getWeekNumber(startDate);
		// With this option the window starts one week earlier; e.g. a start date in week 10 makes
		// records from week 9 onwards count.
		boolean useSQItemFromPreviousWeek = invoiceEntities.isUseSQItemFromPreviousWeek();
		if (useSQItemFromPreviousWeek) {
			startDate = ABSUtil.getDatePlusWeeks(startDate, -1);
			startYear = ABSUtil.getYearNumberOfWeek(startDate);
			startWeek = ABSUtil.getWeekNumber(startDate);
		}
		
		custInvGen.write_debugMessage(3, "process SQItemInCirculation" + (rentReturnPoolItems ? "for Return Pool items" : "") +
				": start date=" + startDate + ", start year=" + startYear + ", start week=" + startWeek);
		if (wEmp != null)
			custInvGen.write_debugMessage(4, "wemp=" + wEmp.getID());
		// The last week that ends before the invoice end date; for frequencies 115, 112 and the
		// isMonthlyPrice1 ones only records from exactly this week are billed.
		Date lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
		int maxYear = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
		int maxWeek = ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
		// if module is Textile Controlling, check if Customer Budget will be used for Invoicing 
		boolean useBudget = false;
		String budgetCode = "";
		if (settingsAndModules.isModuleTextileControlling()){
			if (plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null) {
				CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
				if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 
						&& ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0
						&& budget.isUsedForInvoicing())
					useBudget = true;
			}
		}
		// Processing business units for the activity of the product's group; if the map is missing
		// an empty list is used, and then no business unit is passed per record.
		HashMap allProcessingBUPerActivity = invoiceEntities.getProcessedInvoiceEntities().getAllProcessingBUPerActivity();
		ArrayList allProcessingBU = allProcessingBUPerActivity!=null?(ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity()):new ArrayList();
		// Starts as the customer's contract coefficient; for frequency 112 a CustomerRentPrice
		// coefficient replaces it, and that replacement carries over to later records and to the
		// lines.
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		Iterator it = sqLines.iterator();
	        // Caches of year and week numbers per date, so the PLPC date conversions run once per
	        // distinct date rather than once per record; they are cleared after the loop.
	        HashMap<Date, Integer> yearList = new HashMap<Date, Integer>();
	        HashMap<Date, Integer> weekList = new HashMap<Date, Integer>();
	        HashMap<Date, Integer> yearNewList = new HashMap<Date, Integer>();
	        HashMap<Date, Integer> weekNewList = new HashMap<Date, Integer>();
                while (it.hasNext()) {
			// The PLPC week values are reset per record, so a value left over from an earlier
			// record never takes part in the tests.
			startYearPLPC = 0; startWeekPLPC = 0; endYearPLPC = 0; endWeekPLPC = 0;
                        startYearNewPLPC = 0; startWeekNewPLPC = 0;
			sqItemInCirculation = (DTOSQItemsInCirculation) it.next();
			boolean dateOk = true;
			// Weekly style frequencies use a window test; frequencies 115, 112 and the
			// isMonthlyPrice1 ones use the single last week before the invoice end.
			if (invoiceHeader.getInvoiceFrequency().getID() != 115 
					&& invoiceHeader.getInvoiceFrequency().getID() != 112 
					&& !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))  {
				// First condition: the record's SQ week is on or after the start week, e.g. start
				// year Y week 50 accepts Y week 51 and Y+1 week 2.
				dateOk = (startYear < sqItemInCirculation.getStatusQuoHeader().getYear() || 
						(startYear == sqItemInCirculation.getStatusQuoHeader().getYear() && startWeek <= sqItemInCirculation.getStatusQuoHeader().getWeek())); 
                                // yearList and weekList hold both the active and the inactive date
                                // of the entry, since both are converted with the same functions.
                                if (yearList.containsKey(plpc.getDateActive()))
                                    startYearPLPC = yearList.get(plpc.getDateActive());
                                else{
                                    startYearPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateActive());
                                    yearList.put(plpc.getDateActive(), startYearPLPC);
                                }
                                if (weekList.containsKey(plpc.getDateActive()))
                                    startWeekPLPC = weekList.get(plpc.getDateActive());
                                else{
                                    startWeekPLPC = ABSUtil.getWeekNumber(plpc.getDateActive());
                                    weekList.put(plpc.getDateActive(), startWeekPLPC);
                                }
                                   
                                if (yearList.containsKey(plpc.getDateInactive()))
                                    endYearPLPC = yearList.get(plpc.getDateInactive());
                                else{
                                    endYearPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateInactive());
                                    yearList.put(plpc.getDateInactive(), endYearPLPC);
                                }
                                if (weekList.containsKey(plpc.getDateInactive()))
                                    endWeekPLPC = weekList.get(plpc.getDateInactive());
                                else{
                                    endWeekPLPC = ABSUtil.getWeekNumber(plpc.getDateInactive());
                                    weekList.put(plpc.getDateInactive(), endWeekPLPC);
                                }
				
				// Second condition: the entry was already active in the record's week; e.g. active
				// from year Y week 40 accepts year Y+1 week 5 through the second clause.
				dateOk = dateOk && ((startYearPLPC <= sqItemInCirculation.getStatusQuoHeader().getYear() && startWeekPLPC <= sqItemInCirculation.getStatusQuoHeader().getWeek()) || 
						(startYearPLPC < sqItemInCirculation.getStatusQuoHeader().getYear()));
                                // The utility-correction date is cached in separate maps and
                                // compared with the inactive week just below.
                                if (yearNewList.containsKey(plpc.getDateUtilCorrection()))
                                    startYearNewPLPC = yearNewList.get(plpc.getDateUtilCorrection());
                                else{
                                    startYearNewPLPC = ABSUtil.getYearNumberOfWeek(plpc.getDateUtilCorrection());
                                    yearNewList.put(plpc.getDateUtilCorrection(), startYearNewPLPC);
                                }
                                if (weekNewList.containsKey(plpc.getDateUtilCorrection()))
                                    startWeekNewPLPC = weekNewList.get(plpc.getDateUtilCorrection());
                                else{
                                    startWeekNewPLPC = ABSUtil.getWeekNumber(plpc.getDateUtilCorrection());
                                    weekNewList.put(plpc.getDateUtilCorrection(), startWeekNewPLPC);
                                }
				// When the utility-correction date and the inactive date fall in the same week,
				// that week is excluded (strict >); otherwise the inactive week itself is still
				// billed (>=).
				if(plpc.getDateUtilCorrection()!=null && startYearNewPLPC == endYearPLPC && endWeekPLPC == startWeekNewPLPC ){
					dateOk = dateOk && ((endYearPLPC >= sqItemInCirculation.getStatusQuoHeader().getYear() && endWeekPLPC > sqItemInCirculation.getStatusQuoHeader().getWeek()) || 
						(endYearPLPC > sqItemInCirculation.getStatusQuoHeader().getYear()));
				}else{
					dateOk = dateOk && ((endYearPLPC >= sqItemInCirculation.getStatusQuoHeader().getYear() && endWeekPLPC >= sqItemInCirculation.getStatusQuoHeader().getWeek()) || 
						(endYearPLPC > sqItemInCirculation.getStatusQuoHeader().getYear()));
				}
			} else {
				// Exact match only; e.g. an invoice ending in week 22 bills only records whose SQ
				// header is for the week before it, as computed above.
				dateOk = (maxYear == sqItemInCirculation.getStatusQuoHeader().getYear() && maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek());
			}

			// check wearer employment
			if (wEmp != null && sqItemInCirculation.getWearerEmploymentID() <= 0) {
				custInvGen.write_warningLOG(res.getString("msgSQONWEARERLEVEL"));
				continue;
			}
			// With no wearer given every record passes; with a wearer only its own records pass.
			boolean wearerOk = (wEmp == null || wEmp.getID() == sqItemInCirculation.getWearerEmploymentID());

			if (dateOk && wearerOk && plpc.getProduct().getID() == sqItemInCirculation.getProductID()
					&& (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || plpc.getSizeDefinition().getCode().equals("*"))
					&& plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) {
				// Inventory quantity counts total circulating inventory over all matched weeks; it
				// is later put on the rent and deposit-stock lines of a wearer.
				invQuantity += sqItemInCirculation.getTotalCircInv();

				// Price valid at the weekend of the record's SQ date, read from the prepared map
				// of active rent prices for this size.
				price = ilR_UtilityBean.getPriceAtWeekend(sqItemInCirculation.getStatusQuoHeader().getStatusQuoDate(), allActiveRENTPricesPerDateForSize, false);
				// For frequency 112 the weekly price is turned into a monthly one with the
				// contract coefficient, taken from the entry's rent price when that is a
				// CustomerRentPrice.
				if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
					// get coefficient from plpc
					GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
					if (rentPriceFromPLPC instanceof CustomerRentPrice) { // get contract coefficient
						CustomerRentPrice customerRentPrice = (CustomerRentPrice) rentPriceFromPLPC;
						coef = customerRentPrice.getCoefficient();
					}

					price = iL_UtilityBean.transformInMonthlyPrice(price, invoiceHeader, coef, false);
				}

				custInvGen.write_debugMessage(4, "QTYRENTED=" + sqItemInCirculation.getQtyRentedPerPiece() +
						", QTYBEYOND=" + sqItemInCirculation.getBeyondLifeTimeCirc() +
						", QTYSEASONFREE=" + sqItemInCirculation.getFreeSeasonCircInv() +
						", QTYDEPOSITSTOCK=" + sqItemInCirculation.getQtyRentedDepositStock() +
						", QTYRENTEDPOOL=" + sqItemInCirculation.getQtyRentedPerPiecePool() +
						", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() +
						", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek() +
						", price=" + price + ", BU_ID=" + sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID());
				// budget code = text of budget to update, empty = no department budget available
				budgetCode = "";
				if (settingsAndModules.isModuleTextileControlling()) {
					if (useBudget) {
						if (sqItemInCirculation.isNoDepartmentBudget())
							budgetCode = "";
						else
							budgetCode = plpc.getCustomerBudegetDef().getCode();
					}
					// budget not valid for current distribution point
					if (!budgetCode.equals("")){
						ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
						if (list != null) {
							for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
								if (plpcDistribPointNoBudget.getDistributionPoint() == null)
									continue;
								if (sqItemInCirculation.getDistributionPointID() == plpcDistribPointNoBudget.getDistributionPoint().getID()){
									//this budget can not be updated, they are not allocated
									budgetCode = "";
									break;
								}
							}
						}
					}
				}
				// Billed rent is rented minus season-free pieces, e.g. 10 rented and 2 season-free
				// gives 8. With showFOCRentOnInvoice, free-of-charge counts free issued,
				// season-free and customer rent stop, plus beyond-lifetime only when
				// percentageAfterDepreciation is 0: 1+2+0+3 gives 6. A processing unit is passed
				// only when the activity has processing units.
				createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece() - sqItemInCirculation.getFreeSeasonCircInv(),
						sqItemInCirculation.getBeyondLifeTimeCirc(),
						sqItemInCirculation.getQtyRentedDepositStock(),
						sqItemInCirculation.getQtyRentedPerPiecePool(),
						plpc.isShowFOCRentOnInvoice() ? (sqItemInCirculation.getFreeIssuedCircInv() + sqItemInCirculation.getFreeSeasonCircInv() + sqItemInCirculation.getQtyCustomerRentStop() + (plpc.getPercentageAfterDepreciation()== 0 ? sqItemInCirculation.getBeyondLifeTimeCirc() : 0)) : 0,
						new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, costCenterReportBeyondLinesPerPrice,
						costCenterInvoiceBeyondLinesPerPrice, costCenterReportDepositStockLinesPerPrice, costCenterInvoiceDepositStockLinesPerPrice, costCenterReportLinesPerPricePool, costCenterInvoiceLinesPerPricePool, costCenterReportLinesFreeOfCharge,
						costCenterInvoiceLinesFreeOfCharge, sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(),
						plpc.getPercentageAfterDepreciation(), price, 0, false, rentReturnPoolItems, budgetCode, allProcessingBU.size()>0?new BusinessUnit(sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID()):null,
						invoicelineActivitiesPerProcBU_PerPrice, invoicelineActivitiesBeyondPerProcBU_PerPrice, invoicelineActivitiesDepositStockPerProcBU_PerPrice, invoicelineActivitiesFreeOfChargePerProcBU);
				// Removes the record from the shared customer list so later product list entries
				// and later calls do not bill it again.
				it.remove();
			}
		}
		yearList.clear();
		weekList.clear();
		yearNewList.clear();
		weekNewList.clear();
		// Reports the reduced list back to the customer generator after this pass.
		custInvGen.reduceDataToProcess(CustomerCollection.SQITEMS, sqLines);
		// Regular rent lines, one per price/budget key; return-pool runs fill only the pool and
		// free-of-charge buckets, so they are skipped here.
		if (costCenterReportLinesPerPrice != null && costCenterReportLinesPerPrice.size() != 0 && !rentReturnPoolItems) {
			// create invoice lines
			KeyStructure key;
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(key);
				costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);
				invoicelineActivitiesPerProcBU = (ArrayList) invoicelineActivitiesPerProcBU_PerPrice.get(key);
				InvoiceLineProduct invLine;
				// Delivered quantity including no-charge deliveries for this price, shown on the
				// line as delivered amount.
				int deliveredAmtIncludingNoCharge = ilR_UtilityBean.getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(), deliveredAmtIncludingNoChargePerPrice);
				price = key.getPrice();
				discount1 = discount;
				// With net prices on the invoice, the discount is folded into the price and the
				// line shows a discount of 0; a price of -999.0 is left unchanged.
				if (settingsAndModules.isNETPRICEONINVOICE() && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				// Prices the report lines and returns the total quantity; the decimals are two
				// more than the invoice amount decimals, so rounding happens later.
				double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				// A key whose summed quantity is zero or negative gives no line, which suppresses
				// empty rent lines.
				if (quantity > 0) {
					ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					double notRoundedAmount = 0.0D;
					// The unrounded amount stays 0.0 for a price of -999.0; otherwise the invoice
					// rows are priced and filled with delivered quantities.
					if (price != -999.0) {
						notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price,discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
					}
					invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
					        plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							price, discount1, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc, 0, 0);
					// The coefficient used in the monthly conversion is kept on the line for
					// frequency 112.
					if (invoiceHeader.getInvoiceFrequency().getID() == 112)
						invLine.setContractCoefficient(coef);
					// Per-wearer lines get subtype 1, the wearer employment and the total
					// inventory counted over the matched records.
					if (wEmp != null) {
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
						invLine.setInvoiceLineSubType(1L);
						invLine.setWearerEmployment(wEmp);
						invLine.setInventoryQty(invQuantity);
					}
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
					// With several processing units the activities are split per unit; with
					// exactly one activity its unit is put directly on the line.
					boolean  hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
					if (hasMoreBU)
						ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
					else if (invoicelineActivitiesPerProcBU!=null && invoicelineActivitiesPerProcBU.size()==1)
						invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesPerProcBU));
				}
			}
		}
		// Beyond-lifetime lines only exist when percentageAfterDepreciation is strictly between 0
		// and 100, because the other values put those pieces into the rent bucket or drop them.
		if (costCenterReportBeyondLinesPerPrice != null && costCenterReportBeyondLinesPerPrice.size() != 0 && !rentReturnPoolItems) {
			KeyStructure key;
			InvoiceLineProduct invLine;
			Iterator itCostCenterReportLinesPerPrice = costCenterReportBeyondLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				costCenterReportBeyondLines = (ArrayList) costCenterReportBeyondLinesPerPrice.get(key);
				costCenterInvoiceBeyondLines = (ArrayList) costCenterInvoiceBeyondLinesPerPrice.get(key);
				invoicelineActivitiesBeyondPerProcBU = (ArrayList) invoicelineActivitiesBeyondPerProcBU_PerPrice.get(key);
				price = key.getPrice();
				// Discount is 100 minus the after-depreciation percentage: at 30 percent the line
				// has a discount of 70, so 30 percent of the rent is billed.
				discount1 = 100 - plpc.getPercentageAfterDepreciation();
				if (settingsAndModules.isNETPRICEONINVOICE() && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				// Unlike the regular rent lines, a beyond-lifetime line is created for every key,
				// even if the summed quantity is 0.
				double quantity = ccrp.processCostCenterReport(costCenterReportBeyondLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0D;
				if (price != -999.0) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceBeyondLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				}
				ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesBeyondPerProcBU, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
						price, discount1, quantity, 0, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc, 0, 0);
				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLine.setInvoiceLineSubType(1L);
					invLine.setWearerEmployment(wEmp);
				}
				invLine.setAllCostCenterReportLines(costCenterReportBeyondLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLines);
				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesBeyondPerProcBU);
				if (hasMoreBU)
					ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesBeyondPerProcBU, invLine);
				else if (invoicelineActivitiesBeyondPerProcBU!=null && invoicelineActivitiesBeyondPerProcBU.size()==1)
					invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesBeyondPerProcBU));
			}
		}
		// Deposit-stock lines bill a share of the rent price per piece held in deposit stock.
		if (costCenterReportDepositStockLinesPerPrice != null && costCenterReportDepositStockLinesPerPrice.size() != 0 && !rentReturnPoolItems) {
			KeyStructure key;
			InvoiceLineProduct invLine;
			Iterator itCostCenterReportLinesPerPrice = costCenterReportDepositStockLinesPerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				key = (KeyStructure) itCostCenterReportLinesPerPrice.next();
				costCenterReportDepositStockLines = (ArrayList) costCenterReportDepositStockLinesPerPrice.get(key);
				costCenterInvoiceDepositStockLines = (ArrayList) costCenterInvoiceDepositStockLinesPerPrice.get(key);
				invoicelineActivitiesDepositStockPerProcBU = (ArrayList) invoicelineActivitiesDepositStockPerProcBU_PerPrice.get(key);
				price = key.getPrice();
				discount1 = discount;
				double priceForDepositStock = -999.0;
				if (price != -999.0) {
					// Charge price is the rent price times the deposit-stock charge percentage,
					// rounded to currency decimals: 2.00 at 25 percent gives 0.50.
					priceForDepositStock = ABSUtil.round(price * plpc.getDepositStockChargePercentage() / 100, invoiceHeader.getCurrency().getDecimals());
				}
				if (settingsAndModules.isNETPRICEONINVOICE() && price != -999.0) {
					// The net conversion uses the deposit-stock price, not the full rent price.
					priceForDepositStock = getNETPrice(priceForDepositStock, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				double quantity = ccrp.processCostCenterReport(costCenterReportDepositStockLines, priceForDepositStock, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0D;
				if (price != -999.0) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceDepositStockLines, priceForDepositStock, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				}
				ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesDepositStockPerProcBU, priceForDepositStock, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
						priceForDepositStock, discount1, quantity, 0, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc, 0, 0);
				// Subtype 14 marks deposit-stock lines; with a wearer they also get the wearer and
				// the inventory quantity, but not subtype 1.
				invLine.setInvoiceLineSubType(14L);
				if (wEmp != null) {
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLine.setWearerEmployment(wEmp);
					invLine.setInventoryQty(invQuantity);
				}
				invLine.setAllCostCenterReportLines(costCenterReportDepositStockLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceDepositStockLines);
				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesDepositStockPerProcBU);
				if (hasMoreBU)
					ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesDepositStockPerProcBU, invLine);
				else if (invoicelineActivitiesDepositStockPerProcBU!=null && invoicelineActivitiesDepositStockPerProcBU.size()==1) // the BU is set on the invoice line only if all activities have the same BU
					invLine.setProcessingBusinessUnit(getUniqueProcessBU(invoicelineActivitiesDepositStockPerProcBU));
			}
		}
		// Pool lines need a positive no-return-after-weeks setting, unique coding and billing type
		// 4, which is the return-pool branch of the entry method.
		if (costCenterReportLinesPerPricePool != null && costCenterReportLinesPerPricePool.size() != 0 && plpc.getChargeRentNoReturnPoolAfterWeeks() > 0
				&& plpc.isCodeUniquely() && plpc.getInventoryBillingType() == 4) {
			// Without on-site inventory recording the loop below stops before its first pass; this
			// message explains the missing lines in the log.
			if (!settingsAndModules.isRecOnSiteInventory())
				custInvGen.write_debugMessage(3, "No invoice line for Rent Not Returned Pool Items will be created because system setting RECORDONSITEINVENTORY = N.");
			// create invoice lines for Rent Pool Items
			KeyStructure key;
			InvoiceLineProduct invLine;
			Iterator itcostCenterReportLinesPerPricePool = costCenterReportLinesPerPricePool.keySet().iterator();
			while (itcostCenterReportLinesPerPricePool.hasNext() && settingsAndModules.isRecOnSiteInventory()) {
				key = (KeyStructure) itcostCenterReportLinesPerPricePool.next();
				costCenterReportPoolLines = (ArrayList) costCenterReportLinesPerPricePool.get(key);
				costCenterInvoicePoolLines = (ArrayList) costCenterInvoiceLinesPerPricePool.get(key);
				price = key.getPrice();
				discount1 = discount;
				if (settingsAndModules.isNETPRICEONINVOICE() && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				double quantity = ccrp.processCostCenterReport(costCenterReportPoolLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0D;
				if (price != -999.0) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoicePoolLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				}
				invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
						price, discount1, quantity, 0, 0, notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, key.getBudget(), plpc, 0, 0);
				// Subtype 44 marks not-returned pool items; these lines carry no wearer and an
				// inventory quantity of 0.
				invLine.setInvoiceLineSubType(44L);
				invLine.setWearerEmployment(null);
				invLine.setInventoryQty(0);
				invLine.setAllCostCenterReportLines(costCenterReportPoolLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoicePoolLines);
			}
		}
		// A single free-of-charge line collects every FOC quantity at price 0 and discount 0, with
		// no budget.
		if (costCenterReportLinesFreeOfCharge != null && costCenterReportLinesFreeOfCharge.size() != 0) {
			// create invoice line for Free Of Charge
			double quantity = ccrp.processCostCenterReport(costCenterReportLinesFreeOfCharge, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			ccil.processCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			// The line type gets a subtype list holding 45 before the line is built, and the line
			// itself also gets subtype 45 after.
			InvoiceLineType invLineType = invoiceEntities.getInvoiceLineTypes().get(1);
			ArrayList<InvoiceLineSubType> invLineSubTypes = new ArrayList<InvoiceLineSubType>();
			InvoiceLineSubType invLineSubType = new InvoiceLineSubType();
			invLineSubType.setSubtype(45L);
			invLineSubTypes.add(invLineSubType);
			invLineType.setSubType(invLineSubTypes);
			InvoiceLineProduct invLine = createProductInvoiceLine(invLineType, invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
					plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), 0, 0, quantity, 0, 0, 0.0, plpc.getRentBusinessUnit().getID(), 0, null, plpc, 0, 0);
			invLine.setInvoiceLineSubType(45L);
			invLine.setWearerEmployment(null);
			invLine.setInventoryQty(0);
			invLine.setAllCostCenterReportLines(costCenterReportLinesFreeOfCharge);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesFreeOfCharge);
		}
		// Maps are emptied and dropped after the lines are built; the lines keep their own
		// references to the report and invoice lists.
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();
		costCenterReportBeyondLinesPerPrice.clear();
		costCenterInvoiceBeyondLinesPerPrice.clear();
		costCenterReportDepositStockLinesPerPrice.clear();
		costCenterInvoiceDepositStockLinesPerPrice.clear();
		costCenterReportLinesPerPricePool.clear();
		costCenterInvoiceLinesPerPricePool.clear();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
		costCenterReportBeyondLinesPerPrice = null;
		costCenterInvoiceBeyondLinesPerPrice = null;
		costCenterReportDepositStockLinesPerPrice = null;
		costCenterInvoiceDepositStockLinesPerPrice = null;
		costCenterReportLinesPerPricePool = null;
		costCenterInvoiceLinesPerPricePool = null;
	}

	/**
	 * Returns the processing unit of the first activity; the list must not be empty, and callers
	 * use it only when it holds exactly one activity.
	 */
	protected BusinessUnit getUniqueProcessBU(ArrayList invoiceLineActivitiesPerProcBU) {
		BusinessUnit procBU;
		Iterator it = invoiceLineActivitiesPerProcBU.iterator();
		procBU = ((InvoiceLineActivity)it.next()).getProcessingBusinessUnit();
		return procBU;
	}

	/**
	 * Groups the wearer employments of matching SQ records by distribution point. It returns null
	 * when the list is null or empty, or when a record is neither a DTOSQItemsInCirculation nor an
	 * SQMatInCirculation; null records are skipped.
	 */
	protected HashMap<DistributionPoint, ArrayList<WearerEmployment>> getAllWearersEmpPerDistP(ProductListPerCustomer plpc, ArrayList<DTOSQItemsInCirculation> sqLines,
																					 InvoiceLineRentInvoiceEntities ilR_InvoiceEntities) {
		HashMap<DistributionPoint, ArrayList<WearerEmployment>> allDIPWEs = new HashMap();
		DistributionPoint dip = null;
		WearerEmployment we = null;
		PersistentObject po = null;
		if (sqLines != null && sqLines.size() > 0) {
			Iterator it = sqLines.iterator();
			boolean recordOK = false;
			while (it.hasNext()) {
				po = (PersistentObject)it.next();
				if (po == null)
					continue;
				recordOK = false;
				we = null;
				if (po instanceof DTOSQItemsInCirculation) {
					// A new DistributionPoint is built per record, so grouping depends on
					// DistributionPoint equals and hashCode; the cost center of the first key
					// inserted is the one kept.
					dip = new DistributionPoint(((DTOSQItemsInCirculation)po).getDistributionPointID());
					we = new WearerEmployment(((DTOSQItemsInCirculation)po).getWearerEmploymentID());
					// The cost center set here is what the correction step reads through
					// dip.getCostCenter() when it writes correction lines.
					dip.setCostCenter(new CostCenter(((DTOSQItemsInCirculation)po).getCostCenterID()));
					recordOK = ((DTOSQItemsInCirculation) po).getProductID() == plpc.getProduct().getID() &&
							(((DTOSQItemsInCirculation)po).getSizeDefID() == plpc.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*"))
							&& ((DTOSQItemsInCirculation)po).getFinishingMethodID() == plpc.getFinishingMethod().getID();
				} else {
					// For material records no wearer is read, so their distribution points get an
					// empty wearer list.
					if ((Object) po instanceof SQMatInCirculation) {
						dip = ((SQMatInCirculation)(Object)po).getDistributionPoint();
						recordOK = ((SQMatInCirculation)(Object)po).getProduct().equals(plpc.getProduct()) &&
								(((SQMatInCirculation)(Object)po).getSizeDefinition().equals(plpc.getSizeDefinition()) || plpc.getSizeDefinition().getCode().equals("*")) &&
								((SQMatInCirculation)(Object)po).getFinishingMethod().equals(plpc.getFinishingMethod());
					} else
						return null;
				}
				// A fresh list is made for each record but stored only when the distribution point
				// is new, so an existing list is never replaced.
				ArrayList<WearerEmployment> wePerDp = new ArrayList<WearerEmployment>();
				if (recordOK && !allDIPWEs.containsKey(dip))
					allDIPWEs.put(dip, wePerDp);
				// Adds the wearer once per distribution point; e.g. three records of employment 5
				// at one point leave a single entry.
				if (recordOK && we != null && !allDIPWEs.get(dip).contains(we))
					allDIPWEs.get(dip).add(we);
			}
			return allDIPWEs;
		}
		else
			return null;
	}

	/**
	 * Calculates the rent in advance from the last known SQ and the corrections for the correction period.
	 */
	protected void createRENTInAdvanceInvoiceLinesFromSQItem(InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer plpc, WearerEmployment wEmp,
															 ArrayList<DTOSQItemsInCirculation> sqLinesForInAdvance, HashMap<DistributionPoint, ArrayList<WearerEmployment>> oneWEmpPerDip,
															 HashMap<?, ?> deliveredAmtIncludingNoChargeCC, ArrayList priceLists, ArrayList sizesInvoicedPerCPFM, boolean fromMaxInv,
															 InvoiceLineRentInvoiceEntities iLR_invoiceEntities) throws ServerArchipelException {
    	// Current rent price of the entry; in-advance and correction lines start from it, and it
    	// can be replaced for frequency 112 and after the corrections.
    	double price = plpc.getCurrentPriceValue(2);
    	// Seasons are loaded on demand, since the season test below reads getAllSeasons.
    	if (plpc.getSeasonType() != null && plpc.getSeasonType().getAllSeasons() == null) {
    		pdSeasonType.loadInfo(plpc.getSeasonType());
    		pdSeasonType.loadDetails(plpc.getSeasonType());
    	}
    	double discount = plpc.getCurrentDiscountValue(2);
    	// invQuantity sums total circulating inventory of the last SQ week for in-advance lines;
    	// the two correction counters take the increases and decreases summed per wearer.
    	long invQuantity = 0;
    	long invQuantityCorrections_PLUS = 0;
    	long invQuantityCorrections_MINUS = 0;
    	ArrayList<CostCenterReport> costCenterReportLines_PLUS = new ArrayList();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines_PLUS = new ArrayList();
    	ArrayList invoiceLineAdditions_PLUS = new ArrayList();
    	ArrayList<CostCenterReport> costCenterReportBeyondLines_PLUS = new ArrayList();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLines_PLUS = new ArrayList();
    	ArrayList invoiceLineAdditionsBeyondLine_PLUS = new ArrayList();
    	ArrayList<CostCenterReport> costCenterReportLines_MINUS = new ArrayList();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines_MINUS = new ArrayList();
    	ArrayList invoiceLineAdditions_MINUS = new ArrayList();
    	ArrayList<CostCenterReport> costCenterReportBeyondLines_MINUS = new ArrayList();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLines_MINUS = new ArrayList();
    	ArrayList invoiceLineAdditionsBeyondLine_MINUS = new ArrayList();
    	ArrayList<CostCenterReport> costCenterReportLinesAdvance = new ArrayList();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceLinesAdvance = new ArrayList();
    	ArrayList<CostCenterReport> costCenterReportBeyondLinesAdvance = new ArrayList();
    	ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLinesAdvance = new ArrayList();
		ArrayList<CostCenterReport> costCenterReportLinesAdvanceFOC = new ArrayList();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLinesAdvanceFOC = new ArrayList();
        int lastWeekSQItemsInCirculation;
        int lastYearSQItemsInCirculation;
        Iterator it;
        InvoiceLineProduct invLine;
    	DTOSQItemsInCirculation sqItemInCirculation;
    	double coef = invoiceHeader.getCustomer().getContractCoefficient();
		// In-advance lines are built only when the header asks for them; the correction step below
		// runs either way.
		if (invoiceHeader.isShouldGetInAdvanceLines()) {
			// create the in advance lines based on the last status quo found
			lastWeekSQItemsInCirculation = iLR_invoiceEntities.getLastWeekSQItemsInCirculation();
			lastYearSQItemsInCirculation = iLR_invoiceEntities.getLastYearSQItemsInCirculation();
			custInvGen.write_debugMessage(3, "process SQItemInCirculation, create in advance line based on sq found on " + lastWeekSQItemsInCirculation + "/" + lastYearSQItemsInCirculation);
			if (wEmp != null)
				custInvGen.write_debugMessage(4,"wemp=" + wEmp.getID());
			// The next period runs from the week of its start date to the last week that ends
			// before its end date.
			int nextStartYear = ABSUtil.getYearNumberOfWeek(invoiceHeader.getNextPeriodStartDate());
			int nextStartWeek = ABSUtil.getWeekNumber(invoiceHeader.getNextPeriodStartDate());
			Date previousEndOfWeek = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getNextPeriodEndDate());
			int nextEndYear = ABSUtil.getYearNumberOfWeek(previousEndOfWeek);
			int nextEndWeek = ABSUtil.getWeekNumber(previousEndOfWeek);
			// When the next period crosses into a new week-year and the end week came out above
			// 50, the range is collapsed to the single start week, e.g. start Y+1 week 1 with end
			// Y week 52 gives Y+1 week 1 only.
			if (nextStartYear > nextEndYear && nextEndWeek > 50) {
				nextEndYear = nextStartYear;
				nextEndWeek = nextStartWeek;
			}
			// Frequency 112 always bills a single in-advance week, the start week.
			if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
				nextEndYear = nextStartYear;
				nextEndWeek = nextStartWeek;
			}
			if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
				// get coefficient from plpc
				GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
				if (rentPriceFromPLPC instanceof CustomerRentPrice) { // get contract coefficient
					CustomerRentPrice customerRentPrice = (CustomerRentPrice) rentPriceFromPLPC;
					coef = customerRentPrice.getCoefficient();
				}

				// The monthly conversion is skipped for a price of -999.0.
				if(price != -999.0)
					price = transformInMonthlyPrice(price, invoiceHeader, coef, false);
			}
			boolean wearerOk;
			boolean dateOk;
			// Without a known last SQ week and year no in-advance line is built and the in-advance
			// list is left as it is.
			if (lastYearSQItemsInCirculation > 0 && lastWeekSQItemsInCirculation > 0) {
				int maxYear = lastYearSQItemsInCirculation; // last_year
				int maxWeek = lastWeekSQItemsInCirculation; // last_week
				it = sqLinesForInAdvance.iterator();
				while (it.hasNext()) {
					sqItemInCirculation = (DTOSQItemsInCirculation)it.next();
					// Per-wearer mode skips records without a wearer after a warning; they are not
					// removed from the list.
					if (wEmp != null && sqItemInCirculation.getWearerEmploymentID() <= 0) {
						custInvGen.write_warningLOG(res.getString("msgSQONWEARERLEVEL"));
						continue;
					}
					wearerOk = (wEmp == null || wEmp.getID() == sqItemInCirculation.getWearerEmploymentID());
					dateOk=true;
					// With a season type, only the first Season of getAllSeasons is tested; a
					// missing or empty list rejects every record.
					if(plpc.getSeasonType() != null){

						ArrayList seasons = plpc.getSeasonType().getAllSeasons();
						Iterator seasonIt = (seasons != null) ? seasons.iterator() : null;
						boolean weekInSeason = false;
						if (seasonIt != null && seasonIt.hasNext()){
							Season season = (Season) seasonIt.next();
							weekInSeason = season.containsWeek(sqItemInCirculation.getStatusQuoHeader().getWeek());
						}
						if (!weekInSeason)
							dateOk = false;
					}
		            // Matching records are removed further down whatever their week, but only
		            // those from the last SQ week produce in-advance quantities.
		            if (wearerOk && dateOk && plpc.getProduct().getID() == sqItemInCirculation.getProductID() &&
		            		(plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || plpc.getSizeDefinition().getCode().equals("*")) && 
		            		plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) {
						if (maxYear == sqItemInCirculation.getStatusQuoHeader().getYear() && maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek()) {
							custInvGen.write_debugMessage(4, "In advance:" + (fromMaxInv ? " MAXQTY=" + sqItemInCirculation.getMaxInv() + "CIRCINV=" + sqItemInCirculation.getTotalCircInv() :
									" QTYRENTED=" + sqItemInCirculation.getQtyRentedPerPiece() + ", QTYBEYOND=" + sqItemInCirculation.getBeyondLifeTimeCirc()) +
									", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() + ", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
							// Counted over all last-week records; the in-advance line of a wearer
							// shows it as inventory quantity.
							invQuantity += sqItemInCirculation.getTotalCircInv();

							// Free-of-charge in advance is booked once, in the start week, as the
							// week count times the free pieces: 4 weeks with free issued 1, season
							// 2, customer stop 0, rent stop 1 and beyond 3 (percentage 0) gives
							// 28.
							if (plpc.isShowFOCRentOnInvoice()) {
								createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()),
										costCenterReportLinesAdvanceFOC,
										costCenterInvoiceLinesAdvanceFOC,
										nextStartYear,
	                                    nextStartWeek,
	                                    invoiceHeader.getNextPeriodNoWeeks() * (sqItemInCirculation.getFreeIssuedCircInv() +
												sqItemInCirculation.getFreeSeasonCircInv() + sqItemInCirculation.getQtyCustomerRentStop() +
												+ sqItemInCirculation.getQtyRentStop() + (plpc.getPercentageAfterDepreciation() > 0 ? 0 : sqItemInCirculation.getBeyondLifeTimeCirc())), 0, false);
							}
							// The last week's rented and beyond pieces are repeated for each week
							// of the next period; e.g. weeks 10 to 13 add four weekly entries.
							if (nextStartYear == nextEndYear) {
								for (int week = nextStartWeek; week <= nextEndWeek; week++) {
									// Deposit stock is passed as 0, so the free-of-charge lists
									// given in its place are never written by this call.
									if (!fromMaxInv)
										createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece(),
											sqItemInCirculation.getBeyondLifeTimeCirc(), 0,
											new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance,
											costCenterReportBeyondLinesAdvance, costCenterInvoiceBeyondLinesAdvance, costCenterInvoiceLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC,
											nextStartYear, week, plpc.getPercentageAfterDepreciation());
									else
										createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance,
												nextStartYear, week, sqItemInCirculation.getMaxInv(), 0, false);
								}
							} else {
								// A period that crosses week-years is walked in three parts: the
								// rest of the start year, any full years in between, and weeks 1
								// up to the end week of the end year.
								for (int week = nextStartWeek; week <= ABSUtil.getWeeksInYear(nextStartYear); week++) {
									if (!fromMaxInv)
										createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece(),
											sqItemInCirculation.getBeyondLifeTimeCirc(), 0,
											new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance,
											costCenterReportBeyondLinesAdvance, costCenterInvoiceBeyondLinesAdvance, costCenterInvoiceLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC,
											nextStartYear, week, plpc.getPercentageAfterDepreciation());
									else
										createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance,
											nextStartYear, week, sqItemInCirculation.getMaxInv(), 0, false);
								}
								for (int year = nextStartYear + 1; year < nextEndYear; year++)
									for (int week = 1; week <= ABSUtil.getWeeksInYear(year); week++) {
										if (!fromMaxInv)
											createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece(),
												sqItemInCirculation.getBeyondLifeTimeCirc(), 0,
												new CostCenter(sqItemInCirculation.getCostCenterID()),
												costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, costCenterReportBeyondLinesAdvance, costCenterInvoiceBeyondLinesAdvance,
												costCenterInvoiceLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC, year, week, plpc.getPercentageAfterDepreciation());
										else
											createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()),
												costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, year, week, sqItemInCirculation.getMaxInv(), 0, false);
									}
								for (int week = 1; week <= nextEndWeek; week++)	{
									if (!fromMaxInv)
										createCCLinesFromSQItemInCirculation(sqItemInCirculation.getQtyRentedPerPiece(),
											sqItemInCirculation.getBeyondLifeTimeCirc(), 0,
											new CostCenter(sqItemInCirculation.getCostCenterID()),
											costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance, costCenterReportBeyondLinesAdvance, costCenterInvoiceBeyondLinesAdvance,
											costCenterInvoiceLinesAdvanceFOC, costCenterInvoiceLinesAdvanceFOC, nextEndYear, week, plpc.getPercentageAfterDepreciation());
									else
										createCCLines(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesAdvance, costCenterInvoiceLinesAdvance,
												nextEndYear, week, sqItemInCirculation.getMaxInv(), 0, false);
								}
							}
						}
						// Matching records are removed from the in-advance list so they are not
						// used twice.
						it.remove();
					}
				}
				// Hands the reduced list back under the in-advance collection key.
				custInvGen.reduceDataToProcess(CustomerCollection.SQITEMSINADVCANCE, sqLinesForInAdvance);
			}
		}
		// Corrections compare each week of the correction period with the week before it; they are
		// skipped for frequency 112 and when there is no distribution point.
		if (oneWEmpPerDip != null && !oneWEmpPerDip.isEmpty() && invoiceHeader.getInvoiceFrequency().getID() != 112) {
			int startYearCorrections = iLR_invoiceEntities.getStartYearCorrections();
			int endWeekCorrections = iLR_invoiceEntities.getEndWeekCorrections();
			int endYearCorrections = iLR_invoiceEntities.getEndYearCorrections();
			int startWeekCorrections = iLR_invoiceEntities.getStartWeekCorrections();
			custInvGen.write_debugMessage(3, "Calculate corrections for period " + startYearCorrections + "/" + startWeekCorrections + ", " +
					endYearCorrections + "/" + endWeekCorrections + " based on SQItemInCirculation");
			WearerEmployment crtWEmp = null;
			ArrayList<Serializable> sumsOfPreviousQtys = new ArrayList<>();
			ArrayList<WearerEmployment> wePerDip = new ArrayList<>();
			Set<DistributionPoint> keys = oneWEmpPerDip.keySet();
			// Subtype lists handed to the statement preparation: 0 and 2 for regular SQ lookups, 1
			// and 2 for reference lookups.
			ArrayList<Integer> subTypesRegular = new ArrayList<>(Arrays.asList(new Integer[]{Integer.valueOf(0), Integer.valueOf(2)}));
			ArrayList<Integer> subTypesReference = new ArrayList<>(Arrays.asList(new Integer[]{Integer.valueOf(1), Integer.valueOf(2)}));
			// The three prepared statements must exist before any call to
			// getCurrentOrPreviousRecord; the finally block closes them even when a lookup throws.
			try {
				boolean checkInvoicedBU = settingsAndModules.isCheckInvoicedBU();
				sqProcessHelper.prepareStatementsForInvInAdvance(checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, 1, subTypesRegular, false, false);
				sqProcessHelper.prepareStatementsForInvInAdvance(checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, 1, subTypesRegular, false, true);
				sqProcessHelper.prepareStatementsForInvInAdvance(checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, 1, subTypesReference, true, true);
				for (DistributionPoint dip : keys) {
					wePerDip = oneWEmpPerDip.get(dip);
					boolean sqOnWearerLevel = settingsAndModules.isSqOnWearerLevel();
					// Without SQ on wearer level a point with no wearers gets a placeholder
					// employment with ID -1, which the corrections later turn into null; the
					// placeholder is added to the map's own list.
					if (!sqOnWearerLevel && wePerDip.size() == 0)
						wePerDip.add(new WearerEmployment(-1L));
					Iterator<WearerEmployment> itWEmps2 = wePerDip.iterator();
					while (itWEmps2.hasNext()) {
						crtWEmp = itWEmps2.next();
						// Fixed layout per wearer: 0 and 1 are maps of rented and beyond increases
						// per sequence, 2 the total increase, 3 and 4 the matching decrease maps,
						// 5 the total decrease.
						sumsOfPreviousQtys = new ArrayList<>(6);
						sumsOfPreviousQtys.add(new HashMap());
						sumsOfPreviousQtys.add(new HashMap());
						sumsOfPreviousQtys.add(Long.valueOf(0L));
						sumsOfPreviousQtys.add(new HashMap());
						sumsOfPreviousQtys.add(new HashMap());
						sumsOfPreviousQtys.add(Long.valueOf(0L));
						// Resets the same six slots to fresh empty values, so nothing carries over
						// from the previous wearer.
						sumsOfPreviousQtys.set(0, new HashMap<>());
						sumsOfPreviousQtys.set(1, new HashMap<>());
						sumsOfPreviousQtys.set(2, 0L);
						sumsOfPreviousQtys.set(3, new HashMap<>());
						sumsOfPreviousQtys.set(4, new HashMap<>());
						sumsOfPreviousQtys.set(5, 0L);
						// Sequence counters start at 1 so all weeks add to one key; for BNL
						// customers or max-inventory mode they start at 0 and, for BNL, each
						// increase or decrease opens a new key.
						ArrayList<Integer> seqCorrections = new ArrayList<>(4);
						boolean isCustomerBNL = settingsAndModules.isCustomerBNL();
						seqCorrections.add(0, Integer.valueOf(!isCustomerBNL && !fromMaxInv ? 1 : 0));
						seqCorrections.add(1, Integer.valueOf(!isCustomerBNL && !fromMaxInv ? 1 : 0));
						seqCorrections.add(2, Integer.valueOf(!isCustomerBNL && !fromMaxInv ? 1 : 0));
						seqCorrections.add(3, Integer.valueOf(!isCustomerBNL && !fromMaxInv ? 1 : 0));
						// Only the first week of the correction period is flagged as the first
						// week, which matters for monthly invoices when the previous record is
						// read.
						if (startYearCorrections == endYearCorrections) {
							for (int week = startWeekCorrections; week <= endWeekCorrections; week++) {
								createCCLinesFromSQItemInCirculationCorrections(sqProcessHelper, startYearCorrections, week, invoiceHeader, crtWEmp, dip, plpc,
										costCenterReportLines_PLUS, costCenterInvoiceLines_PLUS, invoiceLineAdditions_PLUS,
										costCenterReportBeyondLines_PLUS, costCenterInvoiceBeyondLines_PLUS, invoiceLineAdditionsBeyondLine_PLUS,
										costCenterReportLines_MINUS, costCenterInvoiceLines_MINUS, invoiceLineAdditions_MINUS,
										costCenterReportBeyondLines_MINUS, costCenterInvoiceBeyondLines_MINUS, invoiceLineAdditionsBeyondLine_MINUS,
										sumsOfPreviousQtys, seqCorrections, sizesInvoicedPerCPFM, week == startWeekCorrections);
							}
						} else {
							// Year-crossing correction periods are walked as the rest of the start
							// year, the full years in between, then weeks 1 up to the end week.
							for (int week = startWeekCorrections; week <= ABSUtil.getWeeksInYear(startYearCorrections); week++) {
								createCCLinesFromSQItemInCirculationCorrections(sqProcessHelper, startYearCorrections, week, invoiceHeader, crtWEmp, dip, plpc,
										costCenterReportLines_PLUS, costCenterInvoiceLines_PLUS, invoiceLineAdditions_PLUS,
										costCenterReportBeyondLines_PLUS, costCenterInvoiceBeyondLines_PLUS, invoiceLineAdditionsBeyondLine_PLUS,
										costCenterReportLines_MINUS, costCenterInvoiceLines_MINUS, invoiceLineAdditions_MINUS,
										costCenterReportBeyondLines_MINUS, costCenterInvoiceBeyondLines_MINUS, invoiceLineAdditionsBeyondLine_MINUS,
										sumsOfPreviousQtys, seqCorrections, sizesInvoicedPerCPFM, week == startWeekCorrections);
							}
							for (int year = startYearCorrections + 1; year < endYearCorrections; year++)
								for (int week = 1; week <= ABSUtil.getWeeksInYear(year); week++) {
									createCCLinesFromSQItemInCirculationCorrections(sqProcessHelper, year, week, invoiceHeader, crtWEmp, dip, plpc,
											costCenterReportLines_PLUS, costCenterInvoiceLines_PLUS, invoiceLineAdditions_PLUS,
											costCenterReportBeyondLines_PLUS, costCenterInvoiceBeyondLines_PLUS, invoiceLineAdditionsBeyondLine_PLUS,
											costCenterReportLines_MINUS, costCenterInvoiceLines_MINUS, invoiceLineAdditions_MINUS,
											costCenterReportBeyondLines_MINUS, costCenterInvoiceBeyondLines_MINUS, invoiceLineAdditionsBeyondLine_MINUS,
											sumsOfPreviousQtys, seqCorrections, sizesInvoicedPerCPFM, false);
								}
							for (int week = 1; week <= endWeekCorrections; week++) {
								createCCLinesFromSQItemInCirculationCorrections(sqProcessHelper, endYearCorrections, week, invoiceHeader, crtWEmp, dip, plpc,
										costCenterReportLines_PLUS, costCenterInvoiceLines_PLUS, invoiceLineAdditions_PLUS,
										costCenterReportBeyondLines_PLUS, costCenterInvoiceBeyondLines_PLUS, invoiceLineAdditionsBeyondLine_PLUS,
										costCenterReportLines_MINUS, costCenterInvoiceLines_MINUS, invoiceLineAdditions_MINUS,
										costCenterReportBeyondLines_MINUS, costCenterInvoiceBeyondLines_MINUS, invoiceLineAdditionsBeyondLine_MINUS,
										sumsOfPreviousQtys, seqCorrections, sizesInvoicedPerCPFM, false);
							}
						}
						// Adds this wearer's totals from slots 2 and 5 to the counters put on the
						// correction lines as inventory quantity.
						invQuantityCorrections_PLUS += (Long) sumsOfPreviousQtys.get(2);
						invQuantityCorrections_MINUS += (Long) sumsOfPreviousQtys.get(5);
					}
				}
			} finally {
				// Closes the statements opened above whether the loop finishes or throws.
				sqProcessHelper.closeStatementsForInvInAdvance();
			}
		}

		// Corrections keep the price and discount of the previous invoice's matching line when
		// that invoice had a next period; otherwise they use the current price and discount.
		double priceForCorrections = price;
		double discountForCorrections = discount;
		InvoiceHeader previousIH = invoiceEntities.getPreviousIH();
		if(previousIH != null && previousIH.getNextPeriodStartDate() != null){
			InvoiceLine previousInvoiceLine = previousIH.getInvoiceLine(plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod());
			if (previousInvoiceLine != null) {
				priceForCorrections = previousInvoiceLine.getPrice();
				discountForCorrections = previousInvoiceLine.getDiscountPercentage();
			}
		}

		double priceForCorrectionsPM = priceForCorrections;
		double discountForCorrectionsPM = discountForCorrections;
		boolean isNETPRICEONINVOICE = settingsAndModules.isNETPRICEONINVOICE();
		// Net-price mode folds the discount into the correction price; a price of -999.0 is left
		// as it is.
		if (isNETPRICEONINVOICE && priceForCorrectionsPM != -999.0) {
			priceForCorrectionsPM = getNETPrice(priceForCorrectionsPM, discountForCorrections, invoiceHeader.getCustomer().getCurrency().getDecimals());
			discountForCorrectionsPM = 0;
		}

		// One line for all positive corrections; its amount is computed only when the current
		// price is not -999.0.
		if (costCenterReportLines_PLUS != null && costCenterReportLines_PLUS.size() != 0) {
			double quantity = ccrp.processCostCenterReport(costCenterReportLines_PLUS, priceForCorrectionsPM, discountForCorrectionsPM, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			
			double notRoundedAmount = 0.0D;
			if (price != -999.0)
				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines_PLUS, priceForCorrectionsPM, discountForCorrectionsPM, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			// Delivered amounts are summed over the cost centers of the positive correction rows.
			int deliveredAmtIncludingNoCharge = ilR_UtilityBean.processCCDelAmounts(deliveredAmtIncludingNoChargeCC, costCenterInvoiceLines_PLUS);
			invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
					priceForCorrectionsPM, discountForCorrectionsPM, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
			// With a wearer the line gets subtype 1 and the total increase as inventory; without
			// one it gets subtype 8.
			if (wEmp != null) {
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
				invLine.setInvoiceLineSubType(1L);
				invLine.setWearerEmployment(wEmp);
				invLine.setInventoryQty(invQuantityCorrections_PLUS);
			} else
				invLine.setInvoiceLineSubType(8L);
			// Customers with a weekly minimum invoice amount exclude correction lines from the
			// minimum.
			if (invLine.getInvoiceHeader().getCustomer().isWeeklyMinInvAmount()) // the line is not subject to minimum amount
				invLine.setSubjectToMinimum(false);
			invLine.setAllCostCenterReportLines(costCenterReportLines_PLUS);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_PLUS);
			invLine.setAllInvoiceLineAdditions(invoiceLineAdditions_PLUS);
		}
		// One line for all negative corrections, built like the positive one, with the total
		// decrease as inventory quantity.
		if (costCenterReportLines_MINUS != null && costCenterReportLines_MINUS.size() != 0) {
            double quantity = ccrp.processCostCenterReport(costCenterReportLines_MINUS, priceForCorrectionsPM, discountForCorrectionsPM, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
            double notRoundedAmount = 0.0D;
            if (price != -999.0) {
                notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines_MINUS, priceForCorrectionsPM, discountForCorrectionsPM, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
            }
            int deliveredAmtIncludingNoCharge = ilR_UtilityBean.processCCDelAmounts(deliveredAmtIncludingNoChargeCC, costCenterInvoiceLines_MINUS);
            invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
            plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
			priceForCorrectionsPM, discountForCorrectionsPM, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
					if (wEmp != null) {
                        pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
                        invLine.setInvoiceLineSubType(1L);
                        invLine.setWearerEmployment(wEmp);
                        invLine.setInventoryQty(invQuantityCorrections_MINUS);
                    } else {
                        invLine.setInvoiceLineSubType(8L);
                    }
                    if (invLine.getInvoiceHeader().getCustomer().isWeeklyMinInvAmount()) // the line is not subject to minimum amount
                        invLine.setSubjectToMinimum(false);
                    invLine.setAllCostCenterReportLines(costCenterReportLines_MINUS);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines_MINUS);
                    invLine.setAllInvoiceLineAdditions(invoiceLineAdditions_MINUS);
                }

				// The in-advance price is chosen after the correction lines are built, so they
				// keep priceForCorrections. Setting 1 takes the price at the start date and keeps
				// the current price when that lookup gives -999.0; otherwise the future-price
				// setting takes the future price.
				int inAdvancePriceDate = settingsAndModules.getInAdvancePriceDate();
				boolean isInvoiceFuturePrice = settingsAndModules.isInvoiceFuturePrice();
				// in advance - use first or the last price, depending of InAdvancePriceDate system parameter
				if(inAdvancePriceDate == 1) {
					double priceInAdv = getRentPriceAtDate(plpc, invoiceHeader, priceLists, 0);
					if (priceInAdv != -999.0)
						price = priceInAdv;
				}else if(isInvoiceFuturePrice)
					price =  getRentPriceInFuture(plpc, invoiceHeader, priceLists, 0);

				// Free-of-charge in-advance line at price 0 with subtype 45, built from the
				// start-week entries made above.
				if (costCenterReportLinesAdvanceFOC != null && costCenterReportLinesAdvanceFOC.size() != 0) {
					double quantity = ccrp.processCostCenterReport(costCenterReportLinesAdvanceFOC, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					ccil.processCostCenterInvoice(costCenterInvoiceLinesAdvanceFOC, 0, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					InvoiceLineType invLineType = invoiceEntities.getInvoiceLineTypes().get(1);
					ArrayList<InvoiceLineSubType> invLineSubTypes = new ArrayList<InvoiceLineSubType>();
					InvoiceLineSubType invLineSubType = new InvoiceLineSubType();
					invLineSubType.setSubtype(45L);
					invLineSubTypes.add(invLineSubType);
					invLineType.setSubType(invLineSubTypes);
					invLine = createProductInvoiceLine(invLineType, invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							0, 0, quantity, 0, 0, 0.0, plpc.getProcessBU_ID(), 0, null, plpc, 0, 0);
					invLine.setInvoiceLineSubType(45L);
					invLine.setAllCostCenterReportLines(costCenterReportLinesAdvanceFOC);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAdvanceFOC);
				}
                // In-advance rent line with subtype 7; per wearer it carries the last week's total
                // circulating inventory.
                if (costCenterReportLinesAdvance != null && costCenterReportLinesAdvance.size() != 0) {
					double priceAdv = price;
					double discountAdv = discount;
					if (isNETPRICEONINVOICE && priceAdv != -999.0) {
						priceAdv = getNETPrice(priceAdv, discountAdv, invoiceHeader.getCustomer().getCurrency().getDecimals());
						discountAdv = 0;
					}
					double quantity = ccrp.processCostCenterReport(costCenterReportLinesAdvance, priceAdv, discountAdv, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					double notRoundedAmount = 0.0D;
					if (price != -999.0)
						notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesAdvance, priceAdv, discountAdv, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							priceAdv, discountAdv, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
					if (wEmp != null) {
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
						invLine.setWearerEmployment(wEmp);
						invLine.setInventoryQty(invQuantity);
					}
					// For frequency 112 the line keeps the coefficient used when the price was
					// turned into a monthly one.
					if(invoiceHeader.getInvoiceFrequency().getID() == 112){
                    	invLine.setContractCoefficient(coef);
                    }
					invLine.setInvoiceLineSubType(7L);
					invLine.setAllCostCenterReportLines(costCenterReportLinesAdvance);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAdvance);
				}
                // Beyond-lifetime corrections are priced like in-arrear beyond lines: discount 100
                // minus the after-depreciation percentage, e.g. 40 percent gives 60.
                double discountBL = 100 - plpc.getPercentageAfterDepreciation();
                double priceForCorrectionsBL = priceForCorrections;
                if (isNETPRICEONINVOICE && priceForCorrections != -999.0) {
                    priceForCorrectionsBL = getNETPrice(priceForCorrectionsBL, discountBL, invoiceHeader.getCustomer().getCurrency().getDecimals());
                    discountBL = 0;
                }
                // Positive beyond-lifetime correction line; it ends with subtype 8, and a wearer
                // is attached when one is given.
                if (costCenterReportBeyondLines_PLUS != null && costCenterReportBeyondLines_PLUS.size() != 0) {
					double quantity = ccrp.processCostCenterReport(costCenterReportBeyondLines_PLUS, priceForCorrectionsBL, discountBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					double notRoundedAmount = 0.0D;
					if (price != -999.0)
						notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceBeyondLines_PLUS, priceForCorrectionsBL, discountBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							priceForCorrectionsBL, discountBL, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
					if (wEmp != null) {
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
						invLine.setInvoiceLineSubType(1L);
						invLine.setWearerEmployment(wEmp);
					}
					invLine.setInvoiceLineSubType(8L);
					if (invLine.getInvoiceHeader().getCustomer().isWeeklyMinInvAmount()) // the line is not subject to minimum amount
						invLine.setSubjectToMinimum(false);
					invLine.setAllCostCenterReportLines(costCenterReportBeyondLines_PLUS);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLines_PLUS);
					invLine.setAllInvoiceLineAdditions(invoiceLineAdditionsBeyondLine_PLUS);
				}
          	    // Negative beyond-lifetime correction line, built the same way with its own
          	    // additions list.
          	    if (costCenterReportBeyondLines_MINUS != null && costCenterReportBeyondLines_MINUS.size() != 0) {
					double quantity = ccrp.processCostCenterReport(costCenterReportBeyondLines_MINUS, priceForCorrectionsBL, discountBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					double notRoundedAmount = 0.0D;
					if (price != -999.0)
						notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceBeyondLines_MINUS, priceForCorrectionsBL, discountBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							priceForCorrectionsBL, discountBL, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
					if (wEmp != null) {
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
						invLine.setInvoiceLineSubType(1L);
						invLine.setWearerEmployment(wEmp);
					}
					invLine.setInvoiceLineSubType(8L);
					if (invLine.getInvoiceHeader().getCustomer().isWeeklyMinInvAmount()) // the line is not subject to minimum amount
						invLine.setSubjectToMinimum(false);
					invLine.setAllCostCenterReportLines(costCenterReportBeyondLines_MINUS);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLines_MINUS);
					invLine.setAllInvoiceLineAdditions(invoiceLineAdditionsBeyondLine_MINUS);
				}
		        // In-advance beyond-lifetime line at the in-advance price with the depreciation
		        // discount and subtype 7.
		        if (costCenterReportBeyondLinesAdvance != null && costCenterReportBeyondLinesAdvance.size() != 0) {
					double priceAdvBL = price;
					double discountAdvBL = 100 - plpc.getPercentageAfterDepreciation();
					if (isNETPRICEONINVOICE && priceAdvBL != -999.0) {
						priceAdvBL = getNETPrice(priceAdvBL, discountAdvBL, invoiceHeader.getCustomer().getCurrency().getDecimals());
						discountAdvBL = 0;
					}
					double quantity = ccrp.processCostCenterReport(costCenterReportBeyondLinesAdvance, priceAdvBL, discountAdvBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					double notRoundedAmount = 0.0D;
					if (price != -999.0)
						notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceBeyondLinesAdvance, priceAdvBL, discountAdvBL, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
					invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							priceAdvBL, discountAdvBL, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
					if (wEmp != null) {
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
						invLine.setWearerEmployment(wEmp);
					}
					invLine.setInvoiceLineSubType(7L);
					invLine.setAllCostCenterReportLines(costCenterReportBeyondLinesAdvance);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceBeyondLinesAdvance);
				}
				// Drops the local list references once the lines that use them have been created.
				costCenterReportLines_PLUS = null; costCenterInvoiceLines_PLUS = null; invoiceLineAdditions_PLUS = null;
				costCenterReportBeyondLines_PLUS = null; costCenterInvoiceBeyondLines_PLUS = null; invoiceLineAdditionsBeyondLine_PLUS = null;
				costCenterReportLines_MINUS = null; costCenterInvoiceLines_MINUS = null; invoiceLineAdditions_MINUS = null;
				costCenterReportBeyondLines_MINUS = null; costCenterInvoiceBeyondLines_MINUS = null; invoiceLineAdditionsBeyondLine_MINUS = null;
				costCenterReportLinesAdvance = null; costCenterInvoiceLinesAdvance = null;
				costCenterReportBeyondLinesAdvance = null; costCenterInvoiceBeyondLinesAdvance = null;

    }

	/**
	 * Writes one week's quantities into the price-keyed maps. The after-depreciation percentage
	 * decides the split: at 100 rented and beyond go into one rent entry (5+2 gives 7), at 0 only
	 * the rented 5 are kept, otherwise 5 go to rent and 2 to beyond. Deposit stock and
	 * free-of-charge quantities are added beside them; in return-pool mode only the pool quantity
	 * is written.
	 */
	public void createCCLinesFromSQItemInCirculation(long qtyRentedPerPiece, long qtyBeyondLifeTimeCirc, long qtyDepositStock, long qtyRentedPerPiecePool, long qtyFreeOfCharge,
			CostCenter costCenter, HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice,
			HashMap costCenterReportBeyondLinesPerPrice, HashMap costCenterInvoiceBeyondLinesPerPrice,
			HashMap costCenterReportDepositStockLinesPerPrice, HashMap costCenterInvoiceDepositStockLinesPerPrice,
			HashMap costCenterReportLinesPerPricePool, HashMap costCenterInvoiceLinesPerPricePool, ArrayList costCenterReportLinesFreeOfCharge, ArrayList costCenterInvoiceLinesFreeOfCharge, int year, int week,
			int percentageAfterDepreciation, double price, double deliveredQty, boolean updateDelQty, boolean rentReturnPoolItems, String budgetCode, BusinessUnit processBU,
			HashMap invoicelineActivitiesPerProcBU_PerPrice,
			HashMap invoicelineActivitiesBeyondPerProcBU_PerPrice,
			HashMap invoicelineActivitiesDepositStockPerProcBU_PerPrice,
			HashMap invoicelineActivitiesFreeOfChargePerProcBU) {
        // Beans are looked up per call and override the inherited fields of the same names inside
        // this method.
        CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
        CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
        InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		if (!rentReturnPoolItems) {
			if (qtyRentedPerPiece != 0 || qtyBeyondLifeTimeCirc != 0) {
				if (percentageAfterDepreciation == 100) { // create only one line
					ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPrice, costCenter, year, week, qtyRentedPerPiece + qtyBeyondLifeTimeCirc, price, budgetCode);
					// Only the rent entries receive the delivered quantity and update flag;
					// beyond-lifetime and deposit entries get 0 and false.
					ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, qtyRentedPerPiece + qtyBeyondLifeTimeCirc, price, deliveredQty, updateDelQty, false, 0, budgetCode);
					// Per-unit activity entries are written only when the caller passed a
					// processing business unit.
					if (processBU != null)
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, processBU, year, week, qtyRentedPerPiece + qtyBeyondLifeTimeCirc, 0, price, budgetCode, costCenter);
				} else if (percentageAfterDepreciation == 0) { // create one line for Rent
					if (qtyRentedPerPiece != 0) {
						ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPrice, costCenter, year, week, qtyRentedPerPiece, price, budgetCode);
						ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, qtyRentedPerPiece, price, deliveredQty, updateDelQty, false, 0, budgetCode);
						if (processBU != null)
							ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, processBU, year, week, qtyRentedPerPiece, 0, price, budgetCode, costCenter);
					}
				} else {
					if (qtyRentedPerPiece != 0) {
						ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPrice, costCenter, year, week, qtyRentedPerPiece, price, budgetCode);
						ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, qtyRentedPerPiece, price, deliveredQty, updateDelQty, false, 0, budgetCode);
						if (processBU != null)
							ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, processBU, year, week, qtyRentedPerPiece, 0, price, budgetCode, costCenter);
					}
					if (qtyBeyondLifeTimeCirc != 0) {
						ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportBeyondLinesPerPrice, costCenter, year, week, qtyBeyondLifeTimeCirc, price, budgetCode);
						ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceBeyondLinesPerPrice, costCenter, qtyBeyondLifeTimeCirc, price, 0, false, false, 0, budgetCode);
						if (processBU != null)
							ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesBeyondPerProcBU_PerPrice, processBU, year, week, qtyBeyondLifeTimeCirc, 0, price, budgetCode, costCenter);
					}
				}
			}
			// Deposit stock is written only when its report map is given and its quantity is not
			// 0.
			if (qtyDepositStock != 0 && costCenterReportDepositStockLinesPerPrice != null) {
				ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportDepositStockLinesPerPrice, costCenter, year, week, qtyDepositStock, price, budgetCode);
				ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceDepositStockLinesPerPrice, costCenter, qtyDepositStock, price, 0, false, false, 0, budgetCode);
				if (processBU != null)
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesDepositStockPerProcBU_PerPrice, processBU, year, week, qtyDepositStock, 0, price, budgetCode, costCenter);
			}
			// Free-of-charge entries need a positive quantity and use the non-budget list methods,
			// since that line is billed at 0.
			if (qtyFreeOfCharge > 0 && costCenterReportLinesFreeOfCharge != null) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLinesFreeOfCharge, costCenter, year, week, qtyFreeOfCharge);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, costCenter, qtyFreeOfCharge);
				if (processBU != null)
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesFreeOfChargePerProcBU, processBU, year, week, qtyFreeOfCharge, 0, 0, costCenter);
			}
		} else if (qtyRentedPerPiecePool != 0 && costCenterReportLinesPerPricePool != null && costCenterInvoiceLinesPerPricePool != null) {
			ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPricePool, costCenter, year, week, qtyRentedPerPiecePool, price, budgetCode);
			ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPricePool, costCenter, qtyRentedPerPiecePool, price, 0, false, false, 0, budgetCode);
		}
	}
	/**
	 * List-based form used for in-advance lines and corrections: the same percentage split as the
	 * map form, with no price, budget or business unit. Deposit stock is written only when both of
	 * its lists are given.
	 */
	public void createCCLinesFromSQItemInCirculation(long qtyRentedPerPiece, long qtyBeyondLifeTimeCirc, long qtyDepositStock, CostCenter costCenter,
			ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, ArrayList costCenterReportBeyondLines, ArrayList costCenterInvoiceBeyondLines,
			ArrayList costCenterReportDepositStockLines, ArrayList costCenterInvoiceDepositStockLines,			
			int year,
			int week, int percentageAfterDepreciation) {
		if (qtyRentedPerPiece != 0 || qtyBeyondLifeTimeCirc != 0) {
            // The local beans exist only inside this block; the deposit-stock step below uses the
            // inherited ccrp and ccil fields.
            CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
            CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			if (percentageAfterDepreciation == 100) { // create only one line
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, qtyRentedPerPiece + qtyBeyondLifeTimeCirc);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, qtyRentedPerPiece + qtyBeyondLifeTimeCirc);
			} else if (percentageAfterDepreciation == 0) { // create one line for Rent
				if (qtyRentedPerPiece != 0) {
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, qtyRentedPerPiece);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, qtyRentedPerPiece);
				}
			} else {
				if (qtyRentedPerPiece != 0) {
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, qtyRentedPerPiece);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, qtyRentedPerPiece);
				}
				if (qtyBeyondLifeTimeCirc != 0) {
					ccrp.insertOrUpdateCostCenterReport(costCenterReportBeyondLines, costCenter, year, week, qtyBeyondLifeTimeCirc);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceBeyondLines, costCenter, qtyBeyondLifeTimeCirc);
				}
			}
		}
		if (qtyDepositStock != 0 && costCenterReportDepositStockLines != null && costCenterInvoiceDepositStockLines != null) {
			this.ccrp.insertOrUpdateCostCenterReport(costCenterReportDepositStockLines, costCenter, year, week, qtyDepositStock);
			this.ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceDepositStockLines, costCenter, qtyDepositStock);
		}
    }

    /**
     * Convenience form that runs the correction step with fromMaxInv set to false.
     */
    protected void createCCLinesFromSQItemInCirculationCorrections(SQProcessHelper sqHelperSQItems, int year, int week, InvoiceHeader invoiceHeader,
																   WearerEmployment wemp, DistributionPoint dip, ProductListPerCustomer plpc,
																   ArrayList<CostCenterReport> costCenterReportLines_PLUS, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines_PLUS, ArrayList invoiceLineAdditions_PLUS,
																   ArrayList<CostCenterReport> costCenterReportBeyondLines_PLUS, ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLines_PLUS, ArrayList invoiceBeyondLineAdditions_PLUS,
																   ArrayList<CostCenterReport> costCenterReportLines_MINUS, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines_MINUS, ArrayList invoiceLineAdditions_MINUS,
																   ArrayList<CostCenterReport> costCenterReportBeyondLines_MINUS, ArrayList<CostCenterInvoiceLine> costCenterInvoiceBeyondLines_MINUS, ArrayList invoiceBeyondLineAdditions_MINUS,
																   ArrayList<Serializable> sums, ArrayList<Integer> seqCorrections,
																   ArrayList sizesAlreadyInvoiced, boolean firstWeekMonthlyInvoice) throws ServerArchipelException {
		createCCLinesFromSQItemInCirculationCorrections(sqHelperSQItems, year, week, invoiceHeader, wemp, dip, plpc, costCenterReportLines_PLUS, costCenterInvoiceLines_PLUS, invoiceLineAdditions_PLUS,
                costCenterReportBeyondLines_PLUS, costCenterInvoiceBeyondLines_PLUS, invoiceBeyondLineAdditions_PLUS, costCenterReportLines_MINUS, costCenterInvoiceLines_MINUS, invoiceLineAdditions_MINUS,
                costCenterReportBeyondLines_MINUS, costCenterInvoiceBeyondLines_MINUS, invoiceBeyondLineAdditions_MINUS, sums, seqCorrections, sizesAlreadyInvoiced, firstWeekMonthlyInvoice, false);
	}

    /**
     * One week of corrections for one wearer at one distribution point. It reads the week's record
     * and its previous record, takes the differences, adds them to the per-sequence sums shared
     * across the weeks, and writes the running totals for this week into the PLUS and MINUS lists.
     * A week with no earlier change writes nothing.
     */
    protected void createCCLinesFromSQItemInCirculationCorrections(SQProcessHelper sqHelperSQItems, int year, int week, InvoiceHeader invoiceHeader, WearerEmployment wemp,
                                                            DistributionPoint dip, ProductListPerCustomer plpc, ArrayList costCenterReportLines_PLUS, ArrayList costCenterInvoiceLines_PLUS, ArrayList invoiceLineAdditions_PLUS,
                                                            ArrayList costCenterReportBeyondLines_PLUS, ArrayList costCenterInvoiceBeyondLines_PLUS, ArrayList invoiceBeyondLineAdditions_PLUS,
                                                            ArrayList costCenterReportLines_MINUS, ArrayList costCenterInvoiceLines_MINUS, ArrayList invoiceLineAdditions_MINUS,
                                                            ArrayList costCenterReportBeyondLines_MINUS, ArrayList costCenterInvoiceBeyondLines_MINUS, ArrayList invoiceBeyondLineAdditions_MINUS,
															ArrayList sums, ArrayList seqCorrections,
                                                            ArrayList sizesAlreadyInvoiced, boolean firstWeekMonthlyInvoice, boolean fromMaxInv) throws ServerArchipelException {

		// The first-week flag only matters for monthly invoice frequencies.
		firstWeekMonthlyInvoice = firstWeekMonthlyInvoice && invoiceHeader.getInvoiceFrequency().isMonthly();
		// The current record for the week; the "*" size asks for size -1, and without invoiced-BU
		// checking the business unit is -1. With no record the week is skipped.
		SQItemInCirculation sqItemInCirculation = pdSQItemInCirculation.getCurrentOrPreviousRecord(sqHelperSQItems, year, week, wemp, wemp.getID(), dip.getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getCode().equals("*") ? -1 : plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), true,
				settingsAndModules.isCheckInvoicedBU() ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, sizesAlreadyInvoiced, false, false, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
		if (sqItemInCirculation == null) return;
		boolean useReferenceSQItems = ilR_UtilityBean.isUseReferenceSQItems();
		// The previous record, read with the first-week and reference-SQ flags; when there is none
		// the week adds nothing.
		SQItemInCirculation prevSQItemInCirculation = pdSQItemInCirculation.getCurrentOrPreviousRecord(sqHelperSQItems, year, week, wemp, wemp.getID(), dip.getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getCode().equals("*") ? -1 : plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false,
				settingsAndModules.isCheckInvoicedBU() ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, sizesAlreadyInvoiced, firstWeekMonthlyInvoice, useReferenceSQItems, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
		if (prevSQItemInCirculation == null) return;

		// Weekly variations are current minus previous, e.g. 12 rented now and 9 before gives +3.
		long qtyRentedPerPiece = sqItemInCirculation.getQtyRentedPerPiece() - prevSQItemInCirculation.getQtyRentedPerPiece();
		long qtyBeyondLifeTime = sqItemInCirculation.getBeyondLifeTimeCirc() - prevSQItemInCirculation.getBeyondLifeTimeCirc();
		long qtyTotalCircInv = sqItemInCirculation.getTotalCircInv() - prevSQItemInCirculation.getTotalCircInv();
		// The unclamped variations are kept for the debug message below.
		long qtyRentPerPieceSaved = qtyRentedPerPiece; // keep the original variations for the debug message
		long beyondLifeTimeSaved = qtyBeyondLifeTime;
		long qtyMaxItem = sqItemInCirculation.getMaxInv() - prevSQItemInCirculation.getMaxInv();
		if (!fromMaxInv) {
			// At 100 percent beyond-lifetime pieces count as rent, so their variation is moved
			// into the rented variation.
			if (plpc.getPercentageAfterDepreciation() == 100) {
				qtyRentedPerPiece += qtyBeyondLifeTime; // the beyond lifetime will be added to rent
				qtyBeyondLifeTime = 0;
			}

            // For rent period 1 decreases are clamped to 0: a negative rented change stays only
            // while beyond grew and the percentage is not 0; e.g. -2 with beyond +1 at 40 percent
            // stays -2.
            if (invoiceHeader.getCustomer().getRentPeriod() == 1) {
                if (qtyRentedPerPiece < 0 && (qtyBeyondLifeTime <= 0 || plpc.getPercentageAfterDepreciation() == 0))
                    qtyRentedPerPiece = 0;
                if (qtyBeyondLifeTime < 0)
                    qtyBeyondLifeTime = 0;
                if (qtyTotalCircInv < 0)
                    qtyTotalCircInv = 0;
            }
        }
        // Current sequence numbers for rented and beyond, increases and decreases, shared with the
        // caller's list across weeks.
        Integer qtyRentedPerPieceSeq_PLUS = (Integer) seqCorrections.get(0);
        Integer qtyBeyondLifeTimeSeq_PLUS = (Integer) seqCorrections.get(1);
        Integer qtyRentedPerPieceSeq_MINUS = (Integer) seqCorrections.get(2);
        Integer qtyBeyondLifeTimeSeq_MINUS = (Integer) seqCorrections.get(3);
        // For BNL customers each week with an increase or decrease moves its counter on, so every
        // change gets its own key in the sums.
        if(settingsAndModules.isCustomerBNL()) {
 
            if (qtyRentedPerPiece > 0) { // sequence for rented
                qtyRentedPerPieceSeq_PLUS++;
                seqCorrections.set(0, qtyRentedPerPieceSeq_PLUS);
            }
            if (qtyBeyondLifeTime > 0) { // sequence for beyond lifetime
                qtyBeyondLifeTimeSeq_PLUS++;
                seqCorrections.set(1, qtyBeyondLifeTimeSeq_PLUS);
            }
            if (qtyRentedPerPiece < 0) { // sequence for rented
                qtyRentedPerPieceSeq_MINUS++;
                seqCorrections.set(2, qtyRentedPerPieceSeq_MINUS);
            }
            if (qtyBeyondLifeTime < 0) { // sequence for beyond lifetime
                qtyBeyondLifeTimeSeq_MINUS++;
                seqCorrections.set(3, qtyBeyondLifeTimeSeq_MINUS);
            }
        }
		// Per-sequence sums of increases and decreases, held in the caller's list so they persist
		// from week to week.
		HashMap qtyRentedPerPiecePerSEQ_PLUS = (HashMap) sums.get(0);
		HashMap qtyBeyondLifeTimePerSEQ_PLUS = (HashMap) sums.get(1);
		HashMap qtyRentedPerPiecePerSEQ_MINUS = (HashMap) sums.get(3);
		HashMap qtyBeyondLifeTimePerSEQ_MINUS = (HashMap) sums.get(4);
            // sums of the quantities per sequence

        Long sumQtyRentedPerPiecePerSEQ_PLUS = (Long) qtyRentedPerPiecePerSEQ_PLUS.get(qtyRentedPerPieceSeq_PLUS);
        Long sumQtyBeyondLifeTimePerSEQ_PLUS = (Long) qtyBeyondLifeTimePerSEQ_PLUS.get(qtyBeyondLifeTimeSeq_PLUS);
        Long sumQtyRentedPerPiecePerSEQ_MINUS = (Long) qtyRentedPerPiecePerSEQ_MINUS.get(qtyRentedPerPieceSeq_MINUS);
        Long sumQtyBeyondLifeTimePerSEQ_MINUS = (Long) qtyBeyondLifeTimePerSEQ_MINUS.get(qtyBeyondLifeTimeSeq_MINUS);
        // The variation is added to its sequence's sum: without BNL all weeks share key 1, so +3
        // in one week and +2 later give 5.
        if (!fromMaxInv) {
            if (qtyRentedPerPiece > 0) {
                if (sumQtyRentedPerPiecePerSEQ_PLUS == null) sumQtyRentedPerPiecePerSEQ_PLUS = 0l;
                sumQtyRentedPerPiecePerSEQ_PLUS += qtyRentedPerPiece;
                qtyRentedPerPiecePerSEQ_PLUS.put(qtyRentedPerPieceSeq_PLUS, sumQtyRentedPerPiecePerSEQ_PLUS);
            }

            if (qtyBeyondLifeTime > 0) {
                if (sumQtyBeyondLifeTimePerSEQ_PLUS == null)
                    sumQtyBeyondLifeTimePerSEQ_PLUS = 0l;
                sumQtyBeyondLifeTimePerSEQ_PLUS += qtyBeyondLifeTime;
                qtyBeyondLifeTimePerSEQ_PLUS.put(qtyBeyondLifeTimeSeq_PLUS, sumQtyBeyondLifeTimePerSEQ_PLUS);
            }
            if (qtyRentedPerPiece < 0) {
                if (sumQtyRentedPerPiecePerSEQ_MINUS == null) sumQtyRentedPerPiecePerSEQ_MINUS = 0l;
                sumQtyRentedPerPiecePerSEQ_MINUS += qtyRentedPerPiece;
                qtyRentedPerPiecePerSEQ_MINUS.put(qtyRentedPerPieceSeq_MINUS, sumQtyRentedPerPiecePerSEQ_MINUS);
            }

            if (qtyBeyondLifeTime < 0) {
                if (sumQtyBeyondLifeTimePerSEQ_MINUS == null)
                    sumQtyBeyondLifeTimePerSEQ_MINUS = 0l;
                sumQtyBeyondLifeTimePerSEQ_MINUS += qtyBeyondLifeTime;
                qtyBeyondLifeTimePerSEQ_MINUS.put(qtyBeyondLifeTimeSeq_MINUS, sumQtyBeyondLifeTimePerSEQ_MINUS);
            }
        }else{ // for maxinv
			// In max-inventory mode only the change in MaxInv is summed, into the rented maps.
			if (qtyMaxItem > 0) {
				if (sumQtyRentedPerPiecePerSEQ_PLUS == null) sumQtyRentedPerPiecePerSEQ_PLUS = 0l;
				sumQtyRentedPerPiecePerSEQ_PLUS += qtyMaxItem;
				qtyRentedPerPiecePerSEQ_PLUS.put(qtyRentedPerPieceSeq_PLUS, sumQtyRentedPerPiecePerSEQ_PLUS);
			}

			if (qtyMaxItem < 0) {
				if (sumQtyRentedPerPiecePerSEQ_MINUS == null) sumQtyRentedPerPiecePerSEQ_MINUS = 0l;
				sumQtyRentedPerPiecePerSEQ_MINUS += qtyMaxItem;
				qtyRentedPerPiecePerSEQ_MINUS.put(qtyRentedPerPieceSeq_MINUS, sumQtyRentedPerPiecePerSEQ_MINUS);
			}
		}

        if (qtyTotalCircInv > 0) {
            Long totalQTY = (Long) sums.get(2);
            if (totalQTY == null) totalQTY = 0l;
            totalQTY += qtyTotalCircInv;
        }
        if (qtyTotalCircInv < 0) {
            Long totalQTY = (Long) sums.get(5);
            if (totalQTY == null) totalQTY = 0l;
            totalQTY += qtyTotalCircInv;
        }
        // Until some week has produced a variation every sum is null and nothing is written; after
        // that every week writes the running totals.
        if (sumQtyRentedPerPiecePerSEQ_PLUS == null && sumQtyBeyondLifeTimePerSEQ_PLUS == null
                && sumQtyRentedPerPiecePerSEQ_MINUS == null && sumQtyBeyondLifeTimePerSEQ_MINUS == null)
            return; // ignore if sums are null - no quantity updates
        
        // Debug trace of this week's variations; the sequence numbers are shown only for BNL
        // customers.
        custInvGen.write_debugMessage(4, "Corrections: dip=" + dip.getID() + ", wEmp=" + wemp.getID() + (settingsAndModules.isCustomerBNL() ? ", seqRENTED=" + (qtyRentPerPieceSaved > 0 ? qtyRentedPerPieceSeq_PLUS : qtyRentedPerPieceSeq_MINUS) +
                ", seqBEYOND=" + (beyondLifeTimeSaved > 0 ? qtyBeyondLifeTimeSeq_PLUS : qtyBeyondLifeTimeSeq_MINUS) : "") +
                ", VARRENTED(" + (qtyRentPerPieceSaved > 0 ? "+" : (qtyRentPerPieceSaved < 0 ? "-" : "")) + ")=" + qtyRentPerPieceSaved +
                ", VARBEYOND(" + (beyondLifeTimeSaved > 0 ? "+" : (beyondLifeTimeSaved < 0 ? "-" : "")) + ")=" + beyondLifeTimeSaved +
                ", YEAR=" + year + ", WEEK=" + week);
        long qtyRentPerPieceForAllSeqs_PLUS = 0;
        long beyondLifeTimeForAllSeqs_PLUS = 0;
        long qtyRentPerPieceForAllSeqs_MINUS = 0;
        long beyondLifeTimeForAllSeqs_MINUS = 0;

            // recalculate variations for total quantity
        if(wemp.getID() == -1){
            wemp = null;
        }
        // Running totals over all sequence keys: after +3 in one week and 0 the next, both weeks
        // write 3, so a rise keeps being billed in every later week.
        if (qtyRentedPerPiecePerSEQ_PLUS.values() != null && qtyRentedPerPiecePerSEQ_PLUS.values().size() > 0) {
                Iterator it = qtyRentedPerPiecePerSEQ_PLUS.values().iterator();
                while (it.hasNext()) {
                    qtyRentPerPieceForAllSeqs_PLUS += (Long) it.next();
                }
            }
            if (qtyBeyondLifeTimePerSEQ_PLUS.values() != null && qtyBeyondLifeTimePerSEQ_PLUS.values().size() > 0) {
                Iterator it = qtyBeyondLifeTimePerSEQ_PLUS.values().iterator();
                while (it.hasNext()) {
                    beyondLifeTimeForAllSeqs_PLUS += (Long) it.next();
                }
            }
            if (qtyRentedPerPiecePerSEQ_MINUS.values() != null && qtyRentedPerPiecePerSEQ_MINUS.values().size() > 0) {
                Iterator it = qtyRentedPerPiecePerSEQ_MINUS.values().iterator();
                while (it.hasNext()) {
                    qtyRentPerPieceForAllSeqs_MINUS += (Long) it.next();
                }
            }

            if (qtyBeyondLifeTimePerSEQ_MINUS.values() != null && qtyBeyondLifeTimePerSEQ_MINUS.values().size() > 0) {
                Iterator it = qtyBeyondLifeTimePerSEQ_MINUS.values().iterator();
                while (it.hasNext()) {
                    beyondLifeTimeForAllSeqs_MINUS += (Long) it.next();
                }
            }

            // Rows are written only when some sum map holds a value; increases and decreases go to
            // separate PLUS and MINUS lists.
            if ((qtyRentedPerPiecePerSEQ_PLUS.values() != null && qtyRentedPerPiecePerSEQ_PLUS.values().size() != 0) || (qtyBeyondLifeTimePerSEQ_PLUS.values() != null && qtyBeyondLifeTimePerSEQ_PLUS.values().size() != 0) ||
                    (qtyRentedPerPiecePerSEQ_MINUS.values() != null && qtyRentedPerPiecePerSEQ_MINUS.values().size() != 0) || (qtyBeyondLifeTimePerSEQ_MINUS.values() != null && qtyBeyondLifeTimePerSEQ_MINUS.values().size() != 0)) {
                if ((qtyRentedPerPiecePerSEQ_PLUS.values() != null && qtyRentedPerPiecePerSEQ_PLUS.values().size() > 0) || (qtyBeyondLifeTimePerSEQ_PLUS.values() != null && qtyBeyondLifeTimePerSEQ_PLUS.values().size() > 0)) {
                    // The cost center comes from the distribution point built in
                    // getAllWearersEmpPerDistP; in max-inventory mode the percentage is passed as
                    // 0, so beyond totals are not written.
                    createCCLinesFromSQItemInCirculation(qtyRentPerPieceForAllSeqs_PLUS, beyondLifeTimeForAllSeqs_PLUS, 0, dip.getCostCenter(),
                            costCenterReportLines_PLUS, costCenterInvoiceLines_PLUS, costCenterReportBeyondLines_PLUS, costCenterInvoiceBeyondLines_PLUS, null, null,
                            year, week, fromMaxInv ? 0 : plpc.getPercentageAfterDepreciation());
                    
                    // Line additions mirror the percentage split: the rented map is added in every
                    // case, and the beyond map only when the percentage is strictly between 0 and
                    // 100.
                    if (plpc.getPercentageAfterDepreciation() == 100) { // create only one line
                    	insertOrUpdateInvoiceLineAddition(invoiceLineAdditions_PLUS, wemp, year, week, qtyRentedPerPiecePerSEQ_PLUS);
                    } else if (plpc.getPercentageAfterDepreciation() == 0) { // create one line for Rent
                        if (qtyRentedPerPiecePerSEQ_PLUS.values() != null){
                                    insertOrUpdateInvoiceLineAddition(invoiceLineAdditions_PLUS, wemp, year, week, qtyRentedPerPiecePerSEQ_PLUS);
                        }
                    } else {
                        if (qtyRentedPerPiecePerSEQ_PLUS.values() != null){
                				insertOrUpdateInvoiceLineAddition(invoiceLineAdditions_PLUS, wemp, year, week, qtyRentedPerPiecePerSEQ_PLUS);
                        }
                        if (qtyBeyondLifeTimePerSEQ_PLUS != null ){
                				insertOrUpdateInvoiceLineAddition(invoiceBeyondLineAdditions_PLUS, wemp, year, week, qtyBeyondLifeTimePerSEQ_PLUS);
                        	
                        }
                    }
                }
                // Negative totals are written the same way into the MINUS lists and additions.
                if ((qtyRentedPerPiecePerSEQ_MINUS.values() != null && qtyRentedPerPiecePerSEQ_MINUS.values().size() > 0) || (qtyBeyondLifeTimePerSEQ_MINUS.values() != null && qtyBeyondLifeTimePerSEQ_MINUS.values().size() > 0)) {
                    createCCLinesFromSQItemInCirculation(qtyRentPerPieceForAllSeqs_MINUS, beyondLifeTimeForAllSeqs_MINUS, 0, dip.getCostCenter(),
                            costCenterReportLines_MINUS, costCenterInvoiceLines_MINUS, costCenterReportBeyondLines_MINUS, costCenterInvoiceBeyondLines_MINUS, null, null,
                            year, week, fromMaxInv ? 0 : plpc.getPercentageAfterDepreciation());
                    if (plpc.getPercentageAfterDepreciation() == 100) { // create only one line
                        	insertOrUpdateInvoiceLineAddition(invoiceLineAdditions_MINUS, wemp, year, week, qtyRentedPerPiecePerSEQ_MINUS);
                    }else if (plpc.getPercentageAfterDepreciation() == 0) { // create one line for Rent
                        if (qtyRentedPerPiecePerSEQ_MINUS.values() != null){
                                    insertOrUpdateInvoiceLineAddition(invoiceLineAdditions_MINUS, wemp, year, week, qtyRentedPerPiecePerSEQ_MINUS);
                        }
                    } else {
                        if (qtyRentedPerPiecePerSEQ_MINUS.values() != null){
                				insertOrUpdateInvoiceLineAddition(invoiceLineAdditions_MINUS, wemp, year, week, qtyRentedPerPiecePerSEQ_MINUS);
                        }
                        if (qtyBeyondLifeTimePerSEQ_MINUS != null ){
                				insertOrUpdateInvoiceLineAddition(invoiceBeyondLineAdditions_MINUS, wemp, year, week, qtyBeyondLifeTimePerSEQ_MINUS);
                        	
                        }
                    }

                }
            }
        }

	/**
	 * In-arrear billing by maximum inventory. It keeps records that match product, size, finishing
	 * method, wearer, season and the week test, bills MaxInv per week for records with circulating
	 * inventory, and creates one line per price/budget key. Unlike the rent in-arrear builder it
	 * has no active-period test and reads its records from the sqLines argument.
	 */
	private void createRENTInArrearInvoiceLinesFromSQItem_MaxInv(InvoiceHeader invoiceHeader, Date startDate, ProductListPerCustomer plpc, WearerEmployment wEmp, 
                                                                 ArrayList<DTOSQItemsInCirculation> sqLines, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap allActiveRENTPricesPerDate) throws ServerArchipelException {
		double price;
		double discount1;
		DTOSQItemsInCirculation sqItemInCirculation;
    	String budgetCode = "";
		double discount = plpc.getCurrentDiscountValue(2);
		ArrayList costCenterReportLines;
		ArrayList costCenterInvoiceLines;
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		// Start of the weekly window; unlike the rent builder there is no previous-week option.
		int startYear = ABSUtil.getYearNumberOfWeek(startDate);
		int startWeek = ABSUtil.getWeekNumber(startDate);
		custInvGen.write_debugMessage(3, "process SQItemInCirculation: start date=" + startDate + ", start year=" + startYear + ", start week=" + startWeek);
		int maxYear; int maxWeek;
		// The last week ending before the invoice end; frequencies 115, 112 and the
		// isMonthlyPrice1 ones bill only that week.
		Date lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
		maxYear = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate); // last_year
		maxWeek = ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate); // last week of month
		// if module is Textile Controlling, check if Customer Budget will be used for Invoicing 
		boolean useBudget = false;
		// Same budget rule as the rent builder: module active, budget usage 2, definition covering
		// the invoice end date and marked for invoicing.
		if (settingsAndModules.isModuleTextileControlling()){
			if (plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null) {
				CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
				if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 
						&& ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0
						&& budget.isUsedForInvoicing())
					useBudget = true;
			}
		}
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		boolean dateOk;
		boolean wearerOk;
		Iterator it = sqLines.iterator();
		while (it.hasNext()) {
			sqItemInCirculation = (DTOSQItemsInCirculation)it.next();

			dateOk = true;
			// Weekly style frequencies accept any record from the start week on; the others accept
			// only the last week.
			if (invoiceHeader.getInvoiceFrequency().getID() != 115 
					&& invoiceHeader.getInvoiceFrequency().getID() != 112 
					&& !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) )  {
				dateOk = (startYear < sqItemInCirculation.getStatusQuoHeader().getYear() || 
						(startYear == sqItemInCirculation.getStatusQuoHeader().getYear() && startWeek <= sqItemInCirculation.getStatusQuoHeader().getWeek()));
			} else {
				dateOk = (maxYear == sqItemInCirculation.getStatusQuoHeader().getYear() && maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek());
			}

			wearerOk = (wEmp == null || wEmp.getID() == sqItemInCirculation.getWearerEmploymentID());
		
			// budget code = text of budget to update, empty = no department budget available
			budgetCode = "";
			// The budget code is worked out for every record before the match test, so records
			// that fail the match still go through it.
			if (useBudget) {
				if (sqItemInCirculation.isNoDepartmentBudget())
					budgetCode = "";
				else
					 budgetCode = plpc.getCustomerBudegetDef().getCode();
			}
			// budget not valid for current distribution point
			if (!"".equals(budgetCode)){
				ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
				if (list != null) {
					for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
						if (plpcDistribPointNoBudget.getDistributionPoint() == null)
							continue;
						if (sqItemInCirculation.getDistributionPointID() == plpcDistribPointNoBudget.getDistributionPoint().getID()){
							//this budget can not be updated, they are not allocated
							budgetCode = "";
							break;
						}
					}
				}
			}
			// Same season test as in advance: only the first season is checked, and without one
			// the record is rejected.
			if (plpc.getSeasonType() != null) {
				ArrayList seasons = plpc.getSeasonType().getAllSeasons();
				Iterator seasonIt = (seasons != null) ? seasons.iterator() : null;
				boolean weekInSeason = false;
				if (seasonIt != null && seasonIt.hasNext()) {
					Season season = (Season) seasonIt.next();
					weekInSeason = season.containsWeek(sqItemInCirculation.getStatusQuoHeader().getWeek());
				}
				if (!weekInSeason)
					dateOk = false;
			}
			if (dateOk && wearerOk && plpc.getProduct().getID() == sqItemInCirculation.getProductID() && (plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || plpc.getSizeDefinition().getCode().equals("*"))
					&& plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) {
				custInvGen.write_debugMessage(6, "SqItemInCircID=" + sqItemInCirculation.getID() + ", MAXINV=" + sqItemInCirculation.getMaxInv() +
						", TOTALCIRCINV=" + sqItemInCirculation.getTotalCircInv() + ", YEAR=" + sqItemInCirculation.getStatusQuoHeader().getYear() +
						", WEEK=" + sqItemInCirculation.getStatusQuoHeader().getWeek());
				// Records with no circulating inventory are removed without billing; the others
				// bill MaxInv for their week.
				if(sqItemInCirculation.getTotalCircInv() > 0){
					// Weekend price for the record's SQ date; the isForCompanyLLG flag is passed
					// to the lookup.
					Double dPrice = ilR_UtilityBean.getPriceAtWeekend(sqItemInCirculation.getStatusQuoHeader().getStatusQuoDate(), allActiveRENTPricesPerDate, settingsAndModules.isForCompanyLLG());
					// For frequency 112 the price becomes monthly, using the coefficient of a
					// CustomerRentPrice when the entry has one.
					if (invoiceHeader.getInvoiceFrequency().getID() == 112) {
						// get coefficient from plpc
						GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
						if (rentPriceFromPLPC instanceof CustomerRentPrice) { // get contract coefficient
							CustomerRentPrice customerRentPrice = (CustomerRentPrice) rentPriceFromPLPC;
							coef = customerRentPrice.getCoefficient();
						}
	
						dPrice = iL_UtilityBean.transformInMonthlyPrice(dPrice, invoiceHeader, coef, false);
					}
					costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
					// Adds a weekly MaxInv entry to the price/budget keyed maps for this cost
					// center.
					createCCLinesHTBudget(new CostCenter(sqItemInCirculation.getCostCenterID()), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
							sqItemInCirculation.getStatusQuoHeader().getYear(), sqItemInCirculation.getStatusQuoHeader().getWeek(),
							sqItemInCirculation.getMaxInv(), (dPrice), budgetCode);
				}
				// Every matching record is removed from the list, billed or not.
				it.remove();
			}
		}

		// Returns the reduced list to the customer generator under SQITEMS.
		custInvGen.reduceDataToProcess(CustomerCollection.SQITEMS, sqLines);

		// One line per price/budget key; unlike regular rent, lines are created even when the
		// summed quantity is 0.
		if (costCenterReportLinesPerPrice != null && costCenterReportLinesPerPrice.size() != 0) {
			// create invoice lines
			Iterator itC = costCenterReportLinesPerPrice.keySet().iterator();
			KeyStructure key;
			InvoiceLineProduct invLine;
			while (itC.hasNext()) {
				key = (KeyStructure) itC.next();
				price = key.getPrice();
				costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(key);
				costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);
				int deliveredAmtIncludingNoCharge = ilR_UtilityBean.getDeliveredAmtIncludingNoChargefromHTHT(key.getPrice(), deliveredAmtIncludingNoChargePerPrice);
				discount1 = discount;
				// Net-price mode folds the discount into the price; -999.0 stays unchanged and
				// leaves the amount at 0.0.
				if (settingsAndModules.isNETPRICEONINVOICE() && price != -999.0) {
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}
				double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0D;
				if (price != -999.0) {
					notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor());
				}
				// Max-inventory lines use the entry's process business unit rather than its rent
				// business unit.
				invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
				        plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
						price, discount1, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, key.getBudget(), plpc, 0, 0);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				// For frequency 112 the line keeps the coefficient used in the monthly conversion.
				if(invoiceHeader.getInvoiceFrequency().getID() == 112){
					invLine.setContractCoefficient(coef);
				}
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			}
		}

		// Maps are emptied and dropped once the lines hold their own list references.
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();
		costCenterReportLinesPerPrice = null;
		costCenterInvoiceLinesPerPrice = null;
    }
}
