/*
 * Builds emblem rent invoice lines by matching each PLPC entry with the status quo items whose
 * emblem template is a rent emblem and whose product, size definition (or a "*" size code) and
 * finishing method agree. For invoice frequency 115, or a monthly price, only items from the
 * status quo week before the invoice end date are counted. Matched quantities are summed per
 * emblem template into three hashtables, one each for cost-center report lines, cost-center
 * invoice lines and activities per process business unit, through ccrp, ccil and ilap. Then, for
 * each template, a price is looked up, the three lists are processed into quantity and amount, and
 * one type-19 line is created and linked to them.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates the emblem rent invoice lines, one line per Emblem Template,
 * from the status quo items in circulation that match a ProductListPerCustomer (PLPC)
 * on product, size definition and finishing method.
 */

@Service
@Scope("prototype")
public class InvoiceLineEmblemRent extends AbstractInvoiceLineRentGenerator {

	/**
	 * Passes 19 to the superclass, the same invoice line type key used when the line is created
	 * below.
	 */
	InvoiceLineEmblemRent() {
		super(19, 0);
	}
	
	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Only read here to tag the debug message; the item list itself comes already built from
		// custInvGen.
		boolean useSQItemFromPreviousWeek = invoiceEntities.isUseSQItemFromPreviousWeek();
		// Forwarded to transformInMonthlyPrice when the invoice frequency is 115.
		boolean hasBM2Excess = custInvGen.getSettingOrModule().hasModule("BM2EXCESS");

