/*
 * Builds the emblem-related invoice lines of one customer invoice: prep charges for issued
 * garments, emblem charges, restocking fees and printed-label charges, all under invoice line type
 * 12. The direct path (doGenerateDirectLines) prices issue and emblem histories, groups them per
 * wearer employment and per business unit, and appends finished lines to the header itself. The
 * periodical path (doGeneratePeriodicalLines) runs the emblem, restocking and label steps in that
 * order. Each periodical step fills cost center report lines, cost center invoice lines and
 * invoice line activities, attaches them through setAllRelatedInfo, and stores its processed
 * source collection back into the invoice entities. A missing price is carried as -999 and gives
 * an amount of 0.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring prototype-scoped service, so each bean lookup yields a fresh generator. The price lookup
 * fields below are the per-instance data sources for the prep-charge, label and restocking steps.
 */
@Service
@Scope("prototype")
public class InvoiceLineEmblem extends AbstractInvoiceLineGenerator {

	/**
	 * Prep charge lookup keyed by customer ID, invoice end date and reason code ID (-1 when the
	 * history has no reason code).
	 */
	private IPDCustomerPrepCharge pdCustomerPrepCharge;
	/**
	 * Customer-specific label layout price, queried with label type 1 for code labels and 2 for
	 * name labels.
	 */
	private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
	/**
	 * Price of a label layout itself. It is the fallback when no customer price exists, and the
	 * direct price for queue entries whose label type has no customer layout.
	 */
	private IPDLabelLayoutPrice pdLabelLayoutPrice;
	/**
	 * Restocking fee per customer and invoice end date. One price is fetched per run and applied
	 * to every out-of-circulation line.
	 */
	private IPDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;

	/**
	 * Registers this generator under invoice line type 12, the same ID that every
	 * isInvoiceLineTypeDefined and getInvoiceLineTypes lookup in this class uses.
	 */
	InvoiceLineEmblem() {
		super(12, 0);
	}

	/**
	 * Direct-line entry point. It does nothing unless line type 12 is defined for the run and at
	 * least one of the emblem or issue history collections exists. It then loads the customer's
	 * special charges and hands both collections to the wearer-splitting createEmblemLines.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Skipping here avoids loading collections and prices for a customer whose invoice does
		// not use this line type.
		if (!custInvGen.isInvoiceLineTypeDefined(12))
			return;

		// getInitialCollection may return null for either collection, which the checks below
		// account for.
		ArrayList emblemHistories = custInvGen.getInitialCollection(CustomerCollection.EMBLEMHISTORY);
		ArrayList issueHistories = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY);

		// Both collections are checked together here. If only one of them is null, it is replaced
		// by an empty list before createEmblemLines iterates it.
		if (emblemHistories == null && issueHistories == null)
			return;
		if (emblemHistories == null)
			emblemHistories = new ArrayList();
		if (issueHistories == null)
			issueHistories = new ArrayList();

		custInvGen.write_debugMessage(2, "CREATE EMBLEM LINES ");

		// When the direct handling-charge rule says to skip, only a process-log entry is written
		// and no emblem or prep charge lines are created for this header.
		if (invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
			custInvGen.write_processLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no linen billing day. No EMBLEM lines will be created!");
		} else {
			// Special charge amounts are resolved for the invoice date and passed unchanged into
			// every line created below, through addSpecialChargesToInvLine.
			HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceDate());

			// The map is keyed by Integer line type, so the entry for 12 may be absent; a null
			// list is passed on as is.
			ArrayList specialCharges = (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(Integer.valueOf(12));

			createEmblemLines(invoiceHeader, emblemHistories, issueHistories, specialCharges, custSpecChargeAmounts);
		}

	}

	/**
	 * Splits the histories into groups and builds lines once per group. With emblem specification
	 * 1 or 2 there is one group per distinct wearer employment found in either collection.
	 * Otherwise there is a single group under a null key, and every history's wearer employment is
	 * cleared so that it matches that null group.
	 */
	private void createEmblemLines(InvoiceHeader invoiceHeader, ArrayList emblemLines, ArrayList issueLines, ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts)
			throws ServerArchipelException {
		custInvGen.write_debugMessage(2, "US=" + settingsAndModules.isDeliveryDaysUS());
		Customer customer = invoiceHeader.getCustomer();
		custInvGen.write_debugMessage(2, "EmblemSpecification=" + customer.getEmblemSpecification());

		// Outside US delivery-day mode the customer object is forced to specification 4. That
		// value is neither per-wearer (1, 2) nor detailed (1, 3), so everything falls into one
		// summed group, and later reads of this customer see 4.
		if (!settingsAndModules.isDeliveryDaysUS())
			customer.setEmblemSpecification(4);

		// Free period end: the activation date plus the number of days without prep charge. For
		// example, active on 1 March with 30 free days gives 31 March; issues assigned before that
		// date get status 4 and are not billed.
		Date endFreeDate = ABSUtil.getDatePlusDays(customer.getDateActive(), customer.getDaysNoPrepCharge());
		custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);

		// Holds the group keys in first-seen order, issue histories first and then emblem
		// histories. Each key is one pass of the inner createEmblemLines.
		ArrayList wearerEmployments = new ArrayList();
		boolean perWearer = (customer.getEmblemSpecification() == 2 || customer.getEmblemSpecification() == 1);

		// The single null entry is the only group when not per wearer, so the inner method runs
		// exactly once in that case.
		if (!perWearer)
			wearerEmployments.add(null);

		// Both loops mutate the histories when not per wearer: the null employment is what makes
		// every history match the null group in the inner method's filter.
		Iterator it = issueLines.iterator();
		while (it.hasNext()) {
			IssueHistory ih = (IssueHistory) it.next();
			if (perWearer) {
				if (!wearerEmployments.contains(ih.getWearerEmployment()))
					wearerEmployments.add(ih.getWearerEmployment());
			} else
				ih.setWearerEmployment(null);
		}

		it = emblemLines.iterator();
		while (it.hasNext()) {
			EmblemHistory eh = (EmblemHistory) it.next();
			if (perWearer) {
				if (!wearerEmployments.contains(eh.getWearerEmployment()))
					wearerEmployments.add(eh.getWearerEmployment());
			} else
				eh.setWearerEmployment(null);
		}

