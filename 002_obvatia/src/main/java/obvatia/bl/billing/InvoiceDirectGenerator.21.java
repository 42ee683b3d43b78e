package obvatia.bl.billing;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {

    //==================================================================================================================
    // Fields
    //------------------------------------------------------------------------------------------------------------------
    private ScheduledProcessLogFile logProcessing = null;
    private boolean splitSoilTickets;

    private int soilTicketCopySystemSetting;

    //==================================================================================================================
    // Private - Process methods
    //------------------------------------------------------------------------------------------------------------------
	/*
		Creates the soil tickets of one invoice.
		When splitSoilTickets is set, the lines whose product group has a soil department are moved
		to a soil ticket per soil department; the first soil ticket created has no soil department.
		Otherwise one soil ticket is created for all lines.
	*/

    private int generateSoilTicketsOneInvoice(ProxyCallbackProgressListener proxyPL, RouteControl routeControl,
                                              InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // These invoice lines are shared by every soil ticket built for this invoice. Each call
        // removes the lines it matches, so a later ticket only sees what earlier tickets left
        // over.
        ArrayList invoiceLines = pdInvoiceLine.getSoilCountInvLines(invoiceHeader.getID());

        //Get all the soil lines for the customer
        ArrayList soilPLPC = pdProductListPerCustomer.getSoilPLPC(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceDate());

        ArrayList loanLines = pdUnrelatedLoan.getCollectionForSoilTicket(invoiceHeader.getCustomer().getID(),
                invoiceHeader.getInvoiceDate(), false);
        // Lines are taken out of soilPLPC and loanLines as they are grouped, so the first ticket
        // receives only the leftovers with no soil department.
        if (splitSoilTickets) {
            //Start the list of ProductGroups per Sibling Soil Department
            HashMap plpcPerPG = new HashMap();
            HashMap ulPerPG = new HashMap(); // unrelated loans per product group
            HashMap pgPerSoilDep = new HashMap();  // To keep track of PG, SoilDep

            if (soilPLPC != null) {
                Iterator it = soilPLPC.iterator();
                while (it.hasNext()) {
                    ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();

                    ProductGroup pg = plpc.getProduct().getProductGroup();
                    boolean hasSoilDep = checkProductGroup(proxyPL, pg, plpcPerPG, pgPerSoilDep);
                    if (hasSoilDep) {
                        //get the list to the specific pg
                        ArrayList al = (ArrayList) plpcPerPG.get(pg);
                        if (al != null) {
                            al.add(plpc);
                            showDebugMessage(proxyPL, logProcessing, 5,
                                    "Add PLPC Product: " + plpc.getProduct().getCode() + " to " + pg.getCode());
                            // Removal keeps this plpc off the no-department ticket; it is only
                            // removed when a list for its product group exists.
                            it.remove();
                        }
                    }
                }
            }
            if (loanLines != null) {
                Iterator it = loanLines.iterator();
                while (it.hasNext()) {
                    UnrelatedLoan ul = (UnrelatedLoan) it.next();

                    ProductGroup pg = ul.getProduct().getProductGroup();
                    boolean hasSoilDep = checkProductGroup(proxyPL, pg, ulPerPG, pgPerSoilDep);
                    if (hasSoilDep) {
                        //get the list to the specific pg
                        ArrayList al = (ArrayList) ulPerPG.get(pg);
                        if (al != null) {
                            al.add(ul);
                            showDebugMessage(proxyPL, logProcessing, 5,
                                    "Add UL Product: " + ul.getProduct().getCode() + " to " + pg.getCode());
                            it.remove();
                        }
                    }
                }
            }

            //Create a soil ticket for the soilPLPC and loans with no soil department
            int noOfTickets = 0;

            showDebugMessage(proxyPL, logProcessing, 5, "Create soil ticket for no Soil Department");
            // The no-department ticket is built before the department tickets, so it takes any
            // matching invoice lines first.
            noOfTickets += generateOneSoilTicket(proxyPL, routeControl, invoiceHeader, invoiceLines, soilPLPC, loanLines);

            // One ticket per soil department, combining the lines of all product groups mapped to
            // it; a department whose groups yield no line adds 0 to the count.
            Iterator itSoilDep = pgPerSoilDep.keySet().iterator();
            while (itSoilDep.hasNext()) {
                PlantDepartment soilDep = (PlantDepartment) itSoilDep.next();
                // Department details are loaded only when the debug level makes the code of the
                // next message visible.
                if (DEBUG_LEVEL >= 3) {
                    pdPlantDepartment.loadInfo(soilDep);
                }
                showDebugMessage(proxyPL, logProcessing, 3,
                        "Create soil ticket for Soil Department: " + soilDep.getCode());

                ArrayList mySoilPLPC = new ArrayList();
                ArrayList myLoanLines = new ArrayList();

                //get the pgs for this soil department
                ArrayList pgs = (ArrayList) pgPerSoilDep.get(soilDep);
                Iterator itPg = pgs.iterator();
                while (itPg.hasNext()) {
                    ProductGroup pg = (ProductGroup) itPg.next();
                    showDebugMessage(proxyPL, logProcessing, 4, "Product Group: " + pg.getCode());

                    ArrayList listToAdd = (ArrayList) plpcPerPG.get(pg);
                    if (listToAdd != null) {
                        mySoilPLPC.addAll(listToAdd);
                    }
                    listToAdd = (ArrayList) ulPerPG.get(pg);
                    if (listToAdd != null) {
                        myLoanLines.addAll((ArrayList) ulPerPG.get(pg));
                    }

                }

                noOfTickets += generateOneSoilTicket(proxyPL, routeControl, invoiceHeader, invoiceLines, mySoilPLPC, myLoanLines);

            }

            return noOfTickets;
        }

        return generateOneSoilTicket(proxyPL, routeControl, invoiceHeader, invoiceLines, soilPLPC, loanLines);

    }

    /**
     * Builds and stores one soil ticket from the given lists and returns 1, or returns 0 when no
     * line results. The lists are consumed: matched invoice lines and handled plpc entries are
     * removed from them.
     */
    private int generateOneSoilTicket(ProxyCallbackProgressListener proxyPL, RouteControl routeControl, InvoiceHeader invoiceHeader, ArrayList invoiceLines, ArrayList soilPLPC, ArrayList loanLines)
            throws ServerArchipelException {
        //create a soilTicket for this invoice
        SoilTicket soilTicket = new SoilTicket();
        soilTicket.setCustomer(invoiceHeader.getCustomer());
        soilTicket.setStop(invoiceHeader.getStop());
        soilTicket.setRouteControl(routeControl);
        if (invoiceHeader.getRouteStop() != null) {
            soilTicket.setRouteStopNumber(invoiceHeader.getRouteStop().getStopNumber());
        } else {
            soilTicket.setRouteStopNumber(0);
        }
        soilTicket.setInvoiceNumber(invoiceHeader.getInvoiceNumber());
        soilTicket.setInvoiceDate(invoiceHeader.getInvoiceDate());
        soilTicket.setProcessBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
        // The max date marks count, import and export as not yet done.
        soilTicket.setCountDate(ABSUtil.getABSMaxDate());
        soilTicket.setImportDate(ABSUtil.getABSMaxDate());
        soilTicket.setExportDate(ABSUtil.getABSMaxDate());
        soilTicket.setEmployee(null);

        addLinesToSoilTicket(proxyPL, soilTicket, invoiceLines, soilPLPC, loanLines, invoiceHeader.getCustomer().getID());

        // Only tickets with at least one line are stored and counted.
        if (soilTicket.getAllSoilTicketsLines() == null || soilTicket.getAllSoilTicketsLines().size() == 0) {
            // Soil Ticket with no items will not be created
            return 0;
        }

        pdSoilTicket.create(soilTicket);
        showMessage(proxyPL, logProcessing,
                "\t\tInvoice Header " + invoiceHeader.getInvoiceNumber() + " Create soil ticket " + soilTicket.getSoilTicketNumber());

        //generate soil bag tag if system settings uses it.
        if (soilTicketCopySystemSetting == 1) {
            // With no route stop on the stop, no bag tag is created.
            int noOfCopies = 0;
            pdStop.loadInfo(invoiceHeader.getStop());
            if (invoiceHeader.getStop().getRouteStop() != null) {
                RouteStop rs = new RouteStop(invoiceHeader.getStop().getRouteStop().getID());
                pdRouteStop.loadInfo(rs);
                noOfCopies = rs.getSoilTickets();
            }
            for (int i = 1; i <= noOfCopies; i++) {
                SoilBagTag soilBagTag = new SoilBagTag();
                soilBagTag.setSoilTicket(soilTicket);
                // The copy index is padded to two digits and appended to the ticket number, e.g.
                // ticket 4512, copy 3 gives 451203. From copy 100 on, three digits are appended.
                // The result must fit in a long.
                String soilBagTagNumber = soilTicket.getSoilTicketNumber() + "" + ((i < 10) ? "0" + i : i);
                soilBagTag.setSoilBagTagNumber(Long.parseLong(soilBagTagNumber));
                soilBagTag.setStatus(0);
                pdSoilBagTag.create(soilBagTag);
            }
        }
        return 1;
    }

    /**
     * For each plpc line we want to find if we have a related invoice line, there is a special case, when we have a special size
     * we should create a soil line per size found in the invoice line. The inventory should be consolidate per product, size and
     * finishing method
     */
    private void addLinesToSoilTicket(ProxyCallbackProgressListener proxyPL, SoilTicket soilTicket,
                                      ArrayList invoiceLines, ArrayList soilPLPC, ArrayList loanLines, long custID) throws ServerArchipelException {
        //Add soil ticket lines
        int inventoryQty = 0;
        //Create a SoilTicketLine for all lines in the invoice
        if (invoiceLines == null) {
            invoiceLines = new ArrayList();
        }
        if (soilPLPC == null) {
            soilPLPC = new ArrayList();
        }
        // Any lines already on the ticket are replaced.
        soilTicket.setAllSoilTicketsLines(new ArrayList());
        // The route is loaded because the auto-soil lookup needs its driving day.
        pdRoute.loadInfo(soilTicket.getRouteControl().getRoute());

        // not add plpc twice
        // go through plpc and create new SoilTicketLine
        Iterator itSoilPLPC = soilPLPC.iterator();
        while(itSoilPLPC.hasNext()){
            ProductListPerCustomer plpc = (ProductListPerCustomer)itSoilPLPC.next();
            
            // Do nothing for code-uniquely PLPC of merchandise type 2
            if(plpc.getProduct().getTypeOfMerchandise() == 2 &&
               plpc.isCodeUniquely()){
                
                continue;
            }
            
            // Special-size entries are left in the list for the second pass.
            if(plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()){
                continue;
            }
            showDebugMessage(proxyPL, logProcessing, 4, "Product plpc: " + plpc.getProduct().getCode());

            SoilTicketLine stl = new SoilTicketLine(-1L);
            stl.setProduct(plpc.getProduct());
            stl.setSizeDefinition(plpc.getSizeDefinition());
            stl.setFinishingMethod(plpc.getFinishingMethod());
            stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
            stl.setUnrelatedLoan(false);
            if (plpc.getAutoSoil() != 0) {
                int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                //No auto-soil quantity for the driving day, use 0
                if (autoSoilQty == -1) {
                    autoSoilQty = 0;
                }
                stl.setAutoSoilQuantity(autoSoilQty);
                stl.setCountKeyPad(autoSoilQty);
            } else {
                //If plpc not set for auto-soil, set to -999
                stl.setAutoSoilQuantity(-999);
            }

            boolean firstFound = true;
            //go through invoice lines and see if there is any related
            Iterator itInvLines = invoiceLines.iterator();
            // With no invoice lines at all, the inventory comes from the product list instead of
            // the invoice.
            if(invoiceLines.size()>0){
                while(itInvLines.hasNext()){
                    InvoiceLineProduct prodInvoiceLine = (InvoiceLineProduct)itInvLines.next();    

                    // All invoice lines with the same product, size and finishing method are
                    // summed into one line. The first match supplies the invoice line number.
                    if(prodInvoiceLine.getProduct().getID() == stl.getProduct().getID() &&
                       prodInvoiceLine.getSizeDefinition().getID() == stl.getSizeDefinition().getID() &&
                       prodInvoiceLine.getFinishingMethod().getID() == stl.getFinishingMethod().getID()){
                        if(firstFound){
                            // set inv line id
                            stl.setInvoiceLineNumber(prodInvoiceLine.getLineNumber());
                            firstFound = false;
                        }

                        stl.setInventory(stl.getInventory() + (int)prodInvoiceLine.getInventoryQty());

                        // Removing the matched invoice line keeps later plpc entries and later
                        // tickets from counting it again.
                        itInvLines.remove(); // remove product line as we already created SoilTicketLine
                    }
                }
            }else{

                // no invoice lines: merchandise type 2 gets inventory 0,
                // other products their circulating inventory
                if(plpc.getProduct().getTypeOfMerchandise() == 2){
                    stl.setInventory(0);
                }else{
                    // Circulating inventory is taken as of the current date, not the invoice date.
                    inventoryQty = pdProductListPerCustomer.getCirculatingInventory(custID,
                                                                                    -1L,
                                                                                    new java.sql.Date(System.currentTimeMillis()),
                                                                                    plpc.getProduct().getID(),
                                                                                    plpc.getSizeDefinition().getID(),
                                                                                    plpc.getFinishingMethod().getID(),
                                                                                    false
                                                                                    );
                    stl.setInventory(inventoryQty);
                }
            }
            stl.setDbFlag('I');
            soilTicket.getAllSoilTicketsLines().add(stl);
            // plpc is done, we remove it so we don't deal it again
            
            itSoilPLPC.remove(); 
        }

        
        // stl is carried between invoice lines so that consecutive matches of one size share a
        // line. It is reset to null after each plpc entry.
        SoilTicketLine stl = null;
        itSoilPLPC = soilPLPC.iterator();
        while(itSoilPLPC.hasNext()){
            ProductListPerCustomer plpc = (ProductListPerCustomer)itSoilPLPC.next();
            
            // Do nothing for code-uniquely PLPC of merchandise type 2
            if(plpc.getProduct().getTypeOfMerchandise()==2 &&
               plpc.isCodeUniquely()){
                
                continue;
            }
            
            
            if(plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()){
                
                showDebugMessage(proxyPL, logProcessing, 4, "Product plpc *: " + plpc.getProduct().getCode());

                boolean firstFound = true;
                //go through invoice lines and see if there is any related
                Iterator itInvLines = invoiceLines.iterator();
                // Special-size matching ignores the plpc size; each distinct invoice-line size
                // becomes its own line.
                if(invoiceLines.size()>0){
                    while(itInvLines.hasNext()){
                        InvoiceLineProduct prodInvoiceLine = (InvoiceLineProduct)itInvLines.next();

                        if( prodInvoiceLine.getProduct().getID() == plpc.getProduct().getID() &&
                            prodInvoiceLine.getFinishingMethod().getID() == plpc.getFinishingMethod().getID()){

                            // Opens a new line on the first match, or when an invoice line carries
                            // a different non-zero size than the current line. Size 0 never opens
                            // a new line and adds to the current one, so two invoice lines of size
                            // 3 then 0 give one line with both quantities.
                            if(stl==null
                                || ( (prodInvoiceLine.getSizeDefinition().getID() != stl.getSizeDefinition().getID())
                                    && (prodInvoiceLine.getSizeDefinition().getID()!=0L) ) )
                            {
                                if(stl!=null){
                                    stl.setDbFlag('I');
                                    soilTicket.getAllSoilTicketsLines().add(stl);
                                }

                                stl = new SoilTicketLine(-1L);
                                stl.setProduct(plpc.getProduct());
                                stl.setSizeDefinition(prodInvoiceLine.getSizeDefinition());
                                stl.setFinishingMethod(plpc.getFinishingMethod());
                                stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                                stl.setUnrelatedLoan(false);
                                if (plpc.getAutoSoil() != 0) {
                                    int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                                    if (autoSoilQty == -1) {
                                        autoSoilQty = 0;
                                    }
                                    stl.setAutoSoilQuantity(autoSoilQty);
                                    stl.setCountKeyPad(autoSoilQty);
                                }else {
                                    stl.setAutoSoilQuantity(-999);
                                }

                                // Restarts the invoice line number for the new line.
                                firstFound = true;

                            }

                            if (firstFound) {
                                // set inv line id
                                stl.setInvoiceLineNumber(prodInvoiceLine.getLineNumber());
                                firstFound = false;
                            }
                            
                            stl.setInventory(stl.getInventory() + (int) prodInvoiceLine.getInventoryQty());

                            itInvLines.remove(); // remove product line as we already created SoilTicketLine
                        }
                    }
                }else{
                    // With no invoice lines, the special-size line keeps the plpc's own size.
                    if(stl==null){
                        stl = new SoilTicketLine(-1L);
                        stl.setProduct(plpc.getProduct());
                        stl.setSizeDefinition(plpc.getSizeDefinition());
                        stl.setFinishingMethod(plpc.getFinishingMethod());
                        stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                        stl.setUnrelatedLoan(false);

                        if (plpc.getAutoSoil() != 0) {
                            int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                            if (autoSoilQty == -1) {
                                autoSoilQty = 0;
                            }
                            stl.setAutoSoilQuantity(autoSoilQty);
                            stl.setCountKeyPad(autoSoilQty);
                        }else {
                            stl.setAutoSoilQuantity(-999);
                        }
                    }
                    // no invoice lines: merchandise type 2 gets inventory 0, other products their circulating inventory
                    if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                        stl.setInventory(0);
                    } else {
                        inventoryQty = pdProductListPerCustomer.getCirculatingInventory(custID,
                                -1L,
                                new java.sql.Date(System.currentTimeMillis()),
                                plpc.getProduct().getID(),
                                plpc.getSizeDefinition().getID(),
                                plpc.getFinishingMethod().getID(),
                                false);
                        stl.setInventory(inventoryQty);
                    }
                }

                // Stays null when no invoice line matched, so a special-size plpc with no matching
                // invoice line adds nothing.
                if(stl!=null){
                    stl.setDbFlag('I');
                    soilTicket.getAllSoilTicketsLines().add(stl);
                    stl = null; // soil ticket line full and ready
                }
    
            }
            // plpc is done, we remove it so we don't deal it again
            itSoilPLPC.remove(); 
        }

        // Loan lines always use the product's first finishing method. A product with none is
        // reported and skipped.
        if (loanLines != null && loanLines.size() != 0) {
            Iterator itLoans = loanLines.iterator();
            while (itLoans.hasNext()) {
                UnrelatedLoan ul = (UnrelatedLoan) itLoans.next();
                ArrayList prodFinMeths = pdProductFinishingMethod.loadAll(ul.getProduct().getID());
                if (prodFinMeths != null && prodFinMeths.size() != 0) {
                    showDebugMessage(proxyPL, logProcessing, 4, "Product ul: " + ul.getProduct().getCode());

                    stl = new SoilTicketLine(-1L);
                    stl.setProduct(ul.getProduct());
                    stl.setSizeDefinition(ul.getSizeDefinition());
                    stl.setFinishingMethod((FinishingMethod) prodFinMeths.get(0));
                    stl.setDelayedEvenExchange(0);
                    // The loan's delivered quantity is used as the line inventory.
                    stl.setInventory(ul.getDeliveredQty());
                    stl.setUnrelatedLoan(true);
                    stl.setDbFlag('I');
                    soilTicket.getAllSoilTicketsLines().add(stl);
                } else {
                    showErrorMessage(proxyPL, logProcessing, "\t\tProduct without finishing methods");
                }
            }
        }

    }

    private void exportSoilTickets(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, RouteControl routeControl)
            throws ServerArchipelException {
        ExportSoilTicket exportST = (ExportSoilTicket) Main.getBean(ExportSoilTicket.class);
        exportST.exportSoilTicketsFromRouteControl(proxyPL, logProcessing, routeControl);
    }

    /**
     * Returns null when tax invoice line type 18 is not defined or the customer is not taxable.
     * With "US", the lookup uses the customer's country. Otherwise it uses the configured taxable
     * country, or returns null if none is set.
     */
    private TaxGroup getTaxGroup(Customer customer, int per, long id)
            throws ServerArchipelException {
        //Check if the tax invoice line type is defined
        if (!isInvoiceLineTypeDefined(18)) {
            return null;
        }

        //check if customer is taxable
        if (customer.isTaxable() == false) {
            return null;
        }

        if (taxDefinition.equals("US")) {
            //get tax group for the customer country
            return pdTaxGroup.getRelatedTaxGroup(per, id, customer.getCountry().getID());
        } else if (taxableCountry != null) {
            return pdTaxGroup.getRelatedTaxGroup(per, id, taxableCountry.getID());
        } else {
            return null;
        }
    }

}
