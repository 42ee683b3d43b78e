/*
 * Builds service-cost invoice lines of line type 28 for a periodic invoice by matching the
 * customer's product list entries against status-quo item lines. doGeneratePeriodicalLines checks
 * the entry conditions and stores ilType, and it must run before any create method because every
 * line built here uses that field. createSERVICE_COSTS_InvoiceLines splits the entries into three
 * groups and runs the product-specific path first, then the customer real-quantity path, then the
 * customer maximum-quantity path. Each path feeds matched quantities into cost-center report,
 * cost-center invoice and per-process-BU activity lists through helper beans, then turns those
 * lists into billed quantities and invoice lines. Matched item lines are removed from the shared
 * item list, so an item used by an earlier path is not billed again by a later one.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDCustomerServiceCostsPrice;
import obvatia.dal.customer.IPDPlpcServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance, which matters because ilType is per-run
 * state set in doGeneratePeriodicalLines.
 */
@Service
@Scope("prototype")
public class InvoiceLineServiceCost extends AbstractInvoiceLineGenerator{
	
	/**
	 * Price lookup keyed by a product list entry ID; used only by the product-specific path, with
	 * kind 0 for LOG and kind 1 for COG.
	 */
	private IPDPlpcServiceCostsPrice pdPLPCServiceCostsPrice;
	/**
	 * Price lookup keyed by customer ID; used by both customer-level paths, with kind 0 for LOG or
	 * maximum quantity and kind 1 for COG.
	 */
	private IPDCustomerServiceCostsPrice pdCustomerServiceCostsPrice;
	/**
	 * Line type 28 resolved from the invoice entities; passed to every createVariousInvoiceLine
	 * and createProductInvoiceLine call here, so it must be set first.
	 */
	private InvoiceLineType ilType;
	
