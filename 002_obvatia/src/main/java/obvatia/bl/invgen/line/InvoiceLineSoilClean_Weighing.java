/*
 * Builds soil and clean weight invoice lines from weighed quantities in three flows: direct
 * invoicing per customer weighing-category entry, residential client invoicing from client
 * delivery notes, and periodical invoicing that also draws on weighing tickets and packing notes.
 * Each flow walks the customer's weighing-category entries, sums the net weight (gross minus tare)
 * of matching source records, and turns the total into an InvoiceLineProduct priced from the
 * entry's current price and discount. The residential and periodical flows group consecutive
 * entries of one category into a single line. They can also spread that line's weight over cost
 * centers and budgets before emitting it. The fields soil and processBU_ID are shared state: those
 * flows set them before lines are created, and createWeighingInvoiceLineEU reads both.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.dal.billing.IPDSpecialCharge;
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
 * This class represents the generator of the soil and clean lines related to weighing
 *
 */

@Service
@Scope("prototype")
public class InvoiceLineSoilClean_Weighing extends AbstractInvoiceLineGenerator {

    /**
     * Chooses between line type 3 (soil) and line type 4 (clean) in createWeighingInvoiceLineEU.
     * doGenerateResidentialLines sets it to true and doGeneratePeriodicalLines copies its soil
     * argument into it, so it must be set before any EU line is built.
     */
    private boolean soil;

    /**
     * Loads the special charges linked to a weighing category when direct lines are built.
     */
    IPDSpecialCharge pdSpecialCharge;

    /**
     * Resolves a client's distribution point and cost center when cost-center figures are filled
     * from client delivery notes.
     */
    IPDClient pdClient;

    /**
     * Processing business unit stamped on lines built by createWeighingInvoiceLineEU; -1 means
     * unset. The periodical flow resets it to -1 and overwrites it from each matching ticket or
     * note, so a line takes the unit of the last record read before it is built. Any value below 1
     * falls back to the session's current business unit.
     */
    long processBU_ID = -1;

    /**
     * Constructor
     */
    InvoiceLineSoilClean_Weighing() {
        // Passes 3 and 42 to the base generator. Here, 3 is the line type that must be defined
        // before any soil line is produced, and 42 is the subtype given to lines whose weighing
        // category has weighting use 1.
        super(3, 42);
    }