		// A fresh bean is fetched on every call and held both on this generator and on the
		// customer parameters.
		this.iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);
		// Temporarily pass this iLR_InvoiceEntities to the parameters, it is cleared again at the end
		InvoiceParametersForCustomerDTO param = custInvGen.getParam();
		param.setiLR_InvoiceEntities(iLR_InvoiceEntities);
		
		// This list is shrunk in place by itLines.remove() below, and the same list is then handed
		// to reduceDataToProcess after each PLPC pass.
		ArrayList<DTOSQItemsInCirculation> sqItemLines = (ArrayList<DTOSQItemsInCirculation>) custInvGen
				.getInitialCollection(CustomerCollection.SQITEMSFOREMBLEM);
		custInvGen.write_debugMessage(1, "Create EMBLEMRENT Invoice Lines");
		custInvGen.write_debugMessage(3, "SQItemInCirculation: "
										+ sqItemLines.size()
										+ " lines found, start date: "
										+ invoiceHeader.getStartDate()
										+ " to date "
										+ invoiceHeader.getEndDate()
										+ (useSQItemFromPreviousWeek ? " useSQItemFromPreviousWeek" : ""));

		// Only continue if any of these invoice line types is defined
		if (isInvoiceLineTypeDefined(1)
				|| isInvoiceLineTypeDefined(2)
				|| isInvoiceLineTypeDefined(5)
				|| isInvoiceLineTypeDefined(26)
				|| isInvoiceLineTypeDefined(28)) {
			// Raw list whose elements are cast to ProductListPerCustomer in the loop.
			ArrayList plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
			custInvGen.write_debugMessage(1, "Number of PLPC lines=" + plpcLines.size());

			// Nothing can match when either side is empty, so no emblem lines are produced.
			if (plpcLines.isEmpty() || sqItemLines.isEmpty()) {
				return;
			}

			// The three tables are keyed by the EmblemTemplate object of each item and are always
			// filled together, so any template key in ccrQuantities also exists in the other two.
			Hashtable ccrQuantities = new Hashtable();
			Hashtable cciQuantities = new Hashtable();
			Hashtable ilaPerProcessBU = new Hashtable();

			Iterator it = plpcLines.iterator();
			ProductListPerCustomer plpc;
			DTOSQItemsInCirculation sqItemInCirculation;
			Iterator itLines;
			// Taken from the first counted item's status quo header; -1 and 0 both mean not yet
			// set, and the single value is used for every template line.
			long processBU_ID = -1;
			while (it.hasNext()) {
				plpc = (ProductListPerCustomer) it.next();
				
				itLines = sqItemLines.iterator();
				while (itLines.hasNext()) {
					sqItemInCirculation = (DTOSQItemsInCirculation) itLines.next();

					// Match on important fields
					if (	sqItemInCirculation.getEmblemTemplate() != null &&
							sqItemInCirculation.getEmblemTemplate().isRentEmblem() && 
							plpc.getProduct().getID() == sqItemInCirculation.getProductID() && 
							(plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefID() || plpc.getSizeDefinition().getCode().equals("*")) &&
							plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethodID()) {

						// Stays true for all other frequencies, so every matching item is counted.
						boolean considerThisRecord = true;
						if (invoiceHeader.getInvoiceFrequency().getID() == 115L
								|| isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
							/*
							* Only use the item if the Year-Week of its Status Quo Header matches
							* the Year-Week of the week before the Invoice End Date; otherwise it is skipped.
							*/

							// Last date of the week before the end date.
							Date lastDateFromWeekBeforeEndDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());

							// The year including the week number (again of the week before the ending date).
							int maxYear = ABSUtil.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
							// Derived only from the invoice end date, so the same year and week
							// result for every matched item.
							int maxWeek = ABSUtil.getWeekNumber(lastDateFromWeekBeforeEndDate);
							
							// Example: if the week before the end date is week 11, an item whose
							// status quo header is week 10 of the same year is skipped but may
							// still be removed below.
							considerThisRecord = (	maxYear == sqItemInCirculation.getStatusQuoHeader().getYear() && maxWeek == sqItemInCirculation.getStatusQuoHeader().getWeek());
							if(considerThisRecord){
								custInvGen.write_debugMessage(3, "Product="+plpc.getProduct().getCode()
																+", SizeDef="+plpc.getSizeDefinition().getCode()
																+", FinMeth="+plpc.getFinishingMethod().getCode()
																+", EmblemTemplate="+sqItemInCirculation.getEmblemTemplate().getCode()
																+", MaxSQYear="+maxYear+", MaxSQWeek="+maxWeek);
							}
						}

						if (considerThisRecord) {

							// A header with process business unit 0 leaves the value open for a
							// later item to fill.
							if (processBU_ID == -1 || processBU_ID == 0) {
								processBU_ID = sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID();
							}
							
							// Add the beyond-lifetime circulation only if the percentage after depreciation is positive
							long qtyToAdd = sqItemInCirculation.getQtyRentEmblem();
							if(plpc.getPercentageAfterDepreciation() > 0){
								qtyToAdd = qtyToAdd + sqItemInCirculation.getBeyondLifeTimeCirc();
							}
							
							// Cost Center Report Lines
							ArrayList costCenterReportLines = (ArrayList) ccrQuantities.get(sqItemInCirculation.getEmblemTemplate());
							// Lazily creates the per-template list on first use; the same pattern
							// repeats for the other two tables.
							if (costCenterReportLines == null) {
								costCenterReportLines = new ArrayList();
								ccrQuantities.put(sqItemInCirculation.getEmblemTemplate(), costCenterReportLines);
							}
							// Report entries are kept per cost center together with the status quo
							// year and week.
							ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, 
																new CostCenter(sqItemInCirculation.getCostCenterID()), 
																sqItemInCirculation.getStatusQuoHeader().getYear(), 
																sqItemInCirculation.getStatusQuoHeader().getWeek(), 
																qtyToAdd
																);

							// Cost Center Invoice Lines
							ArrayList costCenterInvoiceLines = (ArrayList) cciQuantities.get(sqItemInCirculation.getEmblemTemplate());
							if (costCenterInvoiceLines == null) {
								costCenterInvoiceLines = new ArrayList();
								cciQuantities.put(sqItemInCirculation.getEmblemTemplate(), costCenterInvoiceLines);
							}
							// Invoice entries are kept per cost center only, without year or week.
							ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,
																new CostCenter(sqItemInCirculation.getCostCenterID()), 
																qtyToAdd);

							// Invoice Line Activities Per Process BU
							ArrayList invoicelineActivitiesPerProcBU = (ArrayList) ilaPerProcessBU.get(sqItemInCirculation.getEmblemTemplate());
							if (invoicelineActivitiesPerProcBU == null) {
								invoicelineActivitiesPerProcBU = new ArrayList();
								ilaPerProcessBU.put(sqItemInCirculation.getEmblemTemplate(), invoicelineActivitiesPerProcBU);
							}
							// Adds the quantity against the item's process business unit for its
							// status quo year and week, with 0.0 as the last argument.
							ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU,
																			new BusinessUnit(sqItemInCirculation.getStatusQuoHeader().getProcessBusinessUnitID()),
																			null,
																			sqItemInCirculation.getStatusQuoHeader().getYear(),
																			sqItemInCirculation.getStatusQuoHeader().getWeek(),
																			qtyToAdd, 0.0);
						}

						// Remove the matched item from the list, unless the frequency is 115 with a monthly price
						if (invoiceHeader.getInvoiceFrequency().getID() == 115L
								&& isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
							// keep the item
						} else {
							// Once removed, the item cannot match a later PLPC entry. The keep
							// branch needs frequency 115 and a monthly price at the same time,
							// while the week filter above needs only one of them.
							itLines.remove();
						}
					}
				}
				
				// make the reduce here, not in previous loop
				custInvGen.reduceDataToProcess(CustomerCollection.SQITEMSFOREMBLEM, sqItemLines);
			}

			// Now Process all and generate the lines per Emblem Template
			Enumeration enumIter = ccrQuantities.keys();
			// Walks the templates collected in the report table; the invoice and activity lists
			// are fetched with the same key.
			while (enumIter.hasMoreElements()) {
				EmblemTemplate et = (EmblemTemplate) enumIter.nextElement();
				ArrayList costCenterReportLines = (ArrayList) ccrQuantities.get(et);
				ArrayList costCenterInvoiceLines = (ArrayList) cciQuantities.get(et);
				ArrayList invoicelineActivitiesPerProcBU = (ArrayList) ilaPerProcessBU.get(et);
				
				// Price type 8 for the template on the invoice end date; a missing price becomes
				// the -999.0 marker.
				GenericPrice currentPrice = pdPrices.findPrice(8, et, invoiceHeader.getEndDate());
				double price = (currentPrice == null) ? -999.0 : currentPrice.getPrice();
				// For frequency 115 the price is converted into a monthly price, using the factor
				// 4.33 and the BM2EXCESS module flag.
				if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {
					price = transformInMonthlyPrice(price, invoiceHeader, 4.33, hasBM2Excess);
				}

				// Quantity
				double quantity = ccrp.processCostCenterReport(costCenterReportLines,
																price,
																0,
																invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
																1);
				// The label reads "Price/month=" for frequency 115 and "Price=" otherwise.
				custInvGen.write_debugMessage(4, "Emblem Template="
													+ et.getCode()
													+ ", Qty="
													+ quantity
													+ ", Price"
													+ (invoiceHeader.getInvoiceFrequency().getID() == 115L ? "/month=" : "=")
													+ price);
				// Amount
				double notRoundedAmount = 0.0;
				
				// With the -999.0 marker no amount is computed and the unrounded amount stays 0.0.
				if ( price != -999.0 ) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines,
																	price,
																	0,
																	invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
																	1);
				}
						
				// Invoice Line Activities Per Process BU
				if (invoicelineActivitiesPerProcBU.size() > 1) {
					// Activities are only processed when the template spans more than one process
					// business unit entry.
					ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU,
															price,
															0.0,
															invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
															1);
				}

				// Now create the actual Invoice Line and attach the lines found for Cost Center and Invoice Line Activities
				InvoiceLine invLine = createProductInvoiceLine(	invoiceEntities.getInvoiceLineTypes().get(19),
																				invoiceHeader, 
																				null, 
																				null, 
																				null, 
																				et.getCode(), 
																				et.getDescription(), 
																				0,
																				0, 
																				price, 
																				0.0, 
																				quantity, 
																				0, 
																				0L, 
																				notRoundedAmount,
																				processBU_ID,
																				0,
																				"",
																				null,
																				0,
																				0.0);
				// Attaches all three per-template lists to the new invoice line.
				setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, invLine);
			}
		}
		// Removes the bean that was placed on the parameters at the start of this method.
		param.setiLR_InvoiceEntities(null);
	}
	
	/**
	 * Returns 0 without doing any work.
	 */
	@Override
	protected int doProcess_BM1_Frecuency(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
			InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ProductListPerCustomer plpc) throws ServerArchipelException {
		// nothing to do, handled in doGeneratePeriodicalLines
		return 0;
	}

	/**
	 * Does nothing for BM3.
	 */
	@Override
	protected void doProcess_BM3(AbstractCustomerInvoiceGenerator<?> custInvGen, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO param) throws ServerArchipelException {
		// empty
	}

	/**
	 * Returns null.
	 */
	@Override
	protected String getClassName() {
		return null;
	}

	/**
	 * Returns 0; per-PLPC BM1 processing does no work in this generator.
	 */
	@Override
	protected int doProcess_BM1(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
			InvoiceEntities invoiceEntities) throws ServerArchipelException {
		return 0;
	}

	@Override
	protected void doProcess_otherBM(AbstractCustomerInvoiceGenerator<?> custInvGen, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO param) throws ServerArchipelException {
		// nothing to do, handled in doGeneratePeriodicalLines
		
	}

	@Override
	protected void doProcessGarmentRentInvLinesPerPLPC(
			AbstractCustomerInvoiceGenerator<?> custInvGen,
			InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, InvoiceParametersForCustomerDTO param)
			throws ServerArchipelException {
		// nothing to do, handled in doGeneratePeriodicalLines
	}

}
