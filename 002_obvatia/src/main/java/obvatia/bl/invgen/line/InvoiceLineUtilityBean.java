/*
 * Provides helper routines shared by the invoice line generators: it picks special charges, tax
 * groups and insurance subtypes for lines, resolves descriptions with a fallback from the
 * customer's language to the plant's, totals delivered quantities for one customer product list
 * entry, and builds per-week price tables. Most methods take the calling generator, the invoice
 * entities or the setting reader as arguments and pass lookups to the data-access helpers held in
 * fields. State kept between calls is limited to the product-group cache used by
 * fillPGDescription. As a prototype-scoped Spring service, each obtained instance starts with its
 * own empty cache.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.comparator.ComparatorInvoiceLineSpecialCode;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class is used for functionalities used into several modules for invoice
 * File
 */
@Service
@Scope("prototype")
public class InvoiceLineUtilityBean implements MethodObject{

    /**
     * Products (or products stuff) look-up DP
     */
    IPDTaxGroup pdTaxGroup;
    IPDSizeDefinition pdSizeDefinition;
    IPDFinishingMethod pdFinishingMethod;
    IPDPlant pdPlant;
    /**
     * Unlike the other data-access fields, this one is fetched from Main.getBean when the instance
     * is created, so getAllActivePriceLists and buildPricesPerDate can use the price helper from
     * construction on.
     */
    IPricesPDHelper pdPrices = Main.getBean(IPricesPDHelper.class);
    IPDStandardDeliveryLine pdStandardDeliveryLine;
    IPDProductFinishingMethod pdProductFinishingMethod;
    IPDProduct pdProduct;
    IPDProductGroup pdProductGroup;
    IPDInvoiceHeader pdInvoiceHeader;
    IPDTaxDefinition pdTaxDefinition;
    IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    IPDProductGroupPerCustomer pdProductGroupPerCustomer;
    IPDInventoryCategoryProduct pdInventoryCategoryProduct;
    
    /**
     * Products Group per customer - whole invoice processing
     */
    protected ArrayList productGroups = new ArrayList();
    /**
     * Holds ProductGroupPerCustomer records keyed by ProductGroup for fillPGDescription, so a
     * group whose load succeeded is not queried again on this instance; groups with no customer
     * record are never stored and are queried again on each call.
     */
    protected Hashtable productGroupsPerCustomer = new Hashtable();

    /**
     * Country collection
     */
    IPDCountry pdCountry;

    /**
     * For turnover group >>
     */
    IPDTurnoverGroup pdTurnoverGroup;

