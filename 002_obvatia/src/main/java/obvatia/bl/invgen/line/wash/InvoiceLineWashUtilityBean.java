/*
 * Turns delivered, soiled and sold quantities into the cost-center maps that wash invoice lines
 * are built from, and then merges finished invoice lines. Packing notes, on-site inventory
 * adjustments and client delivery note lines are matched against one customer product-list entry
 * (PLPC), priced per date, and added to report, invoice-line and process-BU activity maps held in
 * an InvoiceEntitiesWash. The packing-note and client-line lists are shared state: methods remove
 * each line they consume, so a later pass or a call to calculateAmount only sees lines not yet
 * taken. proceeeFreeOfCharge reads the maps and the distribution-point list that the insert
 * methods fill, so it has to run after them. collapseInvoiceLinesFromModelsToProducts works on the
 * invoice header's finished lines, folding model-product lines into their parent product.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.pwb.IPDClient;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup, so the fields below are not
 * shared between lookups.
 */
@Service
@Scope(value = "prototype")
public class InvoiceLineWashUtilityBean implements MethodObject {

	/**
	 * Fetched once when the instance is built and used for every price and discount lookup in this
	 * class.
	 */
	private IPricesPDHelper pdPrices = Main.getBean(IPricesPDHelper.class);
	/**
	 * Used only by processSalesLineForCDN, to resolve the distribution point and cost center of a
	 * client.
	 */
	private IPDClient pdClient;
	/**
	 * Used only by proceeeFreeOfCharge, to fetch the standard delivery lines that carry
	 * free-of-charge quantities.
	 */
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	/**
	 * Used by the collapsing methods to get the special size ID and to look up product-list
	 * entries for merged lines.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;
	

	/**
	 * Fills the caller's list instead of returning one. Dates already in salesWashPriceDates,
	 * including any the caller put there, are not added again, so the list stays distinct. Packing
	 * notes with a free-of-charge reason are skipped, but client delivery note lines are always
	 * counted. Null or empty inputs are ignored, yet salesWashPriceDates itself must not be null
	 * when either input has entries.
	 */
	public void getDistinctDeliveryDates(ArrayList<PackingNote> deliveryNotes,
			ArrayList<ClientDeliveryNoteLine> cDeliveryNoteLines, ArrayList<Date> salesWashPriceDates) {
		if (deliveryNotes != null && deliveryNotes.size() >= 1) {
			Iterator<PackingNote> itDNotes = deliveryNotes.iterator();
			while (itDNotes.hasNext()) {
				PackingNote pn = itDNotes.next();
				if (pn.getFreeOfChargeReason() == null) {
					Date delDate = pn.getDeliveryDate();
					if (!salesWashPriceDates.contains(delDate)) {
						salesWashPriceDates.add(delDate);
					}
				}
			}
		}

		if (cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1) {
			Iterator<ClientDeliveryNoteLine> itCDNotes = cDeliveryNoteLines.iterator();
			while (itCDNotes.hasNext()) {
				ClientDeliveryNoteLine pn = itCDNotes.next();
				// Client lines carry no free-of-charge check, and their date comes from the parent
				// client delivery note.
				Date delDate = pn.getClientDeliveryNote().getDeliveryDate();
				if (!salesWashPriceDates.contains(delDate)) {
					salesWashPriceDates.add(delDate);
				}
			}
		}
	}

	/**
	 * Maps each delivery date to the last day of its week and returns the distinct results in
	 * order of first appearance. For LLG companies the packing-note dates move one more day back,
	 * while client delivery note dates are not shifted. Example: two notes in the same week give
	 * one entry, and with LLG that entry is the day before the week's last day.
	 */
	public ArrayList<Date> getDistinctEndOfWeeksDeliveryDates(ArrayList<PackingNote> deliveryNotes,
			ArrayList<ClientDeliveryNoteLine> cDeliveryNoteLines, InvoiceSettingAndModulesReader settingModule) {
		ArrayList<Date> deliveryDates = new ArrayList<Date>();

		if (deliveryNotes != null && deliveryNotes.size() >= 1) {
			// The setting is read only when there are packing notes, because only that loop
			// applies the shift.
			boolean forCompanyLLG = settingModule.isForCompanyLLG();
			Iterator<PackingNote> itDNotes = deliveryNotes.iterator();
			while (itDNotes.hasNext()) {
				PackingNote pn = itDNotes.next();
				if (pn.getFreeOfChargeReason() == null) {
					Date endOfWeek = ABSUtil.getDateLastDayOfWeek(pn.getDeliveryDate());
					if (forCompanyLLG) {
						endOfWeek = ABSUtil.getDatePlusDays(endOfWeek, -1);
					}

					if (!deliveryDates.contains(endOfWeek)) {
						deliveryDates.add(endOfWeek);
					}
				}
			}
		}

		if (cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1) {
			Iterator<ClientDeliveryNoteLine> itCDNotes = cDeliveryNoteLines.iterator();
			while (itCDNotes.hasNext()) {
				ClientDeliveryNoteLine pn = itCDNotes.next();
				// No LLG shift here, so with LLG set the same week can appear twice: once shifted
				// from packing notes and once unshifted from client lines.
				Date endOfWeek = ABSUtil.getDateLastDayOfWeek(pn.getClientDeliveryNote().getDeliveryDate());
				if (!deliveryDates.contains(endOfWeek)) {
					deliveryDates.add(endOfWeek);
				}
			}
		}
		return deliveryDates;
	}