	/**
	 * 28 is the same line type ID that doGeneratePeriodicalLines checks and looks up.
	 */
	InvoiceLineServiceCost() {
		super(28, 0);
	}
	

	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Without a definition for line type 28 nothing is generated, and ilType keeps whatever
		// value it had before.
		if (!custInvGen.isInvoiceLineTypeDefined(28)) return;	
		this.ilType = custInvGen.getInvoiceEntities().getInvoiceLineTypes().
				get(28);
		// All three conditions must hold: the customer flag is set, the SERVICECOSTS module is
		// active, and the invoice type is exactly 1. Any other invoice type yields no service-cost
		// lines.
		if ((invoiceHeader.getCustomer().isChargeServiceCosts()) && 
				(custInvGen.hasModule("SERVICECOSTS")) && 
				(invoiceHeader.getInvoiceType() == 1)){
			
			createSERVICE_COSTS_InvoiceLines(invoiceHeader);
		}
	}


	/**
	 * Collects the inputs, classifies the product list entries, and dispatches each non-empty
	 * group. Running the paths in order (specific, real quantity, maximum quantity) matters
	 * because each path removes the item lines it matches from sqItemLines.
	 */
	protected void createSERVICE_COSTS_InvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);

		// The rent entities bean is attached to the shared parameters before the emptiness checks,
		// so it is set even when the method returns early.
		InvoiceLineRentInvoiceEntities iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);
		InvoiceParametersForCustomerDTO param = custInvGen.getParam();
		param.setiLR_InvoiceEntities(iLR_InvoiceEntities);

		// This list is modified: every path calls remove on its iterator for each matched item
		// line.
		ArrayList<DTOSQItemsInCirculation> sqItemLines = (ArrayList<DTOSQItemsInCirculation>)custInvGen.getInitialCollection(CustomerCollection.SQITEMSOTHERS);

		// With no product list entries or no item lines there is nothing to match, so no line is
		// created at all.
		if ((plpcLines == null) || (plpcLines.size() == 0)) return;
		if ((sqItemLines == null) || (sqItemLines.size() == 0)) return;
		custInvGen.write_debugMessage(2, "Create SERVICE COSTS Invoice Lines");

		// The returned list holds three groups in a fixed order: index 0 product-specific, index 1
		// customer maximum quantity, index 2 customer real quantity. Any group may be null when no
		// entry fell into it.
		ArrayList allArrays = getPLPClistsToProcess(plpcLines);
		
		ArrayList plpcSpecificLines = (ArrayList)allArrays.get(0);
		ArrayList plpcMaxQtyCustSpecificLines = (ArrayList)allArrays.get(1);
		ArrayList plpcRealQtyCustSpecificLines = (ArrayList)allArrays.get(2);
		
		// Each group is dispatched only when present and non-empty, since getPLPClistsToProcess
		// creates a group list only on its first entry.
		if ((plpcSpecificLines != null) && (plpcSpecificLines.size() > 0)) {
			createInvoiceLinePLPCSpecific(invoiceHeader,sqItemLines,plpcSpecificLines);
		}
		if ((plpcRealQtyCustSpecificLines != null) && (plpcRealQtyCustSpecificLines.size() > 0)) {
			createInvoiceLineRealQtyCustSpecific(invoiceHeader, sqItemLines,plpcRealQtyCustSpecificLines);
		}
		if ((plpcMaxQtyCustSpecificLines != null) && (plpcMaxQtyCustSpecificLines.size() > 0)) {
			createInvoiceLineMaxQtyCustSpecific(invoiceHeader, sqItemLines,plpcMaxQtyCustSpecificLines);
		}
	}


	/**
	 * Prices every entry in the group with one customer-level price (kind 0), billed on each
	 * matched item's maximum quantity. All entries add to a single set of lists, and one "SERVICE
	 * COST" line of subtype 2 is produced. Unlike the real-quantity path, that line is created
	 * even when nothing matched, in which case its quantity is 0.
	 */
	private void createInvoiceLineMaxQtyCustSpecific(InvoiceHeader invoiceHeader, ArrayList<DTOSQItemsInCirculation> sqItemLines,
			ArrayList plpcMaxQtyCustSpecificLines) throws ServerArchipelException {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);

		Iterator it = plpcMaxQtyCustSpecificLines.iterator();
		ArrayList costCenterReportLines = new ArrayList();   				
		ArrayList costCenterInvoiceLines = new ArrayList();   				
		ArrayList invoicelineActivitiesPerProcBU = new ArrayList();

		// The price is looked up once for the customer as of the invoice end date and is shared by
		// every entry in the group.
		CustomerServiceCostsPrice customerServiceCostsPrice = (CustomerServiceCostsPrice)pdCustomerServiceCostsPrice
		.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 0);
		// -999.0 marks a missing price. It is passed as is to the process calls and setPrice, and
		// the amount calculation checks for it.
		double price = (customerServiceCostsPrice == null) ? -999.0 : customerServiceCostsPrice.getPrice();
		double billQuantity = 0;
		// The three lists are declared outside this loop, so they accumulate across all entries.
		// billQuantity is overwritten on each pass that processes them, and its final value comes
		// from the last such call.
		while (it.hasNext()) {
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			Iterator itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				// An item line matches when product ID and finishing method ID are equal and the
				// size definition ID is equal. Example: an entry whose size code is "*" matches
				// items of that product and finishing method in every size.
				DTOSQItemsInCirculation sqic = (DTOSQItemsInCirculation)itLines.next();
				//size definition code could also be '*'
				if ((plpc.getProduct().getID() == sqic.getProductID()) && 
						((plpc.getSizeDefinition().getID() == sqic.getSizeDefID()) || (plpc.getSizeDefinition().getCode().equals("*"))) &&
						(plpc.getFinishingMethod().getID() == sqic.getFinishingMethodID())) {

					// This path bills the item's maximum quantity for each matching item line.
					double crtMaxBilledQty = sqic.getMaxInv();
					custInvGen.write_debugMessage(5,"ProductID"+plpc.getProduct().getCode()+
							", sizeDefID="+plpc.getSizeDefinition().getCode()+
							", finMethID="+plpc.getFinishingMethod().getCode()+
							", Price="+price+
							", QTY="+crtMaxBilledQty+
							", YEAR="+sqic.getStatusQuoHeader().getYear()+
							", WEEK="+sqic.getStatusQuoHeader().getWeek());
					
					// The same quantity is recorded three ways: per cost center and year/week for
					// the report, per cost center for the invoice, and per process business unit
					// and year/week for activities.
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines,
							new CostCenter(sqic.getCostCenterID()),
							sqic.getStatusQuoHeader().getYear(),
							sqic.getStatusQuoHeader().getWeek(),
							crtMaxBilledQty,true);

					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,
							new CostCenter(sqic.getCostCenterID()),
							crtMaxBilledQty,
							crtMaxBilledQty,
							false,true);

					ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU,
							new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()),
							null,
							sqic.getStatusQuoHeader().getYear(),
							sqic.getStatusQuoHeader().getWeek(),
							crtMaxBilledQty,
							0);
					// Removing the matched item line keeps later entries and later paths from
					// counting it again.
					itLines.remove();
				}
			}

			// The report list is never null here, so this guard depends only on whether any
			// cost-center invoice entries have accumulated. Processing uses two more decimals than
			// the currency's invoice amount decimals, plus the finishing method's price factor.
			if ((costCenterReportLines != null) && (costCenterInvoiceLines.size() > 0)) {
				//this quantity is the net quantity of MAXIMUM LOG+COG QTY
				billQuantity = ccrp.processCostCenterReport(
						costCenterReportLines,
						price,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				ccil.processCostCenterInvoice(costCenterInvoiceLines,
						price,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				// Per-BU activities are processed only when more than one process business unit
				// has entries. A single-BU list is still linked to the invoice line but not priced
				// here.
				if (invoicelineActivitiesPerProcBU.size() > 1) {
					ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU,
							price,
							0,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
			}			
			// Removing from the group list does not affect the collection from custInvGen, because
			// getPLPClistsToProcess builds new lists.
			it.remove();
		}

		// Amount is quantity times price, rounded to the currency's invoice decimals, and 0 when
		// no price was found. Example: quantity 10 at price 0.125 with 2 decimals gives 1.25.
		double amount = 0;
		if (price != -999.0) amount = ABSUtil.round(billQuantity*price,invoiceHeader.getCurrency().getInvoiceAmountDecimals());


		// A non-product "SERVICE COST" line with a description localized from line type 28 using
		// the customer and plant languages. It is booked on the customer's default business unit.
		InvoiceLine invLine = createVariousInvoiceLine(
				ilType,
				invoiceHeader,
				"SERVICE COST",
				getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(28)),
						invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()),
				billQuantity,
				0,0,
				ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
				0,
				invoiceHeader.getCustomer().getDefaultBU().getID(),
				"",
				0,0,
				0,
				0);
		// Subtype 2 marks the customer maximum-quantity line. The real-quantity path uses 0 and 1,
		// and the product-specific path uses 3, 4 and 5.
		invLine.setInvoiceLineSubType(2L);
		invLine.setPrice(price);
		// Links the accumulated report, invoice and activity lists to the new line.
		setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, invLine);
	}

	/**
	 * Like the maximum-quantity path, but each matched item line is billed twice with separate
	 * customer prices: the rented-per-piece quantity as LOG (kind 0) and the COG circulation
	 * quantity as COG (kind 1). This can produce up to two lines, subtypes 0 and 1.
	 */
	private void createInvoiceLineRealQtyCustSpecific(InvoiceHeader invoiceHeader, ArrayList<DTOSQItemsInCirculation> sqItemLines,
			ArrayList plpcRealQtyCustSpecificLines) throws ServerArchipelException {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		
		Iterator it = plpcRealQtyCustSpecificLines.iterator();
		// Both prices are fetched once for the customer at the invoice end date, and each falls
		// back to -999.0 on its own.
		CustomerServiceCostsPrice customerServiceCostsPrice_LOG = (CustomerServiceCostsPrice)pdCustomerServiceCostsPrice
		.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 0);
		double price_LOG = (customerServiceCostsPrice_LOG == null) ? -999.0 : customerServiceCostsPrice_LOG.getPrice();

		CustomerServiceCostsPrice customerServiceCostsPrice_COG = (CustomerServiceCostsPrice)pdCustomerServiceCostsPrice
		.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 1);
		double price_COG = (customerServiceCostsPrice_COG == null) ? -999.0 : customerServiceCostsPrice_COG.getPrice();

		// LOG and COG keep fully separate accumulator lists so that each can be priced and linked
		// to its own invoice line.
		ArrayList costCenterReportLines_LOG = new ArrayList();   				
		ArrayList costCenterInvoiceLines_LOG = new ArrayList();   				
		ArrayList invoicelineActivitiesPerProcBU_LOG = new ArrayList();

		ArrayList costCenterReportLines_COG = new ArrayList();   				
		ArrayList costCenterInvoiceLines_COG = new ArrayList();   				
		ArrayList invoicelineActivitiesPerProcBU_COG = new ArrayList();

		double billQuantity_LOG = 0;
		double billQuantity_COG = 0;
		// As in the maximum path, the lists accumulate across entries, so each billQuantity holds
		// the value from the last process call over everything accumulated.
		while (it.hasNext()) {
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			Iterator itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				DTOSQItemsInCirculation sqic = (DTOSQItemsInCirculation)itLines.next();
				//size definition code could also be '*'
				if ((plpc.getProduct().getID() == sqic.getProductID()) && 
						((plpc.getSizeDefinition().getID() == sqic.getSizeDefID()) || (plpc.getSizeDefinition().getCode().equals("*"))) &&
						(plpc.getFinishingMethod().getID() == sqic.getFinishingMethodID())) {

					// Two quantities come from one item line: getQtyRentedPerPiece feeds the LOG
					// lists and getCogCircInv feeds the COG lists.
					double crtLOGBilledQty = sqic.getQtyRentedPerPiece();
					double crtCOGBilledQty = sqic.getCogCircInv();
					custInvGen.write_debugMessage(5,"ProductID"+plpc.getProduct().getCode()+
							", sizeDefID="+plpc.getSizeDefinition().getCode()+
							", finMethID="+plpc.getFinishingMethod().getCode()+
							", Price="+price_LOG+
							", LOG QTY="+crtLOGBilledQty+
							", YEAR="+sqic.getStatusQuoHeader().getYear()+
							", WEEK="+sqic.getStatusQuoHeader().getWeek());
					
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_LOG,
							new CostCenter(sqic.getCostCenterID()),
							sqic.getStatusQuoHeader().getYear(),
							sqic.getStatusQuoHeader().getWeek(),
							crtLOGBilledQty,true);

					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_LOG,
							new CostCenter(sqic.getCostCenterID()),
							crtLOGBilledQty,
							crtLOGBilledQty,
							false, true);

					ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_LOG,
							new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()),
							null,
							sqic.getStatusQuoHeader().getYear(),
							sqic.getStatusQuoHeader().getWeek(),
							crtLOGBilledQty,
							0);

					custInvGen.write_debugMessage(5,"ProductID"+plpc.getProduct().getCode()+
							", sizeDefID="+plpc.getSizeDefinition().getCode()+
							", finMethID="+plpc.getFinishingMethod().getCode()+
							", Price="+price_COG+
							", COG QTY="+crtCOGBilledQty+
							", YEAR="+sqic.getStatusQuoHeader().getYear()+
							", WEEK="+sqic.getStatusQuoHeader().getWeek());

					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_COG,
							new CostCenter(sqic.getCostCenterID()),
							sqic.getStatusQuoHeader().getYear(),
							sqic.getStatusQuoHeader().getWeek(),
							crtCOGBilledQty,true);

					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_COG,
							new CostCenter(sqic.getCostCenterID()),
							crtCOGBilledQty,
							crtCOGBilledQty,
							false,true);

					ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG,
							new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()),
							null,
							sqic.getStatusQuoHeader().getYear(),
							sqic.getStatusQuoHeader().getWeek(),
							crtCOGBilledQty,
							0);
					// The item line is removed only after both its LOG and COG quantities have
					// been recorded.
					itLines.remove();
				}
			}

			//this quantity is the net quantity of REAL LOG QTY
			if ((costCenterReportLines_LOG != null) && (costCenterInvoiceLines_LOG.size() > 0)) {
				// LOG and COG are processed independently, so one can be billed while the other
				// has no entries.
				billQuantity_LOG = ccrp.processCostCenterReport(
						costCenterReportLines_LOG,
						price_LOG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				ccil.processCostCenterInvoice(costCenterInvoiceLines_LOG,
						price_LOG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				// As in the maximum path, per-BU activities are priced only when more than one
				// business unit is present.
				if (invoicelineActivitiesPerProcBU_LOG.size() > 1) {
					ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_LOG,
							price_LOG,
							0,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
			}

			//this quantity is the net quantity of COG QTY
			if ((costCenterReportLines_COG != null) && (costCenterInvoiceLines_COG.size() > 0)) {
				billQuantity_COG = ccrp.processCostCenterReport(
						costCenterReportLines_COG,
						price_COG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				ccil.processCostCenterInvoice(costCenterInvoiceLines_COG,
						price_COG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				if (invoicelineActivitiesPerProcBU_COG.size() > 1) {
					ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG,
							price_COG,
							0,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
							plpc.getFinishingMethod().getPriceFactor());
				}
			}
			it.remove();
		}

		// Unlike the maximum path, a LOG line is created only when LOG invoice entries exist. The
		// amount is 0 if the LOG price is missing.
		if ((costCenterReportLines_LOG != null) && (costCenterInvoiceLines_LOG.size() > 0)) {
			double amount = 0;
			if (price_LOG != -999.0) amount = ABSUtil.round(billQuantity_LOG*price_LOG,invoiceHeader.getCurrency().getInvoiceAmountDecimals());

			InvoiceLine invLine = createVariousInvoiceLine(
					ilType,
					invoiceHeader,
					"SERVICE COST",
					getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(28)),
							invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()),
					billQuantity_LOG,
					0,0,
					ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
					0,
					invoiceHeader.getCustomer().getDefaultBU().getID(),
					"",
					0, 0,
					0,
					0);
			// Subtype 0 is the customer-level LOG line.
			invLine.setInvoiceLineSubType(0L);
			invLine.setPrice(price_LOG);
			setAllRelatedInfo(costCenterReportLines_LOG, costCenterInvoiceLines_LOG, invoicelineActivitiesPerProcBU_LOG, invLine);
		}
		// The COG line follows the same rule, using the COG quantity and price.
		if ((costCenterReportLines_COG != null) && (costCenterInvoiceLines_COG.size() > 0)) {
			double amount = 0;
			if (price_COG != -999.0) amount = ABSUtil.round(billQuantity_COG*price_COG,invoiceHeader.getCurrency().getInvoiceAmountDecimals());

			InvoiceLine invLine = createVariousInvoiceLine(
					ilType,
					invoiceHeader,
					"SERVICE COST",
					getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(28)),
							invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()),
							billQuantity_COG,
					0,0,
					ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
					0,
					invoiceHeader.getCustomer().getDefaultBU().getID(),
					"",
					0, 0,
					0,
					0);
			// Subtype 1 is the customer-level COG line.
			invLine.setInvoiceLineSubType(1L);
			invLine.setPrice(price_COG);
			setAllRelatedInfo(costCenterReportLines_COG, costCenterInvoiceLines_COG, invoicelineActivitiesPerProcBU_COG, invLine);
		}		
	}
	

	/**
	 * Handles entries priced per product list entry. Each entry gets fresh lists and its own LOG
	 * and COG prices, and produces product invoice lines carrying that entry's product, size,
	 * finishing method, custom code and description. Entries flagged for maximum quantity produce
	 * a subtype 5 line, and the others produce LOG (3) and COG (4) lines.
	 */
	private void createInvoiceLinePLPCSpecific(InvoiceHeader invoiceHeader, ArrayList<DTOSQItemsInCirculation> sqItemLines,
			ArrayList plpcSpecificLines) throws ServerArchipelException {
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		
		Iterator it = plpcSpecificLines.iterator();
		while (it.hasNext()) {
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();

			// Lists are created inside the loop, so unlike the customer paths, each entry's lines
			// reflect only its own matched item lines.
			ArrayList costCenterReportLines_MAX = new ArrayList();   				
			ArrayList costCenterInvoiceLines_MAX = new ArrayList();   				

			ArrayList costCenterReportLines_LOG = new ArrayList();
			ArrayList costCenterInvoiceLines_LOG = new ArrayList();   				
			ArrayList costCenterReportLines_COG = new ArrayList();
			ArrayList costCenterInvoiceLines_COG = new ArrayList();   				

			ArrayList invoicelineActivitiesPerProcBU_LOG = new ArrayList();
			ArrayList invoicelineActivitiesPerProcBU_COG = new ArrayList();
			ArrayList invoicelineActivitiesPerProcBU_MAX = new ArrayList();

			// Prices come from the entry-level lookup keyed by the entry ID and invoice end date.
			// A missing price becomes -999.0.
			PlpcServiceCostsPrice plplcServiceCostsPrice_LOG = (PlpcServiceCostsPrice)pdPLPCServiceCostsPrice
			.getActualPrice(plpc.getID(), invoiceHeader.getEndDate(), 0);
			double price_LOG = (plplcServiceCostsPrice_LOG == null) ? -999.0 : plplcServiceCostsPrice_LOG.getPrice();
			
			PlpcServiceCostsPrice plplcServiceCostsPrice_COG = (PlpcServiceCostsPrice)pdPLPCServiceCostsPrice
			.getActualPrice(plpc.getID(), invoiceHeader.getEndDate(), 1);
			double price_COG = (plplcServiceCostsPrice_COG == null) ? -999.0 : plplcServiceCostsPrice_COG.getPrice();

			Iterator itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				DTOSQItemsInCirculation sqic = (DTOSQItemsInCirculation)itLines.next();
				//size definition code could also be '*'
				if ((plpc.getProduct().getID() == sqic.getProductID()) && 
						((plpc.getSizeDefinition().getID() == sqic.getSizeDefID()) || (plpc.getSizeDefinition().getCode().equals("*"))) &&
						(plpc.getFinishingMethod().getID() == sqic.getFinishingMethodID())) {

					// The maximum-versus-real choice is made per entry here, using the same flag
					// that getPLPClistsToProcess reads for customer-level entries. Any value other
					// than 1 goes down the LOG/COG branch.
					boolean isMaxQty = plpc.getChargeServiceCostsFor() == 1;
					if (isMaxQty) {
						double crtMaxBilledQty = sqic.getMaxInv();
						custInvGen.write_debugMessage(5,"ProductID"+plpc.getProduct().getCode()+
								", sizeDefID="+plpc.getSizeDefinition().getCode()+
								", finMethID="+plpc.getFinishingMethod().getCode()+
								", Price="+price_LOG+
								", QTY="+crtMaxBilledQty+
								", YEAR="+sqic.getStatusQuoHeader().getYear()+
								", WEEK="+sqic.getStatusQuoHeader().getWeek());
						
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_MAX,
								new CostCenter(sqic.getCostCenterID()),
								sqic.getStatusQuoHeader().getYear(),
								sqic.getStatusQuoHeader().getWeek(),
								crtMaxBilledQty,true);

						ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_MAX,
								new CostCenter(sqic.getCostCenterID()),
								crtMaxBilledQty,
								crtMaxBilledQty,
								false,true);

						ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_MAX,
								new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()),
								null,
								sqic.getStatusQuoHeader().getYear(),
								sqic.getStatusQuoHeader().getWeek(),
								crtMaxBilledQty,
								0);
					} else {
						// The non-maximum branch records both the LOG and COG quantities, in the
						// same way as the customer real-quantity path.
						double crtLOGBilledQty = sqic.getQtyRentedPerPiece();
						double crtCOGBilledQty = sqic.getCogCircInv();
						
						custInvGen.write_debugMessage(5,"ProductID"+plpc.getProduct().getCode()+
								", sizeDefID="+plpc.getSizeDefinition().getCode()+
								", finMethID="+plpc.getFinishingMethod().getCode()+
								", Price="+price_LOG+
								", LOG QTY="+crtLOGBilledQty+
								", YEAR="+sqic.getStatusQuoHeader().getYear()+
								", WEEK="+sqic.getStatusQuoHeader().getWeek());
						
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_LOG,
								new CostCenter(sqic.getCostCenterID()),
								sqic.getStatusQuoHeader().getYear(),
								sqic.getStatusQuoHeader().getWeek(),
								crtLOGBilledQty,true);

						ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_LOG,
								new CostCenter(sqic.getCostCenterID()),
								crtLOGBilledQty,
								crtLOGBilledQty,
								false, true);

						ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_LOG,
								new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()),
								null,
								sqic.getStatusQuoHeader().getYear(),
								sqic.getStatusQuoHeader().getWeek(),
								crtLOGBilledQty,
								0);

						custInvGen.write_debugMessage(5,"ProductID"+plpc.getProduct().getCode()+
								", sizeDefID="+plpc.getSizeDefinition().getCode()+
								", finMethID="+plpc.getFinishingMethod().getCode()+
								", Price="+price_COG+
								", COG QTY="+crtCOGBilledQty+
								", YEAR="+sqic.getStatusQuoHeader().getYear()+
								", WEEK="+sqic.getStatusQuoHeader().getWeek());

						ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_COG,
								new CostCenter(sqic.getCostCenterID()),
								sqic.getStatusQuoHeader().getYear(),
								sqic.getStatusQuoHeader().getWeek(),
								crtCOGBilledQty,true);

						ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_COG,
								new CostCenter(sqic.getCostCenterID()),
								crtCOGBilledQty,
								crtCOGBilledQty,
								false,true);

						ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG,
								new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()),
								null,
								sqic.getStatusQuoHeader().getYear(),
								sqic.getStatusQuoHeader().getWeek(),
								crtCOGBilledQty,
								0);
					}
					// Removing the matched item line keeps the customer-level paths, which run
					// afterward, from billing it again.
					itLines.remove();
				}
			}

			// The maximum-quantity line is priced with the LOG (kind 0) entry price; there is no
			// separate maximum price.
			if ((costCenterReportLines_MAX != null) && (costCenterInvoiceLines_MAX.size() > 0)) {
				double billQuantity = ccrp.processCostCenterReport(
						costCenterReportLines_MAX,
						price_LOG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				// Here the amount is the value returned by processCostCenterInvoice and is passed
				// on unrounded. When the price is missing, that call is skipped and the amount
				// stays 0.
				double notRoundedAmount = 0;
				if (price_LOG != -999.0) notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines_MAX,
						price_LOG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				// Unlike the customer paths, activities are processed unconditionally, even for a
				// single business unit.
				ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_MAX,
						price_LOG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());

				// A product line carrying the entry's product attributes, the price and the billed
				// quantity. It is booked on the entry's process business unit rather than the
				// customer's default one.
				InvoiceLineProduct invLine = createProductInvoiceLine(
						ilType,
						invoiceHeader,
						plpc.getProduct(),
						plpc.getSizeDefinition(),
						plpc.getFinishingMethod(),
						plpc.getCustomCode(),
						plpc.getCustomDescription(),
						plpc.getBillingMethod(),
						plpc.getSoilCountMethod(),
						price_LOG,
						0,
						billQuantity,
						0,
						0,
						notRoundedAmount,
						plpc.getProcessBU_ID(),
						0,
						"",
						null,
						0,0);
				// Subtype 5 is the product-specific maximum-quantity line.
				invLine.setInvoiceLineSubType(5L);
				setAllRelatedInfo(costCenterReportLines_MAX, costCenterInvoiceLines_MAX, invoicelineActivitiesPerProcBU_MAX, invLine);
			}
			
			// The LOG line is built only when this entry produced LOG invoice entries.
			if ((costCenterReportLines_LOG != null) && (costCenterInvoiceLines_LOG.size() > 0)) {
				double billQuantity = ccrp.processCostCenterReport(
						costCenterReportLines_LOG,
						price_LOG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				double notRoundedAmount = 0;
				if (price_LOG != -999.0) notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines_LOG,
						price_LOG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_LOG,
						price_LOG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());

				InvoiceLineProduct invLine = createProductInvoiceLine(
						ilType,
						invoiceHeader,
						plpc.getProduct(),
						plpc.getSizeDefinition(),
						plpc.getFinishingMethod(),
						plpc.getCustomCode(),
						plpc.getCustomDescription(),
						plpc.getBillingMethod(),
						plpc.getSoilCountMethod(),
						price_LOG,
						0,
						billQuantity,
						0,
						0,
						notRoundedAmount,
						plpc.getProcessBU_ID(),
						0,
						"",
						null,
						0,0);
				// Subtype 3 is the product-specific LOG line.
				invLine.setInvoiceLineSubType(3L);
				setAllRelatedInfo(costCenterReportLines_LOG, costCenterInvoiceLines_LOG, invoicelineActivitiesPerProcBU_LOG, invLine);
			}
			
			// The COG line uses the COG entry price and is built only when COG invoice entries
			// exist.
			if ((costCenterReportLines_COG != null) && (costCenterInvoiceLines_COG.size() > 0)) {
				double billQuantity = ccrp.processCostCenterReport(
						costCenterReportLines_COG,
						price_COG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				double notRoundedAmount = 0;
				if (price_COG != -999.0) notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines_COG,
						price_COG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());
				
				ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG,
						price_COG,
						0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						plpc.getFinishingMethod().getPriceFactor());

				InvoiceLineProduct invLine = createProductInvoiceLine(
						ilType,
						invoiceHeader,
						plpc.getProduct(),
						plpc.getSizeDefinition(),
						plpc.getFinishingMethod(),
						plpc.getCustomCode(),
						plpc.getCustomDescription(),
						plpc.getBillingMethod(),
						plpc.getSoilCountMethod(),
						price_COG,
						0,
						billQuantity,
						0,
						0,
						notRoundedAmount,
						plpc.getProcessBU_ID(),
						0,
						"",
						null,
						0,0);
				// Subtype 4 is the product-specific COG line.
				invLine.setInvoiceLineSubType(4L);
				setAllRelatedInfo(costCenterReportLines_COG, costCenterInvoiceLines_COG, invoicelineActivitiesPerProcBU_COG, invLine);
			}
			// Each entry is removed from the group list once its lines are built.
			it.remove();
		}

	}


	/**
	 * Keeps only entries whose product has merchandise type 2 and whose billing method is 3. It
	 * sorts them by the charge-service-costs flag, which is 1 for customer-level and 2 for
	 * product-specific, and for customer-level entries also by the charge-for flag, which is 0 for
	 * real quantity and 1 for maximum.
	 */
	private ArrayList getPLPClistsToProcess(ArrayList plpcLines) {
		// Returns null for a null input, but the only caller has already rejected null and empty
		// input.
		if (plpcLines == null) return null;
		ArrayList allArrays = new ArrayList();
		ArrayList plpcMaxQtyCustSpecificLines = null;
		ArrayList plpcRealQtyCustSpecificLines = null;
		ArrayList plpcSpecificLines = null;
		Iterator it = plpcLines.iterator();
		while (it.hasNext()) {
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			if ((plpc.getProduct().getTypeOfMerchandise() == 2) && (plpc.getBillingMethod() == 3)) {
				// Entries with charge flag 1 are split by the charge-for value. Example: flag 1
				// with charge-for 0 goes to index 2 (real), and flag 1 with charge-for 1 goes to
				// index 1 (maximum).
				if (plpc.getChargeServiceCosts() == 1) {

					// A customer-level entry whose charge-for value is neither 0 nor 1 is skipped.
					if (plpc.getChargeServiceCostsFor() == 0) {
						if (plpcRealQtyCustSpecificLines == null) plpcRealQtyCustSpecificLines = new ArrayList();
						plpcRealQtyCustSpecificLines.add(plpc);
					} else if (plpc.getChargeServiceCostsFor() == 1){
						if (plpcMaxQtyCustSpecificLines == null) plpcMaxQtyCustSpecificLines = new ArrayList();
						plpcMaxQtyCustSpecificLines.add(plpc);
					}
				} else if (plpc.getChargeServiceCosts() == 2){
					if (plpcSpecificLines == null) plpcSpecificLines = new ArrayList();
					plpcSpecificLines.add(plpc);
				}
			}
		}
		// This add order defines the indexes the caller reads: specific at 0, maximum at 1, real
		// at 2. Null groups are added as well, so the list always has three elements.
		allArrays.add(plpcSpecificLines);
		allArrays.add(plpcMaxQtyCustSpecificLines);
		allArrays.add(plpcRealQtyCustSpecificLines);
		return allArrays;
	}

}