    /**
     * Passes the invoice's customer and end date to the price helper, so the lists returned are
     * those it finds for the end of the invoice period and the requested price type; the final
     * true is passed through unchanged.
     */
    public ArrayList getAllActivePriceLists(InvoiceHeader invoiceHeader, int pricetype) throws ServerArchipelException {
        return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), pricetype, invoiceHeader.getEndDate(), true);
    }
    
    /**
     * Attaches to the line every special charge whose invoice line types include the line's own
     * type and, for lines flagged isExtend, adds the line amount to that charge's running total in
     * specChargesAmounts. Example: charges A (types 2 and 5) and B (type 7) on a line of type 5
     * with amount 40.0, with A already at 10.0, leave the line holding [A] and A at 50.0, while B
     * is untouched.
     */
    public void addSpecialChargesToInvLine(InvoiceLine invoiceLine, ArrayList specialCharges, Map<SpecialCharge, Double> specChargesAmounts) {
        // A missing charge list or totals map sets the line's charge list to null instead of
        // leaving an earlier list in place.
        if (specialCharges == null || specialCharges.size() == 0 || specChargesAmounts == null) {
            invoiceLine.setAllSpecialCharges(null);
            return;
        }

            // A charge passes only when it is non-null, has a non-null list of line types, and
            // that list holds a non-null type equal to the line's own; null entries in either list
            // are skipped.
            ArrayList<SpecialCharge> specialChargesFiltered = (ArrayList) specialCharges.stream()
                    .filter(p -> p != null && ((SpecialCharge) p).getInvoiceLineTypes() != null &&
                            ((SpecialCharge) p).getInvoiceLineTypes().stream()
                            .anyMatch(q -> q != null && q.equals(invoiceLine.getInvoiceLineType())))
                    .collect(Collectors.toCollection(ArrayList::new));
            // When no charge applies to this line type, the line's charge list is left as it was,
            // not set to null as in the empty-input case above.
            if (specialChargesFiltered == null || specialChargesFiltered.isEmpty()) {
                return;
            } else {
                // a line can have more than one special charge!!!!
                invoiceLine.setAllSpecialCharges(new ArrayList());
                Iterator it = specialChargesFiltered.iterator();
                while (it.hasNext()) {
                    SpecialCharge specialCharge = (SpecialCharge) it.next();
                    // need to set the reference to this special charge in the invoice line
                    invoiceLine.getAllSpecialCharges().add(specialCharge);
                    if (invoiceLine.isExtend()) {
                        // specData is used for total invoice special charges calculation
                        Double amount = specChargesAmounts.get(specialCharge);
                        if (amount == null) {
                            amount = 0.0;
                        }
                        specChargesAmounts.put(specialCharge, amount + invoiceLine.getAmount());
                    }
                }
            }
        }

    /**
     * Chooses the tax group for a line from the per and id values passed in. It returns null when
     * entry 18 of the entities' invoice line types is null or the customer is not taxable. With
     * tax definition "US" the customer's own country drives the lookup; otherwise the taxable
     * country held in the entities drives it, and the result is null when that country is unset.
     */
    public TaxGroup getTaxGroup(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceEntities invoiceEntities, Customer customer, int per, long id) throws ServerArchipelException {
        // check if we have module CUSTACC
        if (invoiceEntities.getInvoiceLineTypes().get(18) == null) {
            return null;
        }
        // check if this customer is taxable
        if (customer.isTaxable() == false) {
            return null;
        }
        // The US check comes before the taxable-country check, so for a US tax definition the
        // entities' taxable country is ignored even when it is set.
        if (customerInvoiceGenerator.getSettingOrModule().getTaxDefinition().equals("US")) {
            // specific US process
            return pdTaxGroup.getRelatedTaxGroup(per, id, customer.getCountry().getID());
        }
        if (invoiceEntities.getTaxableCountry() != null) {
            // UK process
            return pdTaxGroup.getRelatedTaxGroup(per, id, invoiceEntities.getTaxableCountry().getID());
        } else {
            return null;
        }

    }

    /**
     * Fills the given object in place through its data-access helper; the finishing method,
     * product, product group and product group per customer loaders below follow the same pattern.
     */
    public void loadSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
        pdSizeDefinition.loadInfo(sizeDefinition);
    }

    public void loadFinishingMethodFromList(FinishingMethod finishingMethod) throws ServerArchipelException {
        pdFinishingMethod.loadInfo(finishingMethod);
    }

    public void loadProductFromList(Product product) throws ServerArchipelException {
        pdProduct.loadInfo(product);
    }

    /**
     * Finds the description object for the customer language or, failing that, the plant language,
     * and sets its language to null. It returns nothing and changes nothing when neither lookup
     * finds a description.
     */
    public void updateStrDescription(PersistentObjectDesc poDesc, Language customerLanguage, InvoiceEntities invoiceEntities) throws ServerArchipelException {
        DescriptionObject dObj = poDesc.getDescription(customerLanguage);
        // if description for customer language is missing, but plant default language is available use it!
        if (dObj == null) {
            dObj = poDesc.getDescription(invoiceEntities.getPlantLanguage());
        }
        if (dObj != null) {
            dObj.setLanguage(null); // tester si c'est utile!!!!
        }
    }

    public int findMatchingLineNumber(InvoiceSettingAndModulesReader settingModule, WearerEmployment wEmp, ArrayList invoiceLines, int lineSeq, long productID) {
        // special case for line grouping
        // need to find the invoice line matching the current line (product, employee and line number!!!)
        if (invoiceLines == null || invoiceLines.size() == 0) {
            return -1;
        }
        Iterator it = invoiceLines.iterator();
        int index = 0;
        int foundindex = -1;
        while (it.hasNext()) {
            InvoiceLine invoiceLine = (InvoiceLine) it.next();
            // Only product lines carry a wearer employment, so other kinds of line still advance
            // the index but never match.
            if (invoiceLine instanceof InvoiceLineProduct) {
                InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
                if (invoiceLineProduct.getWearerEmployment() != null && invoiceLineProduct.getWearerEmployment().equals(wEmp)) {
                    // The line's quantity column is used as an index into getLineNoForColumn, so
                    // it must lie within that array's bounds.
                    if (settingModule.getLineNoForColumn()[invoiceLineProduct.getInvoiceQtyColumn()] == lineSeq) {
                        if (invoiceLineProduct.getProduct().getID() == productID) {
                            return index;
                        }
                        foundindex = index;
                    }
                }
            }
            index++;
        }
        return foundindex;
    }

    /**
     * Decides whether a priced product line should be created. A price of -999 marks a missing
     * price and is logged with the product, size, finishing method and quantity when a product is
     * given; the message dereferences sizeDefinition and finMethod, so both must then be non-null.
     * A zero price or zero quantity returns the setting's isZeroLines answer. Every other case
     * returns true, including -999 with a nonzero quantity.
     */
    public boolean checkInvoiceLineData(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, Product product, SizeDefinition sizeDefinition, FinishingMethod finMethod, double price, double billQuantity, String priceType, long customerNumber) {
        // log a message to warn for a missing price
        if (price == -999) {
            if (product != null) {
                customerInvoiceGenerator.write_processLOG("\t\tCustomer " + customerNumber
                        + ": " + priceType + " price not found for : Product " + product.getCode() + ", Size "
                        + sizeDefinition.getCode() + ", Finishing Method " + finMethod.getCode() + ", Bill Quantity "
                        + billQuantity);
            }
        }
        // The comparison is with exact zero, so a price of 0.001 or a quantity of 0.5 counts as
        // nonzero and the line is kept.
        if (price == 0 || billQuantity == 0) {
            return customerInvoiceGenerator.getSettingOrModule().isZeroLines();
        }
        return true;
    }

    /**
     * The invoice date is passed as both bounds of the search, so only the standard delivery lines
     * the helper finds for that single date come back; the debug message reports their count, or 0
     * for a null result.
     */
    public ArrayList<StandardDeliveryLine> retrieveStandardDeliveryLines(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, Date invoiceDate, ProductListPerCustomer plpc) throws ServerArchipelException {
        ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceDate, invoiceDate);
        customerInvoiceGenerator.write_debugMessage(4, "standardDeliveryLines=" + (standardDeliveryLines == null ? 0 : standardDeliveryLines.size()));
        return standardDeliveryLines;
    }

    /**
     * With a plpc, this loads the charges linked to its product and finishing method and keeps
     * only those the customer also has. Without one, getApplicableCharges receives null and
     * returns all of the customer's charges. The 0 and the isSpecialChargeDelPerPieceRent setting
     * are passed to the loader unchanged.
     */
    public ArrayList<SpecialCharge> retrieveSpecialChargesPerProductFM(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException {
        return getApplicableCharges(customer, plpc != null ? pdProductFinishingMethod.loadRelatedSpecialCharges(plpc.getProduct().getID(), plpc.getFinishingMethod().getID(), 0, customerInvoiceGenerator.getSettingOrModule().isSpecialChargeDelPerPieceRent()) : null);
    }

    /**
     * Returns the customer's charges that also appear in specialCharges, in the order of
     * specialCharges. A null specialCharges means no filter and returns the customer's full list,
     * which may itself be null. When filtering, an empty result is reported as null, never as an
     * empty list. Example: customer [A, B, C] with charges [C, X, A] gives [C, A]; customer [A]
     * with charges [X] gives null.
     */
    protected ArrayList<SpecialCharge> getApplicableCharges(Customer cust, ArrayList specialCharges) {
        if (specialCharges == null) {
            // take all the customer charges
            return cust.getAllSpecialCharges();
        }
        if (cust.getAllSpecialCharges() == null || cust.getAllSpecialCharges().size() == 0) {
            return null;
        }
        if (specialCharges.isEmpty()) {
            return null;
        }
        ArrayList<SpecialCharge> applicableCharges = new ArrayList();
        Iterator it = specialCharges.iterator();
        while (it.hasNext()) {
            SpecialCharge specialCharge = (SpecialCharge) it.next();
            // Membership is tested with contains, so SpecialCharge equality decides the match, and
            // a charge repeated in specialCharges is kept as often as it appears.
            if (cust.getAllSpecialCharges().contains(specialCharge)) {
                applicableCharges.add(specialCharge);
            }
        }
        if (applicableCharges.size() == 0) {
            return null;
        }
        return applicableCharges;
    }

    /**
     * Picks the insurance subtype number and description for an insurance line. Without any of the
     * image care, easy care or budget protection modules, customerGarmentInsurance 1 to 7 maps to
     * subtypes 19 to 25. With budget protection, customerGarmentInsurance 0 to 4 maps to 26 to 30
     * and no description is set. With image care or easy care but not budget protection,
     * plpcImageCare 1 to 7 maps to 19 to 25. Any value outside its range gives subtype 0 and the
     * text "Insurance unknown !!!". Example: no modules and insurance 3 give subtype 21 with its
     * localized description.
     */
    protected InfoForInsuranceLineDTO getInfoForInsurance(InvoiceEntities invoiceEntities, AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, Language customerLanguage, int customerGarmentInsurance, int plpcImageCare) throws ServerArchipelException {
        // Final Invoice CR Lines Loss/Lost/Cut/Torn --- prep_InsuranceCoverage
        //
        // for Image Care, we need to take it from the PLPC !!!
        // easy care and budget prot are gived from customer garment insurance.
        int invLineSubType = 0;
        // Starts empty, so the budget protection branch, which never assigns a description,
        // returns an empty string for its known values.
        String description = "";
        Map<Integer, InvoiceLineSubType> invoiceLineSubtypeDescriptionHS = invoiceEntities.getInvoiceLineSubtypeDescriptionHS();

        // Budget protection is checked before image care inside the else branch, so when it is
        // enabled together with image care or easy care, the customer's insurance value decides
        // and plpcImageCare is not read.
        if (!customerInvoiceGenerator.getSettingOrModule().isModuleImageCare() && !customerInvoiceGenerator.getSettingOrModule().isModuleEasyCare() && !customerInvoiceGenerator.getSettingOrModule().isModuleBudgetProtection()) {
            switch (customerGarmentInsurance) {
                case 1:
                    invLineSubType = 19;
                    description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(19)), customerLanguage, invoiceEntities);
                    break;
                case 2:
                    invLineSubType = 20;
                    description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(20)), customerLanguage, invoiceEntities);
                    break;
                case 3:
                    invLineSubType = 21;
                    description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(21)), customerLanguage, invoiceEntities);
                    break;
                case 4:
                    invLineSubType = 22;
                    description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(22)), customerLanguage, invoiceEntities);
                    break;
                case 5:
                    invLineSubType = 23;
                    description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(23)), customerLanguage, invoiceEntities);
                    break;
                case 6:
                    invLineSubType = 24;
                    description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(24)), customerLanguage, invoiceEntities);
                    break;
                case 7:
                    invLineSubType = 25;
                    description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(25)), customerLanguage, invoiceEntities);
                    break;
                default:
                    description = "Insurance unknown !!!";
                    break;
            }

        } else {
            if (customerInvoiceGenerator.getSettingOrModule().isModuleBudgetProtection()) {
                switch (customerGarmentInsurance) {
                    case 0:
                        invLineSubType = 26;
                        break;
                    case 1:
                        invLineSubType = 27;
                        break;
                    case 2:
                        invLineSubType = 28;
                        break;
                    case 3:
                        invLineSubType = 29;
                        break;
                    case 4:
                        invLineSubType = 30;
                        break;
                    default:
                        description = "Insurance unknown !!!";
                        break;
                }
            } else {
                switch (plpcImageCare) {
                    case 1:
                        invLineSubType = 19;
                        description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(19)), customerLanguage, invoiceEntities);
                        break;
                    case 2:
                        invLineSubType = 20;
                        description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(20)), customerLanguage, invoiceEntities);
                        break;
                    case 3:
                        invLineSubType = 21;
                        description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(21)), customerLanguage, invoiceEntities);
                        break;
                    case 4:
                        invLineSubType = 22;
                        description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(22)), customerLanguage, invoiceEntities);
                        break;
                    case 5:
                        invLineSubType = 23;
                        description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(23)), customerLanguage, invoiceEntities);
                        break;
                    case 6:
                        invLineSubType = 24;
                        description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(24)), customerLanguage, invoiceEntities);
                        break;
                    case 7:
                        invLineSubType = 25;
                        description = getInvLineSubTypeDescription(invoiceLineSubtypeDescriptionHS.get(String.valueOf(25)), customerLanguage, invoiceEntities);
                        break;
                    default:
                        description = "Insurance unknown !!!";
                        break;
                }
            }
        }

        return new InfoForInsuranceLineDTO(invLineSubType, description);

    }

    /**
     * Returns the subtype description in the customer's language or else in the plant language,
     * and an empty string when neither exists. invLineSubType must be non-null, since it is
     * dereferenced first.
     */
    protected String getInvLineSubTypeDescription(InvoiceLineSubType invLineSubType, Language customerLanguage, InvoiceEntities invoiceEntities) throws ServerArchipelException {
        DescriptionObject dObj = invLineSubType.getDescription(customerLanguage);
        // if description for customer language is missing, but plant default language is available use it
        if (dObj == null) {
            dObj = invLineSubType.getDescription(invoiceEntities.getPlantLanguage());
        }
        if (dObj != null) {
            return dObj.getDescription();
        } else {
            return "";
        }
    }

    /**
     * Returns the customer's last invoiced billing date only when isDeliveryDaysUS is true and
     * getDirectInvoiceHandlingCharges equals 1; every other case returns null without a database
     * call.
     */
    public Date getLastCustomerBillingDate(InvoiceHeader invoiceHeader, InvoiceSettingAndModulesReader settingModule) throws ServerArchipelException {
        Date lastCustomerInvoicedBillingDate = null;
        if (settingModule.isDeliveryDaysUS()) {
            if (settingModule.getDirectInvoiceHandlingCharges() == 1) {
                lastCustomerInvoicedBillingDate = pdInvoiceHeader.getLastCustomerInvoicedBillingDate(invoiceHeader.getCustomer().getID());
            }
        }
        return lastCustomerInvoicedBillingDate;
    }

    public void loadProductGroupFromList(ProductGroup productGroup) throws ServerArchipelException {
        pdProductGroup.loadInfo(productGroup);
    }

    /**
     * Uses the same language fallback as the subtype lookup, but a null type yields null, and a
     * type with no description in either language yields its factory description instead of an
     * empty string.
     */
    protected String getInvLineDescription(InvoiceLineType invLineType, Language customerLanguage, InvoiceEntities invoiceEntities) throws ServerArchipelException {
        if (invLineType == null) {
            return null;
        }
        DescriptionObject dObj = invLineType.getDescription(customerLanguage);
        // if description for customer language is missing, but plant default language is available use it
        if (dObj == null) {
            dObj = invLineType.getDescription(invoiceEntities.getPlantLanguage());
        }
        if (dObj != null) {
            return dObj.getDescription();
        } else {
            return invLineType.getFactoryDescription();
        }
    }

    /**
     * Weighing-category variant of the check above: the caller supplies the zero-line decision
     * directly, and the missing-price message goes to the warning log rather than the process log,
     * so wCategory must be non-null whenever the price is -999.
     */
    public boolean checkInvoiceLineData(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, WeighingCategory wCategory, double price, double billQuantity, boolean zeroLines) {
        // log a message to warn for a missing price
        if (price == -999) {
            customerInvoiceGenerator.write_warningLOG("\t\tWeighing price not found for : Weighing category " + wCategory.getCode() + ", Bill Quantity " + billQuantity);
        }
        if (price == 0 || billQuantity == 0) {
            return zeroLines;
        }
        return true;
    }

    /**
     * Builds a one-entry map from the given states value to the tax groups the tax definition
     * helper lists for suppression; that list is stored as returned, even when it is null.
     */
    public Map<States, ArrayList<TaxGroup>> retrieveSuppressTaxesPerStatePerTaxGroup(States states) throws ServerArchipelException {
        Map<States, ArrayList<TaxGroup>> suppressTaxesPerStatePerTaxGroup = new HashMap();
        ArrayList<TaxGroup> suppressPerTaxGroup = pdTaxDefinition.getTaxGroupsToSuppress(states);
        suppressTaxesPerStatePerTaxGroup.put(states, suppressPerTaxGroup);
        return suppressTaxesPerStatePerTaxGroup;
    }

    /**
     * Totals the delivery-note quantities that belong to one plpc and returns them keyed by
     * AMOUNTS. Each matching note line is counted, logged and then removed from its note. After
     * the loop, the per-scheme piece counts go to the rent entities and the notes go to
     * reduceDataToProcess. Weekly sums per YearWeek feed the free-of-charge amount. With null
     * deliveryNotes only AMOUNTTOMINUS can be nonzero, and only when the free quantity frequency
     * is not 0.
     */
    public HashMap<AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS, Double> calculateDeliveredAmount(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ArrayList<?> deliveryNotes, ProductListPerCustomer plpc) throws ServerArchipelException {
        HashMap<AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS, Double> calculatedAmounts = new HashMap();
        double deliveredAmount = 0;
        double deliveredAmountCOG = 0;
        double replaceAmount = 0;
        double replaceAmountLoss = 0;
        double autoReplaceAmount = 0;
        double deliveredAmountIncludingNoCharge = 0;
        double deliveredQtyPerInventory = 0;
        PackingNote deliveryNote = null;
        ArrayList deliveryNoteLines = null;
        Iterator itDelNoteLines = null;
        PackingNoteLine delNoteLine = null;
        // prevDistribPoint, prevDate and found drive the rule that counts auto-replacement once
        // per day and distribution point; the two prev values are updated after each whole note,
        // not after each line.
        long prevDistribPoint = -1;
        long prevProd = -1;// Product -- to calculate max per product
        boolean found = false;
        java.util.Date prevDate = null;
        int deliveredAmt;
        AbstractInvoiceLineGenerator.YearWeek yw = null;
        HashMap<AbstractInvoiceLineGenerator.YearWeek, Integer> htable = new HashMap();
        // Customer.COGFlag == yes qty up to max. supplied was charged for COG 
        boolean createWashCOGLine = plpc.isCOGEnabled(customerInvoiceGenerator.getSettingOrModule().isSsCogEnabled()) || plpc.getChargeWashesOnlyForCOG() == 0;
        // Pieces for Unknown members charged is by deliveryScheme
        // Every distinct product/delivery scheme / category can have diff. price, so keep #pieces / Product/
        HashMap<DeliveryScheme, Integer> delAmountsPerScheme = new HashMap();
        // Null notes skip all counting, the scheme hand-off and the data reduction; only the
        // free-of-charge step further down still runs.
        if (deliveryNotes != null) {
            Iterator<?> it = deliveryNotes.iterator();
            while (it.hasNext()) {
                deliveryNote = (PackingNote) it.next();
                deliveryNoteLines = deliveryNote.getAllPackingNoteLines();
                if (deliveryNoteLines != null) {
                    itDelNoteLines = deliveryNoteLines.iterator();
                    while (itDelNoteLines.hasNext()) {
                        delNoteLine = (PackingNoteLine) itDelNoteLines.next();

                        // A plpc with size code "*" matches any size, as lineBelongToPLPC shows;
                        // lines that do not match stay on the note for other plpcs.
                        if (lineBelongToPLPC(plpc, delNoteLine.getProduct(), delNoteLine.getSizeDefinition(), delNoteLine.getFinishingMethod())) {
                            // add to the stats for max per week ???
                            yw = new AbstractInvoiceLineGenerator.YearWeek(deliveryNote.getDeliveryDate());
                            // Writes the reduced amount back into the note line itself, so the
                            // replacement quantity is also missing from
                            // DELIVEREDAMOUNTINCLUDINGNOCHARGE and from anything that reads the
                            // line later.
                            if (plpc.isDeliverReplaceQty() && customerInvoiceGenerator.getSettingOrModule().isForCompanyPCO()) {
                                delNoteLine.setDeliveredAmount(delNoteLine.getDeliveredAmount() - delNoteLine.getReplacementQty());
                            }
                            // Lines removed here are dropped from the note without being counted
                            // in any total, weekly sum or scheme count.
                            if (plpc.getBillingMethod() == 4) {
                                if (plpc.getChargeWashesOnlyForCOG() == 4 && deliveryNote.getOrigin() == 4) {
                                    customerInvoiceGenerator.write_debugMessage(5, "Removing line as Sales : DelivNote=" + deliveryNote.getNoteNumber() + ", DelAmt=" + delNoteLine.getDeliveredAmount() + ", ReplAmt=" + delNoteLine.getReplacementQty() + ", AutoReplAmt=" + delNoteLine.getAutoReplacementQty() + (createWashCOGLine ? ", DelAmtCOG=" + delNoteLine.getDeliveredCogQty() + ", NoChargeFirstIssueCOG=" + delNoteLine.getNoChargeFirstIssueCog() : " "));
                                    itDelNoteLines.remove();
                                    continue;
                                }
                            }
                            // eliminate from delivered amt the replacement and no charge qty. From Final Invoice no charge SALES records are not eliminated
                            deliveredAmt = delNoteLine.getDeliveredAmount() - delNoteLine.getNoChargeFirstIssue() - delNoteLine.getNoChargeActiveSeason() - delNoteLine.getNoChargeFirstIssueCog()
                                    - delNoteLine.getNoChargeGDDeliveryForPool() - delNoteLine.getNoChargeGDDeliveryForPoolCOG();
                            // With COG counting on, COG pieces move out of the wash quantity and
                            // into deliveredAmountCOG, net of their own no-charge pieces. Example:
                            // delivered 10, first-issue no-charge 1, COG 4 with first-issue COG
                            // no-charge 2 and pool COG no-charge 1. That gives deliveredAmt
                            // 10-1-2-1=6, then 6-4+3=5, and COG 4-2-1=1.
                            if (createWashCOGLine) {
                                deliveredAmt -= delNoteLine.getDeliveredCogQty();
                                deliveredAmt += delNoteLine.getNoChargeFirstIssueCog() + delNoteLine.getNoChargeGDDeliveryForPoolCOG();
                                deliveredAmountCOG += (delNoteLine.getDeliveredCogQty() - delNoteLine.getNoChargeFirstIssueCog() - delNoteLine.getNoChargeGDDeliveryForPoolCOG());
                            }
                            // Weekly totals use the net wash quantity after the COG adjustment;
                            // YearWeek is the key, so lines from notes in the same week share one
                            // entry.
                            if (htable.containsKey(yw)) {
                                Integer amount = htable.get(yw);
                                htable.put(yw, (amount + deliveredAmt));
                            } else {
                                htable.put(yw, deliveredAmt);
                            }
                            // pieces per delivery scheme
                            if (plpc.isStraightEvenExchange()) {
                                // Straight even exchange plpcs read the
                                // PackingNoteLinePerDelScheme records and other plpcs read the
                                // PnLinePerDelSchemeNonSee records; either way, quantities are
                                // summed per DeliveryScheme across all matching lines and notes.
                                if (delNoteLine.getAllDeliverySchemes() != null) {
                                    Iterator itSchemes = delNoteLine.getAllDeliverySchemes().iterator();
                                    while (itSchemes.hasNext()) {
                                        PackingNoteLinePerDelScheme pnlds = (PackingNoteLinePerDelScheme) itSchemes.next();
                                        if (delAmountsPerScheme.containsKey(pnlds.getDeliveryScheme())) {
                                            Integer amount = delAmountsPerScheme.get(pnlds.getDeliveryScheme());
                                            delAmountsPerScheme.put(pnlds.getDeliveryScheme(), amount + pnlds.getDeliveredQty());
                                        } else {
                                            delAmountsPerScheme.put(pnlds.getDeliveryScheme(), pnlds.getDeliveredQty());
                                        }
                                    }
                                }
                            } else {
                                if (delNoteLine.getAllDeliverySchemesNonSee() != null) {
                                    Iterator itSchemes = delNoteLine.getAllDeliverySchemesNonSee().iterator();
                                    while (itSchemes.hasNext()) {
                                        PnLinePerDelSchemeNonSee pnldsNonSee = (PnLinePerDelSchemeNonSee) itSchemes.next();
                                        if (delAmountsPerScheme.containsKey(pnldsNonSee.getDeliveryScheme())) {
                                            Integer amount = delAmountsPerScheme.get(pnldsNonSee.getDeliveryScheme());
                                            delAmountsPerScheme.put(pnldsNonSee.getDeliveryScheme(), amount + pnldsNonSee.getDeliveredQty());
                                        } else {
                                            delAmountsPerScheme.put(pnldsNonSee.getDeliveryScheme(), pnldsNonSee.getDeliveredQty());
                                        }
                                    }
                                }
                            }
                            // totals
                            deliveredAmount += deliveredAmt;
                            replaceAmount += delNoteLine.getReplacementQty();
                            replaceAmountLoss += delNoteLine.getReplacementLossQty();
                            // For srcMethod 2 or 3, auto-replacement is counted per day and
                            // distribution point rather than per line. Apart from the first
                            // matching line, a quantity is added only when the current note
                            // differs from the note iterated before it in distribution point,
                            // delivery date or both. Because the prev values change only after a
                            // whole note, every matching line of a changed note adds its quantity,
                            // and lines of a note with the previous note's day and point add none.
                            if (plpc.getSrcMethod() == 2 || plpc.getSrcMethod() == 3) {
                                // have to add only once the qty if same day and same DP (and different product+size+finmeth)
                                if ((prevDistribPoint != deliveryNote.getDistributionPoint().getID() && ABSUtil.compareSQLDates(prevDate, deliveryNote.getDeliveryDate()) != 0) || (prevDate != null && ABSUtil.compareSQLDates(prevDate, deliveryNote.getDeliveryDate()) == 0 && prevDistribPoint != -1 && prevDistribPoint != deliveryNote.getDistributionPoint().getID()) || (prevDate != null && prevDistribPoint == deliveryNote.getDistributionPoint().getID() && ABSUtil.compareSQLDates(prevDate, deliveryNote.getDeliveryDate()) != 0) || found == false) {
                                    autoReplaceAmount += delNoteLine.getAutoReplacementQty();
                                    found = true;
                                }
                            } else {
                                autoReplaceAmount += delNoteLine.getAutoReplacementQty();
                            }
                            // Uses the line's delivered amount as stored, which is after any
                            // replacement reduction above but before the no-charge deductions.
                            deliveredAmountIncludingNoCharge += delNoteLine.getDeliveredAmount();
                            // debug
                            customerInvoiceGenerator.write_debugMessage(5, "DelivNote=" + deliveryNote.getNoteNumber() + ", DelAmt=" + deliveredAmt + ", DelAmtNoCharge=" + (delNoteLine.getDeliveredAmount() - deliveredAmt) + ", ReplAmt=" + delNoteLine.getReplacementQty() + ", AutoReplAmt=" + delNoteLine.getAutoReplacementQty() + (createWashCOGLine ? ", DelAmtCOG=" + delNoteLine.getDeliveredCogQty() + ", NoChargeFirstIssueCOG=" + delNoteLine.getNoChargeFirstIssueCog() : " "));
                            // Removing the counted line from its note stops a later call for
                            // another plpc over the same notes from counting it again.
                            itDelNoteLines.remove();
                        }
                    }
                }

                // Updated once per note, including notes with no lines or no matches, so the next
                // note is always compared with this one.
                prevDistribPoint = deliveryNote.getDistributionPoint().getID();
                prevDate = deliveryNote.getDeliveryDate();
            }

            // Reuses the rent entities already held in the generator's parameters or obtains a new
            // bean, then stores it back so the per-scheme counts stay reachable through the
            // generator.
            InvoiceLineRentInvoiceEntities iLR_InvoiceEntities = customerInvoiceGenerator.getParam().getiLR_InvoiceEntities();
            if (iLR_InvoiceEntities == null) {
                iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);
            }
            iLR_InvoiceEntities.setDelAmountsPerScheme(delAmountsPerScheme);
            customerInvoiceGenerator.getParam().setiLR_InvoiceEntities(iLR_InvoiceEntities);
            // Runs after the counting loop, which has already removed the matched lines from the
            // notes passed here.
            customerInvoiceGenerator.reduceDataToProcess(CustomerCollection.DELIVERYNOTE, deliveryNotes);
        }
        
        double amountToMinus = 0;
        Iterator<Integer> itAmounts = null;
        Integer amount = null;
        // With frequency 0, the free allowance applies per YearWeek and is capped by that week's
        // total; otherwise the plpc allowance is taken once as it stands. Example: weekly totals 7
        // and 3 with 5 free give 5+3=8, while any other frequency gives 5 whatever was delivered.
        if (plpc.getFreeQtyFrequency() == 0) {
            // weekly
            itAmounts = htable.values().iterator();
            while (itAmounts.hasNext()) {
                amount = itAmounts.next();
                amountToMinus += Math.min(amount, plpc.getQtyFreeOfCharge());
            }
            
        } else {
            // monthly
            amountToMinus = plpc.getQtyFreeOfCharge();
        }
        
        // Every AMOUNTS key used here is present in the result, with 0 for each total that no
        // matching line contributed to.
        calculatedAmounts.put(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.DELIVEREDAMOUNT, deliveredAmount);
        calculatedAmounts.put(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.AUTOREPLACEAMOUNT, autoReplaceAmount);
        calculatedAmounts.put(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.DELIVEREDAMOUNTCOG, deliveredAmountCOG);
        calculatedAmounts.put(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.REPLACEAMOUNT, replaceAmount);
        calculatedAmounts.put(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.REPLACEAMOUNTLOSS, replaceAmountLoss);
        calculatedAmounts.put(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.DELIVEREDAMOUNTINCLUDINGNOCHARGE, deliveredAmountIncludingNoCharge);
        calculatedAmounts.put(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.DELIVEREDQTYPERINVENTORY, deliveredQtyPerInventory);
        calculatedAmounts.put(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.AMOUNTTOMINUS, amountToMinus);
        
        return calculatedAmounts;
        
    }
    
    /**
     * A line belongs to the plpc when product and finishing method are equal and the size is equal
     * or the plpc size code is "*". A null plpc, or a null product, size, finishing method or size
     * code on it, gives false rather than an exception; the line's own values may be null and then
     * simply fail equals. Example: a plpc with size "*" matches a line of any size for the same
     * product and finishing method.
     */
    public boolean lineBelongToPLPC(ProductListPerCustomer plpc, Product product, SizeDefinition sizeDef, FinishingMethod finMeth) {
        if (plpc == null) {
            return false;
        }
        if (plpc.getProduct() == null) {
            return false;
        }
        if (plpc.getSizeDefinition() == null) {
            return false;
        }
        if (plpc.getFinishingMethod() == null) {
            return false;
        }
        if (plpc.getSizeDefinition().getCode() == null) {
            return false;
        }
        return plpc.getProduct().equals(product) && ((plpc.getSizeDefinition().equals(sizeDef)) || plpc.getSizeDefinition().getCode().equals("*")) && plpc.getFinishingMethod().equals(finMeth);
    }

    /**
     * Builds a map from each invoice line type number to the customer's special charges that the
     * type also defines, using PersistentObject.intersect. Only non-null types with
     * isDefineSpecialCharge set get an entry, and two types with the same type number leave the
     * later type's list. invoiceLineTypes itself must be non-null, since the loop iterates it
     * directly.
     */
    public Map<Integer, ArrayList<SpecialCharge>> initInvLineTypeSpecialCharges(Customer cu, ArrayList<InvoiceLineType> invoiceLineTypes) throws ServerArchipelException {
        // return hashtable with a list of the special charges per invoice line type
        // intersection made only once to optimize CPU time

        Map<Integer, ArrayList<SpecialCharge>> invLineTypeCustSpecCharges = new HashMap();
        Customer customer = cu;
        // first scan list of invoice line types for valued define special charges


        for (InvoiceLineType invoiceLineType : invoiceLineTypes) {
            if (invoiceLineType != null && invoiceLineType.isDefineSpecialCharge()) {
                // add in the hashtable the list of special charges for this invoice line type
                invLineTypeCustSpecCharges.put(invoiceLineType.getType(), (ArrayList<SpecialCharge>) PersistentObject.intersect(customer.getAllSpecialCharges(), invoiceLineType.getSpecialCharges()));

            }
        }

        return invLineTypeCustSpecCharges;
    }
    
    /**
     * Reloads the customer's special charges, stores them on the customer, and returns a map
     * holding a 0.0 total per charge, in the shape addSpecialChargesToInvLine accumulates into. It
     * returns null when the load gives null.
     */
    public Map<SpecialCharge, Double> initSpecialChargesAmounts(Customer customer,Date invoiceDate) throws ServerArchipelException {
        //keep the amounts per special charge to fill in invHead
        customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID(), false, false, true, true));
        // The customer's list has already been replaced at this point, so a null load also leaves
        // the customer holding no charges.
        if (customer.getAllSpecialCharges() == null) {
            return null;
        }

        // Sized to the charge count; each charge gets its own 0.0 entry, and charges that are
        // equal collapse into one key.
        Map<SpecialCharge, Double> specChargesAmounts = new HashMap<>(customer.getAllSpecialCharges().size());
        Iterator<SpecialCharge> it = customer.getAllSpecialCharges().iterator();
        while (it.hasNext()) {
            SpecialCharge specialCharge = it.next();
            // use a record per charge - gather the amounts for the total invoice special charges  
            specChargesAmounts.put(specialCharge, new Double(0));
        }
        return specChargesAmounts;
    }
    
    /**
     * Uses the same load and flags as initSpecialChargesAmounts, but returns the list without
     * storing it on the customer.
     */
    public ArrayList<SpecialCharge> getCustomerAllSpecialCharges(Customer customer) throws ServerArchipelException {
        return pdCustomerSpecialCharge.loadAll(customer.getID(), false, false, true, true);
    }
    
    public boolean isWashOrRentCreted(){
        return false;
    }
    
    public void loadProductGroupPerCustomer(ProductGroupPerCustomer pgpc) throws ServerArchipelException  {
        pdProductGroupPerCustomer.loadInfo(pgpc, false);
    }
    
