/*
 * Builds the periodical garment-insurance invoice lines (line type 11) for one invoice header.
 * doGeneratePeriodicalLines stops early unless four conditions hold: the selection includes other
 * articles, type 11 is defined, the customer has garment insurance, and a once-per-week check
 * passes. It then branches on the customer's insurance price type. The customer-level path sums
 * every status-quo item into one line without a product. The product-level path first builds
 * deduplicated product/size/finishing entries through getDummyPLPCsForInsurance and belongToArray,
 * then makes two passes over the status-quo lines and removes each line once it is billed. The
 * cost-center helpers ccrp, ccil and ilap gather quantities and then turn them into the billed
 * quantity and the amount.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

// Invoice line type 11: garment insurance (periodical)
@Service
@Scope("prototype")
public class InvoiceLineGarmentInsurancePeriodical extends
		AbstractInvoiceLineGenerator {

	/**
	 * Read once in the constructor. Value 1 bills total circulating inventory minus COG
	 * circulating inventory; any other value bills max inventory minus COG circulating inventory.
	 */
	protected int invoiceInsuranceMethod;

	InvoiceLineGarmentInsurancePeriodical() {
		// Ties this generator to invoice line type 11. The insurance method is read right
		// afterwards, so this instance keeps the setting it had when it was constructed.
		super(11,0);
		invoiceInsuranceMethod = settingsAndModules.getInvoiceInsuranceMethod();
	}

	/**
	 * Decides whether this invoice gets insurance at all, then hands the "others" status-quo
	 * collection to the pricing routine chosen by the customer's insurance price type. Nothing is
	 * written to the header when any gate fails.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		//check if this selected
		InvoiceParametersForPeriodicalInvoiceDTO globalParam = (InvoiceParametersForPeriodicalInvoiceDTO)custInvGen.getGlobalParam();
		// Only selections 0 and 2 include the "other" articles that insurance is billed on; every
		// other selection value skips insurance entirely.
		boolean includeOther = globalParam.getPwbSelection()==0 || globalParam.getPwbSelection()==2;

		if(!includeOther)
			return;
		// we can skip the whole thing in case it is not selected
		if (!isInvoiceLineTypeDefined(11)) {
			return;
		}
		
		
		// check if customer needs insurance
		if (invoiceHeader.getCustomer().getGarmentInsurance() == 0) {
			return;
		}
		
		boolean createInsurace = true;
		
		
		// "Other" articles status quoes
		ArrayList sqSubTypesRegularOrCombined = new ArrayList();
		sqSubTypesRegularOrCombined
				.add(0);
		sqSubTypesRegularOrCombined
				.add(2);

		// The rent entities bean is fetched and stored on the shared customer parameters before
		// the status-quo collection is read below.
		InvoiceLineRentInvoiceEntities iLR_InvoiceEntities = Main
				.getBean(InvoiceLineRentInvoiceEntities.class);
		InvoiceParametersForCustomerDTO param = custInvGen.getParam();
		param.setiLR_InvoiceEntities(iLR_InvoiceEntities);
		
		// retrieve all info needed for insurance
		ArrayList<DTOSQItemsInCirculation> sqItemLines = (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMSOTHERS); 
		Customer customer =invoiceHeader.getCustomer();
		// In delivery-days mode the customer's garment (2) and linen (1) delivery days are loaded
		// first, because the first-of-week check reads them from the customer object. Insurance is
		// created only when the invoice date is the first billed linen day of its week.
		if(settingsAndModules.isDeliveryDaysUS()) {
			customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
			customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 1));
			createInsurace = utilityBean.isFirstOfWeekBilledLinenOnDate(invoiceHeader.getInvoiceDate(),customer);
			custInvGen.write_debugMessage(6,"Customer GARMENT DELIVERY DAYS="+customer.getGarmentDeliveryDays());
			custInvGen.write_debugMessage(6,"Customer LINNEN DELIVERY DAYS="+customer.getLinenDeliveryDays());
			custInvGen.write_debugMessage(6,"Customer isFirstOfWeekBilledLinen On InvoiceDate="+createInsurace);
			if(!createInsurace) {
				String msg = "Customer "+customer.getNumber()+" has no linnen billing date on invoice Date , insurance line(s) not created!";
				custInvGen.write_debugMessage(2, msg);
			}
		} else {
			//check if there is already an invoice generated for this customer in the invoice week
			long existingIHNr = -1;
			// Otherwise a week-level guard applies: the search covers any generated invoice for
			// this customer and the current business unit between the first and last day of the
			// invoice date's week. The customer's activity list narrows the search when it is
			// present.
			if(invoiceHeader.getCustomer().getAllCustomerActivities()!= null)
				existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),session.getCurrentBusinessUnit().getID(),ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()),ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()),invoiceHeader.getCustomer().getAllCustomerActivities());
			else
				existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),session.getCurrentBusinessUnit().getID(),ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()),ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
			
			// A header number of -1 means no invoice was found. Any found invoice means insurance
			// was already billed for this week, so none is created here.
			boolean existsAnotherInvoice = existingIHNr > -1;
			if(existsAnotherInvoice) {
				String msg = "Another invoice ( "+existingIHNr+") found the invoice week for customer "+customer.getNumber()+", insurance line(s) not created!";
				custInvGen.write_debugMessage(2, msg);
			}
			createInsurace = !existsAnotherInvoice;
		}
	     
		if(!createInsurace)
			return;
		
		// create the insurance lines
		if (invoiceHeader.getCustomer().getInsurancePriceType() == 0) {
			// Price type 0 prices per customer and type 1 prices per product. Any other value
			// creates no insurance lines.
			createINSURANCEInvoiceLines_PricePerCustomer(invoiceHeader, sqItemLines);
		} else {
			if (invoiceHeader.getCustomer().getInsurancePriceType() == 1) {
				createINSURANCEInvoiceLines_PricePerProduct(invoiceHeader, sqItemLines);
			}
		}
	}

	// create invoice lines for insurance, on customer level
	protected void createINSURANCEInvoiceLines_PricePerCustomer(
			InvoiceHeader invoiceHeader, ArrayList sqItemLines) throws ServerArchipelException {
		// With no status-quo items there is nothing to insure, so no line is created.
		if (sqItemLines == null || sqItemLines.size() == 0) {
			return;
		}
		custInvGen.write_debugMessage(2,
				"Create insurance lines defined on customer level");
		// The price is the customer's insurance price valid at the invoice end date. -999 marks
		// "no price": the line is still created, but both amounts stay 0.
		IPOPrice poPrice = pdCustomerInsurancePrice.getActualPrice(invoiceHeader.getCustomer().getID(),
				invoiceHeader.getEndDate());
		double price = poPrice == null ? -999
				: poPrice.getPrice();
		
		double billQty = 0;
		Iterator it;
		DTOSQItemsInCirculation sqic;
		InvoiceLine invLine;

		custInvGen.write_debugMessage(2,"InvoiceInsuranceMethod="+invoiceInsuranceMethod+", Price="+price); 
		
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();

		it = sqItemLines.iterator();
		while (it.hasNext()) {
			sqic = (DTOSQItemsInCirculation) it.next();
			
			// For example, with method 1, total 40 and COG 5, the billed quantity is 35. With any
			// other method, max 50 and COG 5, it is 45.
			double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() - sqic.getCogCircInv() : sqic.getMaxInv() - sqic.getCogCircInv(); 
			custInvGen.write_debugMessage(5,"ProductID"
						+ sqic.getProductID() + ", sizeDefID="+ sqic.getSizeDefID() + ", finMethID="+ sqic.getFinishingMethodID() + ", QTY="+ crtBilledQty+", YEAR="+sqic.getStatusQuoHeader().getYear()+", WEEK="+sqic.getStatusQuoHeader().getWeek());
			
			// Each item's quantity is accumulated per cost center and status-quo year/week for the
			// report, and per cost center for the invoice split. Both lists end up attached to the
			// single line.
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, new CostCenter(sqic.getCostCenterID()),  crtBilledQty);

			billQty += crtBilledQty;
		}
		
		// create the line only if there was an SQ
		if(billQty != 0) {
		
			// The description starts from the type-11 line description in the customer language,
			// falling back to the plant language. The insurance-specific text is appended after
			// it.
			String description = getInvLineDescription(
						invoiceEntities.getInvoiceLineTypes().get(
								11),
						invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage());
	
			InfoForInsuranceLineDTO infoForInsuranceLine = iL_UtilityBean.getInfoForInsurance(invoiceEntities, custInvGen, invoiceHeader.getCustomer().getLanguage(), invoiceHeader.getCustomer().getGarmentInsurance(), 0);
			int invLineSubType = Integer.valueOf(infoForInsuranceLine.getInvLineSubType()); 
			description += infoForInsuranceLine.getDescription();
			
			// A subtype of 0 from the insurance info replaces the whole description with a fixed
			// warning text.
			if (invLineSubType == 0) {
					description = "Insurance unknown !!!";
			}
	
			double notRoundAmount = 0;
			if (price != -999) {
				notRoundAmount = billQty * price;
			}
			custInvGen.write_debugMessage(5, "notRoundAmount=" + notRoundAmount);
			// billQty is replaced by the processed report total. The precision passed is the
			// currency decimals plus 2 (for example 4 for a 2-decimal currency), with a price
			// factor of 1.
			billQty = ccrp.processCostCenterReport(costCenterReportLines,
					price, 0, invoiceHeader.getCurrency()
							.getInvoiceAmountDecimals() + 2, 1);
	
			double notRoundedAmount = 0;
			if (price != -999) {
				// The amount comes from the per-cost-center invoice split rather than from billQty
				// times price, so it agrees with the cost-center breakdown.
				notRoundedAmount = ccil.processCostCenterInvoice(
					costCenterInvoiceLines, price, 0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
			}
				
	
			// The customer-level line has no product, size, finishing method or price-list entry.
			// It is booked on the customer's default business unit.
			invLine = (InvoiceLine)createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(11), invoiceHeader, null,
						null, null, null, description, 0, 0,
						price, 0, billQty, 0, 0, notRoundedAmount,
					invoiceHeader.getCustomer().getDefaultBU().getID(), 0, "", null, 0,0);
	
			// Subtype and price are set after creation. The cost-center lists attached below are
			// the ones filled in the loop above.
			invLine.setInvoiceLineSubType(invLineSubType);
			invLine.setPrice(price);
			
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		
		}
	}

	// create invoice lines for insurance, on product level
	protected void createINSURANCEInvoiceLines_PricePerProduct(
			InvoiceHeader invoiceHeader, ArrayList<DTOSQItemsInCirculation> sqItemLines)
			throws  ServerArchipelException {

		// Empty input returns before any price or description lookups are done.
		if (sqItemLines == null || sqItemLines.size() == 0) {
			return;
		}
		custInvGen.write_debugMessage(2,
				"Create insurance lines defined on product level");

		ProductListPerCustomer plpc;
		Iterator it;
		Iterator itLines;
		DTOSQItemsInCirculation sqic;
		double price;
		double billQuantity;
		InvoiceLineProduct invLine;
		ArrayList allProcessingBU;
		ArrayList costCenterReportLines;
		ArrayList costCenterInvoiceLines;
		ArrayList invoicelineActivitiesPerProcBU;
		double notRoundedAmount;
		
		//get all dummy productsizesfms for this customer, considering the insurance prices !
		ArrayList dummyPLPCs = getDummyPLPCsForInsurance(invoiceHeader.getCustomer(), sqItemLines,invoiceHeader.getEndDate());

		// First pass: only entries with a concrete size definition. Each one takes its
		// exact-matching status-quo lines before the "*" entries see them.
		it = dummyPLPCs.iterator();
		// first fill in the non * sizedefinitions
		while (it.hasNext()) {
			plpc = (ProductListPerCustomer) it.next();
			
			// "*" entries are handled in the second pass, after the exact sizes have removed their
			// lines.
			if(plpc.getSizeDefinition().getCode().equals("*")) {
				continue;
			}

			// These are the processing business units for the product group's activity. A
			// per-business-unit split is recorded only when there is more than one of them.
			allProcessingBU = (ArrayList) invoiceEntities.getAllProcessingBUPerActivity().get(plpc.getProduct().getProductGroup().getActivity());
			
			costCenterReportLines = new ArrayList();
			costCenterInvoiceLines = new ArrayList();
			invoicelineActivitiesPerProcBU = new ArrayList(); 

			// we don't need the price factor, it will be applied at
			// ccrp.processCostCenterReport()
			CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(
					invoiceHeader.getCustomer(), plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), 0);
			// Insurance price of kind 9 for this product/size/finishing at the invoice end date.
			// When none is found, the -999 marker keeps the amount at 0.
			GenericPrice generalInsurancePrice = pdPrices
					.findPrice(9,
							custProdSizeFM, invoiceHeader.getEndDate());

			price = generalInsurancePrice == null ? -999
					: generalInsurancePrice.getPrice();

			// collect the status quo lines matching product, size and finishing method
			itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				sqic = (DTOSQItemsInCirculation) itLines.next();

				// An exact match needs product, size definition and finishing method all to be
				// equal.
				if ((plpc.getProduct().getID() == sqic.getProductID())
						&& (plpc.getSizeDefinition().getID() == sqic
								.getSizeDefID())
						&& (plpc.getFinishingMethod().getID() == sqic
								.getFinishingMethodID())) {

					double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() - sqic.getCogCircInv() : sqic.getMaxInv()- sqic.getCogCircInv(); 
					
					custInvGen.write_debugMessage(5,"ProductID"
								+ plpc.getProduct().getID() + ", sizeDefID="
								+ plpc.getSizeDefinition().getID() + ", finMethID="
								+ plpc.getFinishingMethod().getID() + ", Price="
								+ price + ", QTY="+ crtBilledQty+", YEAR="+sqic.getStatusQuoHeader().getYear()+", WEEK="+sqic.getStatusQuoHeader().getWeek());
						
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, new CostCenter(sqic.getCostCenterID()),  crtBilledQty);

					if( allProcessingBU != null && allProcessingBU.size() > 1) {
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()), new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty,0);
					}

					// The line is removed from the shared list so that the "*" pass cannot bill it
					// a second time.
					itLines.remove();
				}
			}
			
			// The finishing method's price factor is applied here, which is why the price lookup
			// above was built with factor 0.
			billQuantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			notRoundedAmount = 0;
			if (price != -999) {
				notRoundedAmount = ccil.processCostCenterInvoice(
					costCenterInvoiceLines, price, 0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			}

			// The per-business-unit amounts are processed only when the lines spread over more
			// than one business unit.
			if( invoicelineActivitiesPerProcBU.size() > 1) {
				ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			}
			
			invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(11), invoiceHeader, 
					plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), 
					plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
					plpc.getSoilCountMethod(), price, 0, billQuantity, 0, 0,
					notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0,0);
			setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, invLine);
			// The finished entry is removed from dummyPLPCs, so the second pass iterates only over
			// what is left.
			it.remove();
		}
		
		// Second pass: "*" entries take every remaining status-quo line with the same product and
		// finishing method, whatever its size.
		it = dummyPLPCs.iterator();
		// then fill in the * sizedefinitions
		while (it.hasNext()) {
			plpc = (ProductListPerCustomer) it.next();
			
			if(!plpc.getSizeDefinition().getCode().equals("*")) {
				continue;
			}


			allProcessingBU = (ArrayList) invoiceEntities.getAllProcessingBUPerActivity().get(plpc.getProduct().getProductGroup().getActivity());

			costCenterReportLines = new ArrayList();
			costCenterInvoiceLines = new ArrayList();
			invoicelineActivitiesPerProcBU = new ArrayList();
			
			// we don't need the price factor, it will be applied at
			// ccrp.processCostCenterReport()
			CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(
					invoiceHeader.getCustomer(), plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), 0);
			// Looked up the same way as in the first pass, but the result is cast to
			// GeneralInsurancePrice.
			GeneralInsurancePrice generalInsurancePrice = 
				(GeneralInsurancePrice) pdPrices.findPrice(9,
									custProdSizeFM, invoiceHeader.getEndDate());

			price = generalInsurancePrice == null ? -999
					: generalInsurancePrice.getPrice();

			// collect the remaining status quo lines matching product and finishing method
			itLines = sqItemLines.iterator();
			while (itLines.hasNext()) {
				sqic = (DTOSQItemsInCirculation) itLines.next();

				// Size is ignored here. The first "*" entry in iteration order that matches
				// product and finishing method takes those lines and removes them.
				if ((plpc.getProduct().getID() == sqic.getProductID())
						&& (plpc.getFinishingMethod().getID() == sqic.getFinishingMethodID())) {
					
					double crtBilledQty = (invoiceInsuranceMethod == 1) ? sqic.getTotalCircInv() - sqic.getCogCircInv() : sqic.getMaxInv()- sqic.getCogCircInv(); 
					
					custInvGen.write_debugMessage(5,"ProductID"
									+ plpc.getProduct().getID() + ", sizeDef="
									+ "*" + ", finMethID="
									+ plpc.getFinishingMethod().getID() + ", Price="
									+ price + ", QTY="+ crtBilledQty+", YEAR="+sqic.getStatusQuoHeader().getYear()+", WEEK="+sqic.getStatusQuoHeader().getWeek());
					
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, new CostCenter(sqic.getCostCenterID()),  crtBilledQty);
					if( allProcessingBU != null && allProcessingBU.size() > 1) {
						ilap.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()), new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtBilledQty,0);
					}
					itLines.remove();
				}
			}
			billQuantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

			notRoundedAmount = 0;
			if (price != -999) {
				notRoundedAmount = ccil.processCostCenterInvoice(
					costCenterInvoiceLines, price, 0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			}

			if( invoicelineActivitiesPerProcBU.size() > 1) {
				ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());
			}
			
			invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(11), invoiceHeader, 
					plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), 
					plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
					plpc.getSoilCountMethod(), price, 0, billQuantity, 0, 0,
					notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0,0);
			// This line gets the same cost-center, invoice and per-business-unit attachments as in
			// the first pass.
			setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, invLine);
		}

	}

	
	/**
	 * Builds one price-list entry per distinct product/size/finishing combination in the
	 * status-quo lines. Each size is resolved through the insurance price, so several status-quo
	 * sizes can collapse into one entry; duplicates are skipped.
	 */
	protected ArrayList getDummyPLPCsForInsurance( Customer customer,
			 ArrayList<DTOSQItemsInCirculation> sqItemLines,Date endDate) throws ServerArchipelException {

		ArrayList allDummyPLPCs = new ArrayList();
		ProductListPerCustomer plpc;
		DTOSQItemsInCirculation sqic;
		Iterator it = sqItemLines.iterator();
		while (it.hasNext()) {
			sqic = (DTOSQItemsInCirculation) it.next();
			// The objects start from bare IDs and are then filled from the cached lists, because
			// pricing and equality below need the loaded objects.
			plpc = new ProductListPerCustomer();

			plpc.setCustomerID(customer.getID());
			plpc.setProduct(new Product(sqic.getProductID()));
			plpc.setSizeDefinition(new SizeDefinition(sqic.getSizeDefID()));
			plpc.setFinishingMethod(new FinishingMethod(sqic
					.getFinishingMethodID()));

			iL_UtilityBean.loadProductFromList(plpc.getProduct());
			iL_UtilityBean.loadSizeDefinitionFromList(plpc.getSizeDefinition());
			iL_UtilityBean.loadFinishingMethodFromList(plpc.getFinishingMethod());

			CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(
					customer, plpc.getProduct(), plpc.getSizeDefinition(),
					plpc.getFinishingMethod(), 0);
			GenericPrice price = null;
			GeneralInsurancePrice generalInsurancePrice =  null;
			// With product-level insurance pricing active, the entry copies back whatever size
			// definition custProdSizeFM holds after the price lookup.
			if (settingsAndModules.isModuleCustomerInsurancePriceProduct()) {
				price = pdPrices.findPrice(9,
								custProdSizeFM, endDate);
				plpc.setSizeDefinition(custProdSizeFM.getSizeDefinition());
				plpc.setCurrentPrice(9, price);
				
			} else {
				generalInsurancePrice = (GeneralInsurancePrice) pdPrices
						.findPrice(9,
								custProdSizeFM, endDate);
				// now we need to get a SizeDefinition for this price
				if(generalInsurancePrice != null) {
					// Otherwise the entry takes the size definition of the general insurance price
					// row. Sizes priced by the same row therefore become equal and are dropped as
					// duplicates below.
					if(!generalInsurancePrice.getSizeDefinition().equals(plpc.getSizeDefinition())) {
						plpc.setSizeDefinition(generalInsurancePrice.getSizeDefinition());
					}
				}
				plpc.setCurrentPrice(9, generalInsurancePrice);
			}

			// The duplicate check runs before the description and product-group loading, so those
			// lookups happen once per distinct combination.
			if(belongToArray(plpc,allDummyPLPCs)) {
				continue;
			} 
			
			// for alternative descriptions and custom codes
			iL_UtilityBean.loadSizeDefinitionFromList(plpc.getSizeDefinition());
			invoiceEntities.updateStrDescription(plpc.getProduct(), customer
					.getLanguage());
			invoiceEntities.updateStrDescription(plpc.getSizeDefinition(),
					customer.getLanguage());
			invoiceEntities.updateStrDescription(plpc.getFinishingMethod(),
					customer.getLanguage());

			boolean found = false;
			try {
				ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
				pgpc.setCustomer(customer);
				pgpc.setProductGroup(plpc.getProduct().getProductGroup());
				// The process BU is set before the load, so it is set whether or not the customer
				// has its own product group info.
				plpc.setProcessBU_ID(pdCustomerActivities
						.getProcessBUForProduct(customer.getID(), plpc
								.getProduct().getID()));
				pdProductGroupPerCustomer.loadInfo(pgpc, false);

				// A customer-specific product group code replaces the group's code, and its custom
				// description is added with type 'X'.
				if (pgpc.getCustomCode() != null) {
					plpc.getProduct().getProductGroup().setCode(
							pgpc.getCustomCode());
					plpc.getProduct().getProductGroup().addDescription(
							new DescriptionObject('X', null, pgpc
									.getCustomDescription()));
					found = true;
				}

			} catch (NoDataFoundException e) {
				// no customer specific product group info
			}
			// Without a customer-specific code, the standard product group is loaded from the list
			// and its description is set in the customer's language.
			if (!found) {
				invoiceEntities
						.getProductGroupFromList(plpc.getProduct()
								.getProductGroup());
				invoiceEntities.updateStrDescription(plpc.getProduct()
						.getProductGroup(), customer.getLanguage());
			}

			allDummyPLPCs.add(plpc);
		}
		

		return allDummyPLPCs;
	}
	
	/**
	 * Linear scan. Two entries count as the same when customer ID matches and product, size
	 * definition and finishing method are equal by equals().
	 */
	protected boolean belongToArray(ProductListPerCustomer plpc, ArrayList plpcs) {
		Iterator it = plpcs.iterator(); 
		ProductListPerCustomer crtPlpc;
		while(it.hasNext()) {
			crtPlpc = (ProductListPerCustomer)it.next();
			
			if(crtPlpc.getCustomerID() == plpc.getCustomerID() && crtPlpc.getProduct().equals(plpc.getProduct()) && crtPlpc.getSizeDefinition().equals(plpc.getSizeDefinition()) && crtPlpc.getFinishingMethod().equals(plpc.getFinishingMethod())) {
  				return true;
			}
	    }
		return false;
		
	}

	
	
}
