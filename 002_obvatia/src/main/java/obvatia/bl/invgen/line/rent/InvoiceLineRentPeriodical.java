/*
 * Builds the periodical rent invoice lines for one customer product line (plpc) of an invoice
 * header. doGeneratePeriodicalLines first corrects the start and end dates and registers the
 * customer's delivery notes. It then picks one or more line builders from the merchandise type,
 * billing method and inventory billing type, and gets each builder as a bean through Main.getBean.
 * Several blocks can fire for the same plpc: a rent block may be followed by auto-replace lines, a
 * loss line and loan lines. All builders share the inherited generator state: custInvGen,
 * cutOffDate, iLR_InvoiceEntities, the price lists, the per-date price maps and deliveryNotes. The
 * per-date price maps are emptied at the end of every call.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.invgen.line.InvoiceLineAutoReplace;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_Garments;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes every Main.getBean lookup of this class return a fresh instance, so
 * per-instance state such as visitDates is not shared between lookups.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentPeriodical extends AbstractInvoiceLineRentGenerator {
    /**
     * Holds the delivery visit dates that createRentBM2 computes from the header start and end
     * dates; those dates are then passed to the delivery-note rent builder.
     */
    protected ArrayList<Date>  visitDates;
    public InvoiceLineRentPeriodical()   {
        super(1,0);
    }

  

    /**
     * Runs once per product line of the customer, and the order of its steps matters: date
     * correction, delivery-note registration, rent blocks, loss line, loans, and then clearing of
     * the price maps.
     */
    @Override
    protected void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // The same InvoiceEntities object supplies the directInvoiceAllServices flag read next,
        // and it is later passed to every auto-replace call in this method.
        final InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
        boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

		// A RuntimeException from the start/end date correction is taken to mean a gap between the
		// previous in-advance period and the current correction period. With the
		// INVOICEPERACTIVITY module the whole product line is skipped silently. Without it, the
		// customer is logged and counted as not invoiced, and the product line is skipped too.
		try {
			// The correction period starts the day after the cut-off date (cut-off on the 31st
			// gives a start on the 1st) and ends at the header end date; the correction ranges
			// later read from iLR_InvoiceEntities follow this call.
			iLR_UtilityBean.calculateStartEndDateCorrection(custInvGen, ABSUtil.getDatePlusDays(cutOffDate,1), invoiceHeader.getEndDate(), invoiceHeader,
					iLR_InvoiceEntities);
		} catch (RuntimeException e) {
			if (settingsAndModules.hasModule("INVOICEPERACTIVITY")) {
				return;
			}
			custInvGen.addToLog(custInvGen.getParentInvoiceGenerator().logNotInvoicedCustomers,
					customer.getNumber() + "," + customer.getName() + ",There is a gap between the in-advance period of the previous invoice and the standard correction period of the current invoice",
					3);
			custInvGen.getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
			return;
		}

        // Only the auto-replace calls below use these customer invoice parameters.
        final InvoiceParametersForCustomerDTO param = custInvGen.getParam();
      
        // The delivery notes are registered as processed before any line is built, and this
        // happens only when the date correction did not return early.
        addDeliveryNotesToProcessedEntitiesDuringRent(invoiceEntities);

        // A level 2 debug trace of every attribute that the branch conditions below test, which
        // helps explain why a given rent block fired or not.
        custInvGen.write_debugMessage(2,"PROCESS "
        		  							+plpc.getProduct().getCode()
        		  							+", "+plpc.getSizeDefinition().getCode()
        		  							+", "+plpc.getFinishingMethod().getCode()
                                            +", billingMeth="+plpc.getBillingMethod()
                                            +", dateActive="+plpc.getDateActive()
                                            +", dateInactive="+plpc.getDateInactive()
                                            +", merchType="+plpc.getProduct().getTypeOfMerchandise()
                                            +", changesPerWeek="+plpc.isChangesPerWeek()
                                            +", invBillingType="+plpc.getInventoryBillingType()
                                            +", invInCirc="+plpc.getInventoryInCirc()
                                            +", qtyReturned="+plpc.getQuantityReturned()
                                            +", percAfterDepreciation ="+plpc.getPercentageAfterDepreciation()
                                            +", chargeRentNoReturnPoolAfterWeeks ="+plpc.getChargeRentNoReturnPoolAfterWeeks());

        // Branch for merchandise type 1 with billing method 1 that is not billed per changes per
        // week; the auto-replace lines follow here with no invoice-frequency guard, unlike the
        // billing-method-3 branches.
        if(plpc.getProduct().getTypeOfMerchandise()==1
            && plpc.getBillingMethod()==1
            && plpc.isChangesPerWeek()==false)
        {
                createRentBM1(invoiceHeader, plpc, currHelperDates);
				InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);
				ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, invoiceEntities, param, allActiveREPLACEMENTPricesPerDate);

        }
        // The billing-method-2 rent is skipped entirely when the customer has a non-business day
        // in the header period; the same check later also blocks the related-loan lines.
        if(plpc.getBillingMethod()==2 &&
           !iLR_UtilityBean.checkIfCustomerHasNonBusinessDay(custInvGen, invoiceHeader))    createRentBM2(invoiceHeader, plpc, iLR_InvoiceEntities, currHelperDates);

        // Billing method 3 with inventory billing type 0 chooses between in-advance and in-arrear
        // rent.
        if(plpc.getBillingMethod()== 3 && plpc.getInventoryBillingType()==0)
        {
            // In effect this takes the in-advance path only when a next period start date exists
            // and either per-activity invoicing is off or the line has a frequency-related rent
            // price; the inner null test can never be true once the outer test has passed.
            if(invoiceHeader.getNextPeriodStartDate() != null && (invoiceHeader.getNextPeriodStartDate() == null || isInvoicePerActivity==false || plpc.isInvoiceFreqRelatedRentPrice()==true))
            {
                createRentBM3_InAdvance(invoiceHeader, plpc, currHelperDates);
            }
            else
                createRentBM3_inArrear(invoiceHeader, plpc, currHelperDates);

            // Auto-replace lines are added only when the invoice frequency ID is not 0 or the
            // invoice directly bills all services; the same guard recurs throughout this class.
            if((invoiceHeader.getInvoiceFrequency().getID()!=0) || directInvoiceAllServices ) {
				InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);
				ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, invoiceEntities, param, allActiveREPLACEMENTPricesPerDate);
            }
        }

        if(plpc.getBillingMethod()== 3 && plpc.getInventoryBillingType()==3)
        {
            // On-site inventory rent is built only when that setting is on; otherwise only a
            // process-log entry names the product, size and finishing method.
            if (custInvGen.getSettingOrModule().isRecOnSiteInventory()) {
                InvoiceLineRentOnSiteInv ilSite =Main.getBean(InvoiceLineRentOnSiteInv.class);
                ilSite.createRENTInvoiceLinesFromOSIA(invoiceHeader, currHelperDates, plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);

				InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);
				ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, invoiceEntities, param, allActiveREPLACEMENTPricesPerDate);
            } else
                custInvGen.write_processLOG(res.getString("On_Site_Inventory")+" "+plpc.getProduct().getCode()+", "+res.getString("Size")+" "+plpc.getSizeDefinition().getCode()+", "+res.getString("Finishing_Method")+" "+plpc.getFinishingMethod().getCode());
        }

        // rent is charged for uniquely coded pool items that were not returned after the configured number of weeks
        boolean rentForNonReturnedPool = plpc.getInventoryBillingType() == 4 &&
										plpc.getChargeRentNoReturnPoolAfterWeeks()>0 &&
										(plpc.getProduct().getTypeOfMerchandise()==2 ||
										 plpc.getProduct().isUniquePoolItem()==true) && plpc.isCodeUniquely();
        // For example merchandise type 2, billing method 3, inventory billing type 2 and customer
        // garment rent specification 4 qualifies; type 1 qualifies only through
        // rentForNonReturnedPool, which in turn needs inventory billing type 4.
        if((plpc.getProduct().getTypeOfMerchandise()==2 ||
            (plpc.getProduct().getTypeOfMerchandise()==1
            && rentForNonReturnedPool)) &&
            plpc.getBillingMethod()== 3 &&
           (plpc.getInventoryBillingType()==1 ||
            (plpc.getInventoryBillingType()==2 && invoiceHeader.getCustomer().getGarmentRentSpecification()==4 ) ||
            rentForNonReturnedPool
           ))
        {
            // For the size code "*" the per-size dummy lines are built first, and createRentBM3b
            // then still runs for the wildcard plpc itself.
            if(plpc.getSizeDefinition().getCode().equals("*"))
                createRentBM3b_SpecialCode(invoiceHeader, plpc, rentForNonReturnedPool, iLR_InvoiceEntities);
            createRentBM3b(iLR_InvoiceEntities, invoiceHeader, plpc, rentForNonReturnedPool);

            // Same frequency or direct-invoice guard as for the inventory-billing-type-0 branch.
            if((invoiceHeader.getInvoiceFrequency().getID()!=0) || directInvoiceAllServices ) {
				InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);
				ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, invoiceEntities, param, allActiveREPLACEMENTPricesPerDate);
            }
        }
        //create lines for fixed wearers
        if(plpc.getProduct().getTypeOfMerchandise()==2 && plpc.getBillingMethod()== 1 && plpc.isChangesPerWeek()==true && plpc.isBm1FixedWearers()==true) {
            // Fixed-wearer rent for garments billed per changes per week; it excludes the
            // non-fixed garment block below, because both test isBm1FixedWearers.
            createRentBM1_Garments_FixedWearers(invoiceHeader, plpc, currHelperDates);
                
        }

        //create garment lines
        if(plpc.getProduct().getTypeOfMerchandise()==2 && plpc.getBillingMethod()== 1 && plpc.isChangesPerWeek()==true && plpc.isBm1FixedWearers()==false)
        {
            // Garment rent per changes per week, built from the square-set collection.
            createRentBM1_Garments(invoiceHeader, plpc);
        }

        // The loss line can follow any of the rent blocks above, under the same frequency or
        // direct-invoice guard.
        if( (invoiceHeader.getInvoiceFrequency().getID()!=0) || directInvoiceAllServices )
        {
            // A loss line needs the customer's loss-charge flag, a billing method other than 5 and
            // a merchandise type other than 1.
            if(invoiceHeader.getCustomer().isChargeLossCharge() && plpc.getBillingMethod()!=5 && plpc.getProduct().getTypeOfMerchandise()!=1)
            {
                createLossLine(invoiceHeader, plpc);
            }
        }

		/*********************************************************************************************************
		 *   BEGIN RELATED LOANS/NEW LOANS     *****************************************************************
		 *********************************************************************************************************/
		boolean customerHasNonBusinessDay = iLR_UtilityBean.checkIfCustomerHasNonBusinessDay(custInvGen, invoiceHeader);
		// Loan lines need the related-loan billing flag, invoice type 1 and no non-business day
		// for the customer.
		if (hasRELATEDLOANBILLING && invoiceHeader.getInvoiceType() == 1 && !customerHasNonBusinessDay) {

			// Only merchandise type 1 with billing method 2 or 4 gets new-loan lines, so a
			// billing-method-2 plpc can receive both delivery-note rent and loan lines.
			if (plpc.getProduct().getTypeOfMerchandise() == 1 &&
					(plpc.getBillingMethod() == 2 || plpc.getBillingMethod() == 4)) {
				createRentNewLoan(invoiceHeader, plpc);
				// Outstanding-loan lines are added after the new-loan lines unless the plpc is
				// flagged not to charge outstanding loans.
				if (plpc.isNotChargeOutstandingLoans() == false) {
					createRentOutstandingLoanInvoiceLines(plpc, invoiceHeader, customerHasNonBusinessDay);
				}
			}
		}
		/*********************************************************************************************************
		 *   END RELATED LOANS/NEW LOANS *****************************************************************
		 *********************************************************************************************************/


        if(allActiveRENTPricesPerDate != null)
            allActiveRENTPricesPerDate.clear();
        // Both shared per-date price maps are emptied, not replaced, so the next product line
        // starts with empty maps in the same objects.
        if(allActiveREPLACEMENTPricesPerDate != null)
            allActiveREPLACEMENTPricesPerDate.clear();
    }

    /**
     * Stores the customer's initial DELIVERYNOTE collection as the processed delivery notes of the
     * invoice entities; the cast to ArrayList is unchecked.
     */
    private void addDeliveryNotesToProcessedEntitiesDuringRent(InvoiceEntities invoiceEntities) throws ServerArchipelException {
        ArrayList<PackingNote> deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
        invoiceEntities.getProcessedInvoiceEntities().setProcessedDeliveryNotes(deliveryNotes);
    }

  

    /**
     * Delegates to the outstanding-loan bean with the shared rent invoice entities; the
     * non-business-day argument is not passed on.
     */
    private void createRentOutstandingLoanInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, boolean customerHasNonBusinessDay)
    throws ServerArchipelException {
        InvoiceLineRentOutstandingLoan ilol =Main.getBean(InvoiceLineRentOutstandingLoan.class);
        ilol.createInvoiceLine(custInvGen, iLR_InvoiceEntities, invoiceHeader, plpc);
    }

    /**
     * Finds this plpc's delivery variations and builds new-loan lines from them only when at least
     * one exists.
     */
    private void createRentNewLoan(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc)
    throws ServerArchipelException {
        ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>)custInvGen.getInitialCollection(CustomerCollection.PLPC);
        // Reassigns the inherited deliveryNotes field, which the other rent helpers in this class
        // also read.
        deliveryNotes = (ArrayList<PackingNote>)custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
        // The variations are computed across all of the customer's product lines, and only this
        // plpc's entry is used below.
        HashMap deliveryVariations = iLR_UtilityBean.getDeliveryVariationForBillingLoan(custInvGen, invoiceHeader, plpcLines, deliveryNotes);
        if(deliveryVariations!=null && deliveryVariations.size()  >  0) {
            // The map key joins the product, size and finishing-method IDs with "*"; for example
            // IDs 10, 4 and 7 give the key "10*4*7".
            ArrayList deliveryVariationsPerPLPC = (ArrayList) deliveryVariations.get(plpc.getProduct().getID() +
                    "*" + plpc.getSizeDefinition().getID()+
                    "*" + plpc.getFinishingMethod().getID());
            if(deliveryVariationsPerPLPC!=null && deliveryVariationsPerPLPC.size()  >  0) {
                InvoiceLineRentNewLoan ilNL =Main.getBean(InvoiceLineRentNewLoan.class);
                ilNL.createRentNewLoanInvoiceLines(plpc, invoiceHeader, deliveryVariationsPerPLPC);
            }
        }
    }

    /**
     * Builds a garment loss line from the old wearer inventory; nothing happens when invoice line
     * type 9 is not defined for the customer.
     */
    private void createLossLine(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc)
    throws ServerArchipelException {

        if(custInvGen.isInvoiceLineTypeDefined(9)==false) return;
        ArrayList wInvLinesDepreciation = custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV);
        if(wInvLinesDepreciation == null) return; //return if no wearer inventory is possible - no possibility to find out loss!

        // With depreciation loss charging and a depreciation scheme on the plpc, the wearer
        // inventory is narrowed to what is charged under that scheme up to the header end date.
        if(invoiceHeader.getCustomer().isDepreciationLossCharge()==true && plpc.getDepreciationLossScheme()!=null) {
            wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(wInvLinesDepreciation, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
        }
        // The loss origin 1 is set on the shared rent invoice entities before the loss generator
        // runs.
        iLR_InvoiceEntities.setLossOrigin(1);
        InvoiceLineLossCharge_Garments ilg =Main.getBean(InvoiceLineLossCharge_Garments.class);
        // Replacement price lists for the header are passed with the flag true, and the line is
        // built per subtype.
        ilg.createPeriodicalLossInvoiceLinePerSubtype(invoiceHeader, plpc, wInvLinesDepreciation, iLR_UtilityBean.getReplacementPriceLists(invoiceHeader, true), true);
    }

    /**
     * Builds square-set garment rent once for each distinct positive changes-per-week value found
     * in the SQSETS collection; nothing happens when that collection is null.
     */
    private void createRentBM1_Garments(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {
        ArrayList sqSetLines = custInvGen.getInitialCollection(CustomerCollection.SQSETS);
        if(sqSetLines==null) return;

        // Collects the distinct values: sets with 2, 2, 3 and 0 changes per week give [2, 3], so
        // the loop below runs twice.
        ArrayList<Integer> acw = new ArrayList<Integer>();
        Iterator itSQSetLines = sqSetLines.iterator();
        while(itSQSetLines.hasNext()) {
            SQSetInCirculation sqSetInCirculation = (SQSetInCirculation) itSQSetLines.next();
            // Sets with zero or negative changes per week are left out and get no rent lines.
            if(sqSetInCirculation.getChangesPerWeek()>0) {
                Integer icw= new Integer(sqSetInCirculation.getChangesPerWeek());
                if(!acw.contains(icw)) acw.add(icw);
            }
        }

        Iterator itcw = acw.iterator();
        // Each pass rebuilds the prices for its changes-per-week value, so the state from the
        // previous pass is overwritten.
        while(itcw.hasNext() ) {
            int changesPerWeek = ((Integer) itcw.next()).intValue();
            custInvGen.write_debugMessage(5, "ChangesPerWeek="+changesPerWeek);
            // The plpc is updated before its prices are built, so the price building and the
            // lookup below see the current changes-per-week value.
            plpc.setNumberWashesSpecialTreatment(changesPerWeek);
            long invFrecuencyID = invoiceHeader.getInvoiceFrequency().getID();
            // Price type 2 fills the rent map and type 3, on the next line, fills the replacement
            // map, both from the price lists active per date.
            iL_UtilityBean.buildPricesPerDate(settingsAndModules, invFrecuencyID, plpc, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDate, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
            iL_UtilityBean.buildPricesPerDate(settingsAndModules, invFrecuencyID, plpc, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDate, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

            // The current rent price is the changes-per-week price for this customer, product,
            // size and finishing method, taken at the header end date.
            plpc.setCurrentPrice(2, pdPrices.findChangesPerWeekPrice(2,    changesPerWeek,
                                                                                                 invoiceHeader.getCustomer().getID(),
                                                                                                 plpc.getProduct().getID(),
                                                                                                 plpc.getSizeDefinition().getID(),
                                                                                                 plpc.getFinishingMethod().getID(),
                                                                                                 invoiceHeader.getEndDate(), false));

            // For the size code "*" one dummy plpc is made per size from the square sets, so that
            // each size is priced on its own.
            if(plpc.getSizeDefinition().getCode().equals("*"))    {
                //---------------------------------------------------------------------------
                //create a dummy plpc for each size to determine the correct price per size
                //---------------------------------------------------------------------------
                ArrayList<ProductListPerCustomer>  dummyPLPCs = getDummyPLPCLinesFromSQSet(invoiceHeader, plpc, sqSetLines, changesPerWeek, priceLists,  discountLists, 2);

                if(dummyPLPCs!=null) {
                    Iterator<ProductListPerCustomer> itDummy = dummyPLPCs.iterator();
                    while (itDummy.hasNext()) {
                        ProductListPerCustomer dummyPLPC = itDummy.next();
                        custInvGen.write_debugMessage(5, "determine for Size="+dummyPLPC.getSizeDefinition().getCode());

                        // Each size gets fresh local price maps, which are emptied and dropped
                        // after its lines are built so that no size's prices leak into the next.
                        HashMap<Date, Double> allActiveRENTPricesPerDateForSize = new HashMap<>();
                        HashMap allActiveREPLACEMENTPricesPerDateForSize = new HashMap();
                        iL_UtilityBean.buildPricesPerDate(settingsAndModules, invFrecuencyID, dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

                        iL_UtilityBean.buildPricesPerDate(settingsAndModules, invFrecuencyID, dummyPLPC, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDateForSize, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

                        createSqSetLine(invoiceHeader, sqSetLines, changesPerWeek, dummyPLPC, allActiveRENTPricesPerDateForSize);

                        allActiveRENTPricesPerDateForSize.clear();
                        allActiveRENTPricesPerDateForSize = null;

                        allActiveREPLACEMENTPricesPerDateForSize.clear();
                        allActiveREPLACEMENTPricesPerDateForSize = null;
                    }
                }
            }

            // After the per-size lines, the wildcard or original plpc itself is billed with the
            // shared rent price map.
            createSqSetLine(invoiceHeader, sqSetLines, changesPerWeek, plpc, allActiveRENTPricesPerDate);
			InvoiceLineAutoReplace ilar = Main.getBean(InvoiceLineAutoReplace.class);
			ilar.doGenerateEULines(plpc, custInvGen, invoiceHeader, invoiceEntities, custInvGen.getParam(), allActiveREPLACEMENTPricesPerDate);

        }
    }

    /**
     * Builds the square-set rent lines for one plpc (a real one or a per-size dummy) with the
     * given rent price map, then adds its auto-replace lines.
     */
    private void createSqSetLine(InvoiceHeader invoiceHeader,
            ArrayList sqSetLines,
            int changesPerWeek,
            ProductListPerCustomer dummyPLPC,
            HashMap<?, ?> allActiveRENTPricesPerDateForSize) throws ServerArchipelException
    {

        // Delivered amounts, including no-charge deliveries, are computed per cost centre against
        // the given price map.
        HashMap<?, ?> deliveredAmtIncludingNoChargeCC = iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(dummyPLPC, deliveryNotes, true,
                allActiveRENTPricesPerDateForSize, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice, forCompanyLLG);

        String strPrice = "Price="+dummyPLPC.getCurrentPriceValue(2);
        // strPrice only feeds the debug message; for frequency ID 115 it shows the price converted
        // by transformInMonthlyPrice with factor 4.33.
        if(invoiceHeader.getInvoiceFrequency().getID()==115L)
            strPrice = "Price/month="+iL_UtilityBean.transformInMonthlyPrice(dummyPLPC.getCurrentPriceValue(2), invoiceHeader, 4.33, calcInArrearRentForCorrPer);
        else if(isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())==true)    strPrice = "Price/month="+dummyPLPC.getCurrentPriceValue(2);

        custInvGen.write_debugMessage(5, strPrice );

        // The square-set lines start the day after the cut-off date and use the year and week
        // correction ranges held in iLR_InvoiceEntities.
        InvoiceLineRentSQSet ilrsqset=Main.getBean(InvoiceLineRentSQSet.class);
        ilrsqset.createRENTInvoiceLinesFromSQSet(invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate,1),
                dummyPLPC, changesPerWeek, deliveredAmtIncludingNoChargeCC, deliveredAmtIncludingNoChargePerPrice,
                allActiveRENTPricesPerDateForSize, iLR_InvoiceEntities.getStartYearCorrections(),
                iLR_InvoiceEntities.getStartWeekCorrections(), iLR_InvoiceEntities.getEndYearCorrections(), iLR_InvoiceEntities.getEndWeekCorrections(),
				priceLists, iLR_InvoiceEntities.retriveSizesInvoicedPerCPFM(dummyPLPC), dummyPLPC, iLR_InvoiceEntities);

        // Auto-replace here uses the shared replacement price map.
        InvoiceLineAutoReplace ilra = Main.getBean(InvoiceLineAutoReplace.class);
		ilra.doGenerateEULines(dummyPLPC, custInvGen, invoiceHeader, custInvGen.getInvoiceEntities(), custInvGen.getParam(), allActiveREPLACEMENTPricesPerDate);
    }

    /**
     * Fixed-wearer rent: when a next period exists, the lines are built over its end-of-week
     * dates, otherwise over the current helper dates.
     */
    private void createRentBM1_Garments_FixedWearers(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<Date> currhelperDates) throws ServerArchipelException {
		InvoiceLineRentWearer ilrw=Main.getBean(InvoiceLineRentWearer.class);
        if(invoiceHeader.getNextPeriodStartDate()!=null) {
            ArrayList<Date> nextHelperDates = ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
            custInvGen.write_debugMessage(3, "process PLPCFixedWearers in advance");
            ilrw.createRENTInvoiceLinesFromFixedWearers(invoiceHeader, nextHelperDates, plpc, allActiveRENTPricesPerDate);
        } else {
            custInvGen.write_debugMessage(3, "process PLPCFixedWearers in arrear");
            ilrw.createRENTInvoiceLinesFromFixedWearers(invoiceHeader, currHelperDates, plpc, allActiveRENTPricesPerDate);
        }
    }

    /**
     * Square-item rent for billing method 3, built either from items in circulation or from weekly
     * maxima depending on the module flags.
     */
    private void createRentBM3b(InvoiceLineRentInvoiceEntities ilR_InvoiceEntities, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, boolean rentForNonReturnedPool) throws ServerArchipelException {
        ArrayList<DTOSQItemsInCirculation> sqItemLines= (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMS);
        boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();

     // Because && binds tighter than ||, this reads as (no BDE and no RENTBASEDONMAX) or
     // non-returned pool rent.
     if(hasBDE==false && hasRENTBASEDONMAX==false || rentForNonReturnedPool)
        {

            // With a next period, the in-advance square-item collection replaces the standard one,
            // and it is then passed in both collection arguments below.
            if(invoiceHeader.getNextPeriodStartDate()!=null)
                sqItemLines= (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMSINADVCANCE);

            HashMap<?, ?> deliveredAmtIncludingNoChargeCC = iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(plpc, deliveryNotes, true,
                    allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice, forCompanyLLG);
            
            InvoiceLineRentSQItem ilsq=Main.getBean(InvoiceLineRentSQItem.class);
            ilsq.createRENTInvoiceLinesFromSQItem(invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate,1),
                                                         plpc, sqItemLines,
                                                         deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargeCC,
                                                         sqItemLines,
                                                         priceLists,
                                                         ilR_InvoiceEntities.retriveSizesInvoicedPerCPFM(plpc), ilR_InvoiceEntities);

        }
      else if (plpc.getInventoryBillingType() == 1 &&
             (invoiceHeader.getInvoiceFrequency().getID() == 0L || directInvoiceAllServices || (invoiceHeader.getCustomer().getGarmentRentSpecification() != 1 )) &&
              invoiceHeader.getNextPeriodStartDate() == null)
        {
            // The weekly-maximum path counts quantities already billed per week, so that they can
            // be taken into account when the maximum rent lines are built.
            ArrayList sqMaxItemLines = custInvGen.getInitialCollection(CustomerCollection.SQMAX);
            ArrayList alreadyBilledQtyPerWeek = ilR_InvoiceEntities.getAlreadyBilledQtyPerWeek(invoiceHeader, custInvGen);
            InvoiceLineRentSQMax ilrsq =Main.getBean(InvoiceLineRentSQMax.class);
            ilrsq.createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate,1), plpc,
                                                         sqMaxItemLines,
                                                         ilR_InvoiceEntities.getAllActiveRENTPricesPerDate(invoiceHeader, plpc, custInvGen), alreadyBilledQtyPerWeek, plpc, ilR_InvoiceEntities);
        }
        else if(plpc.getInventoryBillingType()==1)
            custInvGen.write_debugMessage(4, "No rent lines generated either because InventoryBillingType of the productlistpercustomer is not set to 'Real Quantity'  OR NextPeriodStartDate is not filled OR (it is not a Direct invoice and customer is set on Products per Wearer) !");
    }

    /**
     * Per-size variant of createRentBM3b for the size code "*": each dummy plpc gets its own
     * prices and lines.
     */
    private void createRentBM3b_SpecialCode(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, boolean rentForNonReturnedPool,
                                            InvoiceLineRentInvoiceEntities ilR_InvoiceEntities)
    throws ServerArchipelException
    {
        boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
        ArrayList sqMaxItemLines=custInvGen.getInitialCollection(CustomerCollection.SQMAX);
        ArrayList<DTOSQItemsInCirculation> sqItemLines=(ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMS);  

        // The dummy lines come from SQITEMS on the items path and from SQMAX otherwise, using the
        // same condition as in createRentBM3b.
        ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>)custInvGen.getInitialCollection(CustomerCollection.PLPC);
        //create a plpc dummy per size
        ArrayList<ProductListPerCustomer>  dummyPLPCs = getDummyPLPCLinesFromSQ(invoiceHeader, plpc, (hasBDE==false && hasRENTBASEDONMAX==false || rentForNonReturnedPool) ? sqItemLines : sqMaxItemLines, priceLists, discountLists, 2,plpcLines);

        if(dummyPLPCs!=null) {
            Iterator itDummy = dummyPLPCs.iterator();
            while (itDummy.hasNext()) {
                ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();
                //-----------------------
                //calculate prices per size
                HashMap<Date, Double>  allActiveRENTPricesPerDateForSize = new HashMap<Date, Double> ();
                // The replacement map is filled only under the frequency or direct-invoice guard,
                // yet it is always created so that it can be cleared at the end of the loop.
                HashMap  allActiveREPLACEMENTPricesPerDateForSize = new HashMap ();

                iL_UtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());
                if((invoiceHeader.getInvoiceFrequency().getID()!=0L) || directInvoiceAllServices)
					iL_UtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 3, allActiveREPLACEPriceListsPerDate, allActiveREPLACEMENTPricesPerDateForSize, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

                // Items path: every dummy is billed from the standard items together with the
                // separately loaded in-advance items.
                if((hasBDE==false && hasRENTBASEDONMAX==false  || rentForNonReturnedPool))    {
                    ArrayList<DTOSQItemsInCirculation> sqItemLinesForAdvance= (ArrayList<DTOSQItemsInCirculation>) custInvGen.getInitialCollection(CustomerCollection.SQITEMSINADVCANCE);  

                    HashMap<?, ?> deliveredAmtIncludingNoChargeCC = iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(dummyPLPC, deliveryNotes,true, allActiveRENTPricesPerDateForSize,
                            deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice, forCompanyLLG);
                    InvoiceLineRentSQItem ilsq=Main.getBean(InvoiceLineRentSQItem.class);
                    ilsq.createRENTInvoiceLinesFromSQItem(invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate,1),
                                                                dummyPLPC, sqItemLines,
                                                                deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDateForSize, deliveredAmtIncludingNoChargeCC,
                                                                sqItemLinesForAdvance,
																priceLists,
                                                        ilR_InvoiceEntities.retriveSizesInvoicedPerCPFM(dummyPLPC), ilR_InvoiceEntities);


                } else {
                    // The maximum path runs only for inventory billing type 1 without a next
                    // period, and only when the frequency ID is 0, the invoice is direct, or the
                    // garment rent specification is not 1.
                    if (plpc.getInventoryBillingType() == 1 &&
                              (invoiceHeader.getInvoiceFrequency().getID() == 0L || directInvoiceAllServices || (invoiceHeader.getCustomer().getGarmentRentSpecification() != 1 )) &&
                               invoiceHeader.getNextPeriodStartDate() == null) {
                        ArrayList alreadyBilledQtyPerWeek = ilR_InvoiceEntities.getAlreadyBilledQtyPerWeek(invoiceHeader, custInvGen);
                        // This local cut-off date comes from the invoice entities for the parent
                        // plpc and hides the inherited cutOffDate field for this call.
                        Date cutOffDate = iLR_InvoiceEntities.getCutOffDate(plpc, custInvGen, invoiceHeader);
                        InvoiceLineRentSQMax ilrsq = Main.getBean(InvoiceLineRentSQMax.class);
                        ilrsq.createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate, 1), dummyPLPC,
                                sqMaxItemLines,
                                allActiveRENTPricesPerDateForSize, alreadyBilledQtyPerWeek, plpc, ilR_InvoiceEntities);
                    }
                }
                
                // Auto-replace for each dummy, under the frequency or direct-invoice guard.
                if((invoiceHeader.getInvoiceFrequency().getID()!=0L) || directInvoiceAllServices)
                {
					InvoiceLineAutoReplace ilra = Main.getBean(InvoiceLineAutoReplace.class);
					ilra.doGenerateEULines(dummyPLPC, custInvGen, invoiceHeader, custInvGen.getInvoiceEntities(), custInvGen.getParam(), allActiveREPLACEMENTPricesPerDate);
                }

                // The per-size maps are emptied and dropped so that each size starts afresh.
                allActiveRENTPricesPerDateForSize.clear();
                allActiveRENTPricesPerDateForSize = null;

                allActiveREPLACEMENTPricesPerDateForSize.clear();
                allActiveREPLACEMENTPricesPerDateForSize = null;
            }
        }
    }
    /**
     * In-advance rent for billing method 3 with inventory billing type 0; the source is chosen
     * from per-activity invoicing, the RQA setting or, failing both, SQMats.
     */
    private void createRentBM3_InAdvance(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<Date> currHelperDates)
    throws ServerArchipelException {
        // With per-activity invoicing and a frequency-related rent price, RQA in-advance lines
        // cover every date of the next period.
        if(isInvoicePerActivity==true && plpc.isInvoiceFreqRelatedRentPrice()==true)
        {
            ArrayList allDatesInInvoicePeriod = ABSUtil.calculateAllDatesInPeriod(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate());
            HashMap<?, ?> allInvoiceCorrectionTypesCodePerID = pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID();

            // Only with the INVOICEPERACTIVITY module is the standard start date set, to
            // getNextDateForFrequency of the header end date with -1; otherwise it is null.
            Date standardStartDate = (custInvGen.hasModule("INVOICEPERACTIVITY")) ? invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(invoiceHeader.getEndDate(), -1) : null;
            InvoiceLineRentRqa ilr =Main.getBean(InvoiceLineRentRqa.class);
            ilr.createRENTInAdvanceInvoiceLinesFromRQA(invoiceHeader, plpc, allDatesInInvoicePeriod, allInvoiceCorrectionTypesCodePerID, ABSUtil.getDatePlusDays(cutOffDate,1), standardStartDate, iLR_InvoiceEntities);



        } else if (custInvGen.getSettingOrModule().getBm3RentBasedOnRQA() == 1) {
            // When the RQA setting is 1, in-advance lines use the end-of-week dates of the next
            // period, and then an in-advance correction runs over the current helper dates.
            custInvGen.write_debugMessage(3, "Create RENT From RQA between " + invoiceHeader.getStartDate() + " and " + invoiceHeader.getEndDate());

            InvoiceLineRentRqa ilr = Main.getBean(InvoiceLineRentRqa.class);
            ilr.createRENTInvoiceLinesFromRQA(invoiceHeader, ABSUtil.calculateAllEndOfWeekDates(invoiceHeader.getNextPeriodStartDate(), invoiceHeader.getNextPeriodEndDate()),
                    plpc, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate,
                    invoiceHeader.getNextPeriodStartDate(),
                    invoiceHeader.getNextPeriodEndDate(), true);

            ilr.createRENTInAdvanceCorrectionFromRQAbm3RentBasedOnRQA(invoiceHeader, currHelperDates, plpc,
                    deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);


        } else {
            // Fallback: in-advance lines from SQMats with delivered amounts per cost centre and
            // the correction helper dates.
            InvoiceLineRentSQMats ils =Main.getBean(InvoiceLineRentSQMats.class);
            HashMap<?, ?> deliveredAmtIncludingNoCharge = iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(plpc, deliveryNotes,true, allActiveRENTPricesPerDate,
                    deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice, forCompanyLLG);
            ils.createRENTInAdvanceInvoiceLinesFromSQMats(invoiceHeader, plpc, deliveredAmtIncludingNoCharge, priceLists, corrHelperDates,iLR_InvoiceEntities);
        }
    }

    private void createRentBM3_inArrear(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<Date> currHelperDates)
    throws ServerArchipelException
    {
        // With BDE or RENTBASEDONMAX, in-arrear rent comes from weekly maxima; otherwise from RQA,
        // either per activity or standard.
        if( (hasBDE || hasRENTBASEDONMAX))
        {
            createRentBM3_BDEOrRENTBASEDONMAX(invoiceHeader, plpc, iLR_InvoiceEntities);
        }
        else
        {
          // The per-activity path needs per-activity invoicing, no next period and a
          // frequency-related rent price.
          if(isInvoicePerActivity==true && invoiceHeader.getNextPeriodStartDate()==null &&
             plpc.isInvoiceFreqRelatedRentPrice()==true)
          {
              createRentBM3_InvoicePerActivity(invoiceHeader, plpc);


          }
          else
              createRentBM3(invoiceHeader, plpc, currHelperDates);
        }
    }



    private void createRentBM1(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<Date> currHelperDates)
    throws ServerArchipelException
    {
        // BM1 rent without a next period is billed in arrear from SDL over the current helper
        // dates; otherwise it is billed in advance.
        if(invoiceHeader.getNextPeriodStartDate() == null)
        {
            InvoiceLineRentSdl ilSDL=Main.getBean(InvoiceLineRentSdl.class);
            ilSDL.createRENTInvoiceLinesFromSDL(invoiceHeader,  currHelperDates, plpc,
                                                        allActiveRENTPricesPerDate, discountLists, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
        }
        else
        {
            HashMap<?, ?> deliveredAmtIncludingNoChargeCC = iLR_UtilityBean.getDeliveredAmtIncludingNoCharge(plpc, deliveryNotes, true,
                    allActiveRENTPricesPerDate, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice, forCompanyLLG);
            createRentInAdvanceBM1(invoiceHeader, plpc, deliveredAmtIncludingNoChargeCC);
        }
    }

    private void createRentBM3(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<Date> currHelperDates)
    throws ServerArchipelException {
        // Standard in-arrear RQA rent over the current helper dates between the header start and
        // end, with the in-advance flag false.
        InvoiceLineRentRqa ilr =Main.getBean(InvoiceLineRentRqa.class);
        ilr.createRENTInvoiceLinesFromRQA(invoiceHeader, currHelperDates, plpc,
                                                 deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate,
                                                 invoiceHeader.getStartDate(),
                                                 invoiceHeader.getEndDate(), false);

    }

    private void createRentBM3_InvoicePerActivity(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc)
    throws ServerArchipelException {
        custInvGen.write_debugMessage(3, "Create RENT From RQA between " + ABSUtil.getDatePlusDays(cutOffDate,1) + " and " + invoiceHeader.getEndDate());
        // Frequency details are loaded before getNextDateForFrequency is used for the standard
        // start date below.
        pdInvoiceFrequency.loadInfo(invoiceHeader.getInvoiceFrequency());
        ArrayList  allDipForCustAndPLPC = pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
        // Per-activity rent covers every date from the day after the cut-off date through the
        // header end date.
        ArrayList allDatesInInvoicePeriod = ABSUtil.calculateAllDatesInPeriod(ABSUtil.getDatePlusDays(cutOffDate,1), invoiceHeader.getEndDate());
        HashMap<?, ?> allInvoiceCorrectionTypesCodePerID = pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID();

        Date standardStartDate = (custInvGen.hasModule("INVOICEPERACTIVITY")) ? invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(invoiceHeader.getEndDate(), -1) : null;
        InvoiceLineRentRqa ilr =Main.getBean(InvoiceLineRentRqa.class);
        ilr.createRENTInvoiceLinesFromRQA(invoiceHeader, plpc, allDatesInInvoicePeriod, ABSUtil.getDatePlusDays(cutOffDate,1), invoiceHeader.getEndDate(), allDipForCustAndPLPC, false,
                                          null, allInvoiceCorrectionTypesCodePerID, false, 9,
                false, false, standardStartDate, iLR_InvoiceEntities);

    }

    /**
     * In-arrear rent from SQMAX weekly maxima; for the size code "*" one line set is built per
     * size dummy before the wildcard plpc's own lines.
     */
    private void createRentBM3_BDEOrRENTBASEDONMAX(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, InvoiceLineRentInvoiceEntities ilR_InvoiceEntities)
    throws ServerArchipelException
    {
        ArrayList sqMaxItemLines = custInvGen.getInitialCollection(CustomerCollection.SQMAX);
        ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
        ArrayList alreadyBilledQtyPerWeek = ilR_InvoiceEntities.getAlreadyBilledQtyPerWeek(invoiceHeader, custInvGen);
        // Both the dummy lines and the plpc's own lines start the day after this cut-off date,
        // taken from the invoice entities rather than from the inherited field.
        Date cutOffDate = iLR_InvoiceEntities.getCutOffDate(plpc, custInvGen, invoiceHeader);
        InvoiceLineRentSQMax ilrsq = Main.getBean(InvoiceLineRentSQMax.class);

        if(plpc.getSizeDefinition().getCode().equals("*"))
        {//create a plpc dummy per size
            ArrayList<ProductListPerCustomer>  dummyPLPCs = getDummyPLPCLinesFromSQ(invoiceHeader, plpc, sqMaxItemLines, priceLists, discountLists, 2,plpcLines);
            if(dummyPLPCs!=null) {
                Iterator itDummy = dummyPLPCs.iterator();
                while (itDummy.hasNext()) {
                    ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy.next();
                    //-----------------------
                    //calculate prices per size
                    HashMap<Date, Double> allActiveRENTPricesPerDateForSize = new HashMap<>();
                    iL_UtilityBean.buildPricesPerDate(settingsAndModules, invoiceHeader.getInvoiceFrequency().getID(), dummyPLPC, invoiceHeader, 2, allActiveRENTPriceListsPerDate, allActiveRENTPricesPerDateForSize, custInvGen.getInvoiceEntities().isDirectInvoiceAllServices());

                    ilrsq.createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate,1), dummyPLPC,
                            sqMaxItemLines,
                            allActiveRENTPricesPerDateForSize, alreadyBilledQtyPerWeek, plpc, ilR_InvoiceEntities  );
                    allActiveRENTPricesPerDateForSize.clear();
                    allActiveRENTPricesPerDateForSize = null;
                }
            }
        }
        // The wildcard or ordinary plpc is always billed with the shared rent price map, after any
        // per-size lines.
        ilrsq.createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, ABSUtil.getDatePlusDays(cutOffDate,1), plpc,
                                      sqMaxItemLines,
                                      allActiveRENTPricesPerDate, alreadyBilledQtyPerWeek, plpc, ilR_InvoiceEntities );

    }

    /**
     * Billing-method-2 rent: optional in-advance RQA lines and then delivery-note-based lines for
     * the header period.
     */
    private void createRentBM2(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, InvoiceLineRentInvoiceEntities ilR_InvoiceEntities, ArrayList<Date> currHelperDates)
    throws ServerArchipelException {
        CostCenter cc = pdCostCenter.getFirstCostCenterForPLPC(plpc);

       InvoiceLineRentRqa ilr = Main.getBean(InvoiceLineRentRqa.class);
        // Uses the plpc's first cost centre, or the customer's default cost centre when the plpc
        // has none.
        CostCenter costCenter = (cc!=null) ? cc : custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());

        deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
        // In-advance lines are added only when a next period end date exists, scaled by the rent
        // stop factor.
        if(invoiceHeader.getNextPeriodEndDate()!=null)      {
            Double rentStopFactor = ilR_InvoiceEntities.getRentStopFactor(custInvGen, invoiceHeader);
            ilr.createRENTInAdvanceInvoiceLinesFromRQA_BM2StartDate(invoiceHeader, plpc, costCenter, rentStopFactor, priceLists);
        }

        ArrayList<ProductListPerCustomer> plpcLines = (ArrayList<ProductListPerCustomer>)custInvGen.getInitialCollection(CustomerCollection.PLPC);
       InvoiceLineRentDn ilrdn = Main.getBean(InvoiceLineRentDn.class);


        // The customer field is set from the header before the delivery visit dates are computed
        // for the header period.
        customer = invoiceHeader.getCustomer();
        visitDates = iLR_UtilityBean.calculateDeliveries(custInvGen, customer, invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
        // Duplicate delivery dates across notes collapse to one entry in the set.
        HashSet deliveryDates = iLR_UtilityBean.getDistinctDeliveryDates(deliveryNotes);
        // The in-advance flag passed here is true whenever the header has a next period start
        // date.
        ilrdn.createRENTInvoiceLinesFromDN(invoiceHeader, currHelperDates, plpc, deliveryNotes, visitDates, deliveryDates,
                costCenter, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, helperDates, invoiceHeader.getNextPeriodStartDate()!=null, plpcLines, priceLists,
                (ArrayList) iLR_InvoiceEntities.getNonBusinessDaysInArrear(custInvGen, invoiceHeader));

    }

    /**
     * In-advance BM1 rent: subscription customers bill from SDL with the correction ranges, and
     * all others bill from SQMats.
     */
    private void createRentInAdvanceBM1(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, HashMap<?, ?> deliveredAmtIncludingNoChargeCC)
    throws ServerArchipelException
    {
        if(hasInvoiceSubscriptions==true)
        {
            InvoiceLineRentSdl ilSDL=Main.getBean(InvoiceLineRentSdl.class);

            ilSDL.createRENTInAdvanceInvoiceLinesFromSDL(invoiceHeader, plpc, iLR_InvoiceEntities.getStartDateCorrections(),
                                                                 iLR_InvoiceEntities.getEndDateCorrections(),iLR_InvoiceEntities.getStartYearCorrections(),
                                                                 iLR_InvoiceEntities.getStartWeekCorrections(), iLR_InvoiceEntities.getEndYearCorrections(), iLR_InvoiceEntities.getEndWeekCorrections(),
                                                                 correctionInvoiceLines, priceLists, iLR_InvoiceEntities);

            // When in-arrear rent is also calculated for the correction period, SDL lines are
            // added over the correction helper dates.
            if(calcInArrearRentForCorrPer==true)
            {
                ilSDL.createRENTInvoiceLinesFromSDL(invoiceHeader, corrHelperDates , plpc,
                                                            allActiveRENTPricesPerDate, discountLists, deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice);
            }

        }
        else
        {
            // Non-subscription in-advance rent uses the delivered amounts per cost centre that the
            // caller computed.
            InvoiceLineRentSQMats ilSQMat=Main.getBean(InvoiceLineRentSQMats.class);
            ilSQMat.createRENTInAdvanceInvoiceLinesFromSQMats(invoiceHeader, plpc, deliveredAmtIncludingNoChargeCC,
                                                                 priceLists, corrHelperDates, iLR_InvoiceEntities);
        }
    }




    /**
     * Direct wearer rent lines for customers with garment rent specification 6 or 7; this uses the
     * custInvGen argument, which hides the field of the same name.
     */
    protected void createRentForWearers(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
                                        InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO,
                                        boolean rentInAdvanceSubscriptions)
    throws ServerArchipelException {

         boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
        // Skipped for in-advance subscription runs, and otherwise subject to the frequency or
        // direct-invoice guard.
        if(!rentInAdvanceSubscriptions && (invoiceHeader.getInvoiceFrequency().getID() != 0L || directInvoiceAllServices)) {
            if(invoiceHeader.getCustomer().getGarmentRentSpecification()==6 || invoiceHeader.getCustomer().getGarmentRentSpecification()==7)
            {
				InvoiceLineRentWearer ilRW=Main.getBean(InvoiceLineRentWearer.class);
                ilRW.doGenerateDirectLines(invoiceHeader);
            }
        }
    }
    
    @Override
    protected String getClassName() {
        return null;
    }	
}