///////////////////////////////Inventory Category
     //first to be used for RENT invoice generator but maybe to enlarge for washing
    public InventoryCategory getInventoryCategory(Hashtable allInventoryCategory, InvoiceHeader invoiceHeader,long productID,long clientCategoryID,boolean customerIsCappedClientInvoice, int useForInvoicing) throws ServerArchipelException {
       // only for customers with setting "Capped Invoice"
       if (allInventoryCategory != null && !allInventoryCategory.isEmpty() && customerIsCappedClientInvoice && clientCategoryID >= 1){
           // Keys are built as clientCategoryID*useForInvoicing*productID; for example, category
           // 12, use 1 and product 345 give "12*1*345", so the table must be keyed the same way. A
           // null or empty table, a customer without capped invoicing, or a category id below 1
           // returns null without a lookup.
           return (InventoryCategory)allInventoryCategory.get(clientCategoryID+"*"+useForInvoicing+"*"+productID);
       }
        return null;
    }
    
     //get list of end dates of weeks for deliveries
    protected ArrayList getDistinctEndOfWeeksDeliveryDates(ArrayList deliveryNotes,ArrayList cDeliveryNoteLines,InvoiceSettingAndModulesReader settingModule) {
        // Collects each distinct week-end date once, in first-seen order; duplicates are found
        // with contains, so Date equality decides them.
        ArrayList deliveryDates = new ArrayList();

        if (deliveryNotes != null && deliveryNotes.size() >= 1) {
            boolean forCompanyLLG = settingModule.isForCompanyLLG();
            Iterator itDNotes = deliveryNotes.iterator();
            while (itDNotes.hasNext()) {
                PackingNote pn = (PackingNote) itDNotes.next();
                // Notes with a free-of-charge reason add no week.
                if (pn.getFreeOfChargeReason() == null) {
                    Date endOfWeek = ABSUtil.getDateLastDayOfWeek(pn.getDeliveryDate());
                    // The one-day shift applies only to packing notes; the client delivery note
                    // weeks added below keep the plain week end.
                    if (forCompanyLLG) {
                        //*PlantArLLGProcessingFeature
                        endOfWeek = ABSUtil.getDatePlusDays( endOfWeek, -1);
                    }
                    if (!deliveryDates.contains(endOfWeek)){
                        deliveryDates.add(endOfWeek);
                    }
                }
            }
        }
        if (cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1) {
            Iterator itCDNotes = cDeliveryNoteLines.iterator();
            while (itCDNotes.hasNext()) {
                ClientDeliveryNoteLine pn = (ClientDeliveryNoteLine) itCDNotes.next();
                // Client delivery note lines are not filtered by a free-of-charge reason and take
                // the week end of their parent note's delivery date.
                Date endOfWeek = ABSUtil.getDateLastDayOfWeek(pn.getClientDeliveryNote().getDeliveryDate());
                if (!deliveryDates.contains(endOfWeek)) {
                   deliveryDates.add(endOfWeek);
                }
            }
        }
        return deliveryDates;
    }
    
    /** Build list of active prices per week */
    public void buildPricesPerDate(InvoiceSettingAndModulesReader settingOrModuleReader, long invFrequencyID, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, int priceListType, HashMap allActivePriceListsPerDate, HashMap allActiveRENTPricesPerDateForSize, boolean directInvoiceAllServices) throws ServerArchipelException {
        // directInvoiceAllServices->Invoice every week, so it can allow mutliple prices per inv period such as Every 2/4,8 weeks!
        
        if (allActivePriceListsPerDate == null) {
            // A null price-list map returns before the billing method is touched, so nothing is
            // modified.
            return;
        }
        // Module flags and settings are read once here and reused in every date conversion below.
        boolean hasBDE = settingOrModuleReader.hasModule("BDE");
        boolean hasBM2Excess = settingOrModuleReader.hasModule("BM2EXCESS");
        int invoicePriceDeterminationMethod = settingOrModuleReader.getInvoicePriceDeterminationMethod();
        boolean forCompanyLLG = settingOrModuleReader.isForCompanyLLG();
        boolean hasInvoiceSubscriptions = settingOrModuleReader.isHasInvoiceSubscriptions();
        GenericPrice gPrice = null;
        Date date = null;
        
        // to enable 12 week invoicing for everyone, including "by week" customers, the billing method for the process forced to lump sum = full weekly amount
        // is restored at the end
        int savBillingMethod = plpc.getBillingMethod();
        // Billing method 0 is switched to 3 on the plpc itself while this method runs, which
        // changes the getLastDayOfWeek decisions and the changes-per-week test; the saved value is
        // written back after whichever branch runs.
        if (savBillingMethod == 0) {
            plpc.setBillingMethod(3);
        }
        // Invoice Price Determination Method is per plant (Department Setting Pricing)
        
        if (invoicePriceDeterminationMethod == 0 || invFrequencyID == 115 || (invFrequencyID == 0 && directInvoiceAllServices == false)) {
            // usually in this case we get only one or two prices in array list
            double price = -999;
            // Single-price branch: the earliest key after sorting is turned into a week date, and
            // the one price found for it is copied to every week in the map. The price stays -999
            // when no price list or no price is found. Example: keys in two weeks with one price
            // of 3.00 give both week dates 3.00.
            ArrayList allActivePriceListsPerDateKey = new ArrayList<Date>(allActivePriceListsPerDate.keySet());
            Collections.sort(allActivePriceListsPerDateKey);
            Iterator itP = allActivePriceListsPerDateKey.iterator();
            if (itP.hasNext()) {
                date = getLastDayOfWeek(invoiceHeader.getNextPeriodStartDate(), invFrequencyID, plpc, (Date) itP.next(), hasBDE, directInvoiceAllServices);

                if (forCompanyLLG) {
                  //*PlantArLLGProcessingFeature
                   date = ABSUtil.getDatePlusDays( date, -1);
                }
                // The lookup uses the converted date, not the raw key, so a price list is found
                // only when that converted date is itself a key of the map.
                ArrayList priceLists = (ArrayList) allActivePriceListsPerDate.get(date);
                gPrice = null;
                if (priceLists != null) {
                    // Plpcs with merchandise type 2, billing method 1, changes per week and price
                    // list type 2 use the changes-per-week price query; all others use findPrice
                    // on the lists for that date.
                    if ((plpc.getProduct().getTypeOfMerchandise() == 2) && (plpc.getBillingMethod() == 1) && (plpc.isChangesPerWeek()) && (priceListType == 2)) {
                        gPrice = pdPrices.findChangesPerWeekPrice(2, plpc.getNumberWashesSpecialTreatment(), invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), true);
                        plpc.setCurrentPrice(priceListType, gPrice);
                    } else {
                        gPrice = pdPrices.findPrice(priceListType, priceLists, plpc, invoiceHeader.getEndDate(), true);
                        plpc.setCurrentPrice(priceListType, gPrice);
                    }
                }
                if (gPrice != null) { // taking the first price found. In principle, they should be all the same!
                    price = gPrice.getPrice();
                    // The conversion depends on the invoice's own frequency id, not on
                    // invFrequencyID, and only for price list type 2; it multiplies by 4.33 unless
                    // BM2EXCESS is present.
                    if ((invoiceHeader.getInvoiceFrequency().getID() == 115) && (priceListType == 2)) {
                        price = transformInMonthlyPrice(price, invoiceHeader, 4.33, hasBM2Excess);
                    }
                }
            }
            // Keys are visited unsorted here; each is converted the same way and every resulting
            // week date gets the same price, so different keys in the same week share one entry.
            itP = allActivePriceListsPerDate.keySet().iterator();
            while (itP.hasNext()) {
                date = getLastDayOfWeek(invoiceHeader.getNextPeriodStartDate(), invFrequencyID, plpc, (Date) itP.next(), hasBDE, directInvoiceAllServices);
                if (forCompanyLLG) {
                  //*PlantArLLGProcessingFeature
                   date = ABSUtil.getDatePlusDays( date, -1);
                }
                allActiveRENTPricesPerDateForSize.put(date, price);
            }
            
        } else {
            // Multi-price branch: it first gathers every distinct PriceListPerCustomer found under
            // the converted key dates, then asks the helper once for all prices across the invoice
            // period, then picks a price for each week.
            Iterator itP = allActivePriceListsPerDate.keySet().iterator();
            // take all the prices in the list order them with priority, start date etc and save the most up to date for each delivery week >
            Date dummyDate = null;
            boolean found;
            Iterator it;
            ArrayList priceLists = null;
            ArrayList pl = null;
            boolean priceAddedToActivePricesPerDate;
            PriceListPerCustomer pc = null;
            ArrayList foundPrices = null;
            while (itP.hasNext()) {
                // With determination method 2 and price list type 1 or 4, the raw key is used as
                // the date, without week-end conversion or the one-day shift.
                if (invoicePriceDeterminationMethod == 2 && (priceListType == 1 || priceListType == 4)) {
                    date = (Date) itP.next();
                } else {
                    date = getLastDayOfWeek(invoiceHeader.getNextPeriodStartDate(), invFrequencyID, plpc, (Date) itP.next(), hasBDE, directInvoiceAllServices);
                    if (forCompanyLLG) {
                        //*PlantArLLGProcessingFeature
                        date = ABSUtil.getDatePlusDays( date, -1);
                    }
                }
                pl = (ArrayList) allActivePriceListsPerDate.get(date);
                if (pl != null && pl.size() > 0) {
                    // gather all price lists to find just ONE generic price !!!
                    if (priceLists == null) {
                        priceLists = new ArrayList();
                    }
                    it = pl.iterator();
                    while (it.hasNext()) {
                        pc = (PriceListPerCustomer) it.next();
                        if (!priceLists.contains(pc)) {
                            priceLists.add(pc);
                        }
                    }
                }
            }
            
            // When no price list was found under any date, foundPrices stays null and the plpc's
            // current price is cleared further down.
            if (priceLists != null) {
                // The lists are sorted with PriceListsComparator before the query; the per-week
                // choice below then relies on each price's own priority value.
                Collections.sort(priceLists, new AbstractInvoiceLineGenerator.PriceListsComparator());
                if ((plpc.getProduct().getTypeOfMerchandise() == 2) && (plpc.getBillingMethod() == 1) && (plpc.isChangesPerWeek()) && (priceListType == 2)) {
                    foundPrices = pdPrices.findChangesPerWeekPrice(2, plpc.getNumberWashesSpecialTreatment(), invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), true);
                } else {
                    // With invoice subscriptions, a known next-period end and a plpc activated
                    // after the invoice end, prices are searched up to the next period's end
                    // instead of the invoice end.
                    Date endDateForPriceDetermination = (hasInvoiceSubscriptions
                            && invoiceHeader.getNextPeriodEndDate() != null && (ABSUtil.compareSQLDates(plpc.getDateActive(),invoiceHeader.getEndDate())>0)
                            ? invoiceHeader.getNextPeriodEndDate() : invoiceHeader.getEndDate());
                    // MUST go through ALL the prices with priority order!
                    // find for each week (kept in the allActivePriceListsPerDate), the matching generic price
                    foundPrices = pdPrices.findAllPrices(priceListType, priceLists, plpc, invoiceHeader.getStartDate(), endDateForPriceDetermination, true);
                }
            }
            
            if (foundPrices != null && foundPrices.size() > 0) {
                itP = allActivePriceListsPerDate.keySet().iterator();
                found = false;
                Date maxDate = null;
                Date gPriceDate = null;
                while (itP.hasNext()) {
                    if (invoicePriceDeterminationMethod == 2 && (priceListType == 1 || priceListType == 4)) {
                        date = (Date) itP.next();
                    } else {
                        date = getLastDayOfWeek(invoiceHeader.getNextPeriodStartDate(), invFrequencyID, plpc, (Date) itP.next(), hasBDE, directInvoiceAllServices);
                        if (forCompanyLLG) {
                            //*PlantArLLGProcessingFeature
                            date = ABSUtil.getDatePlusDays(date, -1);
                        }
                    }
                    it = foundPrices.iterator();
                    dummyDate = null;
                    if (maxDate == null) {
                        maxDate = date;
                    }
                    // For each week, priority starts at 100 and follows each price until one is
                    // stored for that week; after that, only prices with an equal or lower number
                    // are considered, and a lower number resets the level. Lower numbers therefore
                    // win.
                    int priority = 100;
                    priceAddedToActivePricesPerDate = false;
                    while (it.hasNext()) {
                        gPrice = (GenericPrice) it.next();
                        if (gPrice == null) {
                            continue;
                        }
                        if (priority > gPrice.getPriority() || (!priceAddedToActivePricesPerDate))
                        {
                            // found a better priority
                            priority = gPrice.getPriority();
                        }
                        if (priority == gPrice.getPriority()) {
                            if (invoicePriceDeterminationMethod == 2 && (priceListType == 1 || priceListType == 4)) {
                                gPriceDate = gPrice.getStartDate();
                            } else {
                                gPriceDate = getLastDayOfWeek(invoiceHeader.getNextPeriodStartDate(), invFrequencyID, plpc, gPrice.getStartDate(), hasBDE, directInvoiceAllServices);
                            }
                            if (forCompanyLLG) {
                                //*PlantArLLGProcessingFeature
                                gPriceDate = ABSUtil.getDatePlusDays(gPriceDate, -1);
                            }
                            // For a week on or after the invoice start, a price is skipped when
                            // its own date lies after the week date, or when a price already
                            // stored for this week has a date on or after its own; otherwise it
                            // overwrites the week's entry. So among prices at the best level, the
                            // latest one not in the future wins. Example: for week date 10 March,
                            // level-1 prices dated 1 February and 1 March in either order leave
                            // the 1 March price. Weeks before the invoice start skip nothing and
                            // keep the last price at the level in list order.
                            if (!(((ABSUtil.compareSQLDates(gPriceDate, date) > 0) && (ABSUtil.compareSQLDates(date, invoiceHeader.getStartDate()) >= 0))//from this week
                                    || (dummyDate != null && (ABSUtil.compareSQLDates(dummyDate, gPriceDate) >= 0) && (ABSUtil.compareSQLDates(date, invoiceHeader.getStartDate()) >= 0)))) {
                                // Date was in the future, check all the records for the latest better date >
                                
                                allActiveRENTPricesPerDateForSize.put(date, gPrice.getPrice());
                                priceAddedToActivePricesPerDate = true;
                                dummyDate = gPriceDate;
                                // The plpc's current price follows the price stored for the latest
                                // week date seen so far, with maxDate starting at the first week
                                // visited.
                                if (ABSUtil.compareSQLDates(maxDate, date) <= 0)
                                {
                                    plpc.setCurrentPrice(priceListType, gPrice);
                                    maxDate = date;
                                }
                            }
                        }
                    }// while found
                    // Weeks with no qualifying price get -999, the value the line checks above
                    // treat as a missing price.
                    if (!allActiveRENTPricesPerDateForSize.containsKey(date)) {
                        allActiveRENTPricesPerDateForSize.put(date, -999d);//not found!
                    }
                }
            } else {
                // no price found for this plpcs
                plpc.setCurrentPrice(priceListType, null);
            }
        }
        ///restore >
        plpc.setBillingMethod(savBillingMethod);
    }

    /**
     * Returns weeklyPrice times the coefficient, rounded to the invoice currency's decimals, or
     * the price unchanged when it is -999 or BM2EXCESS is present. Example: 2.50 with 4.33 gives
     * 10.825 before rounding.
     */
    public double transformInMonthlyPrice(double weeklyPrice, InvoiceHeader invoiceHeader, double coefficient, boolean hasBM2Excess) {
        double monthlyPrice;
        if (weeklyPrice == -999 || hasBM2Excess) {
            return weeklyPrice;
        }
        monthlyPrice = weeklyPrice * coefficient;
        return ABSUtil.round(monthlyPrice, invoiceHeader.getCurrency().getDecimals());
    }