		// Related wearer data is loaded before pricing for real employments only; the null group
		// has nothing to load.
		it = wearerEmployments.iterator();
		while (it.hasNext()) {
			WearerEmployment wEmployment = (WearerEmployment) it.next();
			if (wEmployment != null)
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmployment);
			createEmblemLines(customer, invoiceHeader, wEmployment, endFreeDate, emblemLines, issueLines, specialCharges, custSpecChargeAmounts);
		}
	}

	/**
	 * Builds the lines for one wearer group. It works in two passes. First, issue histories
	 * matching the group are priced as prep charges and summed per business unit. Second, emblem
	 * histories are priced from emblem templates and summed per business unit; in detailed mode
	 * (specification 1 or 3) they are also split by emblem type and charge. Histories get their
	 * computed charges, amounts and statuses written back.
	 */
	private void createEmblemLines(Customer customer, InvoiceHeader invoiceHeader, WearerEmployment wEmployment, Date endFreeDate, ArrayList emblemLines, ArrayList issueLines, ArrayList specialCharges,
			HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {
		// Becomes -999 as soon as any emblem in this group has no price. It is the price shown on
		// the non-detailed emblem lines; otherwise it stays 0.
		double globalPrice = 0;
		// Shared by both passes and set to -999 whenever a price is missing. It is the price
		// argument of the prep charge lines, which is then overwritten by setPrice.
		double price = 0;
		if (wEmployment == null)
			custInvGen.write_debugMessage(2, "Wearer=null");
		else
			custInvGen.write_debugMessage(2, "Wearer=" + wEmployment.getWearer().getWearerNumber() + ", employment=" + wEmployment.getSequenceNumber());
		int billQty = 0;
		double amount = 0;
		// Detailed output gives separate prep charge lines per business unit and emblem lines per
		// type, charge and business unit. Non-detailed output gives one line per business unit.
		boolean detailed = (customer.getEmblemSpecification() == 3 || customer.getEmblemSpecification() == 1);

		// Sticky flag for the whole group. Once any issue lacks a prep charge price, every prep
		// charge line created afterwards in this group shows -999 as its price.
		boolean priceNull = false;

		// issue history is grouped also per id of the process business unit
		BusinessUnit processBU = null;

		// Budget protection exclusion is considered only when the module is on and the customer's
		// budget protection has garment setup. Each history must then also qualify through its
		// distribution point and product list entry.
		boolean excludeBudgetProtection = settingsAndModules.isModuleBudgetProtection() 
				&& customer.getCustomerBudgetProtection() != null
				&& customer.getCustomerBudgetProtection().isGarmentSetup();
		// Running quantity and amount per business unit ID. In non-detailed mode the prep charge
		// totals stay in these maps and the emblem pass adds onto them, so each resulting EMBLEM
		// line carries both prep charges and emblem charges for that unit.
		HashMap billedQtyForProcessBU = new HashMap();
		HashMap amountForProcessBU = new HashMap();

		// first iterate through the issue lines to determine the prep charge
		Iterator it = issueLines.iterator();
		// Issue pass. Only histories whose wearer employment matches the current group take part,
		// compared by ID or both null.
		while (it.hasNext()) {
			IssueHistory ih = (IssueHistory) it.next();
			// check wearer employment member
			boolean bOK = ((ih.getWearerEmployment() == null && wEmployment == null) || (ih.getWearerEmployment() != null && wEmployment != null && (ih.getWearerEmployment().getID() == wEmployment.getID())));
			if (!bOK)
				continue;

			// In non-detailed mode processBU stays at the first matching issue's unit, so all prep
			// charges of the group are summed under that single unit ID.
			if (processBU == null) {
				processBU = ih.getProcessBusinessUnit();
			} else {
				// In detailed mode issues are expected to arrive grouped by process business unit.
				// A change of unit flushes the totals of the previous unit as one PREP CHARGE
				// line. For example, issues in units A, A, B produce a line for A when the first B
				// issue arrives, and B's line is created after the loop.
				if (detailed) {
					if (processBU.getID() != ih.getProcessBusinessUnit().getID()) {
						if (ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0.0) {
							// create an invoice line with null price (-999 was used for null price)
							InvoiceLine invLine = createProductInvoiceLine_DummyPLPC(invoiceEntities.getInvoiceLineTypes().get(12),invoiceHeader,wEmployment,
									 "PREP CHARGE",  
								        getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(12), customer.getLanguage(), null),
								        0,price,0,0,billQty,0,true,null,null,null,0,processBU.getID(), false);
							// The line's price is only a marker: -999 if any issue so far lacked a
							// price, else 0. The billed value is the rounded amount set next.
							invLine.setPrice(priceNull?-999:0);
							invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							// With per-wearer specifications the line is attached under parent
							// invoice line type 1.
							if (customer.getEmblemSpecification() == 1 || customer.getEmblemSpecification() == 2) {
								// set parent invoice line type
								invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
							}
							// specific special charges for the invoice line type
							if (iL_UtilityBean == null)
								iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
							iL_UtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);

							// Line numbers come from a counter shared across the invoice, so lines
							// keep creation order.
							invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
							invLine.setInvoiceLineSubType(9L);
							invLine.setCode("PREP CHARGE");
							invoiceHeader.getInvoiceLines().add(invLine);
						}

						billQty = 0;
						amount = 0;
						if (price != -999)
							price = 0;

						// Dropping the finished unit's entries means that if the same unit
						// reappears later in the list, its totals start from zero and it gets
						// another line.
						billedQtyForProcessBU.remove(processBU.getID());
						amountForProcessBU.remove(processBU.getID());
						processBU = ih.getProcessBusinessUnit();
					}
				}
			}

			// The prep charge price depends on the reason code; issues without a reason code look
			// up with -1.
			IPOPrice poPrice = pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), ih.getReasonCode() == null ? -1 : ih.getReasonCode().getID());
			price = poPrice == null ? -999 : poPrice.getPrice();
			if (price == -999)
				priceNull = true;
			// The raw price, including -999, is stored on the history. Only statuses 1 and 2 turn
			// a missing price into 0 below.
			ih.setPrepCharge(price);
			boolean excludeBP = false;
			// An issue is excluded only when both its distribution point and the customer's
			// product list entry for its product and size have garment-setup budget protection.
			if (excludeBudgetProtection) {
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), ih.getProduct().getID(), ih.getSizeDefinition().getID(), -1);
				if (ih.getDistributionPoint() != null 
						&& ih.getDistributionPoint().getDistribPointBgProtection() != null 
						&& ih.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup()
						&& plpc != null 
						&& plpc.getPlpcBudgetProtection() != null 
						&& plpc.getPlpcBudgetProtection().isGarmentSetup() )
					excludeBP = true;
			}
			// A missing price or an exclusion gives amount 0; otherwise the amount is price times
			// quantity, rounded to the currency's invoice decimals. For example, 2.50 × 3 gives
			// 7.50.
			ih.setAmount(price == -999 || excludeBP ? 0 : ABSUtil.round(price * ih.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			// Status rules, checked in order. Statuses 1 and 2 keep their status. Status 0 with a
			// reason code that disallows prep charges becomes 3. An assign date before the free
			// period end becomes 4. A missing price becomes 5. A former 5 that now has a price
			// returns to 0.
			if (ih.getIssueStatus() == 1 || ih.getIssueStatus() == 2) {
				if (price == -999)
					ih.setPrepCharge(0);
			} else if (ih.getIssueStatus() == 0 && ih.getReasonCode() != null && !ih.getReasonCode().isAllowPrepCharges()) {
				// not eligible for prep charges
				ih.setIssueStatus(3);
			} else if (ABSUtil.compareSQLDates(ih.getAssignDate(), endFreeDate) < 0) {
				// in free period
				ih.setIssueStatus(4);
			} else if (price == -999) {
				// not found price
				ih.setIssueStatus(5);
			} else if (ih.getIssueStatus() == 5)
				ih.setIssueStatus(0);
			custInvGen.write_debugMessage(3, "Issue History ID=" + ih.getID() + ", QTY=" + ih.getQuantity() + ", Price=" + price + ", ReasonCodeID="
					+ (ih.getReasonCode() == null ? -999 : ih.getReasonCode().getID()) + ", STATUS=" + ih.getIssueStatus() + ", ASSIGNDATE=" + ih.getAssignDate());
			// Only issues left at status 0 add to the bill. The rest keep their computed status
			// and amount on the history.
			if (ih.getIssueStatus() != 0)
				continue;

			// The running totals of the current unit are reloaded from the maps because the scalar
			// billQty and amount are overwritten between units.
			if (billedQtyForProcessBU.get(processBU.getID()) != null) {
				billQty = ((Integer) billedQtyForProcessBU.get(processBU.getID())).intValue();
				amount = ((Double) amountForProcessBU.get(processBU.getID())).doubleValue();
			} else {
				billQty = 0;
				amount = 0;
			}
			amount += ih.getAmount();
			// An excluded issue already has amount 0, and here it also adds no quantity.
			billQty += excludeBP?0:ih.getQuantity();
			billedQtyForProcessBU.put(processBU.getID(), new Integer(billQty));
			amountForProcessBU.put(processBU.getID(), new Double(amount));
		}

		// Flushes the last unit's prep charges in detailed mode. In non-detailed mode the totals
		// stay in the maps for the emblem pass.
		if (detailed) {
			if (ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0.0) {
				// create an invoice line with null price (-999 was used for null price)
				InvoiceLine invLine = createProductInvoiceLine_DummyPLPC(invoiceEntities.getInvoiceLineTypes().get(12),invoiceHeader,wEmployment,
						 "PREP CHARGE",  
					        getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(12), customer.getLanguage(), null),
					        0,price,0,0,billQty,0,true,null,null,null,0,processBU.getID(), false);
				invLine.setPrice(priceNull?-999:0);
				invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				if (customer.getEmblemSpecification() == 1 || customer.getEmblemSpecification() == 2) {
					// set parent invoice line type
					invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
				}
				// specific special charges for the invoice line type
				if (iL_UtilityBean == null)
					iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				iL_UtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
				invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invLine.setInvoiceLineSubType(9L);
				invLine.setCode("PREP CHARGE");
				invoiceHeader.getInvoiceLines().add(invLine);
			}

			billQty = 0;
			amount = 0;
			if (price != -999)
				price = 0;
		}

		// Emblem pass. Its grouping differs by mode: detailed groups by type, charge and unit,
		// while non-detailed keeps adding to the per-unit maps from the issue pass.
		it = emblemLines.iterator();
		// 1=company, 2=name, 3=other
		HashMap prices[] = new HashMap[4];

		// Per emblem type, the quantity and amount per business unit ID. At output time these maps
		// only supply which unit IDs occurred for a type; the billed sums are recomputed from the
		// status-0 price lists.
		HashMap billedQtyForProcessBU_detail[] = new HashMap[4];
		HashMap amountForProcessBU_detail[] = new HashMap[4];
		// Only indexes 1 to 3 get maps, matching the three emblem types listed above.
		for (int i = 1; i < 4; i++) {
			prices[i] = new HashMap();
			billedQtyForProcessBU_detail[i] = new HashMap();
			amountForProcessBU_detail[i] = new HashMap();
		}

		while (it.hasNext()) {
			EmblemHistory eh = (EmblemHistory) it.next();
			// check wearer employment member
			boolean bOK = ((eh.getWearerEmployment() == null && wEmployment == null) || (eh.getWearerEmployment() != null && wEmployment != null && (eh.getWearerEmployment().getID() == wEmployment.getID())));
			if (!bOK)
				continue;

			// Emblems are grouped by the history's own business unit, not by a process business
			// unit as the issues are.
			long processBU_ID = eh.getBusinessUnit().getID();
			custInvGen.write_debugMessage(4, "type " + eh.getEmblemType() + " status " + eh.getStatus());
			boolean excludeBP = false;
			// Emblems without a size definition look up the product list entry with size -1.
			if (excludeBudgetProtection) {
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), eh.getProduct().getID(), eh.getSizeDefinition()!=null?eh.getSizeDefinition().getID():-1, -1);
				if (eh.getDistributionPoint() != null 
						&& eh.getDistributionPoint().getDistribPointBgProtection() != null 
						&& eh.getDistributionPoint().getDistribPointBgProtection() != null 
						&& eh.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() 
						&& plpc != null
						&& plpc.getPlpcBudgetProtection() != null 
						&& plpc.getPlpcBudgetProtection().isGarmentSetup() )
					excludeBP = true;
			}

			// An emblem with both product and size is priced through a temporary template line
			// that carries the customer, the emblem product and the size, keeping the history's
			// template line ID or -1. Otherwise the history's own template line is priced after a
			// customer-bearing template is set on it. Emblems with neither are logged and skipped
			// entirely.
			if (eh.getEmblemProduct() != null && eh.getSizeDefinition() != null) {
				EmblemTemplateLine etl = new EmblemTemplateLine((eh.getEmblemTemplateLine() == null ? -1 : eh.getEmblemTemplateLine().getID()));
				etl.setEmblemTemplate(new EmblemTemplate());
				etl.getEmblemTemplate().setCustomer(customer);
				etl.setProduct(new Product(eh.getEmblemProduct().getID()));
				etl.setSizeDefinition(eh.getSizeDefinition());
				GenericPrice gp = pdPrices.findPrice(7, etl, invoiceHeader.getInvoiceDate());
				custInvGen.write_debugMessage(4, "general price for " + eh.getEmblemProduct().getID() + " size " + eh.getSizeDefinition().getID() + " is " + gp);
				eh.setEmblemCharge(gp == null ? -999 : gp.getPrice());
			} else if (eh.getEmblemTemplateLine() != null) {
				eh.getEmblemTemplateLine().setEmblemTemplate(new EmblemTemplate());
				eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer(customer);
				GenericPrice gp = pdPrices.findPrice(7, eh.getEmblemTemplateLine(), invoiceHeader.getInvoiceDate());
				eh.setEmblemCharge(gp == null ? -999 : gp.getPrice());
			} else {
				custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Emblem History line that is nether product nor emblem template !");
				continue;
			}

			// Within each emblem type, emblems are bucketed by their exact charge value. A missing
			// charge (-999) forms its own bucket.
			ArrayList al = (ArrayList) prices[eh.getEmblemType()].get(new Double(eh.getEmblemCharge()));
			if (al == null) {
				al = new ArrayList();
				prices[eh.getEmblemType()].put(new Double(eh.getEmblemCharge()), al);
			}

			if (eh.getEmblemCharge() == -999)
				price = -999;

			// Only status-0 emblems enter the charge buckets, and only the buckets feed the
			// detailed lines. Emblems with any other status are priced but not billed in detailed
			// mode.
			if (eh.getStatus() == 0)
				al.add(eh);

			// A missing charge bills nothing for this emblem and marks the group's non-detailed
			// price as -999.
			if (eh.getEmblemCharge() == -999) {
				eh.setAmount(0);
				globalPrice = -999;
			} else {
				eh.setAmount(ABSUtil.round(eh.getEmblemCharge() * eh.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}

			// The exclusion zeroes the history itself, so the bucket sums at output time also see
			// 0 for it.
			if( excludeBP ) {
				eh.setQuantity(0);
				eh.setAmount(0);
			}
			// Detailed mode accumulates per type and unit, then skips the non-detailed totals.
			if (detailed) {
				if ((billedQtyForProcessBU_detail[eh.getEmblemType()].get(processBU_ID)) != null) {
					billQty = ((Integer) billedQtyForProcessBU_detail[eh.getEmblemType()].get(processBU_ID)).intValue();
					amount = ((Double) amountForProcessBU_detail[eh.getEmblemType()].get(processBU_ID)).doubleValue();
				} else {
					billQty = 0;
					amount = 0;
				}
				billQty += excludeBP?0:eh.getQuantity();
				amount += excludeBP?0:eh.getAmount();
				billedQtyForProcessBU_detail[eh.getEmblemType()].put(processBU_ID, new Integer(billQty));
				amountForProcessBU_detail[eh.getEmblemType()].put(processBU_ID, new Double(amount));
				continue;
			}

			// Non-detailed mode adds every matching emblem, whatever its status, to the same
			// per-unit maps that already hold the prep charges.
			if ((billedQtyForProcessBU.get(processBU_ID)) != null) {
				billQty = ((Integer) billedQtyForProcessBU.get(processBU_ID)).intValue();
				amount = ((Double) amountForProcessBU.get(processBU_ID)).doubleValue();
			} else {
				billQty = 0;
				amount = 0;
			}
			billQty += excludeBP? 0: eh.getQuantity();// grouping on this level when not detailed
			amount += excludeBP? 0: eh.getAmount();
			billedQtyForProcessBU.put(processBU_ID, new Integer(billQty));
			amountForProcessBU.put(processBU_ID, new Double(amount));

		}

		// Detailed output: for each emblem type, charge bucket and unit seen for that type, the
		// bucket's emblems in that unit are summed. For example, type 1, charge 4.00, unit 7, with
		// quantities 2 and 3, gives one line of quantity 5 and amount 20.00 priced at 4.00. Lines
		// that round to 0 are not created.
		if (detailed) {
			for (int i = 1; i < 4; i++) {
				Iterator enumIter = prices[i].keySet().iterator();
				while (enumIter.hasNext()) {
					Double dPrice = (Double) enumIter.next();
					ArrayList lines = (ArrayList) prices[i].get(dPrice);
					// These descriptions are fixed English texts per emblem type.
					String description = null;
					if (i == 3)
						description = "Other Emblems";
					else if (i == 1)
						description = "Company Emblems";
					else if (i == 2)
						description = "Name Emblems";

					// create invoice lines for process business unit ID
					Iterator enumProcessBU = billedQtyForProcessBU_detail[i].keySet().iterator();
					// A bucket with no emblems in a given unit sums to 0 and creates no line
					// there.
					while (enumProcessBU.hasNext()) {
						long processBU_ID = ((Long) enumProcessBU.next()).longValue();

						Iterator itLines = lines.iterator();
						billQty = 0;
						amount = 0;
						while (itLines.hasNext()) {
							EmblemHistory eh = (EmblemHistory) itLines.next();
							if (eh.getBusinessUnit().getID() == processBU_ID) {
								billQty += eh.getQuantity();
								amount += eh.getAmount();
							}
						}

						if (ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0.0) {
							InvoiceLine invLine = createProductInvoiceLine_DummyPLPC(invoiceEntities.getInvoiceLineTypes().get(12),invoiceHeader,wEmployment,
									 "EMBLEM",  
								        description,
								        0,dPrice,0,0,billQty,0,true,null,null,null,0,processBU_ID, false);
							// Unlike the prep charge lines, the line number is taken before
							// special charges are added; each created line still takes the next
							// number.
							invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
							if (customer.getEmblemSpecification() == 1 || customer.getEmblemSpecification() == 2) {
								// set parent invoice line type
								invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
							}
							if (customer.getEmblemSpecification() == 2) {
								invLine.setInvoiceLineSubType(9L);
								invLine.setCode("PREP CHARGE");
							} else
								invLine.setInvoiceLineSubType(10L);
							// specific special charges for the invoice line type
							if (iL_UtilityBean == null)
								iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
							iL_UtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
							invoiceHeader.getInvoiceLines().add(invLine);
						}
					}
				}
			}
		} else {
			// create invoice lines for process business unit ID
			Iterator enumProcessBU = billedQtyForProcessBU.keySet().iterator();
			while (enumProcessBU.hasNext()) {
				long processBU_ID = ((Long) enumProcessBU.next()).longValue();
				billQty = ((Integer) billedQtyForProcessBU.get(processBU_ID)).intValue();
				amount = ((Double) amountForProcessBU.get(processBU_ID)).doubleValue();

				if (ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0.0) {
					InvoiceLine invLine = createProductInvoiceLine_DummyPLPC(invoiceEntities.getInvoiceLineTypes().get(12),invoiceHeader,wEmployment,
							 "EMBLEM",  
						        getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(12), customer.getLanguage(), null),
						        0,price,0,0,billQty,0,true,null,null,null,0,processBU_ID, false);
					invLine.setPrice(globalPrice);
					invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
					if (customer.getEmblemSpecification() == 1 || customer.getEmblemSpecification() == 2) {
						// set parent invoice line type
						invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
					}
					// Specification 2 labels the emblem line as a prep charge (subtype 9, code
					// PREP CHARGE); any other specification uses subtype 10.
					if (customer.getEmblemSpecification() == 2) {
						invLine.setInvoiceLineSubType(9L);
						invLine.setCode("PREP CHARGE");
					} else
						invLine.setInvoiceLineSubType(10L);
					// specific special charges for the invoice line type
					if (iL_UtilityBean == null)
						iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
					iL_UtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
					invoiceHeader.getInvoiceLines().add(invLine);
				}
			}
		}
	}

	/**
	 * Periodical entry point. Emblem and prep charge lines come first, then restocking lines, then
	 * printed-label lines, each from its own customer collection. Nothing runs unless line type 12
	 * is defined.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(12))
			return;

		custInvGen.write_debugMessage(1, "Create EMBLEM Invoice Lines");
		createEmblemInvoiceLines(invoiceHeader);

		custInvGen.write_debugMessage(1, "Create RESTOCKING Invoice Lines");
		createRestockingInvoiceLines(invoiceHeader);

		custInvGen.write_debugMessage(1, "Create EMBLEM Invoice Lines for Printed Labels");
		createLabelInvoiceLines(invoiceHeader);
	}

	/**
	 * Returns only when both issue and emblem histories are empty or missing; otherwise each
	 * non-empty collection is processed. The three accumulator beans are fetched once per run and
	 * shared by both steps.
	 */
	protected void createEmblemInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList emblemHistories = custInvGen.getInitialCollection(CustomerCollection.EMBLEMHISTORY);
		ArrayList issueLines = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY);
		if (issueLines == null || issueLines.size() == 0)
			if (emblemHistories == null || emblemHistories.size() == 0)
				return;
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		
		// The EXPORTPROTEUS module switches the issue step from the assign date to the
		// in-circulation date for the free-period check and the cost center report weeks.
		boolean exportProteus = custInvGen.hasModule("EXPORTPROTEUS");

		if (issueLines != null && issueLines.size() != 0)
			createInvoiceLineforIssueHistory(custInvGen, invoiceHeader, issueLines, ccrp, ccil, ila, exportProteus);

		if (emblemHistories != null && emblemHistories.size() != 0)
			createInvoiceLineForEmblem(custInvGen, invoiceHeader, emblemHistories, ccrp, ccil, ila);
	}

	/**
	 * Prices emblem histories like the direct path, without splitting by wearer or business unit.
	 * Status-0 emblems feed the cost center and activity accumulators: one set per emblem type in
	 * detailed mode, one shared set otherwise. One line per type, or a single line, is built from
	 * them. The lines use the session's current business unit.
	 */
	private void createInvoiceLineForEmblem(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader, ArrayList emblemHistories, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil,
			InvoiceLineActivityProcess ila) throws ServerArchipelException {
		double price = 0;
		int billQty = 0;
		double amount = 0;
		boolean detailed = (invoiceHeader.getCustomer().getEmblemSpecification() == 3 || invoiceHeader.getCustomer().getEmblemSpecification() == 1);
		Iterator it;
		it = emblemHistories.iterator();
		// 1=company, 2=name, 3=other
		HashMap prices[] = new HashMap[4];

		// Here all four indexes get maps, so every emblem type from 0 to 3 has a bucket map.
		for (int i = 0; i < 4; i++)
			prices[i] = new HashMap();

		ArrayList costCenterReportLines_OTHER = new ArrayList();
		ArrayList costCenterInvoiceLines_OTHER = new ArrayList();
		
		ArrayList costCenterReportLines_COMPANY = new ArrayList();
		ArrayList costCenterInvoiceLines_COMPANY = new ArrayList();
		
		ArrayList costCenterReportLines_NAME = new ArrayList();
		ArrayList costCenterInvoiceLines_NAME = new ArrayList();
		
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		
		ArrayList invoiceLineActivitiesPerProcBU_OTHER = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_COMPANY = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_NAME = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();

		while (it.hasNext()) {
			EmblemHistory eh = (EmblemHistory) it.next();
			if (eh.getEmblemProduct() != null && eh.getSizeDefinition() != null) {
				// The template line ID is copied only when the history has a template line;
				// otherwise the new line keeps its default ID.
				EmblemTemplateLine etl = new EmblemTemplateLine();
				if (eh.getEmblemTemplateLine() != null)
					etl.setID(eh.getEmblemTemplateLine().getID());
				etl.setEmblemTemplate(new EmblemTemplate());
				etl.getEmblemTemplate().setCustomer(invoiceHeader.getCustomer());
				etl.setProduct(new Product(eh.getEmblemProduct().getID()));
				etl.setSizeDefinition(eh.getSizeDefinition());
				GenericPrice gp = pdPrices.findPrice(7, etl, invoiceHeader.getInvoiceDate());
				custInvGen.write_debugMessage(4, "general price for " + eh.getEmblemProduct().getID() + " size " + eh.getSizeDefinition().getID() + " is " + gp);
				eh.setEmblemCharge(gp == null ? -999 : gp.getPrice());
			} else if (eh.getEmblemTemplateLine() != null) {
				eh.getEmblemTemplateLine().setEmblemTemplate(new EmblemTemplate());
				eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer(invoiceHeader.getCustomer());
				GenericPrice gp = pdPrices.findPrice(7, eh.getEmblemTemplateLine(), invoiceHeader.getInvoiceDate());
				eh.setEmblemCharge(gp == null ? -999 : gp.getPrice());
			} else {
				custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Emblem History line is neither product nor emblem template !");
				continue;
			}

			ArrayList al = (ArrayList) prices[eh.getEmblemType()].get(new Double(eh.getEmblemCharge()));
			if (al == null) {
				al = new ArrayList();
				prices[eh.getEmblemType()].put(new Double(eh.getEmblemCharge()), al);
			}

			// price is sticky at -999 once any emblem lacks a charge, and it becomes the displayed
			// price of every line created below.
			if (eh.getEmblemCharge() == -999)
				price = -999;

			if (eh.getStatus() == 0)
				al.add(eh);

			if (eh.getEmblemCharge() == -999) {
				eh.setAmount(0);
			} else {
				eh.setAmount(ABSUtil.round(eh.getEmblemCharge() * eh.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}

			// Only status-0 emblems reach the cost center report, the cost center invoice lines,
			// the activities and the running totals.
			if (eh.getStatus() == 0) {

				if (detailed) {
					if (eh.getEmblemType() == 3)
						insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_OTHER, costCenterInvoiceLines_OTHER, invoiceLineActivitiesPerProcBU_OTHER, eh);
					else if (eh.getEmblemType() == 1)
						insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_COMPANY, costCenterInvoiceLines_COMPANY, invoiceLineActivitiesPerProcBU_COMPANY, eh);
					else if (eh.getEmblemType() == 2)
						insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_NAME, costCenterInvoiceLines_NAME, invoiceLineActivitiesPerProcBU_NAME, eh);
				} else
					insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, eh);

				// These running totals serve the non-detailed line; the detailed branch recomputes
				// totals per type.
				billQty += eh.getQuantity();
				amount += eh.getAmount();
			}
		}

		// Detailed output sums all charge buckets of an emblem type into a single line. This
		// differs from the direct path, which splits by charge. hasElem is true once a type had
		// any priced emblem, even if its buckets hold no status-0 emblem and therefore sum to 0.
		if (detailed) {
			boolean hasElem = false;
			for (int i = 0; i < 4; i++) {
				Iterator enumIter = prices[i].keySet().iterator();
				hasElem = false;
				// The totals are reset per type so that each type's line carries only its own
				// quantity and amount.
				billQty = 0;
				amount = 0;
				while (enumIter.hasNext()) {
					hasElem = true;
					Double dPrice = (Double) enumIter.next();
					ArrayList lines = (ArrayList) prices[i].get(dPrice);
					Iterator itLines = lines.iterator();
					while (itLines.hasNext()) {
						EmblemHistory eh = (EmblemHistory) itLines.next();
						billQty += eh.getQuantity();
						amount += eh.getAmount();
					}
				}

				if (hasElem) {
					String description = null;
					// Descriptions come from the resource bundle here, whereas the direct path
					// uses fixed English texts.
					if (i == 3)
						description = res.getString("txtOtherEmblems");
					else if (i == 1)
						description = res.getString("txtCompanyEmblems");
					else if (i == 2)
						description = res.getString("txtNameEmblems");
					if (ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0.0) {
						InvoiceLine invLine = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader,
								"EMBLEM", description, billQty, 0, 0, ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, session.getCurrentBusinessUnit().getID(), "", 0, 0, 0, 0);
						invLine.setInvoiceLineSubType(10L);
						invLine.setPrice(price);
						if (i == 3) 
							setAllRelatedInfo(costCenterReportLines_OTHER, costCenterInvoiceLines_OTHER, invoiceLineActivitiesPerProcBU_OTHER, invLine);
						else if (i == 1)
							setAllRelatedInfo(costCenterReportLines_COMPANY, costCenterInvoiceLines_COMPANY, invoiceLineActivitiesPerProcBU_COMPANY, invLine);
						else if (i == 2)
							setAllRelatedInfo(costCenterReportLines_NAME, costCenterInvoiceLines_NAME, invoiceLineActivitiesPerProcBU_NAME, invLine);
					}
				}
			}
		} else {
			if (ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0.0) {
				InvoiceLine invLine = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, "EMBLEM",
						getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader.getCustomer().getLanguage(), custInvGen
								.getInvoiceEntities().getPlantLanguage()), billQty, 0, 0, ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, session.getCurrentBusinessUnit().getID(),
						"", 0, 0, 0, 0);
				invLine.setInvoiceLineSubType(10L);
				invLine.setPrice(price);
				setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
			}
		}
		
		// The histories, now carrying charges and amounts, are handed to the processed entities,
		// including the skipped and non-billed ones.
		invoiceEntities.getProcessedInvoiceEntities().setEmblemHistories(emblemHistories);
	}

	/**
	 * Prices each issue history as a prep charge and sets its status with the same rules as the
	 * direct path. It uses the in-circulation date instead of the assign date when exportProteus
	 * is set. Status-0 issues feed the accumulators and per-cost-center amounts. The result is one
	 * PREP CHARGE line, or one per cost center when the customer splits invoices (mode 2).
	 */
	private void createInvoiceLineforIssueHistory(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader, ArrayList issueLines, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil,
			InvoiceLineActivityProcess ila, boolean exportProteus) throws ServerArchipelException {
		ArrayList distinctCostCenters = new ArrayList();
		HashMap amountPerCostCenter = new HashMap();
		double billQty = 0;
		double amount = 0;
		Date endFreeDate = ABSUtil.getDatePlusDays(invoiceHeader.getCustomer().getDateActive(), invoiceHeader.getCustomer().getDaysNoPrepCharge());
		custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();

		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		boolean priceNull = false;
		// The first issue's process unit is used as the unit of every prep charge line produced
		// here.
		BusinessUnit processBU = null;
		Iterator it = issueLines.iterator();
		while (it.hasNext()) {
			IssueHistory ih = (IssueHistory) it.next();

			if (processBU == null) {
				processBU = ih.getProcessBusinessUnit();
			}

			IPOPrice poPrice = pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), ih.getReasonCode() == null ? -1 : ih.getReasonCode().getID());
			double price = poPrice == null ? -999 : poPrice.getPrice();
			// Statuses 1 and 2 keep their status, and a missing price becomes 0 for them. The
			// remaining branches set 3, 4, 5 or restore 0, as on the direct path.
			if (ih.getIssueStatus() == 1 || ih.getIssueStatus() == 2) {
				if (poPrice == null)
					price = 0;
			} else if (ih.getIssueStatus() == 0 && ih.getReasonCode() != null && !ih.getReasonCode().isAllowPrepCharges()) {
				// not eligible for prep charges
				ih.setIssueStatus(3);
			} else if (ABSUtil.compareSQLDates(!exportProteus?ih.getAssignDate():ih.getInCircDate(), endFreeDate) < 0) {
				// in free period
				ih.setIssueStatus(4);
			} else if (poPrice == null) {
				// not found price
				ih.setIssueStatus(5);
			} else if (ih.getIssueStatus() == 5) {
				ih.setIssueStatus(0);
			}

			// A not-eligible issue with no price also stores 0 instead of -999 as its prep charge.
			if (ih.getIssueStatus() == 3) {
				if (poPrice == null)
					price = 0;
			}
			ih.setPrepCharge(price);
			// The amount is 0 whenever no price was found, even for statuses where the stored
			// price was turned into 0. Otherwise it is price × quantity rounded, for example 1.20
			// × 5 = 6.00.
			ih.setAmount(poPrice == null ? 0 : ABSUtil.round(price * ih.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			custInvGen.write_debugMessage(6, "IssueHistoryID=" + ih.getID() + ", QTY=" + ih.getQuantity() + ", price=" + price + ", ReasonCodeID="
					+ (ih.getReasonCode() == null ? -999 : ih.getReasonCode().getID()) + ", STATUS=" + ih.getIssueStatus() + ", ASSIGNDATE="
					+ (!exportProteus?ih.getAssignDate():ih.getInCircDate()) + " ON BusinessUnit_ID= " + processBU.getID());

			if (ih.getIssueStatus() == 0) {
				
				// Report weeks use the in-circulation date under exportProteus, while the activity
				// entry below always uses the assign date.
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, ih.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(!exportProteus?ih.getAssignDate():ih.getInCircDate()), ABSUtil.getWeekNumber(!exportProteus?ih.getAssignDate():ih.getInCircDate()), 
						ih.getQuantity(), ih.getAmount()); 

				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, ih.getDistributionPoint().getCostCenter(), ih.getQuantity(), ih.getAmount(), ih.getQuantity(), false);
				
				// The activity records a cost center only in split mode 2, so that it can later be
				// extracted per cost center.
				ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, ih.getProcessBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices()!=2?null:ih.getDistributionPoint().getCostCenter(),
						                                         ABSUtil.getYearNumberOfWeek(ih.getAssignDate()), ABSUtil.getWeekNumber(ih.getAssignDate()), ih.getQuantity(), ih.getAmount());

				amount += ih.getAmount();
				billQty += ih.getQuantity();
				// Cost centers are tracked by ID in first-seen order; that order decides the order
				// of the split lines.
				addAmountForCostCenter(amountPerCostCenter, ih.getDistributionPoint().getCostCenter(), ih.getAmount());
				if(!existsCostCenter(distinctCostCenters, ih.getDistributionPoint().getCostCenter().getID()))
					distinctCostCenters.add(ih.getDistributionPoint().getCostCenter());
			}
			// Any issue whose price is still -999 at this point marks every line of this run with
			// price -999, whether or not the issue itself was billed. This includes a free-period
			// issue without a price.
			if (price == -999)
				priceNull = true;
		}

		// Without split mode 2 a single line carries the whole quantity and amount, and only when
		// the quantity is non-zero.
		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
			if (billQty != 0) { 
				InvoiceLine invLine = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, "PREP CHARGE",
						getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities()
								.getPlantLanguage()), billQty, 0, 0, ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0, 0, 0, 0);
				invLine.setInvoiceLineSubType(9L);
				invLine.setPrice(priceNull ? -999 : 0);
				setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
			}
		}
		else { // create invoicelines per costcenter
			Iterator itCC = distinctCostCenters.iterator();
			while ( itCC.hasNext() ) {
				CostCenter costCenter = (CostCenter)itCC.next();
				ArrayList costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
				ArrayList costCenterInvoiceLinesSplit  = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplit = ila.extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
				if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
					// In split mode, the quantity comes from the cost center's extracted report.
					// The amount passed is the total of that cost center.
					billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0, 0, 0, false, 0);
					if (billQty != 0) { 
						InvoiceLine invLine = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, "PREP CHARGE",
								getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities()
										.getPlantLanguage()), billQty, 0, 0, ABSUtil.round(getAmountForCostCenter(amountPerCostCenter, costCenter), invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0, 0, 0, 0);
						invLine.setInvoiceLineSubType(9L);
						invLine.setInvoiceLineSubType(9L);
						invLine.setPrice(priceNull ? -999 : 0);
						setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit, invLine);
					}
				}
			}
		}
		invoiceEntities.getProcessedInvoiceEntities().setIssueHistories(issueLines);
	}

	/**
	 * Accumulates amounts per cost center ID. For example, 5.00 and then 2.50 for cost center 8
	 * leaves 7.50 under key 8.
	 */
	private void addAmountForCostCenter(HashMap amountPerCostCenter, CostCenter costCenter, double amt) {
		Double current = (Double) amountPerCostCenter.get(Long.valueOf(costCenter.getID()));
		amountPerCostCenter.put(Long.valueOf(costCenter.getID()), new Double((current == null ? 0 : current.doubleValue()) + amt));
	}

	/**
	 * Returns 0 for a cost center that has no entry.
	 */
	private double getAmountForCostCenter(HashMap amountPerCostCenter, CostCenter costCenter) {
		Double current = (Double) amountPerCostCenter.get(Long.valueOf(costCenter.getID()));
		return current == null ? 0 : current.doubleValue();
	}

	/**
	 * Feeds one billed emblem into the three accumulators, dated by its issue week. The activity
	 * always gets a null cost center, because the emblem step has no split mode.
	 */
	private void insertOrUpdateRelatedInfo(CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, InvoiceLineActivityProcess ila, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, ArrayList invoiceLineActivitiesPerProcBU,
			EmblemHistory eh) {
		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, eh.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()), eh
				.getQuantity(), eh.getAmount());
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, eh.getDistributionPoint().getCostCenter(), eh.getQuantity(), eh.getAmount(), eh.getQuantity(), false);
		
		ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, eh.getBusinessUnit(), null,
				                                         ABSUtil.getYearNumberOfWeek(eh.getIssueDate()), ABSUtil.getWeekNumber(eh.getIssueDate()), eh.getQuantity(), eh.getAmount());
	}

	/**
	 * Bills printed labels. Label type 1 is priced as a code label and any other type as a name
	 * label, using the customer's label layout prices. Status-0 queue entries are summed per type
	 * and per cost center. The result is one line per type, or per type and cost center in split
	 * mode 2. Queue entries are given a price, amount and possibly a new status.
	 */
	protected void createLabelInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList printLabelLines = custInvGen.getInitialCollection(CustomerCollection.PRINTLABELS);
		if (printLabelLines == null || printLabelLines.size() == 0)
			return;

		// build the prices
		IPOPrice poPriceCode = getPOPriceCode(custInvGen, invoiceHeader);
		IPOPrice poPriceName = getPOPriceName(custInvGen, invoiceHeader);

		double billQtyCode = 0;
		double amountCode = 0;
		double priceCode = poPriceCode == null ? -999 : poPriceCode.getPrice();
		ArrayList costCenterReportLinesCode = new ArrayList();
		ArrayList costCenterInvoiceLinesCode = new ArrayList();
		

		ArrayList invoiceLineActivitiesPerProcBUCode = new ArrayList();

		double billQtyName = 0;
		double amountName = 0;
		double priceName = poPriceName == null ? -999 : poPriceName.getPrice();

		ArrayList distinctCostCenters = new ArrayList();
		HashMap amountCodePerCostCenter = new HashMap();
		HashMap amountNamePerCostCenter = new HashMap();
		BusinessUnit processBU = null;

		ArrayList costCenterReportLinesName = new ArrayList();
		ArrayList costCenterInvoiceLinesName = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBUName = new ArrayList();

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		

		Iterator it = printLabelLines.iterator();
		while (it.hasNext()) {
			PrintQueue printQueue = (PrintQueue) it.next();

			if (processBU == null) {
				processBU = printQueue.getBusinessUnit();
			}

			printQueue.setPrice(printQueue.getLabelLayout().getLabelType() == 1 ? priceCode : priceName);
			// When the customer has no layout for the entry's label type, the entry is set to
			// status 1 and priced from its own layout (0 if none). Because only status 0 is billed
			// below, such entries are priced but never billed.
			if ((printQueue.getLabelLayout().getLabelType() == 1 && invoiceHeader.getCustomer().getCodeLabelLayout() == null)
					|| (printQueue.getLabelLayout().getLabelType() == 2 && invoiceHeader.getCustomer().getNameLabelLayout() == null)) {
				// set the price from the label layout price
				printQueue.setStatus(1);
				IPOPrice poPriceLL = pdLabelLayoutPrice.getActualPrice(printQueue.getLabelLayout().getID(), invoiceHeader.getEndDate());
				if (poPriceLL != null) {
					printQueue.setPrice(poPriceLL.getPrice());
				} else {
					printQueue.setPrice(0);
				}
			}

			// The label amount is not rounded here; a missing price gives 0. For example, 0.35 ×
			// 100 gives 35.0.
			printQueue.setAmount(printQueue.getPrice() == -999 ? 0 : printQueue.getPrice() * printQueue.getQuantity());

			custInvGen.write_debugMessage(3, (printQueue.getLabelLayout().getLabelType() == 1 ? "CODE" : "NAME") + "LabelLayout " + printQueue.getLabelLayout().getCode() + ", QTY="
					+ printQueue.getQuantity() + ", STATUS=" + printQueue.getStatus() + ", CREATIONDATE=" + printQueue.getCreationDate());

			if (printQueue.getStatus() == 0) {
				CostCenter cc = null;
				
				// The cost center comes from the wearer's distribution point, or from the
				// customer's default cost center when the entry has no wearer.
				if (printQueue.getWearerEmployment() != null ) {
					cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();					
				} else {
					cc = custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());	
				}
				
				if(!existsCostCenter(distinctCostCenters, cc.getID()))
					distinctCostCenters.add(cc);
				
				// Code labels and name labels keep separate accumulators, so they end up on
				// separate lines with their own prices.
				if (printQueue.getLabelLayout().getLabelType() == 1) {
					insertOrUpdateRelatedInfoPrintQueue(ccrp, ccil, ila, invoiceHeader, costCenterReportLinesCode, costCenterInvoiceLinesCode, invoiceLineActivitiesPerProcBUCode, printQueue, cc);
					
					amountCode += printQueue.getAmount();
					billQtyCode += printQueue.getQuantity();
					addAmountForCostCenter(amountCodePerCostCenter, cc, printQueue.getAmount());
				} else {
					insertOrUpdateRelatedInfoPrintQueue(ccrp, ccil, ila, invoiceHeader, costCenterReportLinesName, costCenterInvoiceLinesName, invoiceLineActivitiesPerProcBUName, printQueue, cc);
					
					amountName += printQueue.getAmount();
					billQtyName += printQueue.getQuantity();
					addAmountForCostCenter(amountNamePerCostCenter, cc, printQueue.getAmount());
				}
			}	
		}

		// Without split mode 2 there are up to two lines, code and name, each created only when
		// its quantity is non-zero and placed under the first queue entry's business unit.
		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {  
			if (billQtyCode != 0) { 
				InvoiceLine invLineCode = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, res
						.getString("invoiceLineCode_CodeLabel"), getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader
						.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()), billQtyCode, 0, 0, ABSUtil.round(amountCode, invoiceHeader.getCurrency()
						.getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0, 0, 0, 0);
				invLineCode.setInvoiceLineSubType(11L);
				invLineCode.setPrice(priceCode);
				setAllRelatedInfo(costCenterReportLinesCode, costCenterInvoiceLinesCode, invoiceLineActivitiesPerProcBUCode, invLineCode);
			}

			if (billQtyName != 0) {
				InvoiceLine invLineName = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, res
						.getString("invoiceLineCode_NameLabel"), getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader
						.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()), billQtyName, 0, 0, ABSUtil.round(amountName, invoiceHeader.getCurrency()
						.getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0, 0, 0, 0);
				invLineName.setInvoiceLineSubType(11L);
				invLineName.setPrice(priceName);
				setAllRelatedInfo(costCenterReportLinesName, costCenterInvoiceLinesName, invoiceLineActivitiesPerProcBUName, invLineName);
			}
		} 
		else { // create invoicelines per costcenter
			Iterator itCC = distinctCostCenters.iterator();
			while ( itCC.hasNext() ) {
				CostCenter costCenter = (CostCenter)itCC.next();
				// labelcode
				ArrayList costCenterReportLinesSplitCode = ccrp.extractCostCenterReport(costCenterReportLinesCode, costCenter.getID());
				ArrayList costCenterInvoiceLinesSplitCode  = ccil.extractCostCenterInvoice(costCenterInvoiceLinesCode, costCenter.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplitCode = ila.extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBUCode, costCenter.getID());
				if (costCenterReportLinesSplitCode != null && costCenterReportLinesSplitCode.size() > 0) {
					billQtyCode = ccrp.processCostCenterReport(costCenterReportLinesSplitCode, 0, 0, 0, false, 0);	
					InvoiceLine invLineCode = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, res
							.getString("invoiceLineCode_CodeLabel"), getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader
							.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()), billQtyCode, 0, 0, ABSUtil.round(getAmountForCostCenter(amountCodePerCostCenter, costCenter), invoiceHeader.getCurrency()
							.getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0, 0, 0, 0);
					invLineCode.setInvoiceLineSubType(11L);
					invLineCode.setPrice(priceCode);
					setAllRelatedInfo(costCenterReportLinesSplitCode, costCenterInvoiceLinesSplitCode, invoiceLineActivitiesPerProcBUSplitCode, invLineCode);
				}
				// labelname
				ArrayList costCenterReportLinesSplitName = ccrp.extractCostCenterReport(costCenterReportLinesName, costCenter.getID());
				ArrayList costCenterInvoiceLinesSplitName  = ccil.extractCostCenterInvoice(costCenterInvoiceLinesName, costCenter.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplitName = ila.extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBUName, costCenter.getID());
				if (costCenterReportLinesSplitName != null && costCenterReportLinesSplitName.size() > 0) {
					billQtyName = ccrp.processCostCenterReport(costCenterReportLinesSplitName, 0, 0, 0, false, 0);	
					InvoiceLine invLineName = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, res
							.getString("invoiceLineCode_NameLabel"), getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader
							.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()), billQtyName, 0, 0, ABSUtil.round(getAmountForCostCenter(amountNamePerCostCenter, costCenter), invoiceHeader.getCurrency()
							.getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0, 0, 0, 0);
					invLineName.setInvoiceLineSubType(11L);
					invLineName.setPrice(priceName);
					setAllRelatedInfo(costCenterReportLinesSplitName, costCenterInvoiceLinesSplitName, invoiceLineActivitiesPerProcBUSplitName, invLineName);
				}
			}
		}
		// set the processed invoice data
		invoiceEntities.getProcessedInvoiceEntities().setPrintLabelLines(printLabelLines);
		

	}

	/**
	 * Name label price: the customer's price for label type 2 first, then the price of the
	 * customer's name layout itself. Returns null if the customer has no name layout or neither
	 * price exists.
	 */
	private IPOPrice getPOPriceName(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		IPOPrice poPriceName = null;
		if (invoiceHeader.getCustomer().getNameLabelLayout() != null) {
			poPriceName = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 2);
			if (poPriceName == null) {
				custInvGen.write_debugMessage(2, "CustomerLabelLayoutPrice not defined for name label layout " + invoiceHeader.getCustomer().getNameLabelLayout().getCode());
				// fall back to the price of the label layout itself
				poPriceName = pdLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getNameLabelLayout().getID(), invoiceHeader.getEndDate());
				if (poPriceName == null) {
					custInvGen.write_debugMessage(2, "LabelLayoutPrice not defined for name label layout " + invoiceHeader.getCustomer().getNameLabelLayout().getCode());
				}
			}
			if (poPriceName != null) {
				custInvGen.write_debugMessage(2, "Price for Name label layout " + invoiceHeader.getCustomer().getNameLabelLayout().getCode() + "=" + poPriceName.getPrice());
			}
		}
		return poPriceName;
	}

	/**
	 * Code label price: the customer's price for label type 1 first, then the price of the
	 * customer's code layout. Returns null if the customer has no code layout or neither price
	 * exists.
	 */
	private IPOPrice getPOPriceCode(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		IPOPrice poPriceCode = null;
		if (invoiceHeader.getCustomer().getCodeLabelLayout() != null) {
			poPriceCode = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 1);
			if (poPriceCode == null) {
				custInvGen.write_debugMessage(2, "CustomerLabelLayoutPrice not defined for code label layout " + invoiceHeader.getCustomer().getCodeLabelLayout().getCode());
				// fall back to the price of the label layout itself
				poPriceCode = pdLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getCodeLabelLayout().getID(), invoiceHeader.getEndDate());
				if (poPriceCode == null) {
					custInvGen.write_debugMessage(2, "LabelLayoutPrice not defined for code label layout " + invoiceHeader.getCustomer().getCodeLabelLayout().getCode());
				}
			}
			if (poPriceCode != null) {
				custInvGen.write_debugMessage(2, "Price for Code label layout " + invoiceHeader.getCustomer().getCodeLabelLayout().getCode() + "=" + poPriceCode.getPrice());
			}
		}
		return poPriceCode;
	}

	/**
	 * Feeds one billed label into the three accumulators. The creation timestamp is converted to a
	 * java.sql.Date for the week functions. The cost center is given to the activity only in split
	 * mode 2.
	 */
	private void insertOrUpdateRelatedInfoPrintQueue(CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil, InvoiceLineActivityProcess ila,InvoiceHeader invoiceHeader, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines,
			ArrayList invoiceLineActivitiesPerProcBU, PrintQueue printQueue, CostCenter cc) {
		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate().getTime())),
				ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())), printQueue.getQuantity(), printQueue.getAmount());
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, printQueue.getQuantity(), printQueue.getAmount(), printQueue.getQuantity(), false);
		ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, printQueue.getBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices()!=2?null:cc, ABSUtil.getYearNumberOfWeek(new Date(printQueue.getCreationDate()
				.getTime())), ABSUtil.getWeekNumber(new Date(printQueue.getCreationDate().getTime())), printQueue.getQuantity(), printQueue.getAmount());
	}

	/**
	 * Bills restocking fees for out-of-circulation lines at one customer price valid at the
	 * invoice end date. Every line gets a residual value and amount, but only status 0 or 5 lines
	 * are accumulated. The result is one RESTOCK line, or one per cost center in split mode 2, all
	 * under the first activity's processing business unit.
	 */
	protected void createRestockingInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList outOfCircLines = custInvGen.getInitialCollection(CustomerCollection.RESTOCKINGLINES);
		if (outOfCircLines == null || outOfCircLines.size() == 0)
			return;

		double price = 0;
		double billQty = 0;
		double amount = 0;
		String remark = "";
		HashMap amountPerCostCenter = new HashMap();
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList distinctCostCenters = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		BusinessUnit processBU = null;
		
		IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		Iterator it = outOfCircLines.iterator();
		String code = res.getString("RESTOCK");
		String description = res.getString("RESTOCK_DESCR");
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		
		while (it.hasNext()) {
			OutOfCirculationHistory och = (OutOfCirculationHistory) it.next();

			// The residual value field holds the restocking price, or -999 when none is found. The
			// amount is then 0, otherwise the price × quantity rounded.
			och.setResidualValue(poPrice == null ? -999 : poPrice.getPrice());
			och.setAmount(poPrice == null ? 0 : ABSUtil.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			custInvGen.write_debugMessage(3, "RESVAL=" + och.getResidualValue() + ", QTY=" + och.getQuantity() + ", PERC=" + och.getToBeChargePercentage() + ", STATUS=" + och.getStatus());
			// Only statuses 0 and 5 are billed; lines with other statuses keep the computed amount
			// but add nothing.
			if (!(och.getStatus() == 0 || och.getStatus() == 5))
				continue;

			// price is only set by billed lines and stays 0 when none is billed.
			price = poPrice == null ? -999 : poPrice.getPrice();

			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, och.getDistributionPoint().getCostCenter(), ABSUtil.getYearNumberOfWeek(och.getOutOfCircDate()), ABSUtil.getWeekNumber(och
					.getOutOfCircDate()), och.getQuantity(), och.getAmount());
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, och.getDistributionPoint().getCostCenter(), och.getQuantity(), och.getAmount(), och.getQuantity(), false);
			
			ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, och.getProcessBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices()!=2?null:och.getDistributionPoint().getCostCenter(),
					                                         ABSUtil.getYearNumberOfWeek(och.getOutOfCircDate()), ABSUtil.getWeekNumber(och.getOutOfCircDate()), och.getQuantity(), och.getAmount());

			amount += och.getAmount();
			billQty += och.getQuantity();
			addAmountForCostCenter(amountPerCostCenter, och.getDistributionPoint().getCostCenter(), och.getAmount());
			if(!existsCostCenter(distinctCostCenters, och.getDistributionPoint().getCostCenter().getID()))
				distinctCostCenters.add(och.getDistributionPoint().getCostCenter());
		}

		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
			// The non-split quantity is taken from the cost center report total rather than from
			// the running sum built in the loop.
			billQty = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines); 
			if (billQty != 0) {
				InvoiceLine invLine = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, code, description, billQty, 0, 0, ABSUtil.round(amount,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price, ((InvoiceLineActivity) invoiceLineActivitiesPerProcBU.get(0)).getProcessingBusinessUnit().getID(), "", 0, 0, 0, 0);
				if (!remark.equals(""))
					invLine.setRemark("(Product, Size)=" + remark.substring(1));
				invLine.setInvoiceLineSubType(12L);
				invLine.setPrice(price);
				setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
			}
		}
		else { // create invoicelines per costcenter
			Iterator itCC = distinctCostCenters.iterator();
			while ( itCC.hasNext() ) {
				CostCenter costCenter = (CostCenter)itCC.next();
				ArrayList costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
				ArrayList costCenterInvoiceLinesSplit  = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
				ArrayList invoiceLineActivitiesPerProcBUSplit = ila.extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
				if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
					// Per cost center, the quantity comes from the extracted report and the amount
					// from the per-cost-center sums, so the split lines add up to the billed
					// lines.
					billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0, 0, 0, false, 0); 
					if (billQty != 0) {
						InvoiceLine invLine = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(12)), invoiceHeader, code, description, billQty, 0, 0, ABSUtil.round(getAmountForCostCenter(amountPerCostCenter, costCenter),
								invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price, ((InvoiceLineActivity) invoiceLineActivitiesPerProcBU.get(0)).getProcessingBusinessUnit().getID(), "", 0, 0, 0, 0);
						if (!remark.equals(""))
							invLine.setRemark("(Product, Size)=" + remark.substring(1));
						invLine.setInvoiceLineSubType(12L);
						invLine.setPrice(price);
						setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit, invLine);
					}
				}
			}
		}
		// All out-of-circulation lines, billed or not, are stored with their computed residual
		// values and amounts.
		invoiceEntities.getProcessedInvoiceEntities().setRestockingLines(outOfCircLines);
	}

}