    /**
     * Entry point for direct invoicing. It does nothing unless line type 3 is defined for the
     * customer generator. Otherwise it handles each weighing-category entry of the customer's
     * initial collection in list order, using the generator's parameters. A null or empty
     * collection produces no lines.
     */
    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException { // Direct invoice method
        if (!custInvGen.isInvoiceLineTypeDefined(3)) {
            return;
        }

        // retrieve weighing categories linked to the customer
        ArrayList<WeighingCategory> weighingCategories =
                (ArrayList<WeighingCategory>)custInvGen.getInitialCollection(CustomerCollection.WEIGHING_CATEGORY);

        if (weighingCategories != null && weighingCategories.size() != 0) {
            Iterator itWCat = weighingCategories.iterator();
            while (itWCat.hasNext()) {
                // Each entry may consume soil tickets, clean tickets or packing-note containers
                // from the shared collections, so later entries only see what earlier ones left.
                WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)itWCat.next();
                processWeighingCategoryPerCustomer(invoiceHeader, wcpc, custInvGen.getParam());
            }
        }
    }

    /**
     * Process a weighing category related method
     * @param invoiceHeader
     * @param wcpc
     * @param param
     * @throws ServerArchipelException
     */
    private void processWeighingCategoryPerCustomer(InvoiceHeader invoiceHeader, WeighingCategoryPerCustomer wcpc,
        InvoiceParametersForCustomerDTO param) throws ServerArchipelException {
        // The three collections are fetched before the method check so that methods 2 and 3 can
        // take lines out of them; method 1 means the entry is not invoiced at all.
        ArrayList<PackingNote> deliveryNotes = (ArrayList<PackingNote>)custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
        ArrayList<SoilTicketLine> soilTickets = (ArrayList<SoilTicketLine>)custInvGen.getInitialCollection(CustomerCollection.SOILTICKETLINES);
        ArrayList<SoilTicketLine> cleanTickets = (ArrayList<SoilTicketLine>)custInvGen.getInitialCollection(CustomerCollection.CLEANTICKETLINES);
        if (wcpc.getInvoiceMethod() == 1) { // No invoice
            return;
        }

        // Quantity accumulates as net weight; an invoice method other than 2 or 3 reaches the data
        // check below with a quantity of 0.
        double billedQty = 0;
        InvoiceLineType invoiceLineType = null;
        if (wcpc.getInvoiceMethod() == 2) {
            // Method 2 bills soil weight: matching soil ticket lines are summed and removed from
            // the list, and reduceDataToProcess receives the list after those removals.
            billedQty += getWCategNetAmount(wcpc.getWeighingCategory(), soilTickets);
            custInvGen.reduceDataToProcess(CustomerCollection.SOILTICKETLINES, soilTickets); // remove processed soil tickets

            // Returns without a line when type 3 is not defined for this generator, even though
            // the matching soil tickets were already taken out.
            if (!isInvoiceLineTypeDefined(3)) {
                return;
            }

        }

        if (wcpc.getInvoiceMethod() == 3) {
            // Method 3 bills clean weight from clean ticket lines plus packing-note containers of
            // the same weighing category.
            billedQty += getWCategNetAmount(wcpc.getWeighingCategory(), cleanTickets);
            custInvGen.reduceDataToProcess(CustomerCollection.CLEANTICKETLINES, cleanTickets); // remove processed clean tickets

            // The clean line type 4 must be defined; otherwise the consumed clean tickets yield no
            // line.
            if (!isInvoiceLineTypeDefined(4)) {
                return;
            }

            if (deliveryNotes != null && deliveryNotes.size() != 0) {
                Iterator it = deliveryNotes.iterator();

                while (it.hasNext()) {
                    PackingNote pn = (PackingNote)it.next();

                    // Notes without containers are skipped, as there is nothing to weigh on them.
                    if (pn.getAllPNContainers() == null || pn.getAllPNContainers().size() == 0) {
                        continue;
                    }

                    Iterator itPNC = pn.getAllPNContainers().iterator();

                    while (itPNC.hasNext()) {
                        PackingNoteContainer pnc = (PackingNoteContainer)itPNC.next();
                        // Categories are matched by ID. A container of this category adds its net
                        // weight (gross 55 and tare 5 adds 50) and is then removed from its note,
                        // so the next entry cannot count it again.
                        if (pnc.getWeighingCategory() != null &&
                            pnc.getWeighingCategory().getID() == wcpc.getWeighingCategory().getID()) {
                            billedQty += (pnc.getGrossWeight() - pnc.getTareWeight());
                            itPNC.remove();
                        }
                    }
                }

                // Reached only when the delivery-note list was non-empty; the shortened notes are
                // handed back to the generator.
                custInvGen.reduceDataToProcess(CustomerCollection.DELIVERYNOTE, deliveryNotes); // remove processed delivery notes
            }
        }

        // checkInvoiceLineData decides whether a line is made, from the category, the price read
        // with argument 0, the quantity and the zero-lines setting. A false result ends the entry
        // with no line.
        if (!iL_UtilityBean.checkInvoiceLineData(custInvGen, wcpc.getWeighingCategory(), wcpc.getCurrentPriceValue(0),
                billedQty,
                settingsAndModules.isZeroLines())) {
            return;
        }

        // create invoice line and set to the invoiceHeader
        Customer customer = invoiceHeader.getCustomer();
        // get tax group
        TaxGroup taxGroup = iL_UtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 3, wcpc.getWeighingCategory().getID()                  );

        // The soil flag is true only for method 2. The extend flag comes from the customer's
        // billed-linen check on the invoice date when the US delivery-days setting is on,
        // otherwise from a payment method of 1. Special charges are the WEIGHINGCATEGORYCHARGE
        // rows for this category, filtered to those applicable to the customer. The processing
        // unit comes from the customer's activities for this category.
        InvoiceLineProduct weighingInvLine =
                createWeighingInvoiceLine(invoiceEntities, wcpc.getInvoiceMethod() == 2, invoiceHeader,
                                          wcpc, billedQty,
                                          settingsAndModules.isDeliveryDaysUS() ?
                                          customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate()) :
                                          customer.getPaymentMethod() == 1, taxGroup,
                                          iL_UtilityBean.getApplicableCharges(customer,
                                                  pdSpecialCharge.loadRelatedChildren("select WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP "
                                                   + " from WEIGHINGCATEGORYCHARGE where WEIGHINGCATEGORY_ID = ?",
                                                   wcpc.getWeighingCategory().getID(),
                                                   "obvatia.bl.billing.SpecialCharge")),
                                          customer.getLanguage(), pdCustomerActivities.
                                          getProcessBUForWeighingCategory(customer.
                                                  getID(),
                                                  wcpc.getWeighingCategory().
                                                  getID())                );

        // createWeighingInvoiceLine leaves the line number at 0; the real number is drawn from the
        // invoice-wide counter only when the line is actually added to the header.
        weighingInvLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
        invoiceHeader.getInvoiceLines().add(weighingInvLine);
    }

    /**
     * This method creates a weighing invoice line
     */
    private InvoiceLineProduct createWeighingInvoiceLine(InvoiceEntities invoiceEntities, boolean soil,
                                                         InvoiceHeader invoiceHeader, WeighingCategoryPerCustomer wcpc,
                                                         double billedQty, boolean extend, TaxGroup taxGroup,
                                                         ArrayList specialCharges, Language language,
                                                         long processBU_ID) throws ServerArchipelException {
        // Builds one standalone priced line. Its processBU_ID parameter hides the field of the
        // same name, so this path neither reads nor changes the shared unit.
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        // set the references for keeping track
        invoiceLine.setInvoiceHeader(invoiceHeader); // set invoice header
        invoiceLine.setLineNumber(0); // line number will be set later
        // set line type (soil/clean)
        invoiceLine.setInvoiceLineType(soil ? invoiceEntities.getInvoiceLineTypes().get(3) :
                                               invoiceEntities.getInvoiceLineTypes().get(4));

        // Subtype 42 applies only to clean lines whose category has weighting use 1; soil lines
        // always get subtype 0 here.
        if (!soil && wcpc.getWeighingCategory().getWeightingUse() == 1) {
            invoiceLine.setInvoiceLineSubType(42);
        }
        else {
            invoiceLine.setInvoiceLineSubType(0);
        }

        invoiceLine.setProduct(null);
        invoiceLine.setSizeDefinition(null);
        invoiceLine.setFinishingMethod(null);
        invoiceLine.setWearerEmployment(null);
        invoiceLine.setWeighingCategory(wcpc.getWeighingCategory());

        invoiceLine.setCode(wcpc.getWeighingCategory().getCode());
        DescriptionObject dObj = wcpc.getWeighingCategory().getDescription(language);
        // Falls back to the description in the language of the current business unit's plant; if
        // neither description exists, the line description is null.
        if (dObj == null) {
            dObj = wcpc.getWeighingCategory().getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage());
        }
        invoiceLine.setDescription(dObj == null ? null : dObj.getDescription());
        // Billed quantity is kept to 5 decimals. A clean line also reports it as delivered, while
        // a soil line delivers 0.
        invoiceLine.setBilledQty(ABSUtil.round(billedQty, 5));
        invoiceLine.setDeliveredQty(soil ? 0 : invoiceLine.getBilledQty()); // delivered quantity
        invoiceLine.setInventoryQty(0); // inventory quantity
        invoiceLine.setInvoiceQtyColumn(0); // invoice quantity column

        invoiceLine.setAdjustmentBilledQty(0); // invoice adjustment column
        invoiceLine.setAdjustmentPrice(0); // invoice adjustment column
        invoiceLine.setAdjustmentAmount(0); // invoice adjustment column
        invoiceLine.setAdjustmentReason(null); // invoice adjustment column

        // Whether the line counts toward the minimum follows the chosen line type, so soil and
        // clean lines may differ.
        invoiceLine.setSubjectToMinimum(invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc()); // check the type of the line
        invoiceLine.setBillingMethod(0);
        invoiceLine.setAdjustmentPermitted(true);

        invoiceLine.setSoilCountMethod(0);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);

        invoiceLine.setProductGroup(null);
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setTaxGroup(taxGroup); // tax group
        invoiceLine.setExtend(extend);
        invoiceLine.setGenerated(true);
        // set prices
        invoiceLine.setPrice(wcpc.getCurrentPriceValue(5));
        invoiceLine.setDiscountPercentage(wcpc.getCurrentDiscountValue(5));
        // calculate amount
        double notRoundAmount = 0;
        // A price of -999 is replaced by 0 before the amount is computed, so such a line ends up
        // with amount 0.
        if (invoiceLine.getPrice() == -999) {
            invoiceLine.setPrice(0);
        }
        if (invoiceLine.getPrice() != -999) {
            // Amount is quantity × price × (100 − discount) / 100, rounded to the currency's
            // invoice amount decimals. For example, 40 × 2.5 × (100 − 10) / 100 = 90.
            notRoundAmount = invoiceLine.getBilledQty() * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        //set processing BU
        if (processBU_ID == -1) {
            // Only the parameter is replaced here, when the caller passed -1; a value from the
            // customer activities is kept as given.
            processBU_ID = session.getCurrentBusinessUnit().getID();
        }
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
        // before calculating the amounts of any special charges
        // we have to get the customer agreements and
        // then add any special charges if necessary
        HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap)invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer(),
                invoiceHeader.getInvoiceDate());
        // The customer's special-charge amounts for the invoice date are fetched first. The
        // utility bean is then looked up if not yet set, and the given charges are added to the
        // line with those amounts.
        if (iL_UtilityBean == null) {
            iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
        }
        iL_UtilityBean.addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);
        return invoiceLine;
    }

    /**
     * Get the net amount of quantity for the weighing category
     * @param wCateg weighing category to include
     * @param weighTicketLines
     * @return
     */
    private double getWCategNetAmount(WeighingCategory wCateg, ArrayList weighTicketLines) {
        // Sums gross minus tare over ticket lines whose category equals wCateg, and removes each
        // counted line from the caller's list. For example, lines of 120/20 and 50/5 give 145. A
        // null or empty list gives 0. Categories are compared with equals here, not by ID as
        // elsewhere in this class.
        if (weighTicketLines == null || weighTicketLines.size() == 0) {
            return 0;
        }

        double netAmount = 0;

        Iterator it = weighTicketLines.iterator();
        while (it.hasNext()) {
            WeighingTicketLine wtl = (WeighingTicketLine)it.next();
            if (wtl.getWeighingCategory().equals(wCateg)) {
                netAmount += (wtl.getGrossWeight() - wtl.getTareWeight());
                // Removal goes through the iterator so the list can shrink while it is being
                // walked.
                it.remove();
            }
        }

        return netAmount;
    }

    /**
     * Creates soil weight lines for a residential client invoice from the client delivery notes in
     * the client generator's parameters. Entries with invoice method 2 are read in order. Notes
     * active on the entry's dates and of the same category accumulate. A line for the previous
     * category is emitted when a new category starts, and once more after the loop. With
     * WEEKSTATISTICS the weight is split per cost center and budget through
     * createWEIGHTInvoiceLine; otherwise one line per category comes from
     * createWeighingInvoiceLineEU.
     */
    public void doGenerateResidentialLines(AbstractCustomerInvoiceGenerator custInvGen,
                                           ClientInvoiceGenerator clientInvoiceGenerator,
                                           InvoiceHeader invoiceHeader,
                                           InvoiceEntities invoiceEntities) throws ServerArchipelException {
        if (!custInvGen.isInvoiceLineTypeDefined(3)) {
            return;
        }
        // set signals to differentiate between soil and clean weighing categories
        this.soil = true;
        // Soil is fixed to true just before, so every line built by createWeighingInvoiceLineEU in
        // this flow gets line type 3.
        custInvGen.write_debugMessage(1, "Create SOIL WEIGHT Lines");
        InvoiceParametersForClientDTO parameters = clientInvoiceGenerator.
                getInvoiceParametersForClientDTO();
        // retrieve weighing categories
        ArrayList wCategPerCust = parameters.getWcpcLines();
        ArrayList cdnHeaders = parameters.getCdnHeaders();

        // Without weighing-category entries or client delivery notes there is nothing to bill.
        if (wCategPerCust == null || wCategPerCust.isEmpty() ||
            cdnHeaders == null || cdnHeaders.isEmpty()) {
            return; // no associated weighing category or no delivery notes
        }

        // get minimum quantity from the invoice category
        double minInvAmtWeight = invoiceHeader.getInvoiceHeaderClient().
                                 getClient().getBillingInfo().getInvoiceCategory().
                                 getMinimumInvoiceWeight();
        // Each note is billed at least this minimum weight from the client's invoice category,
        // while the delivered quantity keeps the actual net weight.
        custInvGen.write_debugMessage(3,
                                      "Min Inv Amt Weight of the inv categ= " +
                                      minInvAmtWeight);

        // Running totals for the category being collected. wCategory stays null until a note of
        // some entry matches, and price and discount are those of the entry whose note matched
        // last.
        WeighingCategory wCategory = null;
        double price = 0;
        double discount = 0;
        double billeqQty = 0;
        double deliveredQty = 0;
        int weightDecimals = custInvGen.getSettingOrModule().getWeightDecimals();
        // Accepted notes are appended to the processed client-delivery-note list held by the
        // invoice entities, so that list is shared beyond this method.
        ArrayList<ClientDeliveryNote> processedCDNHeaders = invoiceEntities.
                getProcessedInvoiceEntities().
                getProcessedCDN();
        boolean customerIsCappedClientInvoice = hasModule(custInvGen,"CAPPEDCLIENTINVOICES");
        // When not null, this inventory category's code and ID are copied onto each line produced
        // below.
        InventoryCategory ic = iL_UtilityBean.getInventoryCategory(invoiceEntities.getAllInventoryCategory(),invoiceHeader,-1, parameters.getClientCategoryID(),customerIsCappedClientInvoice,4);
        Iterator it = wCategPerCust.iterator();
        // Per-budget cost-center maps, filled only under WEEKSTATISTICS and replaced with fresh
        // maps after each emitted category.
        HashMap costCenterInvoiceLinesPerBudget = new HashMap();
        HashMap costCenterReportLinesPerBudget = new HashMap();
        // Budget code of the latest method-2 entry; it is passed to the line built without
        // statistics.
        String budgetCode = "";
        while (it.hasNext()) {
            WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)it.
                    next();
            custInvGen.write_debugMessage(2,
                                          "TRY " +
                                          wcpc.getWeighingCategory().getCode() +
                                          ", invoice method=" +
                                          wcpc.getInvoiceMethod());
            // Only method 2 (soil) entries are considered in this flow.
            if (wcpc.getInvoiceMethod() == 2) {
                // a new weighing category starts: create the line of the previous one
                if (wCategory != null &&
                	wCategory.getID() != wcpc.getWeighingCategory().getID()) {
                    // A category change triggers the line for the category collected so far,
                    // before the new entry's notes are counted.
                    setProcessBU_ID(processedCDNHeaders);
                	if (custInvGen.hasModule("WEEKSTATISTICS")){
                    	createWEIGHTInvoiceLine(custInvGen, clientInvoiceGenerator, invoiceHeader, wCategory, price, discount,
                                0, costCenterReportLinesPerBudget, costCenterInvoiceLinesPerBudget, processedCDNHeaders, ic,null);
                    } else {
		                // The billed total is rounded to the weight decimals setting. Delivered
		                // quantity is set afterwards because createWeighingInvoiceLineEU leaves it
		                // at 0.
		                InvoiceLine invLine = createWeighingInvoiceLineEU(custInvGen, clientInvoiceGenerator, invoiceHeader, wCategory, price, discount,
		                		ABSUtil.round(billeqQty, weightDecimals), budgetCode);
		                
		                (
						(InvoiceLineProduct) invLine).setDeliveredQty(ABSUtil.round(deliveredQty, weightDecimals)); 
		                // Each line gets the next temporary dummy ID from the client generator.
		                invLine.setTemporarDummyID(clientInvoiceGenerator.incrementCrtTemporarDummyID());
		                if (ic!=null) {
		       	    		invLine.setInventoryCategoryCode(ic.getCategoryCode());
		       	    		invLine.setInventoryCategoryID(ic.getID());
		       	         }
		       	        // The list is iterated through a copy of processedCDNHeaders.
		       	        ArrayList copyProcessedCDNHeaders = new ArrayList(processedCDNHeaders);
		       	        //loop on the cdns that will be memorized and set the invLine
		       	        Iterator itCDN = copyProcessedCDNHeaders.iterator();
		       	        // Every note in the processed list, including notes from earlier
		       	        // categories, is pointed at this line together with the category price.
		       	        while(itCDN.hasNext()){
		       	        	ClientDeliveryNote cdn = (ClientDeliveryNote) itCDN.next();
		       	        	cdn.setInvoiceLine(invLine);
		       	        	cdn.setWeightPrice(price);
		       	        }
                    }
                    
                    // Totals and cost-center maps restart for the next category; the processed
                    // note list is not cleared here.
                    billeqQty = 0;   
                    deliveredQty = 0; 
                    costCenterInvoiceLinesPerBudget = new HashMap();
                    costCenterReportLinesPerBudget = new HashMap();
                }

                // The budget code is recomputed for every method-2 entry, so the line takes the
                // code of the last entry seen.
                budgetCode = getBudgetCode(invoiceHeader, wcpc);
                custInvGen.write_debugMessage(2,
                        "PROCESS " +
                        wcpc.getWeighingCategory().getCode() +
                        ", invoice method=" +
                        wcpc.getInvoiceMethod());
                
                // insert statistics per cost center, week, year etc
                CostCenterReportProcess ccrp = Main.
                        getBean
                        (CostCenterReportProcess.
                         class);
                CostCenterInvoiceLineProcess ccil = Main.
                                                    getBean(
                        CostCenterInvoiceLineProcess.class);
                // Every note is checked against the current entry. Notes are not removed, so one
                // note can be counted for several entries that share its category and are active
                // on its date.
                Iterator itCDN = cdnHeaders.iterator();
                while (itCDN.hasNext()) {
                    ClientDeliveryNote pn = (ClientDeliveryNote)itCDN.next();
                    boolean acceptPN =
                            wcpc.isActive(pn.getDeliveryDate());

                    // A note outside the entry's active period is skipped with a debug message.
                    if (!acceptPN) {
                        custInvGen.write_debugMessage(4,
                                "Not accepted CDN=" +
                                pn.getNoteNumber() +
                                ", delivery date =" +
                                pn.getDeliveryDate());
                        continue;
                    }

                    // Notes with no category, or with another category ID, are skipped.
                    if (pn.getWeighingCategory() == null ||
                        pn.getWeighingCategory().getID() !=
                        wcpc.getWeighingCategory().getID()) {
                        continue;
                    }
                    // With a minimum of 10, notes of net 4 and 30 bill 10 + 30 = 40, while the
                    // delivered quantity becomes 34.
                    billeqQty += Math.max(
                            pn.getGrossWeight() - pn.getTareWeight(),
                            minInvAmtWeight);
                    deliveredQty += pn.getGrossWeight() - pn.getTareWeight();
                    custInvGen.write_debugMessage(3,
                            "CDN=" +
                            pn.getNoteNumber() +
                            ", QTY=" + billeqQty);

                    // Year and week of the delivery date are used when week statistics are kept.
                    int year = ABSUtil.getYearNumberOfWeek(pn.
                            getDeliveryDate());
                    int week = ABSUtil.getWeekNumber(pn.getDeliveryDate());
                    if (custInvGen.hasModule("WEEKSTATISTICS")){	
	                    // The cost center is that of the client's distribution point.
	                    CostCenter cc = pdClient.getDipAndCC(pn.getClient().getID()).getCostCenter();
	                            
	                    // A setting value of 0 files the weight under the delivery date's year and
	                    // week; any other value uses the note batch's year and week.
	                    if(custInvGen.getSettingOrModule().getClientInvoicedBasedOn()==0){
	                    	ccrp.
	                                            insertOrUpdateCostCenterReportBudget(
	                                                costCenterReportLinesPerBudget, cc,
	                                                year,
	                                                week,
	                                                pn.getGrossWeight() - pn.getTareWeight(), budgetCode);
	                    }
	                    else{
	                    	ccrp.insertOrUpdateCostCenterReportBudget(
	                                costCenterReportLinesPerBudget, cc, 
                                    pn.getBatch().getYear(),
                                    pn.getBatch().getWeek(), 
                                    pn.getGrossWeight()-pn.getTareWeight(), budgetCode);
	                    }
	
	                    // insert into cost invoice line
	                    ccil.
	                                        insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,
	                                                                        cc,
	                                                                        pn.getGrossWeight() -
	                                                                        pn.getTareWeight(), true, budgetCode);
                    }
                    // Accepted notes are recorded as processed whether or not statistics are kept.
                    processedCDNHeaders.add(pn);
                   
                    // Keeps on the client generator the note with the latest delivery date seen so
                    // far; on equal dates the note stored earlier stays.
                    if (clientInvoiceGenerator.getLatestClientDeliveryNote() == null ||
                        ABSUtil.compareSQLDates(clientInvoiceGenerator.
                                                getLatestClientDeliveryNote().
                                                getDeliveryDate(),
                                                pn.getDeliveryDate()) < 0) {
                        clientInvoiceGenerator.setLatestClientDeliveryNote(pn);                        
                    }
                    // Category, price and discount change only when a note matched. Price and
                    // discount are read with argument 5.
                    wCategory = wcpc.getWeighingCategory();
                    price = wcpc.getCurrentPriceValue(5);
                    discount = wcpc.getCurrentDiscountValue(5);
                }
            }
        }

        // The last collected category still needs its line after the loop.
        if (wCategory != null)          {
        	setProcessBU_ID(processedCDNHeaders);
        	if (custInvGen.hasModule("WEEKSTATISTICS")){
            	createWEIGHTInvoiceLine(custInvGen, clientInvoiceGenerator, invoiceHeader, wCategory, price, discount,
            			0, costCenterReportLinesPerBudget, costCenterInvoiceLinesPerBudget, processedCDNHeaders, ic,null);
	        } else {
		    	// In this final non-statistics branch the unit comes from the weighing category
		    	// itself, replacing what setProcessBU_ID chose.
		    	processBU_ID = wCategory.getProcessBU_ID();
		    	InvoiceLine invLine = createWeighingInvoiceLineEU(custInvGen, clientInvoiceGenerator, invoiceHeader, wCategory, price, discount,
	        		ABSUtil.round(billeqQty, weightDecimals), budgetCode);
		        
		        ((InvoiceLineProduct) invLine).setDeliveredQty(ABSUtil.round(deliveredQty, weightDecimals));
		        invLine.setTemporarDummyID(clientInvoiceGenerator.incrementCrtTemporarDummyID());
		        if (ic!=null) {
        	    		invLine.setInventoryCategoryCode(ic.getCategoryCode());
        	    		invLine.setInventoryCategoryID(ic.getID());
        	    }
			        
		        // setCDNInfo links every processed note to this line with the price, as the loop
		        // in the category-change branch does.
		        setCDNInfo(price, processedCDNHeaders, invLine);
	        }
        }
    }

	/**
	 * Fills the shared unit from the first processed note's processing unit. This happens only
	 * when the unit is still -1 or 0 and at least one note was processed; any other value is kept.
	 */
	private void setProcessBU_ID(ArrayList processedCDNHeaders) {
		if ((processBU_ID == -1 || processBU_ID == 0) && processedCDNHeaders.size()>0){
			processBU_ID = ((ClientDeliveryNote)processedCDNHeaders.get(0)).getProcessBU().getID();
		}
	}
    
    /**
     * Returns the entry's budget code when budget usage is 2, a budget definition exists, the
     * invoice end date lies between the budget's start and end dates inclusive, and the budget is
     * used for invoicing. Otherwise it returns an empty string.
     */
    private String getBudgetCode(InvoiceHeader invoiceHeader,
            WeighingCategoryPerCustomer wcpc) {
		String budgetCode = "";
		if (wcpc.getBudgetUsage() == 2 &&
		wcpc.getCustomerBudgetDef() != null) {

			
		CustomerBudgetDefinition budget = wcpc.getCustomerBudgetDef();
		
		if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 &&
		ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 &&
		budget.isUsedForInvoicing()) {
		budgetCode = wcpc.getCustomerBudgetDef().getCode();
		}
		}
		return budgetCode;
	}
    
    /**
     * Creates one weighing invoice line per budget from the collected cost center lines
     * @throws ServerArchipelException 
     */
    protected void createWEIGHTInvoiceLine( AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
            ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, WeighingCategory wCategory,
              double price, double discount, double soilPerc, HashMap costCenterReportLinesPerBudget, 
              HashMap costCenterInvoiceLinesPerBudget, ArrayList<ClientDeliveryNote> processedCDNHeaders, InventoryCategory ic,
              ArrayList invoiceLineActivitiesPerProcBU)  throws ServerArchipelException{
    	// With net prices on invoices, price becomes getNETPrice of price and discount at the
    	// customer currency's decimals, and discount is reset to 0. A price of -999 is left as it
    	// is.
    	if (customerInvoiceGenerator.getSettingOrModule().isNETPRICEONINVOICE() && price != -999){
            price = getNETPrice(price, discount,
        		invoiceHeader.getCustomer().getCurrency().getDecimals());
            discount = 0.0;
    	}
        InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
        // A null category produces no lines.
        if (wCategory != null){
            // Quantities round to the registration unit's decimals for categories with weighting
            // use 1 and a unit set; otherwise they round to the weight decimals setting.
            int decimals = wCategory.getWeightingUse() == 1 && wCategory.getRegistrationUnit() != null ? wCategory.getRegistrationUnit().getDecimals():
                customerInvoiceGenerator.getSettingOrModule().getWeightDecimals();
            // One line is built per budget key that has cost-center report lines. Keys come from
            // the report map, and the invoice map is read with the same key.
            if (costCenterReportLinesPerBudget != null && costCenterReportLinesPerBudget.size() != 0) {
                Iterator itCostCenterReportLinesPerBudget = costCenterReportLinesPerBudget.keySet().iterator();
                while (itCostCenterReportLinesPerBudget.hasNext()) {
                    String budget = (String) itCostCenterReportLinesPerBudget.next();
                    ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerBudget.get(budget);
                    ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budget);

                    if (costCenterReportLines == null || costCenterReportLines.size() == 0) {
                        continue;
                    }
                    customerInvoiceGenerator.write_debugMessage(4,"soilPerc=" + soilPerc);
                    double quantity = 0;
                    // setCCInfo rounds and scales the per-cost-center figures in place and returns
                    // their quantity sum before the soil percentage is applied.
                    quantity = setCCInfo(invoiceHeader, price, discount, soilPerc, decimals, costCenterReportLines,
                            costCenterInvoiceLines, quantity);

                    // The line quantity applies the soil percentage to the summed quantity, then
                    // rounds to the chosen decimals. For example, 100 with 5 percent gives 105;
                    // with 0 the quantity is unchanged.
                    InvoiceLine invLine = createWeighingInvoiceLineEU(
                           customerInvoiceGenerator, clientInvoiceGenerator, invoiceHeader, wCategory, price, discount, ABSUtil.round(
        		                   	quantity * (100 + soilPerc) / 100, decimals), budget);
                    invLine.setAllCostCenterReportLines(costCenterReportLines);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    // The periodical flow passes no client generator, so dummy IDs are only
                    // assigned in the residential flow.
                    if (clientInvoiceGenerator!=null) {
                    	invLine.setTemporarDummyID(clientInvoiceGenerator.incrementCrtTemporarDummyID());
                    }
                    if (ic != null) {
                        invLine.setInventoryCategoryCode(ic.getCategoryCode());
                        invLine.setInventoryCategoryID(ic.getID());
                    }

                    // Per-unit activities are priced with the line price at two more decimals than
                    // the invoice amount decimals. They are attached to the line only when
                    // hasMoreBU returns true.
                    ila.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0, invoiceHeader
                            .getCurrency().getInvoiceAmountDecimals() + 2, 1);
                    boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
                    if (hasMoreBU) {
                        ila.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
                    }
                    // All processed notes are linked to the line of each budget in turn, so after
                    // the loop they point to the line of the last budget visited.
                    setCDNInfo(price, processedCDNHeaders, invLine);
                }
            }
        }
    }

    private double setCCInfo(InvoiceHeader invoiceHeader, double price, double discount, double soilPerc, int decimals,
            ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, double quantity) {
        // First pass per report line: round its quantity, add it to the running total, then scale
        // it by the soil percentage and round again.
        Iterator it = costCenterReportLines.iterator();
        while (it.hasNext()){
            CostCenterReport costReportInfo = (CostCenterReport)it.next();
            costReportInfo.
                    setQuantity(ABSUtil.round(costReportInfo.
                            getQuantity(), decimals));
            quantity += costReportInfo.
                    getQuantity();

            costReportInfo.
                    setQuantity(ABSUtil.round(costReportInfo.
                            getQuantity() * (100 + soilPerc) / 100, decimals));

            // Amounts use price × quantity × (100 − discount) / 100, rounded to invoice amount
            // decimals, and are left untouched when the price is -999.
            if(price != -999){
                costReportInfo.
                        setAmount(ABSUtil.round(price *
                                costReportInfo.
                                getQuantity() * (100 - discount) / 100,
                                invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
        }

        // Invoice-line entries are scaled and priced the same way but do not add to the returned
        // total.
        it = costCenterInvoiceLines.iterator();

        while (it.hasNext()){
            CostCenterInvoiceLine costReportInfo = (
                    CostCenterInvoiceLine)it.
                                                      next();
            costReportInfo.
                    setQuantity(ABSUtil.round(costReportInfo.
                            getQuantity() * (100 + soilPerc) / 100, decimals));

            if(price != -999){
                costReportInfo.
                        setAmount(ABSUtil.round(price *
                                costReportInfo.
                                getQuantity() * (100 - discount) / 100,
                                invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
        }
        return quantity;
    }

    private void setCDNInfo(double price, ArrayList<ClientDeliveryNote> processedCDNHeaders, InvoiceLine invLine) {
        // Gives each processed note the line and its weight price; for a note reached by several
        // calls, the last call wins.
        for (ClientDeliveryNote cdn : processedCDNHeaders) {
            cdn.setInvoiceLine(invLine);
            cdn.setWeightPrice(price);
        }
    }

    /**
     * This method creates a weighing invoiceline
     * @param customerInvoiceGenerator 
     * @param clientInvoiceGenerator 
     * @param invoiceHeader 
     * @param weighingCategory 
     * @param price 
     * @param discount 
     * @param billedQty 
     * @param budget 
     */
    protected InvoiceLineProduct createWeighingInvoiceLineEU(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator,
                                                 InvoiceHeader invoiceHeader, WeighingCategory weighingCategory, double price, double discount,
                                                 double billedQty, String budget) throws ServerArchipelException {
        // Builds a weighing line for the residential and periodical flows from explicit category,
        // price, discount and quantity rather than from a customer entry.
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
      //Calculate the amount
        double notRoundAmount = 0;
        // A price of -999 leaves the amount at 0.
        if (price != -999)
        	notRoundAmount = billedQty * price * (100 - discount) / 100;

        //Determine whether SOIL or CLEAN
        boolean cleanWeight = !soil;

        // The line type follows the soil field, not a parameter: clean uses type 4 and soil uses
        // type 3.
        InvoiceLineType invLineTypeSoilOrClean = cleanWeight ?
                customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(4) :
                customerInvoiceGenerator.getInvoiceEntities().getInvoiceLineTypes().get(3);

        // general invoice line data
        fillInvoiceLine(invoiceLine, invLineTypeSoilOrClean, invoiceHeader, weighingCategory.getCode(),
                weighingCategory.getStrDescription(), billedQty, price,
                discount, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),true, 1, budget);

        // Replaces an unset or zero unit with the session's current business unit in the field
        // itself, so later lines reuse that value until something resets it.
        if (processBU_ID < 1){
            processBU_ID = session.getCurrentBusinessUnit().getID();
        }

        // Unlike createWeighingInvoiceLine, subtype 42 is given for weighting use 1 on soil lines
        // as well.
        if (weighingCategory.getWeightingUse() == 1) {
            invoiceLine.setInvoiceLineSubType(42);
        }
        else {
            invoiceLine.setInvoiceLineSubType(0);
        }

        invoiceLine.setProduct(null);
        invoiceLine.setSizeDefinition(null);
        invoiceLine.setFinishingMethod(null);
        invoiceLine.setWeighingCategory(weighingCategory);
        invoiceLine.setWearerEmployment(null);

        invoiceLine.setInvoiceQtyColumn(0); // invoice quantity column

        invoiceLine.setInventoryQty(0); // inventory quantity
        // Delivered quantity starts at 0; the residential flow overwrites it after creation.
        invoiceLine.setDeliveredQty(0);
        invoiceLine.setAbusedQuantity(0);

        invoiceLine.setSoilQuantity(0);
        invoiceLine.setSoilCountMethod(0);
        invoiceLine.setDelayedEvenExchange(0);
        invoiceLine.setReplacementPrice(0);

        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
        return invoiceLine;
    }

    /**
     * Generates the periodical soil or clean weight lines per weighing category of the customer
     * @param invoiceHeader
     * @param soil
     * @throws ServerArchipelException
     */
    public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader, boolean soil) throws
            ServerArchipelException {
        // Builds soil or clean weight lines for a periodical invoice. Clean lines need type 4
        // defined through this generator's check, and soil lines need type 3 through the customer
        // generator's check; otherwise nothing is done.
        if (!isInvoiceLineTypeDefined(4) &&
            !soil) {
            return;
        }

        if (!custInvGen.isInvoiceLineTypeDefined(3) &&
            soil) {
            return;
        }

        ArrayList weighingTickets = null;

        // Weighing tickets are read only for non-direct runs; in direct runs the ticket part below
        // is skipped.
        if (!custInvGen.getParam().isDirect()) {
            weighingTickets = custInvGen.getInitialCollection(soil ?
                    CustomerCollection.SOILTICKET :
                    CustomerCollection.CLEANTICKET);
        }

        // The soil field must be set here because createWeighingInvoiceLineEU reads it.
        this.soil = soil;
        ArrayList cdnHeaders = custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTE);
        ArrayList<PackingNote> deliveryNotes = custInvGen.getParam().getDeliveryNotes();

        boolean hasWeekStatistics = custInvGen.getSettingOrModule().hasModule("WEEKSTATISTICS");
        // Soil weight may be dated by the ticket's delivery date instead of its weighing date when
        // the setting asks for it; clean weight always uses the weighing date.
        boolean useDeliveryDate = soil && custInvGen.getSettingOrModule().isChargeSoilOnDelDate();
        // Per-unit activities are collected only when the internal business unit setting is 1 or
        // the WEEKSTATISTICS module is present.
        boolean checkInternalBusinessUnit = custInvGen.getSettingOrModule().getSettingInternalBusinessUnit() ==
        1;

        if (custInvGen.isInvoiceLineTypeDefined(4) &&
            !soil) {
            custInvGen.write_debugMessage(1, "Create CLEAN WEIGHT Lines");
        }

        if (custInvGen.isInvoiceLineTypeDefined(3) &&
            soil) {
            custInvGen.write_debugMessage(1, "Create SOIL WEIGHT Lines");
        }

        ArrayList wCategPerCust = null;
        // Entries are loaded only when the customer direct-invoices clean or soil weights, or the
        // run is not direct, and one of the two line types exists.
        if ((invoiceHeader.getCustomer().isDirectInvCleanWeights() ||
                invoiceHeader.getCustomer().isDirectInvSoilWeights() || 
                !custInvGen.getParam().isDirect()) &&
                   (custInvGen.isInvoiceLineTypeDefined(4) ||
                    custInvGen.isInvoiceLineTypeDefined(3))) {
               wCategPerCust =
                       custInvGen.getInitialCollection(CustomerCollection.WEIGHINGCATEGORYPERCUSTOMER);

            if (wCategPerCust != null) {
                Iterator it = wCategPerCust.iterator();
                while (it.hasNext()) {
                    WeighingCategoryPerCustomer wcpc = (
                            WeighingCategoryPerCustomer)it.next();
                    // get the descriptions of the invoice attributes in the language of the customer
                                   invoiceEntities.updateStrDescription(wcpc.getWeighingCategory(), invoiceHeader.getCustomer().getLanguage());

                }
            }
            custInvGen.write_debugMessage(1,
                                          "Number of WCPC lines=" +
                                          (wCategPerCust == null ?
                                           0 :
                                           wCategPerCust.size()));
        }           

        // Without entries no line is produced.
        if (wCategPerCust != null && wCategPerCust.size() > 0) {
            WeighingCategory wCategory = null;
            double price = 0;
            double discount = 0;
            double soilPerc = 0;
            int invoiceMethod = 0;

            HashMap costCenterInvoiceLinesPerBudget = new HashMap();
            HashMap costCenterReportLinesPerBudget = new HashMap();
            // processedCDNHeaders holds the client delivery notes of the current category group
            // only and is cleared at each category change. transferDeliveryNotes collects IDs of
            // origin-8 notes across all entries.
            ArrayList<ClientDeliveryNote> processedCDNHeaders = new ArrayList<ClientDeliveryNote>();
            // the transfer notes of every entry processed
            ArrayList transferDeliveryNotes = new ArrayList();

            // Reset so that the first matching ticket or note of this run sets the unit.
            processBU_ID = -1;
            ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
            boolean useBudget = false;
            //Create new WeighingTickets that will be inserted
            //in the ProcessedSoil/CleanTickets list
            ArrayList weighingTicketsCopy = null;
            // Copies are made before any ticket line is consumed below. Each copy gets its own
            // list holding the same line objects, so later removals from the originals do not
            // shorten it. The copies are stored as the processed soil or clean tickets.
            if (weighingTickets != null && weighingTickets.size()>0){
            	weighingTicketsCopy = new ArrayList();
	            for(int i=0; i<weighingTickets.size(); i++){
	            	WeighingTicket wt = (WeighingTicket)weighingTickets.get(i);
		            WeighingTicket wtCopy = new WeighingTicket();
		            wtCopy.setID(wt.getID());
		            ArrayList wtlCopy = new ArrayList();
		            Iterator itWTLines = wt.getWeighingTicketLines().iterator();
		            while(itWTLines.hasNext()){
		            	WeighingTicketLine wtLine = (WeighingTicketLine)itWTLines.next();
		            	wtlCopy.add(wtLine);
		            }
		            wtCopy.setWeighingTicketLines(wtlCopy);
		            wtCopy.setTicketNumber(wt.getTicketNumber());
		            wtCopy.setWeighingDate(wt.getWeighingDate());
		            wtCopy.setDeliveryDate(wt.getDeliveryDate());
		            wtCopy.setWeighingTicketLinesIds(wt.getWeighingTicketLinesIds());
		            weighingTicketsCopy.add(wtCopy);
	            }
            
	            if (soil) {
	            	custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setProcessedSoilTickets(weighingTicketsCopy);
	            } else {
	            	custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setProcessedCleanTickets(weighingTicketsCopy);
	            }	            
            }
            
            
            Iterator it = wCategPerCust.iterator();
            while (it.hasNext()) {
                WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)it.
                        next();
                custInvGen.write_debugMessage(2,
                                              "TRY " +
                                              wcpc.getWeighingCategory().
                                              getCode() +
                                              ", invoice method=" +
                                              wcpc.getInvoiceMethod());
                // Soil runs take entries with method 2 or 4, and clean runs take only method 3; &&
                // binds tighter than || in this test.
                if (soil &&
                    wcpc.getInvoiceMethod() !=
                    2 &&
                    wcpc.getInvoiceMethod() !=
                    4 ||
                    !soil &&
                    wcpc.getInvoiceMethod() !=
                    3) {
                    continue;
                }
                useBudget = false;
                String budgetCode = "";
                // The budget applies under the same date and usage rules as getBudgetCode; the
                // check also sets useBudget for the ticket and note loops below.
                if (wcpc.getBudgetUsage() == 2 &&
                    wcpc.getCustomerBudgetDef() != null) {                    
                        CustomerBudgetDefinition budget = wcpc.getCustomerBudgetDef();
                        if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0 &&
                            ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 &&
                            budget.isUsedForInvoicing()) {
                            useBudget = true;
                            budgetCode = wcpc.getCustomerBudgetDef().getCode();
                        }
                    }

                // The first accepted entry opens a group. A group's price, discount, method and
                // soil percentage come from its first entry.
                if (wCategory == null) {
                    wCategory = wcpc.getWeighingCategory();
                    custInvGen.write_debugMessage(2,
                                                  "PROCESS " +
                                                  wCategory.getCode() +
                                                  ", invoice method=" +
                                                  wcpc.getInvoiceMethod());
                    price = wcpc.getCurrentPriceValue(5);
                    discount = wcpc.getCurrentDiscountValue(5);
                    if (!soil) {
                        soilPerc = wcpc.getSoilPercentage();

                    }
                    invoiceMethod = wcpc.getInvoiceMethod();
                }
                else {
                    // A new category closes the previous group: its lines are built, then all
                    // per-group collections start empty for the new category. Notes are cleared
                    // only after they were linked to the closed group's line.
                    if (wCategory.getID() != wcpc.getWeighingCategory().getID()) {
                        createWEIGHTInvoiceLine(custInvGen, null, invoiceHeader,
                                                wCategory, price, discount, 0,
                                                costCenterReportLinesPerBudget,
                                                costCenterInvoiceLinesPerBudget,
                                                processedCDNHeaders, null, invoiceLineActivitiesPerProcBU);
                        wCategory = wcpc.getWeighingCategory();
                        price = wcpc.getCurrentPriceValue(5);
                        discount = wcpc.getCurrentDiscountValue(5);
                        invoiceMethod = wcpc.getInvoiceMethod();
                        if (!soil) {
                            soilPerc = wcpc.getSoilPercentage();

                        }
                        costCenterInvoiceLinesPerBudget = new HashMap();
                        costCenterReportLinesPerBudget = new HashMap();
                        invoiceLineActivitiesPerProcBU = new ArrayList();
                        processedCDNHeaders.clear();
                        custInvGen.write_debugMessage(2,
                                                      "PROCESS " +
                                                      wCategory.getCode() +
                                                      ", invoice method=" +
                                                      wcpc.getInvoiceMethod());
                    }
                }

                // Each ticket line counted is removed from its ticket, so a later entry of the
                // same category does not count it again.
                if (weighingTickets != null) {
                    Iterator itWT = weighingTickets.iterator();
                    while (itWT.hasNext()) {
                        WeighingTicket wt = (WeighingTicket)itWT.next();

                        // Method 4 counts only tickets of origin 2.
                        if (invoiceMethod ==
                            4 &&
                            wt.
                            getOrigin() != 2) {
                            continue;
                        }

                        // Tickets outside the entry's active period on their weighing date, or
                        // without lines, are skipped.
                        if (!wcpc.isActive(wt.getWeighingDate()) ||
                            wt.getWeighingTicketLines() == null) {
                                                           
                            continue;
                        }

                        Iterator itWTLines = wt.getWeighingTicketLines().
                                             iterator();
                        while (itWTLines.hasNext()) {
                            WeighingTicketLine wtLine = (WeighingTicketLine)
                                    itWTLines.next();
                            // Lines of other categories stay on the ticket for later entries.
                            if (wtLine.getWeighingCategory().getID() !=
                                wCategory.getID()) {
                                continue;
                            }

                            // The unit follows the latest counted ticket.
                            processBU_ID = wt.getProcessBU().getID();

                            custInvGen.write_debugMessage(3,
                                    "WT=" +
                                    wt.getTicketNumber() +
                                    ", QTY=" + (wtLine.getGrossWeight() -
                                                wtLine.getTareWeight()) +
                                    ", procBU=" +
                                   wt.getProcessBU().getID()); 

                            CostCenter cc = null;
                            // The cost center comes from the line's distribution point, or from
                            // its department when there is none.
                            if (wtLine.getDistributionPoint() == null) {
                                cc = wtLine.getDepartment().getCostCenter();
                            }
                            else {
                                cc = wtLine.getDistributionPoint().
                                     getCostCenter();
                            }
                            Date deliveryDate = useDeliveryDate ?
                                          wt.getDeliveryDate() :
                                          wt.getWeighingDate();
                            int year = ABSUtil.getYearNumberOfWeek(deliveryDate);
                            int week = ABSUtil.getWeekNumber(deliveryDate);
                            // Lines flagged as having no department budget are filed under the
                            // empty budget code even when the entry uses a budget.
                            if (useBudget &&
                            !wtLine.isNoDepartmentBudget()) {
                                budgetCode =
                                                         wcpc.getCustomerBudgetDef().getCode();
                                       } else {
                                           budgetCode = "";
                                       }

                            // Net weight is added to the per-budget report map per cost center,
                            // year and week, and to the invoice map per cost center.
                            ccrp.
                                    insertOrUpdateCostCenterReportBudget
                                    (costCenterReportLinesPerBudget, cc, year,
                                     week,
                                     wtLine.getGrossWeight() -
                                     wtLine.getTareWeight(), budgetCode);

                            // insert into cost invoice line
                            ccil.
                                    insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget, cc,
                                                                    wtLine.getGrossWeight() -
                                                                    wtLine.getTareWeight(), true, budgetCode);
                            
                            if (checkInternalBusinessUnit || hasWeekStatistics)
                                ilap.
                                       insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, wt.getProcessBU(),
						                               null, 
						                               useDeliveryDate ? wt.getDeliveryDate() : wt.getWeighingDate(),
						                               wtLine.getGrossWeight() -
						                               wtLine.getTareWeight()); 
                            // remove the weighing ticket line that will be charged
                            itWTLines.remove();
                        }
                    }
                }

				// Packing notes count in clean runs, and in soil runs only for method-4 groups.
				if (deliveryNotes != null && !deliveryNotes.isEmpty() &&
                    (!soil ||
                     soil &&
                     (invoiceMethod ==
                      4))) {
                    Iterator itPN = deliveryNotes.iterator();
                    while (itPN.hasNext()) {
                        PackingNote pn = (PackingNote)itPN.next();
						// A note is accepted when it has no free-of-charge reason, is active on
						// its delivery date and has containers. Clean runs then exclude origin 8,
						// while soil runs take only origin 8.
						boolean acceptPN = 
	                        pn.getFreeOfChargeReason() == null &&
	                        wcpc.isActive(pn.getDeliveryDate()) &&
	                        pn.getAllPNContainers() != null && pn.getAllPNContainers().size() != 0;
						   if (!soil) {
	                        acceptPN =acceptPN && 
	                            pn.getOrigin() != 8; 

	                        } else {
	                            acceptPN =acceptPN &&
	                                    (pn.getOrigin() ==
	                                     8); 
	                        }
						
                        if (!acceptPN) {                             
                            
                            custInvGen.write_debugMessage(4,
                                                          "Not accepted PN=" +
                                                          pn.getNoteNumber() +
                                                          (pn.getFreeOfChargeReason() != null ?
                                                           " has FreeOfChargeReason=" :
                                                           "") +
                                                          ", WCPC is " +
                                                          (!wcpc.isActive(pn.
                                    getDeliveryDate()) ?
                                    "not" :
                                    "") +
                                                          " active on " +
                                                          pn.getDeliveryDate() +
                                                          ", origin=" +
                                                          pn.getOrigin() +
                                                          ", no of PNContainers=" +
                                                          (pn.getAllPNContainers() !=
                                    null ?
                                    pn.getAllPNContainers().size() :
                                    0));
                            continue;
                        }

                        // Each origin-8 note ID is kept once, across all entries.
                        if (transferDeliveryNotes != null && 
                        		pn.getOrigin() == 8 && !transferDeliveryNotes.contains(Long.valueOf(pn.getID()))){
                        	transferDeliveryNotes.add(Long.valueOf(pn.getID()));
                        }
                        
                        if (useBudget) {
                            budgetCode = wcpc.getCustomerBudgetDef().getCode();                              
                        } else {
                            budgetCode = "";
                        }

                        // Containers of the group's category add net weight to the maps under the
                        // note's distribution-point cost center and delivery-date year and week.
                        // Unlike the direct path, containers are not removed here.
                        Iterator itPNC = pn.getAllPNContainers().iterator();
                        while (itPNC.hasNext()) {
                            PackingNoteContainer pnc = (PackingNoteContainer)
                                    itPNC.next();
                            if (pnc.getWeighingCategory() != null &&
                                pnc.getWeighingCategory().getID() ==
                                wCategory.getID()) {
                                
                                
                                // The unit follows the latest counted note.
                                processBU_ID = pn.getProcessBU().getID();

                                custInvGen.write_debugMessage(3,
                                        "PN=" + pn.getNoteNumber() + ", QTY=" +
                                        (pnc.getGrossWeight() - pnc.getTareWeight()) +
                                        ", procBU=" + pn.getProcessBU().getID());
                                
                                ccrp.
                                        insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget,
                                                                             pn.getDistributionPoint().
                                                                             getCostCenter(),
                                                                             ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()),
                                                                             ABSUtil.getWeekNumber(pn.getDeliveryDate()),
                                                                             pnc.getGrossWeight() -
                                                                             pnc.getTareWeight(), budgetCode);
                                // insert into cost invoice line
                                ccil.
                                        insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,
                                                                        pn.getDistributionPoint().
                                                                        getCostCenter(),
                                                                        pnc.getGrossWeight() -
                                                                        pnc.getTareWeight(), true, budgetCode);

                                if (checkInternalBusinessUnit || hasWeekStatistics)
                                    ilap.
                                    insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, pn.getProcessBU(),
						                               null, pn.getDeliveryDate(),
						                               pnc.getGrossWeight() -
						                               pnc.getTareWeight());
                            }
                        }
                    }
                }
                
                // These are set for every entry processed; the transfer notes hold those of all
                // entries so far.
                invoiceEntities.getProcessedInvoiceEntities().setProcessedDeliveryNotes(deliveryNotes);
                custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().setTransferDeliveryNotes(transferDeliveryNotes);                

                // Client delivery notes count only in soil runs, and each accepted one is added to
                // the group's processed list.
                if (cdnHeaders != null && !cdnHeaders.isEmpty() && soil) {
                    Iterator itCDN = cdnHeaders.iterator();
                    while (itCDN.hasNext()) {
                        ClientDeliveryNote pn = (ClientDeliveryNote)
                                                itCDN.next();
                        boolean acceptPN = wcpc.isActive(pn.getDeliveryDate());

                        if (!acceptPN) {
                            custInvGen.write_debugMessage(4,
                                                          "Not accepted CDN=" +
                                                          pn.getNoteNumber());
                            continue;
                        }

                        // Notes with no category, or with another category ID, are skipped.
                        if (pn.getWeighingCategory() == null ||
                            pn.getWeighingCategory().getID() !=
                            wCategory.
                            getID()) {
                            continue;
                        }

                        // The unit follows the latest counted client delivery note.
                        processBU_ID = pn.getProcessBU().getID();

                        custInvGen.write_debugMessage(3,
                                                      "CDN=" +
                                                      pn.getNoteNumber() +
                                                      ", QTY=" + (pn.getGrossWeight() -
                                pn.getTareWeight()) +
                                                      ", procBU=" +
                                                      pn.getProcessBU().getID());

                        // The cost center is taken from the client's distribution point.
                        CostCenter cc = pdClient.getDipAndCC(pn.getClient().getID()).getCostCenter();

                        if (useBudget) {
                            budgetCode = wcpc.getCustomerBudgetDef().getCode();
                        } else {
                            budgetCode = "";
                        }
                        ccrp.
                                insertOrUpdateCostCenterReportBudget(costCenterReportLinesPerBudget, cc,
                                                               ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()),
                                                               ABSUtil.getWeekNumber(pn.getDeliveryDate()),
                                                               pn.getGrossWeight() -
                                                               pn.getTareWeight(), budgetCode);
                        // insert into cost invoice line
                        ccil.
                                insertOrUpdateCostCenterInvoiceBudget(costCenterInvoiceLinesPerBudget,
                                                                cc,
                                                                pn.getGrossWeight() -
                                                                pn.getTareWeight(), true, budgetCode);

                        if (checkInternalBusinessUnit || hasWeekStatistics)
                            ilap.
                            insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, pn.getProcessBU(),
						                               null, pn.getDeliveryDate(),
						                               pn.getGrossWeight() -
						                               pn.getTareWeight());
                        
                        processedCDNHeaders.add(pn);
                    }
                }
            }

            // The open group still needs its lines after the loop.
            if (wCategory != null) {
            	createWEIGHTInvoiceLine(custInvGen, null, invoiceHeader,
                        wCategory, price, discount, 0,
                        costCenterReportLinesPerBudget,
                        costCenterInvoiceLinesPerBudget,
                        processedCDNHeaders, null, invoiceLineActivitiesPerProcBU);

            	// The invoice line and weight price are copied onto the matching elements of
            	// cdnHeaders, located with indexOf. Only the last group's notes are still in the
            	// processed list at this point.
            	if (processedCDNHeaders!=null && processedCDNHeaders.size()>0) {  
                    it = processedCDNHeaders.iterator();
                    while (it.hasNext()) {
                        ClientDeliveryNote procCdn = (ClientDeliveryNote)it.next();
						ClientDeliveryNote cdn = (ClientDeliveryNote)cdnHeaders.get(cdnHeaders.indexOf(procCdn));
						cdn.setInvoiceLine(procCdn.getInvoiceLine());
						cdn.setWeightPrice(procCdn.getWeightPrice());
                    }
                }
            }
        }
    }
}