//////////////////////////////////////////////////////////////////////////////////
    private Date getLastDayOfWeek(Date invNextPeriodStartDate, long invFrequencyID, ProductListPerCustomer plpc, Date givenDate, boolean hasBDE, boolean directInvoiceAllServices) {
        Date date = null;
        // The given date is kept as it is only when BDE is present, the invoice has no next-period
        // start date, the frequency id is nonzero or direct invoicing is on, and the plpc has
        // billing method 1 without changes per week or billing method 3 with inventory billing
        // type 0 or 1. Every other combination returns the last day of the given date's week from
        // ABSUtil.
        if (hasBDE == true && invNextPeriodStartDate == null) {
            if ((invFrequencyID != 0) || (directInvoiceAllServices == true)) {
                if ((plpc.getBillingMethod() == 1 && !plpc.isChangesPerWeek()) || (plpc.getBillingMethod() == 3 && (plpc.getInventoryBillingType() == 1 || plpc.getInventoryBillingType() == 0))) {
                    // DO NOT USE custInvoicingFreq.getFrequency) || custInvoicingFreq.isDirectInvoice() but invoiceHeader.getNextPeriodDate()!!!
                    // customInvoicingFreq can be a frequency : Every second week, Every 4th week( bi-monthly)etc
                    // exit all the occurences (weeks) of orders even the ones that were excluded from invoicing
                    // select taking as fixed point the lastInvTaskKey, and the frequency and pick match only with the lastInvTaskKey+freq
                    // the one that matches!!!
                    // this is done in the method initOriginalDataCollection @DateFixes
                    date = givenDate;
                    // date including the end of prev date //this date is in the dummy week!!!
                } else {
                    date = ABSUtil.getDateLastDayOfWeek(givenDate);
                }
            } else {
                date = ABSUtil.getDateLastDayOfWeek(givenDate);
            }
        } else {
            date = ABSUtil.getDateLastDayOfWeek(givenDate);
        }
        return date;
    }
    
    /**
     * Applies the customer's own code and description to the product group when a
     * ProductGroupPerCustomer with a custom code exists; otherwise it loads the group's standard
     * data and resolves its description by language. The cache key ignores the customer, so a
     * record loaded with one customer is returned for any later customer asking for the same group
     * on this instance.
     */
    protected void fillPGDescription(Customer c, ProductGroup pg, InvoiceEntities invoiceEntities) throws ServerArchipelException {
        ProductGroupPerCustomer pgpc = null;
        //check if the pgpc for this customer/productgroup was not loaded already
        if (productGroupsPerCustomer.containsKey(pg)) {
            pgpc = (ProductGroupPerCustomer) productGroupsPerCustomer.get(pg);
        } else {
            pgpc = new ProductGroupPerCustomer();
            pgpc.setCustomer(c);
            pgpc.setProductGroup(pg);
            try {
                // Only a successful load is cached; a NoDataFoundException leaves the group
                // uncached, so the query repeats on the next call for it.
                pdProductGroupPerCustomer.loadInfo(pgpc, false);
                productGroupsPerCustomer.put(pg, pgpc);
            } catch (NoDataFoundException ndfe) {
                //no problem if there isn't the custom loaded!!
                //take the standard fields for productgroup
                pgpc = null;
            }
        }
        // A loaded record without a custom code is handled the same way as a missing one.
        if (pgpc == null || pgpc.getCustomCode() == null) {
            //standard matter
            invoiceEntities.getProductGroupFromList(pg);
            //Check the description
            updateStrDescription(pg, c.getLanguage(), invoiceEntities);

        } else {
            //keep product group code >
            pg.setCode(pgpc.getCustomCode());
            //add a description in the "neutral" language
            pg.addDescription(new DescriptionObject('X', null, pgpc.getCustomDescription()));
        }
    }

    public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(int invoiceLineType, int invoiceLineSubType) throws ServerArchipelException {
        return pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(invoiceLineType, invoiceLineSubType);
    }

    /**
     * Reorders the header's lines so that all InvoiceLineProduct lines come first and the others
     * follow, each part sorted by ComparatorInvoiceLineSpecialCode with the entities' line
     * sequences. Collections.sort is stable, so lines the comparator finds equal keep their order.
     * The header receives a new list object.
     */
    private void sortInvoiceLines(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
        if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) {
            return;
        }
        // split product lines from the other lines
        ArrayList<InvoiceLine> linesPreOrdered1 = new ArrayList();
        ArrayList<InvoiceLine> linesPreOrdered2 = new ArrayList();
        for (InvoiceLine lineCrt : invoiceHeader.getInvoiceLines()) {
            if (lineCrt instanceof InvoiceLineProduct) {
                linesPreOrdered1.add(lineCrt);
            } else {
                linesPreOrdered2.add(lineCrt);
            }
        }

        //sort the product lines by special code
        Map<Integer, Integer> invoiceLineSequences = invoiceEntities.getInvoiceLineSequences();
        Collections.sort(linesPreOrdered1, new ComparatorInvoiceLineSpecialCode(invoiceLineSequences, null));
        //sort the non product lines
        Collections.sort(linesPreOrdered2, new ComparatorInvoiceLineSpecialCode(invoiceLineSequences, null));
        // concatenate all the lines
        linesPreOrdered1.addAll(linesPreOrdered2);
        invoiceHeader.setInvoiceLines(linesPreOrdered1);
    }


}