	/**
	 * Delegates to the price helper with the invoice's customer. The boolean flag is passed
	 * through unchanged.
	 */
	public ArrayList getAllActivePriceLists( InvoiceHeader invoiceHeader, int priceType,
			Date date, boolean price_orDiscoun) throws ServerArchipelException {
		return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, date, price_orDiscoun);
	}


	/**
	 * Collects the distinct size definitions found on packing note lines that match the PLPC's
	 * product and finishing method, taking only notes on whose delivery date the PLPC is active.
	 * Returns null when deliveryNotes is null or no size is found. Otherwise it hands the sizes to
	 * getDummyPLPCLinesFromSDef with no PLPC list, so in that call a customer rent price never
	 * counts as a different price.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromPN(
			AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, ArrayList<PackingNote> deliveryNotes, ArrayList priceLists,
			ArrayList discountLists, int priceType)
			throws ServerArchipelException {
		if (deliveryNotes == null) {
			return null;
		}
		ArrayList<SizeDefinition> sizeDefinitions = new ArrayList<SizeDefinition>();
		Iterator<PackingNote> it = deliveryNotes.iterator();
		while (it.hasNext()) {
			PackingNote packingNote = it.next();
			if (plpc.isActive(packingNote.getDeliveryDate()) && (packingNote.getAllPackingNoteLines() != null)){

			Iterator<PackingNoteLine> itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				PackingNoteLine pnLine = itLines.next();
				if ((plpc.getProduct().getID() == pnLine.getProduct().getID())
						&& (plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID())
						&& !sizeDefinitions.contains(pnLine.getSizeDefinition())) { 				
					sizeDefinitions.add(pnLine.getSizeDefinition());
				}
			}
		}
		}
		
		if (sizeDefinitions.size() == 0) 
			return null;
		return (getDummyPLPCLinesFromSDef(customerInvoiceGenerator, invoiceHeader, plpc, sizeDefinitions, priceLists,
				discountLists, priceType,null));
	}

	/**
	 * For each size, it copies the PLPC with that size and looks up its price and discount at the
	 * invoice end date. The copy is kept only when the price or discount found belongs to another
	 * PLPC or another size than the original. Kept copies carry that price and discount for the
	 * given price type. The result can be empty but is never null.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromSDef(
			AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc, ArrayList<SizeDefinition> sizeDefinitions, ArrayList priceLists,
			ArrayList discountLists, int priceType, ArrayList<ProductListPerCustomer> allPlpcs)
			throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> dummyPLPCs = new ArrayList<ProductListPerCustomer>();
		Iterator<SizeDefinition> it = sizeDefinitions.iterator();
		while (it.hasNext()) {
			SizeDefinition sDef = it.next();
			ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) plpc.makeCopy();

			dummyPLPC.setSizeDefinition(sDef);

			// Both lookups use the invoice end date, whatever the delivery dates were.
			GenericPrice gp = pdPrices.findPrice(priceType, priceLists, dummyPLPC, invoiceHeader.getEndDate());
			GenericDiscount gd = pdPrices.findDiscount(priceType, discountLists, dummyPLPC, invoiceHeader.getEndDate());
			boolean bDifferent = false;
			// For customer prices the owning PLPC is compared; for sales and general prices the
			// price's size is compared with the original PLPC's size. A customer rent price counts
			// only when its PLPC also appears in allPlpcs, so with a null allPlpcs it never marks
			// the copy. A price type not listed here leaves bDifferent false.
			if (gp != null) {
				if (gp instanceof CustomerRentPrice) {
					CustomerRentPrice price = (CustomerRentPrice) gp;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID()
					&& allPlpcs != null && allPlpcs.contains(price.getProductListPerCustomer());
				} else if (gp instanceof CustomerWashPrice) {
					CustomerWashPrice price = (CustomerWashPrice) gp;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
				} else if (gp instanceof CustomerSalesPrice) {
					CustomerSalesPrice price = (CustomerSalesPrice) gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				} else if (gp instanceof GeneralRentPrice) {
					GeneralRentPrice price = (GeneralRentPrice) gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				} else if (gp instanceof GeneralWashPrice) {
					GeneralWashPrice price = (GeneralWashPrice) gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				} else if (gp instanceof GeneralSalesPrice) {
					GeneralSalesPrice price = (GeneralSalesPrice) gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				}
			}
			// Discounts are checked only when the price did not already mark the copy. General
			// discounts count only when the original PLPC uses the "*" size code and the discount
			// is for a different size.
			if (!bDifferent && (gd != null)) {
				if ((Object) gd instanceof CustomerRentDiscount) {
					CustomerRentDiscount price = (CustomerRentDiscount) (Object) gd;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
				} else if ((Object) gd instanceof CustomerWashDiscount) {
					CustomerWashDiscount price = (CustomerWashDiscount) (Object) gd;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
				} else if ((Object) gd instanceof GeneralRentDiscount) {
					GeneralRentDiscount price = (GeneralRentDiscount) (Object) gd;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID()
							&& "*".equals(plpc.getSizeDefinition().getCode());
				} else if ((Object) gd instanceof GeneralWashDiscount) {
					GeneralWashDiscount price = (GeneralWashDiscount) (Object) gd;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID()
							&& "*".equals(plpc.getSizeDefinition().getCode());
				}
			}
			
			// Before the copy is kept, its size definition is loaded through
			// InvoiceLineUtilityBean and given a description in the customer's language from the
			// generator's invoice entities.
			if (bDifferent) {
				dummyPLPC.setCurrentPrice(priceType, gp);
				dummyPLPC.setCurrentDiscount(priceType, gd);
				InvoiceLineUtilityBean invoiceLine_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				invoiceLine_UtilityBean.loadSizeDefinitionFromList(dummyPLPC.getSizeDefinition());	
				invoiceLine_UtilityBean.updateStrDescription(dummyPLPC.getSizeDefinition(), 
						invoiceHeader.getCustomer().getLanguage(), customerInvoiceGenerator.getInvoiceEntities());
				dummyPLPCs.add(dummyPLPC);
			}
		}
		return dummyPLPCs;
	}

	/**
	 * Sums the delivered amounts of packing note lines that match the PLPC's product and finishing
	 * method, and its size unless the PLPC size code is "*". The scan runs only when deliveredQty
	 * is 0 on entry; any other value is returned unchanged. Example: entry 0, matching lines of 5
	 * and 3 give 8, and a later call passing 8 returns 8 without scanning. Matched lines are
	 * removed from their notes, so the same quantity is never counted twice.
	 */
	public int calculateAmount(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ArrayList deliveryNotes,
			int deliveredQty, ArrayList distinctCostCenters, ProductListPerCustomer plpc) {
		if (deliveredQty == 0
				&& (deliveryNotes != null && deliveryNotes.size() > 0)) {
			Iterator it = deliveryNotes.iterator();
			while (it.hasNext()) {
				PackingNote packingNote = (PackingNote) it.next();
				ArrayList pnLines = packingNote.getAllPackingNoteLines();
				if (pnLines != null && pnLines.size() > 0) {
					Iterator itLines = pnLines.iterator();
					// The note's cost center is recorded as soon as the note has lines, even if
					// none of them matches the PLPC.
					if (!distinctCostCenters.contains(packingNote.getDistributionPoint().getCostCenter())) {
						distinctCostCenters.add(packingNote.getDistributionPoint().getCostCenter());
					}
					while (itLines.hasNext()) {
						PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
						if ((plpc.getProduct().getID() == pnLine.getProduct().getID())
								&& ((plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() ||
								(plpc.getSizeDefinition().getCode().equals("*"))))
								&& (plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID())) {
							deliveredQty += pnLine.getDeliveredAmount();
							customerInvoiceGenerator.write_debugMessage(3, "NOTE=" + packingNote.getNoteNumber() + ", DelivDate="
									+ packingNote.getDeliveryDate() + ", DistrPointID="
									+ packingNote.getDistributionPoint().getID() + ", CostCenterID="
									+ packingNote.getDistributionPoint().getCostCenter().getID() + ", SizeDefID="
									+ pnLine.getSizeDefinition().getID() + ", Delivered QTY="
									+ pnLine.getDeliveredAmount() + ", QTY COG=" + pnLine.getDeliveredCogQty()
									+ ", pnLineID=" + pnLine.getID());

							// Removes the line from the list that getAllPackingNoteLines returned,
							// so later passes over the same notes no longer see it.
							itLines.remove();
						}
					}
				}
			}
		}
		return deliveredQty;
	}

	/**
	 * process the on site inventory and maybe create invoice line based on soil
	 * @param customerInvoiceGenerator 
	 * @param invoiceHeader 
	 * @param plpc
	 * @param deliveryNotes
	 * @param iew
	 */
	public void processOnSiteInvetory(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			ArrayList deliveryNotes, InvoiceEntitiesWash iew) {
		// Handles soil-based washing from on-site inventory adjustments. The work runs only for
		// wash items whose PLPC is invoiced on soil, with billing method 3 and on-site inventory
		// recording switched on, and only when no no-delivery wash applies. Adjustments are
		// grouped, and each group goes to InvoiceLineWashBasedOnSoil with its soiled quantity, the
		// delivered quantity and a price.
		InvoiceLineWashBasedOnSoil invLineWash_basedOnSoil = Main.getBean(InvoiceLineWashBasedOnSoil.class);
		// wash is false for merchandise type 3 or charge option 4, and every branch below needs
		// it.
		boolean wash = plpc.getProduct().getTypeOfMerchandise() != 3 && plpc.getChargeWashesOnlyForCOG() != 4;
		int invoicePriceDeterminationMethod = customerInvoiceGenerator.getSettingOrModule().getInvoicePriceDeterminationMethod();
		boolean hasModuleOutScanNoDelivery = customerInvoiceGenerator.getSettingOrModule().hasModule("OUTSCANNODELIVERY");
		boolean isCustomerEUT = customerInvoiceGenerator.getSettingOrModule().isForCompanyEUT();
		boolean recOnSiteInventory = customerInvoiceGenerator.getSettingOrModule().isRecOnSiteInventory();
		// Within the main condition below, wash and billing method 3 already hold, so this flag
		// reduces to "OUTSCANNODELIVERY module or EUT company". Soil processing therefore runs
		// only when neither applies.
		boolean createWashNoDelivery = wash
				&& (( hasModuleOutScanNoDelivery && plpc.getBillingMethod() == 3)|| (isCustomerEUT && ((plpc.getBillingMethod() == 3)||(plpc.getBillingMethod() == 4))))
				&& plpc.getProduct().getTypeOfMerchandise() != 3;
		// Both flags are reset on every call, so a value left in iew by an earlier PLPC does not
		// remain when no group is written.
		iew.setInvoiceLineCreated(false); //initialize
		iew.setInvoiceLineBasedOnSoil(false);
		
		
		int deliveredQty = 0;
		int qtySoiled = 0;
		
		// Both calculateAmount and the grouping loop add to this list, so it is reset first.
		iew.initializeDistinctCostCenters();

		if (wash && plpc.isInvWashBasedOnSoil() && plpc.getBillingMethod() == 3 && !createWashNoDelivery && recOnSiteInventory) {
			// The price carries over between groups and is looked up again only when the inventory
			// date changes. A new group on the same date reuses the previous price.
			double price = 0;
			//check for on site inventory and write invoiceline for this
			ArrayList onSiteInventory = plpc.getOnSiteInventoryAdjustmentLines();
			if (onSiteInventory != null && onSiteInventory.size() > 0) {
				CostCenter ccPrevious = null ;
				Date inventoryDate = null;
				SizeDefinition sizeDefBasis = null ;
				DistributionPoint distributionPointBasis = null ;
				Iterator onSiteInventoryIt = onSiteInventory.iterator();
				
				while (onSiteInventoryIt.hasNext()) {
					OnSiteInventoryAdjustment onSite = (OnSiteInventoryAdjustment) onSiteInventoryIt.next();
					CostCenter cc =  onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter();
					// Adjustments are grouped in list order. An adjustment joins the current group
					// when the distribution point, the cost center and the date are all the
					// same. Otherwise the group so far is written out and a
					// new one starts.
					if (ccPrevious!=null && (ccPrevious.getID() == cc.getID() && ABSUtil.compareSQLDates(onSite.getInventoryDate(),inventoryDate)==0) && 
							distributionPointBasis.equals(onSite.getProductListPerDistribPoint().getDistributionPoint())) {
						// Example: adjustments (CC1, DP1, d1, 4), (CC1, DP1, d1, 6), (CC2, DP2,
						// d1, 3) give a group of 10 for CC1, written when the third one arrives.
						// The group of 3 is written after the loop. Grouping depends on order
						// alone, so the same key appearing again later starts a new group.
						qtySoiled += onSite.getQuantity();
						
					}
					else {
						if (ccPrevious != null){
							//We have switched cost center or distribution point or date, so create line for previous on site inventory 
							invLineWash_basedOnSoil.prepareWashBasedOnSoil(customerInvoiceGenerator,invoiceHeader, ccPrevious, plpc, distributionPointBasis, qtySoiled, deliveredQty, sizeDefBasis, 
									iew.getCostCenterReportLinesPerPricePerSize(), iew.getCostCenterInvoiceLinesPerPricePerSize(), inventoryDate, price, 
									iew.getDistinctCostCenters());
						}

						// initialise
						qtySoiled = onSite.getQuantity();
						distributionPointBasis = onSite.getProductListPerDistribPoint().getDistributionPoint();
						sizeDefBasis = plpc.getSizeDefinition();
						// With price determination method 2 the inventory date is the price key;
						// otherwise the last day of its week is used. A date missing from the wash
						// price map gives -999, the same marker the rest of this class uses for a
						// missing price.
						if (ABSUtil.compareSQLDates(onSite.getInventoryDate(), inventoryDate) != 0) {
							Date priceDate;
							if (invoicePriceDeterminationMethod == 2){
								priceDate = onSite.getInventoryDate();
							}
							else {
								priceDate = ABSUtil.getDateLastDayOfWeek(onSite.getInventoryDate());
							}
							Double dPrice = iew.getAllActiveWASHPricesPerDate().get(priceDate);
							price = (dPrice != null) ? dPrice : -999;
						}
						
						inventoryDate = onSite.getInventoryDate();
						// Only the first call scans and consumes the matching packing note lines.
						// After that deliveredQty is usually non-zero and is returned unchanged,
						// so every group is given the same delivered quantity.
						deliveredQty = calculateAmount(customerInvoiceGenerator,deliveryNotes, deliveredQty, iew.getDistinctCostCenters(), plpc);
						ccPrevious = cc;
						if (!iew.getDistinctCostCenters().contains(ccPrevious)) {
							iew.getDistinctCostCenters().add(ccPrevious);
						}

					}
					// Every adjustment, whatever group it falls in, is listed for update.
					iew.getOnSiteInventoryForUpdate().add(onSite);
				}
				if (ccPrevious != null) {
					// Only the result for the last group is stored in iew. The earlier calls
					// inside the loop write their cost-center entries, but their return values are
					// not kept.
					iew.setInvoiceLineBasedOnSoil(invLineWash_basedOnSoil.prepareWashBasedOnSoil(customerInvoiceGenerator,invoiceHeader, ccPrevious, plpc, distributionPointBasis, qtySoiled, deliveredQty, sizeDefBasis, iew
							.getCostCenterReportLinesPerPricePerSize(), iew.getCostCenterInvoiceLinesPerPricePerSize(),inventoryDate,price, iew.getDistinctCostCenters()));
					iew.setInvoiceLineCreated(true);
				}
			}
			else {
				// With no adjustments, the matching lines are still consumed and their cost
				// centers recorded.
				deliveredQty = calculateAmount(customerInvoiceGenerator,deliveryNotes, deliveredQty, iew.getDistinctCostCenters(), plpc);
			}
		}
	}

	
	
	
	
	/**
	 * process the packing notes in order to make entries in cost center report and cost center invoice lines
	 * @param customerInvoiceGenerator 
	 * @param invoiceHeader 
	 * @param plpc
	 * @param invEntity_Wash
	 * @throws ServerArchipelException
	 */
	public void processPackingNoteLinesForWash(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
		 InvoiceEntitiesWash invEntity_Wash) throws ServerArchipelException {
		// Walks the packing notes held in invEntity_Wash, and for each line matching the PLPC
		// works out a quantity and a price, then writes the LOG, COG, heavy-soil,
		// free-clean-change and sold entries. The same method serves two modes chosen by
		// isCreateWashNoDelivery: normal deliveries, or the no-delivery amounts left on lines by
		// an earlier normal pass. Lines it consumes are removed from their notes. Lines holding
		// no-delivery amounts stay for the second pass.
		boolean wash = plpc.getProduct().getTypeOfMerchandise() != 3 && plpc.getChargeWashesOnlyForCOG() != 4;
		double priceSold = 0.0;
		boolean hasUnderUse = customerInvoiceGenerator.getSettingOrModule().hasModule("UNDERUSE");
		int invoicePriceDeterminationMethod = customerInvoiceGenerator.getSettingOrModule().getInvoicePriceDeterminationMethod();
		boolean forCompanyLLG = customerInvoiceGenerator.getSettingOrModule().isForCompanyLLG();
		boolean ssCogEnabled = customerInvoiceGenerator.getSettingOrModule().isSsCogEnabled();
		boolean ssChargeWashChangesWeek = customerInvoiceGenerator.getSettingOrModule().isSsChargeWashChangesWeek();
		boolean hasHeavySoil = customerInvoiceGenerator.getSettingOrModule().isModuleHeavySoil();
		boolean isCustomerEUT = customerInvoiceGenerator.getSettingOrModule().isForCompanyEUT();
		boolean hasModuleOutScanNoDelivery = customerInvoiceGenerator.getSettingOrModule().hasModule("OUTSCANNODELIVERY");
		boolean hasFreeCleanChange = customerInvoiceGenerator.getSettingOrModule().hasModule("FREECLEANCHANGE");
		boolean hasTextileControlling =  customerInvoiceGenerator.getSettingOrModule().hasModule("TEXTILECONTROLLING")|| customerInvoiceGenerator.getSettingOrModule().hasModule("BUDGETMGMTINVOICING");
		
		
		int chargeOnlyCog = plpc.getChargeWashesOnlyForCOG(); //0) Both LOG and COG. 1) Only COG 2) Only LOG 3) Same as LOG 4) Don't make service
		// In no-delivery mode only charge options 1 and 3 give a COG line, and every option except
		// 3 gives a LOG line. In normal mode a COG line needs a wash item with COG enabled, and
		// non-wash items always get a LOG line.
		boolean createWashCOGLine = invEntity_Wash.isCreateWashNoDelivery() ?
				(chargeOnlyCog == 3 || chargeOnlyCog == 1 )
				: (wash && plpc.isCOGEnabled(ssCogEnabled));
		boolean createWashLOGLine = invEntity_Wash.isCreateWashNoDelivery()?
				chargeOnlyCog != 3 :
					(!wash || plpc.isLOGEnabled());
		// With the heavy-soil module, the LOG line is dropped when the PLPC should not be invoiced
		// under these arguments and its billing method is positive and not 4.
		if (hasHeavySoil && !plpc.shouldInvoice(2,0, hasUnderUse , ssCogEnabled, ssChargeWashChangesWeek) &&plpc.getBillingMethod()>0 && plpc.getBillingMethod()!=4) {
			createWashLOGLine = false;
		}
		// Both flags are stored on the shared entity. The COG flag can later be switched on inside
		// the loop, and then it stays on for the rest of this call.
		invEntity_Wash.setCreateWashCOGLine(createWashCOGLine);
		invEntity_Wash.setCreateWashLOGLine(createWashLOGLine);
		boolean allowSales = wash && plpc.getBillingMethod() == 4 && plpc.getAllowSales() == 1;//1 = allow sales
		boolean useBudget = false;
		// The budget is used only with a textile-controlling or budget-invoicing module, budget
		// usage 2, and a budget definition marked for invoicing whose start and end dates enclose
		// the invoice end date (both ends inclusive).
		if (hasTextileControlling && plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate())<=0 && ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate())>=0 && budget.isUsedForInvoicing()) {
				useBudget = true;
			}
		}
		GenericWashPrice gwpCOG = null;
		GenericWashPrice gwp = null;
	
		// With price determination method 0, prices are looked up once here at the invoice end
		// date. Other methods look them up for each line at its own price date inside the loop.
		if (invoicePriceDeterminationMethod == 0) {
			gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage()==1 ? 4 : 2, invoiceHeader
				.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), true, plpc.getID());
			}
		// With charge option 0, COG uses exactly the same price object as LOG.
		if (plpc.isCOGEnabled(ssCogEnabled) || (plpc.getChargeWashesOnlyForCOG() == 0 && invEntity_Wash.isCreateWashNoDelivery())){
			if (invoicePriceDeterminationMethod == 0) {
				gwp = pdPrices.findWashPrice(plpc.getPriceUsage()==1 ? 4 : 1, invoiceHeader
						.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false, plpc.getID());
			}
			if (plpc.getChargeWashesOnlyForCOG() == 0) {
				gwpCOG = gwp;
			}
		}
		int deliveredAmt = 0;
		int qtySoiled = 0;
		double price = 0;
		DistributionPoint distributionPointBasis = null ;
		
		invEntity_Wash.initializeArrayKeyValueForSDL();
		// The process BU is taken from the first note processed and then kept, unless that note's
		// value is 0. It is written back to the entity for every note.
		long processBU_ID = -1;
		ArrayList deliveryNotes = invEntity_Wash.getDeliveryNotes();
		Iterator it = deliveryNotes.iterator();
		
		while (it.hasNext()) {
			PackingNote packingNote = (PackingNote) it.next();
			
			if (packingNote.getFreeOfChargeReason() != null){
				//free of charge => not to process this packingnote 
				packingNote.setAllPackingNoteLines(null);
				continue; 
			}
			// Unlike the free-of-charge case, the lines of an inactive or empty note are left in
			// place.
			if ((invEntity_Wash.isCheckDeliveryDate() && !plpc.isActive(packingNote.getDeliveryDate())) || packingNote.getAllPackingNoteLines() == null) {
				//plpc not active on delivery note date => not process
				//or no packing note lines in packingnote
				continue; 
			}
			// Applies only to LLG when a next period start date is set. These lines are cleared as
			// well, so no later pass picks them up.
			if(invoiceHeader.getNextPeriodStartDate()!=null && forCompanyLLG && ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), packingNote.getDeliveryDate())>0) {
				//delivered before the start of the invoice period: do not invoice it
				packingNote.setAllPackingNoteLines(null);
				continue;
			}
				
			// The list is created lazily, because this method can run without the initialisation
			// done in processOnSiteInvetory.
			if (invEntity_Wash.getDistinctCostCenters() == null)
				invEntity_Wash.setDistinctCostCenters(new ArrayList());
			if (invEntity_Wash.getDistinctCostCenters() != null
					&& !invEntity_Wash.getDistinctCostCenters().contains(packingNote.getDistributionPoint().getCostCenter())) {
				invEntity_Wash.getDistinctCostCenters().add(packingNote.getDistributionPoint().getCostCenter());
			}
			
			if (processBU_ID == -1 || processBU_ID == 0){
				processBU_ID = packingNote.getProcessBU().getID();
			}
			invEntity_Wash.setProcessBU_ID(processBU_ID);		
			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
				
				// A line matches when its product is the PLPC product or its substitute, its size
				// is the PLPC size or its substitute (or the PLPC size code is "*"), and its
				// finishing method is the PLPC's. Example: PLPC size "*" accepts any size, but a
				// different finishing method always skips the line.
				if ((plpc.getProduct().getID() != pnLine.getProduct().getID() && plpc.getProduct().getID() != pnLine.getSubstituteProductID())
						||( (plpc.getSizeDefinition().getID() != pnLine.getSizeDefinition().getID()) && 
						(!plpc.getSizeDefinition().getCode().equals("*"))&& (plpc.getSizeDefinition().getID()!= pnLine.getSubstituteSizeID()))
						|| (plpc.getFinishingMethod().getID() != pnLine.getFinishingMethod().getID())) {
					continue;
				}

				if (plpc.getProduct().getID() == pnLine.getSubstituteProductID() || plpc.getSizeDefinition().getID()== pnLine.getSubstituteSizeID()){
					customerInvoiceGenerator.write_debugMessage(3, "Product_id " + plpc.getProduct().getID() 
							+ " is substituted by product_id "+pnLine.getSubstituteProductID()+" having packingnoteline_id "+pnLine.getID());
				}

				// Normal mode uses the net delivered amount. No-delivery mode uses the line's
				// no-delivery amounts, and any COG no-delivery amount switches the COG flag on.
				int noDeliveredAmtCOG = 0;
				if (!invEntity_Wash.isCreateWashNoDelivery()) { 
					deliveredAmt = determineDeliveredAmount(plpc,
							invEntity_Wash.isCreateWashCOGLine(), pnLine, allowSales);
				} else {
					deliveredAmt = pnLine.getNoDeliveryAmount();
					noDeliveredAmtCOG = pnLine.getNoDeliveryAmountCOG();
					if (noDeliveredAmtCOG > 0) {
						invEntity_Wash.setCreateWashCOGLine(true);
						} 
					}
			
				
				// Both prices are reset for each line, so a failed lookup cannot reuse a value
				// from the line before.
				price = 0.0;
				priceSold  = 0.0;
				
			
				Date priceDate = determinePriceDate(invoiceHeader, invoicePriceDeterminationMethod, forCompanyLLG, packingNote);
				
				// Non-wash items are priced from the sales price map. Wash items with COG enabled
				// use the looked-up wash price, and the rest use the wash price map. Any missing
				// price becomes -999.
				if (!wash ) {
					Double dPrice = invEntity_Wash.getAllActiveSALESPricesPerDate().get(priceDate);
					price = (dPrice != null) ? dPrice : -999;
				}  else {
					if (plpc.isCOGEnabled(ssCogEnabled)){
						if (invoicePriceDeterminationMethod != 0){
							gwp = pdPrices.findWashPrice(plpc.getPriceUsage()==1 ? 4 : 1, invoiceHeader
									.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate, false,plpc.getID());
						}
						if (plpc.getChargeWashesOnlyForCOG() == 1 || plpc.getChargeWashesOnlyForCOG() == 3){
							gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage()==1 ? 4 : 2, invoiceHeader
									.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate, false, plpc.getID());
						}
						if (plpc.getChargeWashesOnlyForCOG() == 0) {
							gwpCOG = gwp;
						}
						// With method 0, gwp comes from the lookup before the loop and may be
						// null, which gives -999 here.
						price = (gwp ==null) ? -999:gwp.getPrice();
					} else {
						Double dPrice = invEntity_Wash.getAllActiveWASHPricesPerDate().get(priceDate);
						price = (dPrice != null) ? dPrice : -999;
					}
					// The sold price is looked up only when sales are allowed; otherwise priceSold
					// stays 0.0.
					if (allowSales){ //the sales prices are only sales prices. To use them you have to be allowed to sell
						Double dPrice = invEntity_Wash.getAllActiveSALESPricesPerDate().get(priceDate);
						priceSold = (dPrice != null) ? dPrice : -999;
					}
				}
				customerInvoiceGenerator.write_debugMessage(3, "NOTE=" + packingNote.getNoteNumber() + ", DelivDate="
						+ packingNote.getDeliveryDate() + ", DistrPointID="
						+ packingNote.getDistributionPoint().getID() + ", CostCenterID="
						+ packingNote.getDistributionPoint().getCostCenter().getID() + ", SizeDefID="
						+ pnLine.getSizeDefinition().getID() + ", processBUID="
						+ packingNote.getProcessBU().getID()
						+ ((invEntity_Wash.isCreateWashNoDelivery()) ? ", Qty no charge=" + deliveredAmt
								: ", QTY=" + deliveredAmt)
						+ ", QTY COG=" + pnLine.getDeliveredCogQty() + ", QTY HeavySoil=" + pnLine.getHeavySoilQty()
						+ ", pnLineID=" + pnLine.getID());

				// The budget code stays empty unless the budget applies, the line is not flagged
				// as having no department budget, and the note's distribution point is not in the
				// PLPC's no-budget list.
				String budgetCode = "";
				if (hasTextileControlling && useBudget) {
					if (pnLine.isNoDepartmentBudget()) {
						budgetCode = "";
					}
					else{
					   budgetCode = plpc.getCustomerBudegetDef().getCode();
					}
					if (!budgetCode.equals("")) {
						ArrayList<PLPCDistribPointNoBudget> list = plpc.getAllPLPCDistribPointNoBudget();
						if (list != null) {
							for (PLPCDistribPointNoBudget plpcDistribPointNoBudget : list) {
								if (packingNote.getDistributionPoint().equals(plpcDistribPointNoBudget.getDistributionPoint())) {
									budgetCode = "";
									break;
								}
							}
						}
					}
				}
				// This key groups entries by size and distribution point. The line's own size
				// replaces the PLPC size only for customers with split-invoice setting 2 whose
				// PLPC size code is "*". insertCostCenterForWashLOG builds the same key itself,
				// and this copy goes to the COG inserts.
				SizeDefinition sizeDefBasis = plpc.getSizeDefinition();
				distributionPointBasis = packingNote.getDistributionPoint();
				
				if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && plpc.getSizeDefinition().getCode().equals("*")){
					sizeDefBasis = pnLine.getSizeDefinition();
				}
				if (invoiceHeader.getCustomer().getSplitInvoices() == 2){
					distributionPointBasis = packingNote.getDistributionPoint();
				}
				ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);
			
				if (createWashLOGLine){
					insertCostCenterForWashLOG(customerInvoiceGenerator, invoiceHeader, packingNote, plpc, invEntity_Wash, deliveredAmt, pnLine, price, budgetCode);
				}
				// Entered when the COG flag is set, which includes a flag switched on by a
				// no-delivery COG amount.
				if (invEntity_Wash.isCreateWashCOGLine() || noDeliveredAmtCOG > 0) {
					// This lookup is a fallback: once gwpCOG holds a price, it is skipped for all
					// later lines. Charge option 3 gets no price here, so without an earlier
					// lookup its COG price stays -999.
					if (invoicePriceDeterminationMethod != 0 && gwpCOG == null){ 
						//the price still has to be determined.
						if (plpc.getChargeWashesOnlyForCOG() == 0) { // charge the same for COG and LOG
							gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage()==1 ? 4 : 1, invoiceHeader
									.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate,true,plpc.getID());
						}
						if ( plpc.getChargeWashesOnlyForCOG() == 1) {
							gwpCOG = pdPrices.findWashPrice(plpc.getPriceUsage()==1 ? 4 : 2, invoiceHeader
									.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate,true,plpc.getID());
						}
					}
					double priceCOG = (gwpCOG==null)? -999:gwpCOG.getPrice();
					customerInvoiceGenerator.write_debugMessage(3, "NOTE=" + packingNote.getNoteNumber() + ", DelivDate="
							+ packingNote.getDeliveryDate() + ", SizeDefID="
							+ pnLine.getSizeDefinition().getID()
							+ ", QTY COG=" + pnLine.getDeliveredCogQty() + ", NoChargeFirstIssueCog=" +
									pnLine.getNoChargeFirstIssueCog());
									
					
					// In normal mode noDeliveredAmtCOG is always 0, so only this insert runs. In
					// no-delivery mode only the insert below can run.
					if (!invEntity_Wash.isCreateWashNoDelivery() ){
						insertCostCenterForWashCOG(customerInvoiceGenerator, invoiceHeader, packingNote, plpc, invEntity_Wash, pnLine, priceCOG, budgetCode, objectKeyValueForSDL);
					}
					if (noDeliveredAmtCOG > 0 ){
						
						insertCostCenterForWashCOG_NoDelivery(customerInvoiceGenerator, invoiceHeader, packingNote, plpc, invEntity_Wash, pnLine, noDeliveredAmtCOG, priceCOG, budgetCode, objectKeyValueForSDL);
						
					}
					
				}
				// Heavy soil, free clean change and sold quantities are written independently of
				// the LOG and COG decisions above.
				if (hasHeavySoil && pnLine.getHeavySoilQty() > 0){
					insertCostCenterForHeavySoil(customerInvoiceGenerator, invoiceHeader, packingNote, plpc, invEntity_Wash, pnLine, budgetCode, priceDate);
				}
				
				if (hasFreeCleanChange && pnLine.getQtyFreeCleanChange() > 0){
					insertCostCenterForFreeCleanCharge(customerInvoiceGenerator, invoiceHeader, packingNote, plpc, invEntity_Wash, pnLine, budgetCode);
				}
			
				if (allowSales && pnLine.getQtySold()>0){
					insertCostCenterSalesQtySold(customerInvoiceGenerator, invoiceHeader, packingNote, plpc, invEntity_Wash, pnLine, priceSold, budgetCode);
				}
				//lines with no-delivery quantities are kept in the packing note for further processing
				if (!(invEntity_Wash.isCreateWashNoDelivery()) && (hasModuleOutScanNoDelivery || isCustomerEUT) && ((plpc.getBillingMethod() == 3) || (plpc.getBillingMethod() == 4))
						&& plpc.getProduct().getTypeOfMerchandise() != 3
						&& ((pnLine.getNoDeliveryAmount()!=0 && (createWashLOGLine||isCustomerEUT))||(pnLine.getNoDeliveryAmountCOG()!=0 && (invEntity_Wash.isCreateWashCOGLine() || isCustomerEUT)))) {
					// Kept lines stay in the note's list so that the no-delivery pass of this
					// method can read their no-delivery amounts.
					continue; 
				}
				// Every other processed line is removed, so no later pass or calculateAmount
				// counts it again.
				itLines.remove();
			}
			// Set after each note with the same list object, so in the end it holds every note,
			// including those whose lines were cleared.
			customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setProcessedDeliveryNotes(deliveryNotes);
		}
	}

	/**
	 * determines the date used to look up the price
	 * @param invoiceHeader
	 * @param invoicePriceDeterminationMethod
	 * @param forCompanyLLG
	 * @param packingNote
	 * @return
	 */
	private Date determinePriceDate(InvoiceHeader invoiceHeader, int invoicePriceDeterminationMethod,
			boolean forCompanyLLG, PackingNote packingNote) {
		Date priceDate;
		// Example: method 2 with invoice frequency ID 0 still falls through to the end-of-week
		// date.
		if (invoicePriceDeterminationMethod == 2 && invoiceHeader.getInvoiceFrequency().getID()!=0) {
			// price is taken from delivery date
			priceDate = packingNote.getDeliveryDate();
		} else {
			// price is taken from the end of the week
			priceDate = ABSUtil.getDateLastDayOfWeek(packingNote.getDeliveryDate());
			if (forCompanyLLG) {
				// LLG: one day before the last day of the week
				priceDate = ABSUtil.getDatePlusDays(priceDate, -1);
			}
		}
		return priceDate;
	}

	/**
	 * Net LOG quantity of a line: the delivered amount minus all no-charge, sold (only when sales
	 * are allowed), free-clean-change, pool and clean-load quantities. The result can be negative;
	 * insertCostCenterForWashLOG decides whether a negative value is written.
	 */
	private int determineDeliveredAmount(ProductListPerCustomer plpc, boolean createWashCOGLine,
			PackingNoteLine pnLine, boolean allowSales) {
		int deliveredAmt = pnLine.getDeliveredAmount() - pnLine.getNoChargeFirstIssue() - pnLine.getNoChargeActiveSeason() - pnLine.getNoChargeFirstIssueCog()
				- pnLine.getNoChargePrevRejected() - pnLine.getNoChargePrevShortage() - (allowSales?pnLine.getQtySold() :0) 
				- pnLine.getQtyFreeCleanChange() - pnLine.getNoChargeGDDeliveryForPool()- pnLine.getNoChargeGDDeliveryForPoolCOG() - pnLine.getCleanLoadQty();
		
		// Example: delivered 20, first issue 2, first issue COG 1, previous rejected 1, sold 3,
		// free clean change 1, pool COG 1 gives 11. With a COG line and 4 COG delivered: 11 - 4 +
		// 1 + 1 = 9. The whole COG quantity is removed, and the two COG-only deductions no longer
		// reduce the LOG amount.
		if (createWashCOGLine || plpc.getChargeWashesOnlyForCOG() == 2) {
			deliveredAmt = deliveredAmt - pnLine.getDeliveredCogQty()+ pnLine.getNoChargeFirstIssueCog()+ pnLine.getNoChargeGDDeliveryForPoolCOG();
							}
		if (createWashCOGLine && plpc.getBillingMethod() == 1) {
			// billing method 1 with a COG line: no LOG quantity
			deliveredAmt = 0;
		}
		return deliveredAmt;
	}

	/**
	 * create LOG invoiceline
	 * @param customerInvoiceGenerator 
	 * @param invoiceHeader 
	 * @param packingNote
	 * @param plpc
	 * @param invEntity_Wash
	 * @param deliveredAmt
	 * @param pnLine
	 * @param price
	 * @param budgetCode
	 */
	private void insertCostCenterForWashLOG(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,InvoiceHeader invoiceHeader, PackingNote packingNote, ProductListPerCustomer plpc,
			InvoiceEntitiesWash invEntity_Wash, int deliveredAmt, PackingNoteLine pnLine, Double price,
			String budgetCode) {
		// Adds one LOG quantity to the maps for the size and distribution-point key, creating
		// empty inner maps when the key is new. A new map is stored back into the entity only when
		// something is written; otherwise it is discarded.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule("WEEKSTATISTICS");
		boolean hasLoadOptimizer = customerInvoiceGenerator.getSettingOrModule().hasModule("LOADOPTIMIZER");
		boolean delNoteAllowNegative = customerInvoiceGenerator.getSettingOrModule().isDelNoteAllowNegative();
		
		SizeDefinition sizeDefBasis = plpc.getSizeDefinition();
		DistributionPoint distributionPointBasis = packingNote.getDistributionPoint();
		
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && plpc.getSizeDefinition().getCode().equals("*")){
			sizeDefBasis = pnLine.getSizeDefinition();
		}
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2){
			distributionPointBasis = packingNote.getDistributionPoint();
		}
		ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);
		
		HashMap costCenterReportLinesPerPrice2 = (HashMap) invEntity_Wash.getCostCenterReportLinesPerPricePerSize().get(objectKeyValueForSDL);
		if (costCenterReportLinesPerPrice2 == null) {// check costcenterreports for costcenter, week, year, price
			costCenterReportLinesPerPrice2 = new HashMap();
		}
		HashMap costCenterInvoiceLinesPerPrice2 = (HashMap) invEntity_Wash.getCostCenterInvoiceLinesPerPricePerSize().get(objectKeyValueForSDL);
		if (costCenterInvoiceLinesPerPrice2 == null) {// check costcenterinvoicelines for costcenter, week, year, price
			costCenterInvoiceLinesPerPrice2 = new HashMap();
		}
		HashMap invoicelineActivitiesPerProcBU_PerPrice = (HashMap) invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().get(objectKeyValueForSDL);
		if (invoicelineActivitiesPerProcBU_PerPrice == null) {
			invoicelineActivitiesPerProcBU_PerPrice = new HashMap();
		}
		// Written when the amount is positive, when it is negative and negatives are allowed or
		// the note has origin 3, or when earlier rejected or shortage quantities are present (for
		// a negative amount, only with LOADOPTIMIZER). Example: amount 0 with shortage 2 is
		// written, and the invoice-line quantity passed is 0 + 0 + 2 = 2.
		if (deliveredAmt > 0 || (deliveredAmt < 0 && delNoteAllowNegative) || (deliveredAmt < 0 && packingNote.getOrigin() == 3)
				|| (deliveredAmt == 0 && (pnLine.getNoChargePrevRejected() > 0 || pnLine.getNoChargePrevShortage() > 0))
				|| (deliveredAmt < 0 && (pnLine.getNoChargePrevRejected() > 0 || pnLine.getNoChargePrevShortage() > 0) && hasLoadOptimizer)) {

			ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice2, packingNote
					.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), deliveredAmt, price, budgetCode);
			ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice2, packingNote.getDistributionPoint()
					.getCostCenter(), deliveredAmt, price.doubleValue(), deliveredAmt + pnLine.getNoChargePrevRejected() + pnLine.getNoChargePrevShortage(),
					true, false,0.0,budgetCode);
			invEntity_Wash.getCostCenterReportLinesPerPricePerSize().put(objectKeyValueForSDL, costCenterReportLinesPerPrice2);
			// The distribution point is appended on every write, so the list can hold the same
			// point more than once. proceeeFreeOfCharge uses this list to find a key with report
			// lines.
			invEntity_Wash.getArrayKeyValueForSDL().add(distributionPointBasis);
			
			invEntity_Wash.getCostCenterInvoiceLinesPerPricePerSize().put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice2);
			// Activities per process BU are kept only when the invoiced BU is checked or
			// WEEKSTATISTICS is present. Only split-invoice setting 2 keeps the cost center in
			// them.
			if((checkInternalBusinessUnit || hasWeekStatistics)){
				if (invoiceHeader.getCustomer().getSplitInvoices() == 2){
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, packingNote.getProcessBU(), packingNote.getDistributionPoint()
							.getCostCenter(), packingNote.getDeliveryDate(), deliveredAmt, price.doubleValue(), budgetCode);
				} else {
					ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), deliveredAmt, price.doubleValue(), budgetCode);
				}
				invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().put(objectKeyValueForSDL, invoicelineActivitiesPerProcBU_PerPrice);
			}
		}
	}
	

	/**create COG line
	 * @param customerInvoiceGenerator 
	 * @param invoiceHeader 
	 * @param packingNote
	 * @param plpc
	 * @param invEntity_Wash
	 * @param pnLine
	 * @param priceCOG
	 * @param budgetCode
	 * @param objectKeyValueForSDL
	 */
	public void insertCostCenterForWashCOG(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, PackingNote packingNote, ProductListPerCustomer plpc,
			InvoiceEntitiesWash invEntity_Wash, PackingNoteLine pnLine, Double priceCOG, String budgetCode, 
				ObjectKeyValueForSDL objectKeyValueForSDL) {
		
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		boolean delNoteAllowNegative = customerInvoiceGenerator.getSettingOrModule().isDelNoteAllowNegative();
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule("WEEKSTATISTICS");
		
		// The COG quantity is the delivered COG amount minus the first-issue COG,
		// previous-rejected and previous-shortage quantities. Unless negatives are allowed or the
		// note has origin 3, it is clamped at 0. Example: 5 - 1 - 2 - 3 = -1 becomes 0 and nothing
		// is written; with negatives allowed, -1 is written.
		int deliveredAmtCog = 0;
		if (!delNoteAllowNegative && packingNote.getOrigin() != 3) { //negative amounts not allowed
			deliveredAmtCog = Math.max(0, pnLine.getDeliveredCogQty() - pnLine.getNoChargeFirstIssueCog()
					-  pnLine.getNoChargePrevRejected() - pnLine.getNoChargePrevShortage());
		} else {
			deliveredAmtCog = pnLine.getDeliveredCogQty() - pnLine.getNoChargeFirstIssueCog()
					- pnLine.getNoChargePrevRejected() - pnLine.getNoChargePrevShortage();
		}
		if (deliveredAmtCog > 0 || (deliveredAmtCog < 0 && delNoteAllowNegative)
				|| (deliveredAmtCog < 0 && packingNote.getOrigin() == 3)) {
			// COG entries go into single maps on the entity, not keyed by size and distribution
			// point. Only the activity map is also filed under the key.
			ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesCOGPerPrice(),  packingNote
					.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), deliveredAmtCog, priceCOG, budgetCode);
			ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesCOGPerPrice(), packingNote.getDistributionPoint()
					.getCostCenter(), deliveredAmtCog, priceCOG.doubleValue(), deliveredAmtCog, true, false,0.0,budgetCode);
			if (checkInternalBusinessUnit || hasWeekStatistics) {
				ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_COGPerPrice(), packingNote.getProcessBU(), null,
					packingNote.getDeliveryDate(), deliveredAmtCog, priceCOG.doubleValue(), budgetCode);
				invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().put(objectKeyValueForSDL,invEntity_Wash.getInvoicelineActivitiesPerProcBU_COGPerPrice());
			}
		}
	}
	

	/**insert in cost center report and costcenter invoice lines for the COG in the case there is no delivery 
	 * @param customerInvoiceGenerator 
	 * @param packingNote
	 * @param plpc
	 * @param invEntity_Wash
	 * @param pnLine
	 * @param noDeliveredAmtCOG
	 * @param priceCOG
	 * @param budgetCode
	 * @param objectKeyValueForSDL
	 */
	public void insertCostCenterForWashCOG_NoDelivery(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, 
			PackingNote packingNote, ProductListPerCustomer plpc, 
			InvoiceEntitiesWash invEntity_Wash, PackingNoteLine pnLine, int noDeliveredAmtCOG, Double priceCOG, String budgetCode
			, ObjectKeyValueForSDL objectKeyValueForSDL) {
		// Writes unconditionally; the caller calls it only with a positive no-delivery COG amount.
		// The invoice-line quantity passed here is 0.0 instead of the amount.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule("WEEKSTATISTICS");
		
		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesCOGPerPrice(), packingNote.getDistributionPoint().getCostCenter(),
			packingNote.getDeliveryDate(), noDeliveredAmtCOG, priceCOG, budgetCode);
			ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesCOGPerPrice(), packingNote.getDistributionPoint()
					.getCostCenter(), noDeliveredAmtCOG, priceCOG.doubleValue(), 0.0,
					true, false,0.0,budgetCode);
		if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_COGPerPrice(), packingNote.getProcessBU(), null, packingNote
					.getDeliveryDate(), noDeliveredAmtCOG, priceCOG.doubleValue(), budgetCode);
			invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().put(objectKeyValueForSDL,invEntity_Wash.getInvoicelineActivitiesPerProcBU_COGPerPrice());
		}
	}

	/**
	 * put the heavy soiled data in the invoice entities (cost center report lines)
	 * @param customerInvoiceGenerator 
	 * @param packingNote
	 * @param plpc
	 * @param invEntity_Wash
	 * @param pnLine
	 * @param budgetCode
	 * @param priceDate
	 * @throws ServerArchipelException
	 */
	public void insertCostCenterForHeavySoil(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,InvoiceHeader invoiceHeader, PackingNote packingNote, ProductListPerCustomer plpc,
			InvoiceEntitiesWash invEntity_Wash, PackingNoteLine pnLine, String budgetCode, Date priceDate) throws ServerArchipelException {
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule("WEEKSTATISTICS");
		// The heavy-soil price uses price type 5 at the line's price date and falls back to -999
		// when no price is found.
		GenericWashPrice gwp = pdPrices.findWashPrice(5, invoiceHeader
				.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), priceDate, plpc.getID());
		double priceHeavySoil = (gwp == null)? -999:gwp.getPrice();

		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesHeavySoilPerPrice(), packingNote
				.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getHeavySoilQty(), priceHeavySoil, budgetCode);
		ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesHeavySoilPerPrice(), packingNote.getDistributionPoint()
				.getCostCenter(), pnLine.getHeavySoilQty(), priceHeavySoil, pnLine.getHeavySoilQty(), true, false,0.0,budgetCode);
		if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice(), packingNote.getProcessBU(), null, packingNote
				.getDeliveryDate(), pnLine.getHeavySoilQty(), priceHeavySoil, budgetCode);
		}
	}

	/**put the freeCleanChange per costcenter in invoice entities
	 * @param customerInvoiceGenerator 
	 * @param packingNote 
	 * @param plpc 
	 * @param invEntity_Wash 
	 * @param pnLine 
	 * @param budgetCode 
	 * @throws ServerArchipelException
	 */
	public void insertCostCenterForFreeCleanCharge(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,InvoiceHeader invoiceHeader, PackingNote packingNote,
			ProductListPerCustomer plpc, InvoiceEntitiesWash invEntity_Wash, PackingNoteLine pnLine, String budgetCode)
			throws ServerArchipelException {
		// Free clean changes are recorded at price 0.0, so they show quantity without amount.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule("WEEKSTATISTICS");
		
		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesFreeCleanChange(), packingNote
				.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getQtyFreeCleanChange(), 0.0, budgetCode);
		ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesFreeCleanChange(), packingNote.getDistributionPoint()
				.getCostCenter(), pnLine.getQtyFreeCleanChange(), 0.0, pnLine.getQtyFreeCleanChange(), true, false,0.0,budgetCode);
		if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_FreeCleanChange(), packingNote.getProcessBU(), null, packingNote
					.getDeliveryDate(), pnLine.getQtyFreeCleanChange(), 0.0, budgetCode);
		}
	}

	/**
	 * enter the amount sold in the invoiceentities
	 * @param customerInvoiceGenerator 
	 * @param packingNote 
	 * @param plpc 
	 * @param invEntity_Wash 
	 * @param pnLine 
	 * @param priceSold 
	 * @param budgetCode 
	 * @throws ServerArchipelException
	 */
	public void insertCostCenterSalesQtySold(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,InvoiceHeader invoiceHeader, PackingNote packingNote,
			ProductListPerCustomer plpc, InvoiceEntitiesWash invEntity_Wash, PackingNoteLine pnLine, Double priceSold, String budgetCode) 
			throws ServerArchipelException {
		// Sold quantities are recorded at the sold price, which can be -999 when no sales price
		// exists for the date.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
		boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
		boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule("WEEKSTATISTICS");
		
		ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(invEntity_Wash.getCostCenterReportLinesSoldPerPrice(), packingNote
				.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getQtySold(), priceSold, budgetCode);
		ccil.insertOrUpdateCostCenterInvoiceHTBudget(invEntity_Wash.getCostCenterInvoiceLinesSoldPerPrice(), packingNote.getDistributionPoint()
				.getCostCenter(), pnLine.getQtySold(), priceSold.doubleValue(), pnLine.getQtySold(),true, false,0.0,budgetCode);
		if (checkInternalBusinessUnit || hasWeekStatistics) {
			ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invEntity_Wash.getInvoicelineActivitiesPerProcBU_SoldPerPrice(), packingNote.getProcessBU(), null, packingNote
				.getDeliveryDate(), pnLine.getQtySold(), priceSold.doubleValue(), budgetCode);
		}
	}

	/**
	 * @param customerInvoiceGenerator 
	 * @param plpc
	 * @param invEntity_Wash
	 * @throws ServerArchipelException
	 */
	public void processSalesLineForCDN(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			InvoiceEntitiesWash invEntity_Wash) throws ServerArchipelException {
		// Adds the client delivery note lines in the entity that match the PLPC to the size and
		// distribution-point maps, at one sales price per call. Each matched line is removed from
		// the entity's list, given its cost center and added to the processed client lines. Unlike
		// packing notes, there is no exclusion of distribution points from the budget here.
		InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
		boolean useBudget = false;
		if (plpc.getBudgetUsage()==2 && plpc.getCustomerBudegetDef()!=null) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate())<=0 && ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate())>=0 && budget.isUsedForInvoicing()) {
				useBudget = true;
			}
		}
		ArrayList cdnLines = invEntity_Wash.getCdnLines();
		boolean hasTextileControlling = customerInvoiceGenerator.getSettingOrModule().hasModule("TEXTILECONTROLLING")|| customerInvoiceGenerator.getSettingOrModule().hasModule("BUDGETMGMTINVOICING");
		if (cdnLines != null && !cdnLines.isEmpty()) {
			// Example: when the invoice end date is not itself the last day of its week, the price
			// date becomes the last day of the previous week, so only complete weeks are priced.
			Date endOfWeek = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate());
			if (ABSUtil.compareSQLDates(endOfWeek, invoiceHeader.getEndDate()) != 0) {
				endOfWeek = ABSUtil.getDatePlusDays(endOfWeek, -7);
			}
			Double cdnSalesPrice = invEntity_Wash.getAllActiveSALESPricesPerDate().get(endOfWeek);
			double sprice = cdnSalesPrice == null ? -999 : cdnSalesPrice;
			invEntity_Wash.initializecProcessedCDNLines();
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
			if (invEntity_Wash.getDistinctCostCenters() == null)
				invEntity_Wash.setDistinctCostCenters(new ArrayList());
			
			int clientInvoicedBasedOn = customerInvoiceGenerator.getSettingOrModule().getClientInvoicedBasedOn();
			boolean checkInternalBusinessUnit = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU();
			boolean hasWeekStatistics = customerInvoiceGenerator.getSettingOrModule().hasModule("WEEKSTATISTICS");
			
			
			Iterator it = cdnLines.iterator();
			while (it.hasNext()) {
				ClientDeliveryNoteLine cdnLine = (ClientDeliveryNoteLine) it.next();
				String budgetCode = "";
				if (hasTextileControlling && useBudget) {
					if (cdnLine.isNoDepartmentBudget()) {
						budgetCode = "";
					}
					else {
					      budgetCode = plpc.getCustomerBudegetDef().getCode();
					}
				}
				
				// the date checked is the delivery date or the batch date, depending on the setting
				if ((!invEntity_Wash.isCheckDeliveryDate() || plpc.isActive(clientInvoicedBasedOn == 0 ? cdnLine.getClientDeliveryNote().getDeliveryDate() : cdnLine
						.getClientDeliveryNote().getBatch().getBatchDate()))
						&& utility.lineBelongToPLPC(plpc, cdnLine.getProduct(), cdnLine.getSizeDefinition(), cdnLine
							.getFinishingMethod())) {
					// The distribution point is resolved per line from the client's ID, and its
					// cost center is used for every entry of that line.
					DistributionPoint dip = pdClient.getDipAndCC(cdnLine.getClientDeliveryNote().getClient().getID());
					
					if (!invEntity_Wash.getDistinctCostCenters().contains(dip.getCostCenter())) {
						invEntity_Wash.getDistinctCostCenters().add(dip.getCostCenter());
					}
					// The quantity is the counted-out plus the scanned-out amount; no-charge
					// quantities are not subtracted.
					int deliveredAmt = cdnLine.getQtyCountedOut()+cdnLine.getQtyScannedOut();
					customerInvoiceGenerator.write_debugMessage(3, "CLIENT NOTE=" + cdnLine.getClientDeliveryNote().getNoteNumber() + ", DelivDate="
							+ (clientInvoicedBasedOn == 0 ? cdnLine.getClientDeliveryNote().getDeliveryDate() : cdnLine.getClientDeliveryNote()
									.getBatch().getBatchDate())
							+ ", CostCenterID=" + dip.getCostCenter().getID() + ", SizeDefID=" + cdnLine.getSizeDefinition().getID()
							+ ", QTY=" + deliveredAmt);

					SizeDefinition sizeDefBasis = plpc.getSizeDefinition();
					DistributionPoint distributionPointBasis = null;
					if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && plpc.getSizeDefinition().getCode().equals("*")){
						sizeDefBasis = cdnLine.getSizeDefinition();
					}
					// Unlike packing notes, the key always includes the distribution point,
					// whatever the split-invoice setting.
					distributionPointBasis = dip; 
					ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefBasis, distributionPointBasis);
					
					HashMap costCenterReportLinesPerPrice2 = (HashMap) invEntity_Wash.getCostCenterReportLinesPerPricePerSize()
					.get(objectKeyValueForSDL);
					if (costCenterReportLinesPerPrice2 == null) {// check costcenterreports for costcenter, week, year
																// price
						costCenterReportLinesPerPrice2 = new HashMap();
					}
					HashMap costCenterInvoiceLinesPerPrice2 = (HashMap) invEntity_Wash.getCostCenterInvoiceLinesPerPricePerSize()
							.get(objectKeyValueForSDL);
					if (costCenterInvoiceLinesPerPrice2 == null) {// check costcenterinvoicelines for costcenter, week, year
																	// price
						costCenterInvoiceLinesPerPrice2 = new HashMap();
					}
	
					HashMap invoicelineActivitiesPerProcBU_PerPrice = (HashMap) (invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize() != null? invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().get(objectKeyValueForSDL):null);
					if (invoicelineActivitiesPerProcBU_PerPrice == null) {
						invoicelineActivitiesPerProcBU_PerPrice = new HashMap();
					}
	
					ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice2, dip.getCostCenter(), cdnLine
							.getClientDeliveryNote().getDeliveryDate(), deliveredAmt, sprice, budgetCode);
	
					// Passes the quantity, the amount as quantity times price, and the price.
					// Example: 4 at 2.5 gives an amount of 10.0.
					ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice2, dip.getCostCenter(), deliveredAmt, deliveredAmt
							* sprice, sprice, deliveredAmt * sprice, false, budgetCode);
				
					if (checkInternalBusinessUnit || hasWeekStatistics) {
						if (invoiceHeader.getCustomer().getSplitInvoices() == 2){
							ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, cdnLine.getClientDeliveryNote().getProcessBU(), dip.getCostCenter(), cdnLine
								.getClientDeliveryNote().getDeliveryDate(), deliveredAmt, sprice, budgetCode);
						} else {
							ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPrice, cdnLine.getClientDeliveryNote().getProcessBU(), null, cdnLine.getClientDeliveryNote().getDeliveryDate(), deliveredAmt, sprice, budgetCode);
						}
						invEntity_Wash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().put(objectKeyValueForSDL, invoicelineActivitiesPerProcBU_PerPrice);
					}
					invEntity_Wash.getCostCenterReportLinesPerPricePerSize().put(objectKeyValueForSDL,
							costCenterReportLinesPerPrice2);
					invEntity_Wash.getArrayKeyValueForSDL().add(distributionPointBasis);
					
					invEntity_Wash.getCostCenterInvoiceLinesPerPricePerSize().put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice2);
					it.remove();
					cdnLine.setCostCenter(dip.getCostCenter());
					invEntity_Wash.getcProcessedCDNLines().add(cdnLine);
				}
			}
		}
	}
	/**
	 * remove the free of charge quantities of the standard deliverylines
	 * @param plpc 
	 * @param invoiceHeader 
	 * @param invEntityWash 
	 * @throws ServerArchipelException
	 */
	public void proceeeFreeOfCharge(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntitiesWash invEntityWash) throws ServerArchipelException {
		// Subtracts free-of-charge quantities from the maps filled by the insert methods, so it
		// must run after them. It works only for invoice type 1, outside no-delivery mode, and
		// when report lines exist. Without split-invoice setting 2 and without per-date free of
		// charge, a single quantity is taken off per invoice. Otherwise quantities come from
		// standard delivery lines for each size key and cost center.
		boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		if (invEntityWash.getCostCenterReportLinesPerPricePerSize() != null && invEntityWash.getCostCenterReportLinesPerPricePerSize().size() > 0 && invoiceHeader.getInvoiceType() == 1 && !invEntityWash.isCreateWashNoDelivery()) {
			if (invoiceHeader.getCustomer().getSplitInvoices() != 2 && !freeOfChargeInCplPerDate){
				HashMap costCenterReportLinesPerPrice2 = new HashMap();
				costCenterReportLinesPerPrice2 = null ;
				ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(plpc.getSizeDefinition(), null);
				// Uses the first distribution point whose key with the PLPC size has report lines.
				// If none has, the invoice and activity maps are read with the last key tried and
				// nothing is removed.
				Iterator itSDL = invEntityWash.getArrayKeyValueForSDL().iterator();
				while (itSDL.hasNext() && costCenterReportLinesPerPrice2==null){
					objectKeyValueForSDL = new ObjectKeyValueForSDL(plpc.getSizeDefinition(), (DistributionPoint)itSDL.next());
					costCenterReportLinesPerPrice2 = (HashMap) invEntityWash.getCostCenterReportLinesPerPricePerSize().get(objectKeyValueForSDL);
				}
				
				
				HashMap costCenterInvoiceLinesPerPrice2 = (HashMap) invEntityWash.getCostCenterInvoiceLinesPerPricePerSize().get(objectKeyValueForSDL);
				HashMap invoicelineActivitiesPerProcBUPerPrice = (HashMap) (invEntityWash.getInvoicelineActivitiesPerProcBU_PerPricePerSize() != null? invEntityWash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().get(objectKeyValueForSDL):null);
				// Removal needs a positive free quantity and a non-zero free-quantity frequency on
				// the PLPC.
				if (costCenterReportLinesPerPrice2 != null && plpc.getQtyFreeOfCharge() > 0 && plpc.getFreeQtyFrequency()!=0) {
					// remove the free of charge quantity from the cost center report lines
					ccrp.removeQuantityPerInvoice(costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2,invoicelineActivitiesPerProcBUPerPrice, plpc
							.getQtyFreeOfCharge());
				}
			} else {
				if (invEntityWash.getDistinctCostCenters() != null && invEntityWash.getDistinctCostCenters().size() >= 1) {
					// Every size and distribution-point key is combined with every distinct cost
					// center, and standard delivery lines are fetched for each pair.
					Iterator itSIZEandDIP = invEntityWash.getCostCenterReportLinesPerPricePerSize().keySet().iterator();
					while (itSIZEandDIP.hasNext()){							
						ObjectKeyValueForSDL objectKeyValueForSDL = (ObjectKeyValueForSDL) itSIZEandDIP.next();
						HashMap costCenterReportLinesPerPrice2 = (HashMap) invEntityWash.getCostCenterReportLinesPerPricePerSize().get(objectKeyValueForSDL);
       					HashMap costCenterInvoiceLinesPerPrice2 = (HashMap) invEntityWash.getCostCenterInvoiceLinesPerPricePerSize().get(objectKeyValueForSDL);
       					HashMap invoicelineActivitiesPerProcBU_PerPrice = (HashMap) (invEntityWash.getInvoicelineActivitiesPerProcBU_PerPricePerSize() != null ? invEntityWash.getInvoicelineActivitiesPerProcBU_PerPricePerSize().get(objectKeyValueForSDL) : null);
						Iterator itCC = invEntityWash.getDistinctCostCenters().iterator();
						while (itCC.hasNext()) {
							CostCenter costCenter = (CostCenter) itCC.next();
							SizeDefinition sizeDef = objectKeyValueForSDL.getSizeDefinition();
							DistributionPoint distributionPoint = objectKeyValueForSDL.getDistributionPoint();
							ArrayList stDelivLines = null;
							// In per-date mode, lines are fetched only when the key's distribution
							// point belongs to this cost center; other pairs are skipped below.
							if (freeOfChargeInCplPerDate){
								if ((distributionPoint.getCostCenter()) != null && (distributionPoint.getCostCenter().getID() == costCenter.getID())){
									stDelivLines = pdStandardDeliveryLine.getSDLinesWithFreeOfChargeInCplPerDate(plpc.getProduct().getID(),sizeDef.getID(), plpc.getFinishingMethod().getID(),
																									costCenter.getID(),distributionPoint.getID(),invoiceHeader.getStartDate(),
																									invoiceHeader.getEndDate(),  (int) invoiceHeader.getInvoiceFrequency().getID());
								}
							}
							else {
								stDelivLines = pdStandardDeliveryLine.getSDLinesWithFreeOfCharge(plpc.getProduct().getID(),sizeDef.getID(), plpc.getFinishingMethod().getID(),costCenter.getID(),distributionPoint.getID(),
										invoiceHeader.getEndDate(), (int) invoiceHeader.getInvoiceFrequency().getID());
							}
							
							if (freeOfChargeInCplPerDate 
									&& (!freeOfChargeInCplPerDate || distributionPoint.getCostCenter()==null || distributionPoint.getCostCenter().getID()!=costCenter.getID())){
								//if free of charge in cpl per date only free of charge for cost center 
								continue;
							}
							customerInvoiceGenerator.write_debugMessage(4, "Determine QtyFreeOfCharge from SDL for SizeID=" + sizeDef.getID()
									+ ", distrPointID="+distributionPoint.getID()+ ", costCenterID=" + costCenter.getID() + ":");
							if (stDelivLines != null && stDelivLines.size() >= 1) {
								Iterator itSDL = stDelivLines.iterator();
								while (itSDL.hasNext()) {
									StandardDeliveryLine sdl = (StandardDeliveryLine) itSDL.next();
									// Outside per-date mode, a per-range line whose
									// distribution-point setting is four-weekly and not tied to
									// the invoice frequency is switched to the weekly setting.
									// This changes the shared distribution-point object, so the
									// weekly branch below handles it.
									if (sdl.getFreeQtyFrequency() == 0 &&!freeOfChargeInCplPerDate && 
										!sdl.getProductListPerCustomer().isInvoiceFreqRelatedRentPrice() && sdl.getProductListPerDistrPoint().getFreeQtyFrequency() == 0
									    &&	sdl.getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities() == 40) {
											sdl.getProductListPerDistrPoint().setFreeQtyFrequencyFromCustomerActivities(10);
									}
									customerInvoiceGenerator.write_debugMessage(4, "    SDL_ID=" + sdl.getID() +
											", Active: " + sdl.getDateActive() + "..." + sdl.getDateInactive()
											+ ", delSch=" + sdl.getDeliveryScheme().getCode()
											+ ( sdl.getFreeQtyFrequency() == 0 ?
											 "free of charge is determined: PerRange"
											: "free of charge is determined: PerInvoice")+
												", range of frequency=" + sdl.getProductListPerDistrPoint().getFreeQtyFrequencyDescriptionFromCustomerActivities()
											+(freeOfChargeInCplPerDate ? " " : ", freeOfChargeQty= " + String.valueOf(sdl.getQtyFreeOfCharge())) );
									// Per-range lines are split by the distribution point's
									// frequency: 10 removes per week, 40 per four weeks ending at
									// the invoice end week, and any other value per month between
									// the invoice start and end dates. Per-invoice lines use the
									// invoice end date. Other line frequencies remove nothing.
									// Activity maps are adjusted only when they exist for the key.
									if (sdl.getFreeQtyFrequency() == 0) {
										if (sdl.getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities() == 10) {
											// remove the free of charge quantity per week
											ccrp.removeQuantityPerWeekAndCostCenter(customerInvoiceGenerator,costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2,
											sdl);
											if (invoicelineActivitiesPerProcBU_PerPrice != null) {
												ccrp.removeQuantityPerWeekAndCostCenter_fromILA(customerInvoiceGenerator,invoicelineActivitiesPerProcBU_PerPrice, 
												 sdl);
											}
										} else if (sdl.getProductListPerDistrPoint().getFreeQtyFrequencyFromCustomerActivities() == 40) { // four weekly
											// remove the free of charge quantity per four weeks
											ccrp.removeQuantityPer4WeeklyAndCostCenter(customerInvoiceGenerator,costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2,
											sdl, invoiceHeader.getEndYear(), invoiceHeader.getEndWeek());
											if (invoicelineActivitiesPerProcBU_PerPrice != null) {
												ccrp.removeQuantityPer4WeeklyAndCostCenter_fromILA(customerInvoiceGenerator,invoicelineActivitiesPerProcBU_PerPrice, 
												sdl, invoiceHeader.getEndYear(), invoiceHeader.getEndWeek());
											}
										} else { // per month
											// remove the free of charge quantity per month
											ccrp.removeQuantityPerMonthlyAndCostCenter(customerInvoiceGenerator,costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2,
											sdl, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
											if (invoicelineActivitiesPerProcBU_PerPrice != null) {
												ccrp.removeQuantityPerMonthlyAndCostCenter_fromILA(customerInvoiceGenerator,invoicelineActivitiesPerProcBU_PerPrice, 
												sdl, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
											}
										}
									} else if (sdl.getFreeQtyFrequency() == 1) {
										ccrp.removeQuantityPerInvoiceAndCostCenter(customerInvoiceGenerator,costCenterReportLinesPerPrice2, costCenterInvoiceLinesPerPrice2,
												sdl, invoiceHeader.getEndDate());
										if (invoicelineActivitiesPerProcBU_PerPrice != null) {
											ccrp.removeQuantityPerInvoiceAndCostCenter_fromILA(customerInvoiceGenerator,invoicelineActivitiesPerProcBU_PerPrice,
												sdl, invoiceHeader.getEndDate());
										}
									}
								}
							} else { // no sdl for this customer and sizedefinition
								customerInvoiceGenerator.write_debugMessage(4, " 0, because it is no SDL defined for this period, or SDL has no free of charge defined. ");
							}
						}
					}
				}
			}
		}

	}
	/**
	 * Put the quantities, belonging to models to product
	 * @param customerInvoiceGenerator
	 * @param invoiceHeader
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("unchecked")
	public void collapseInvoiceLinesFromModelsToProducts(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Rebuilds the header's invoice lines. It repeatedly takes the first remaining line and
		// folds into it every later line with the same parent product (a model maps to its
		// parent), compatible attributes and a common size. Folded lines disappear, so result
		// order follows the first line of each group. Lines that are not collapsable pass straight
		// through.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() <= 0) {
			return;
		}

		boolean setPricePerChange = customerInvoiceGenerator.getSettingOrModule().isSetPricePerChange();
		
		SizeDefinition specialSizeDefinition = new SizeDefinition(pdProductListPerCustomer.getSpecialSizeID());

		customerInvoiceGenerator.getInvoiceEntities().getSizeDefinitionFromList(specialSizeDefinition);
		customerInvoiceGenerator.getInvoiceEntities().updateStrDescription(specialSizeDefinition,invoiceHeader.getCustomer().getLanguage());
		ArrayList collapsedInvLines = new ArrayList();
		while (invoiceHeader.getInvoiceLines().size() > 0) {
			InvoiceLine crtInvoiceLine = invoiceHeader.getInvoiceLines().get(0);
			invoiceHeader.getInvoiceLines().remove(0);
			if (!isCollapsableInvoiceLine(crtInvoiceLine)) {
				collapsedInvLines.add(crtInvoiceLine);
				continue;
			}

			Product parentProduct = ((InvoiceLineProduct) crtInvoiceLine).getProduct();
			SizeDefinition commonSizeDef = ((InvoiceLineProduct) crtInvoiceLine).getSizeDefinition();
			
			if (((InvoiceLineProduct) crtInvoiceLine).getProduct() != null && ((InvoiceLineProduct) crtInvoiceLine).getProduct().isModel()) {
				parentProduct = ((InvoiceLineProduct) crtInvoiceLine).getProduct().getParentProduct();// get parent product
				customerInvoiceGenerator.getInvoiceEntities().getProductFromList(parentProduct);
				customerInvoiceGenerator.getInvoiceEntities().updateStrDescription(parentProduct,invoiceHeader.getCustomer().getLanguage());
			} 
			// Looks for the current line's product at the special size. Any exception counts as
			// not found, and only when an entry is found can lines of different sizes merge.
			ProductListPerCustomer plpc1 = null;
			try{
				plpc1 = pdProductListPerCustomer.getProductListPerCustomer(crtInvoiceLine.getInvoiceHeader().getInvoiceDate(), 
					crtInvoiceLine.getInvoiceHeader().getCustomer().getID(), ((InvoiceLineProduct) crtInvoiceLine).getProduct().getID(),
						pdProductListPerCustomer.getSpecialSizeID(), ((InvoiceLineProduct) crtInvoiceLine).getFinishingMethod().getID());
			}
			catch (Exception e) {
				plpc1 = null;
			}
			boolean existsPLPCForSpecialSize_crt = plpc1!=null;
			
			boolean oneMoreCollapsableLineFound = false;
			Iterator it = invoiceHeader.getInvoiceLines().iterator();
			while (it.hasNext()) {
				InvoiceLine invoiceLineCollapsable = (InvoiceLine) it.next();
				// see if this line will be collapsed with the current one
				if (isCollapsableInvoiceLine(invoiceLineCollapsable)) {
					// see if we have the same PRODUCT (possibly through a model)

					Product parentProductOfInvoiceLineCollapsable = ((InvoiceLineProduct) invoiceLineCollapsable).getProduct();
					if (((InvoiceLineProduct) invoiceLineCollapsable).getProduct() != null
							&& ((InvoiceLineProduct) invoiceLineCollapsable).getProduct().isModel()) {
						parentProductOfInvoiceLineCollapsable = ((InvoiceLineProduct) invoiceLineCollapsable).getProduct().getParentProduct();// get parent product
					} 
					// Parents are compared with equals, and a null parent never matches.
					if (parentProductOfInvoiceLineCollapsable != null
							&& parentProductOfInvoiceLineCollapsable.equals(parentProduct)
							&& areLinesCollapsable(customerInvoiceGenerator,(InvoiceLineProduct) invoiceLineCollapsable, (InvoiceLineProduct) crtInvoiceLine)) {

						// see if we have the same size definition
						commonSizeDef = getCommonSizeDefinition((InvoiceLineProduct) invoiceLineCollapsable, (InvoiceLineProduct) crtInvoiceLine,
								existsPLPCForSpecialSize_crt);

						// commonSizeDef is reassigned for each candidate with the same parent. The
						// value left after the scan is the one applied to the merged line below.
						if (commonSizeDef != null) {
							// collapsable lines found, then add the quantity
							// from the invoice line collapsable to the
							// current invoice line, and delete the invoice
							// line collapsable
							if (!oneMoreCollapsableLineFound) {
								// this is the first collapsable line found
								customerInvoiceGenerator.getInvoiceEntities().getProductFromList(parentProduct);
								customerInvoiceGenerator.getInvoiceEntities().updateStrDescription(parentProduct,
										invoiceHeader.getCustomer().getLanguage());
								if (((InvoiceLineProduct) crtInvoiceLine).getProduct() != null) {
									if (((InvoiceLineProduct) crtInvoiceLine).getProduct().isModel()) {
										String msg = (invoiceLineCollapsable.getInvoiceLineType().getType() == 1 ? "RENT"
												: "WASH")
												+ " invoice line for MODEL="
												+ ((InvoiceLineProduct) crtInvoiceLine).getProduct().getCode()
												+ ", size="
												+ ((InvoiceLineProduct) crtInvoiceLine).getSizeDefinition().getCode()
												+ ", finMeth="
												+ ((InvoiceLineProduct) crtInvoiceLine).getFinishingMethod().getCode()
												+ ", billedQty="
												+ crtInvoiceLine.getBilledQty()
												+ " is collapsed to PRODUCT="
												+ parentProduct.getCode()
												+ ", size=" + commonSizeDef.getCode();

										customerInvoiceGenerator.write_debugMessage(2, msg);
									} else {
										String msg = (invoiceLineCollapsable.getInvoiceLineType().getType() == 1 ? "RENT"
												: "WASH")
												+ " invoice line for PRODUCT="
												+ ((InvoiceLineProduct) crtInvoiceLine).getProduct().getCode()
												+ ", size="
												+ ((InvoiceLineProduct) crtInvoiceLine).getSizeDefinition().getCode()
												+ ", finMeth="
												+ ((InvoiceLineProduct) crtInvoiceLine).getFinishingMethod().getCode()
												+ ", billedQty="
												+ crtInvoiceLine.getBilledQty()
												+ " is collapsed to PRODUCT="
												+ parentProduct.getCode()
												+ ", size=" + commonSizeDef.getCode();
										customerInvoiceGenerator.write_debugMessage(2, msg);
									}
								}
							}
							oneMoreCollapsableLineFound = true;

							it.remove();
							if (((InvoiceLineProduct) invoiceLineCollapsable).getProduct() != null) {
								if (((InvoiceLineProduct) invoiceLineCollapsable).getProduct().isModel()) {
									String msg = (invoiceLineCollapsable.getInvoiceLineType().getType() == 1 ? "RENT"
											: "WASH")
											+ " invoice line for MODEL="
											+ ((InvoiceLineProduct) invoiceLineCollapsable).getProduct().getCode()
											+ ", size="
											+ ((InvoiceLineProduct) invoiceLineCollapsable).getSizeDefinition().getCode()
											+ ", finMeth="
											+ ((InvoiceLineProduct) invoiceLineCollapsable).getFinishingMethod().getCode()
											+ ", billedQty="
											+ invoiceLineCollapsable.getBilledQty()
											+ " is collapsed to PRODUCT="
											+ parentProduct.getCode()
											+ ", size=" + commonSizeDef.getCode();

									customerInvoiceGenerator.write_debugMessage(2, msg);
								} else {
									String msg = (invoiceLineCollapsable.getInvoiceLineType().getType() == 1 ? "RENT"
											: "WASH")
											+ " invoice line for PRODUCT="
											+ ((InvoiceLineProduct) crtInvoiceLine).getProduct().getCode()
											+ ", size="
											+ ((InvoiceLineProduct) crtInvoiceLine).getSizeDefinition().getCode()
											+ ", finMeth="
											+ ((InvoiceLineProduct) crtInvoiceLine).getFinishingMethod().getCode()
											+ ", billedQty="
											+ crtInvoiceLine.getBilledQty()
											+ " is collapsed to PRODUCT="
											+ parentProduct.getCode() + ", size="
											+ commonSizeDef.getCode();
									customerInvoiceGenerator.write_debugMessage(2, msg);
								}
							}

							// correct current invoice line with the new data
							// regarding the invoice line collapsable
							crtInvoiceLine.setBilledQty(crtInvoiceLine.getBilledQty()
									+ invoiceLineCollapsable.getBilledQty());
							((InvoiceLineProduct) crtInvoiceLine)
									.setDeliveredQty(((InvoiceLineProduct) crtInvoiceLine).getDeliveredQty()
											+ ((InvoiceLineProduct) invoiceLineCollapsable).getDeliveredQty());
							((InvoiceLineProduct) crtInvoiceLine)
									.setAbusedQuantity(((InvoiceLineProduct) crtInvoiceLine).getAbusedQuantity()
											+ ((InvoiceLineProduct) invoiceLineCollapsable).getAbusedQuantity());
							((InvoiceLineProduct) crtInvoiceLine)
									.setInventoryQty(((InvoiceLineProduct) crtInvoiceLine).getInventoryQty()
											+ ((InvoiceLineProduct) invoiceLineCollapsable).getInventoryQty());
							crtInvoiceLine.setAllInvoiceLineAdditions(getCollapsedInvoiceLineAdditions(
									crtInvoiceLine.getAllInvoiceLineAdditions(), invoiceLineCollapsable
											.getAllInvoiceLineAdditions()));
							crtInvoiceLine
									.setAllCostCenterInvoiceLines(getCollapsedCostCenterInvoiceLines(
											crtInvoiceLine.getAllCostCenterInvoiceLines(), invoiceLineCollapsable
													.getAllCostCenterInvoiceLines()));
							crtInvoiceLine
									.setAllCostCenterReportLines(getCollapsedCostCenterReportLines(
										crtInvoiceLine.getAllCostCenterReportLines(), invoiceLineCollapsable
													.getAllCostCenterReportLines()));
						}

					}

				}
			}
			// A line that absorbed nothing is kept as it was. A merged model line is moved to its
			// parent product, taking its code and description from the parent's PLPC custom values
			// when they are non-empty, and from the parent product otherwise.
			if (!oneMoreCollapsableLineFound) {
				// current invoice line has to be exported
				collapsedInvLines.add(crtInvoiceLine);
			} else {
				// put product, code and description of the parent product
				if (((InvoiceLineProduct) crtInvoiceLine).getProduct() != null) {
					if (((InvoiceLineProduct) crtInvoiceLine).getProduct().isModel()) {
						ProductListPerCustomer parentPLPC = null;
						try{
							parentPLPC = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), 
									invoiceHeader.getCustomer().getID(), parentProduct.getID(),
										((InvoiceLineProduct) crtInvoiceLine).getSizeDefinition().getID(), ((InvoiceLineProduct) crtInvoiceLine).getFinishingMethod().getID());
						}
						catch (Exception e) {
							parentPLPC = null;
						}
						((InvoiceLineProduct) crtInvoiceLine).setProduct(parentProduct);
						crtInvoiceLine.setCode(parentPLPC != null && parentPLPC.getCustomCode() != null && !parentPLPC.getCustomCode().equals("")? 
									parentPLPC.getCustomCode(): parentProduct.getCode());
						crtInvoiceLine.setDescription(parentPLPC != null && parentPLPC.getCustomDescription() != null && !parentPLPC.getCustomDescription().equals("")? 
									parentPLPC.getCustomDescription(): parentProduct.getStrDescription());
						crtInvoiceLine.setAdjustmentPermitted(parentProduct.isPermitInvoiceAdjust());
						
						//soil count method is taken from the parent plpc, if found
						if (parentPLPC != null){
							((InvoiceLineProduct) crtInvoiceLine).setSoilCountMethod(parentPLPC.getSoilCountMethod());
						}
					}
					
					double amount = 0.0;
					// The amount is rebuilt from the summed quantity. Example: price 2.50, billed
					// 10, discount 20 gives 2.5 × 10 × 80 / 100 = 20.00, rounded to the currency's
					// decimals, and an invoice quantity column of 3 with price-per-change and
					// billing method 1 gives 60.00. A price of -999 leaves the amount at 0.0.
					if (crtInvoiceLine.getPrice() != -999){
						 amount = ABSUtil.round(crtInvoiceLine.getPrice() * crtInvoiceLine.getBilledQty()
							* (100.0 - crtInvoiceLine.getDiscountPercentage()) / 100.0,invoiceHeader.getCurrency().getInvoiceAmountDecimals());
						if (((InvoiceLineProduct) crtInvoiceLine).getBillingMethod() == 1 &&  setPricePerChange && ((InvoiceLineProduct) crtInvoiceLine).getInvoiceQtyColumn()!=0) {
							amount = amount * ((InvoiceLineProduct) crtInvoiceLine).getInvoiceQtyColumn();
						}
					}
					
					crtInvoiceLine.setAmount(amount);
					if(commonSizeDef!=null) {
						((InvoiceLineProduct) crtInvoiceLine).setSizeDefinition(commonSizeDef);
					}
					customerInvoiceGenerator.write_debugMessage(4, "Collapsed invoice line: PRODUCT="
							+ ((InvoiceLineProduct) crtInvoiceLine).getProduct().getCode() + ", SIZEDEF="
							+ ((InvoiceLineProduct) crtInvoiceLine).getSizeDefinition().getCode()
							+ ", BILLEDQTY=" + ((InvoiceLineProduct) crtInvoiceLine).getBilledQty()
							+ ", AMOUNT=" + ((InvoiceLineProduct) crtInvoiceLine).getAmount());

					collapsedInvLines.add(crtInvoiceLine);
				}
			}
		}
		invoiceHeader.setInvoiceLines(collapsedInvLines);
	}

	/**
	 * checks if an invoice line can be collapsable
	 * 
	 * @param invoiceLine
	 * @return
	 */
	protected boolean isCollapsableInvoiceLine(InvoiceLine invoiceLine) {
		// Only product lines of type 1 or 2 without invoice line details can be collapsed; null
		// lines or lines with a null type cannot.
		if (invoiceLine == null || invoiceLine.getInvoiceLineType() == null) {
			return false;
		}

		if (invoiceLine.getInvoiceLineType().getType() != 1
				&& invoiceLine.getInvoiceLineType().getType() != 2) {
			return false;
		}

		if (!(invoiceLine instanceof InvoiceLineProduct)) {
			return false;
		}

		if (invoiceLine.getAllInvoiceLineDetails() != null && invoiceLine.getAllInvoiceLineDetails().size() > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Null lists are treated as empty. Each addition of the first list takes in at most one
	 * addition of the second with the same year, week and wearer employment (both null counts as a
	 * match), summing the quantities. Matched entries are removed from the second list, and the
	 * unmatched rest is appended. Example: (2024-week 5, qty 3) with (week 5, 2) gives one entry
	 * of 5.
	 */
	protected ArrayList getCollapsedInvoiceLineAdditions(ArrayList invoiceLineAdditions1,
			ArrayList invoiceLineAdditions2) {
		if (invoiceLineAdditions1 == null) {
			invoiceLineAdditions1 = new ArrayList();
		}
		if (invoiceLineAdditions2 == null) {
			invoiceLineAdditions2 = new ArrayList();
		}

		ArrayList collapsedInvoiceLineAdditions = new ArrayList();
		Iterator it1 = invoiceLineAdditions1.iterator();
		while (it1.hasNext()) {
			InvoiceLineAddition ila1 = (InvoiceLineAddition) it1.next();
			Iterator it2 = invoiceLineAdditions2.iterator();
			boolean ilaFound = false;
			while (!ilaFound && it2.hasNext()) {
				InvoiceLineAddition ila2 = (InvoiceLineAddition) it2.next();
				if (ila1.getYear() == ila2.getYear() && ila1.getWeek() == ila2.getWeek()
						&& ((ila1.getWearerEmployment() == null && ila2.getWearerEmployment() == null)
								|| (ila1.getWearerEmployment() != null && ila2.getWearerEmployment() != null && ila1
										.getWearerEmployment().equals(ila2.getWearerEmployment())))) {
					ila1.setQuantity(ila1.getQuantity() + ila2.getQuantity());
					it2.remove();
					ilaFound = true;
				}
			}
			collapsedInvoiceLineAdditions.add(ila1);
		}
		collapsedInvoiceLineAdditions.addAll(invoiceLineAdditions2);
		return collapsedInvoiceLineAdditions;
	}

	/**
	 * Matches on cost center and sums amount and quantity into the first line, removing the match
	 * from the second list. Both lists must be non-null here.
	 */
	protected ArrayList getCollapsedCostCenterInvoiceLines(ArrayList costCenterInvoiceLines1,
			ArrayList costCenterInvoiceLines2) {
		ArrayList collapsedCostCenterInvoiceLines = new ArrayList();
		Iterator it1 = costCenterInvoiceLines1.iterator();
		while (it1.hasNext()) {
			CostCenterInvoiceLine cci1 = (CostCenterInvoiceLine) it1.next();
			Iterator it2 = costCenterInvoiceLines2.iterator();
			boolean ccFound = false;
			while (!ccFound && it2.hasNext()) {
				CostCenterInvoiceLine cci2 = (CostCenterInvoiceLine) it2.next();
				if (cci1.getCostCenter().equals(cci2.getCostCenter())) {
					cci1.setAmount(cci1.getAmount() + cci2.getAmount());
					cci1.setQuantity(cci1.getQuantity() + cci2.getQuantity());
					it2.remove();
					ccFound = true;
				}
			}
			collapsedCostCenterInvoiceLines.add(cci1);
		}
		collapsedCostCenterInvoiceLines.addAll(costCenterInvoiceLines2);
		return collapsedCostCenterInvoiceLines;
	}

	/**
	 * Same merge as for cost-center invoice lines, except that year and week must match as well as
	 * the cost center.
	 */
	protected ArrayList getCollapsedCostCenterReportLines(ArrayList costCenterReportLines1,
			ArrayList costCenterReportLines2) {
		ArrayList collapsedCostCenterReportLines = new ArrayList();
		Iterator it1 = costCenterReportLines1.iterator();
		while (it1.hasNext()) {
			CostCenterReport ccr1 = (CostCenterReport) it1.next();
			Iterator it2 = costCenterReportLines2.iterator();
			boolean ccFound = false;
			while (!ccFound && it2.hasNext()) {
				CostCenterReport ccr2 = (CostCenterReport) it2.next();
				if (ccr1.getCostCenter().equals(ccr2.getCostCenter()) && ccr1.getYear() == ccr2.getYear()
						&& ccr1.getWeek() == ccr2.getWeek()) {
					ccr1.setAmount(ccr1.getAmount() + ccr2.getAmount());
					ccr1.setQuantity(ccr1.getQuantity() + ccr2.getQuantity());
					it2.remove();
					ccFound = true;
				}
			}
			collapsedCostCenterReportLines.add(ccr1);
		}
		collapsedCostCenterReportLines.addAll(costCenterReportLines2);
		return collapsedCostCenterReportLines;
	}

	protected boolean areLinesCollapsable(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceLineProduct invoiceLineCollapsable, InvoiceLineProduct crtInvoiceLine) {
		boolean setPricePerChange = customerInvoiceGenerator.getSettingOrModule().isSetPricePerChange();
		// Lines can be merged only when type, subtype, billing method, finishing method, price,
		// discount percentage, tax group code (or both null) and special charges all agree. Price
		// and discount are compared as exact doubles.
		boolean canBeCollapsed = invoiceLineCollapsable.getInvoiceLineType().equals(crtInvoiceLine.getInvoiceLineType())
				&& invoiceLineCollapsable.getInvoiceLineSubType() == crtInvoiceLine.getInvoiceLineSubType()
				&& invoiceLineCollapsable.getBillingMethod() == crtInvoiceLine.getBillingMethod()
				&& invoiceLineCollapsable.getFinishingMethod().equals(crtInvoiceLine.getFinishingMethod())
				&& invoiceLineCollapsable.getPrice() == crtInvoiceLine.getPrice()
				&& invoiceLineCollapsable.getDiscountPercentage() == crtInvoiceLine.getDiscountPercentage()
				&& ((invoiceLineCollapsable.getTaxGroup() == null && crtInvoiceLine.getTaxGroup() == null) 
						|| (invoiceLineCollapsable.getTaxGroup() != null && crtInvoiceLine.getTaxGroup() != null 
								&& invoiceLineCollapsable.getTaxGroup().getCode().equals(crtInvoiceLine.getTaxGroup().getCode())))
				&& matchSpecialCharges(invoiceLineCollapsable, crtInvoiceLine);
		// With price-per-change on, billing-method-1 lines merge only with the same invoice
		// quantity column, which the amount calculation multiplies by.
		if (invoiceLineCollapsable.getBillingMethod() == 1 && setPricePerChange && invoiceLineCollapsable.getInvoiceQtyColumn()!=crtInvoiceLine.getInvoiceQtyColumn()) {
			 canBeCollapsed = false;
		}
		// Example: billed quantities 5 and -2 give a product of -10, so they are kept apart; a
		// zero quantity gives 0 and does not block the merge.
		if (invoiceLineCollapsable.getInvoiceLineSubType()==8L && invoiceLineCollapsable.getBilledQty()*crtInvoiceLine.getBilledQty()<0) {
			//quantities with different signs are not collapsed
			canBeCollapsed = false;
		}

		return canBeCollapsed;
	}

	/**
	 * Both null counts as a match; one null or different sizes does not. Otherwise every charge of
	 * the second list must be in the first. Example: [A, B] and [B, A] match.
	 */
	protected boolean matchSpecialCharges(InvoiceLine invoiceLine1, InvoiceLine invoiceLine2) {
		if (invoiceLine1.getAllSpecialCharges() == null && invoiceLine2.getAllSpecialCharges() == null)
			return true;
		if ((invoiceLine1.getAllSpecialCharges() == null && invoiceLine2.getAllSpecialCharges() != null)
				|| (invoiceLine1.getAllSpecialCharges() != null && invoiceLine2.getAllSpecialCharges() == null)
				|| invoiceLine1.getAllSpecialCharges().size() != invoiceLine2.getAllSpecialCharges().size())
			return false;
		return invoiceLine1.getAllSpecialCharges().containsAll(invoiceLine2.getAllSpecialCharges());
	}

	/**
	 * Equal sizes are returned as they are. Different sizes merge only onto the special size, and
	 * only when the second line's product has a special-size PLPC (given by the flag) and the
	 * first line's product has one too. The first line's special-size entry supplies the result;
	 * otherwise null means the lines are not merged.
	 */
	protected SizeDefinition getCommonSizeDefinition(InvoiceLineProduct invoiceLine1, InvoiceLineProduct invoiceLine2, boolean existsPLPCForSpSize2)
			throws ServerArchipelException {
		if (invoiceLine1.getSizeDefinition().equals(invoiceLine2.getSizeDefinition())) {
			return invoiceLine1.getSizeDefinition();
		}
		
		if (!existsPLPCForSpSize2){
			return null;
		}
		ProductListPerCustomer plpcForSpecialSize1 = null;
		try{
			plpcForSpecialSize1 = pdProductListPerCustomer.getProductListPerCustomer(invoiceLine1.getInvoiceHeader().getInvoiceDate(), 
				invoiceLine1.getInvoiceHeader().getCustomer().getID(), invoiceLine1.getProduct().getID(), 
					pdProductListPerCustomer.getSpecialSizeID(),invoiceLine1.getFinishingMethod().getID());
		}
		catch (Exception e) {
			plpcForSpecialSize1 = null;
		}
		
		if (plpcForSpecialSize1 == null)
			return null;

		return plpcForSpecialSize1.getSizeDefinition();
	}

}
