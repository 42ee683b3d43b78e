/*
 * Runs one generation over the customer's product list: the customer's data and settings are read
 * once per invoice header, and the subclass is then called once per product. Before each product
 * the per-product entities are reset and the product's amounts are read into fields. The
 * customer's delivery notes are shared by all products. Their line lists are saved before the loop
 * and put back after it, because counting a product's amounts takes lines out of them. Subclasses
 * supply the line building and may add dummy products or whole-list preparation through the hooks.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A line generator that works per product of the customer's product list (PLPC): for each product
 * it resets the per-product entities, reads the delivered, replaced and auto-replaced amounts of
 * the delivery notes for the product, and lets the subclass make the product's lines.
 */
public abstract class AbstractInvoiceLineGenerator_PLPCbased extends AbstractInvoiceLineGenerator {

	/** The amounts that the delivery notes give for one product (InvoiceLineUtilityBean.calculateDeliveredAmount). */
	public enum AMOUNTS {
		/**
		 * The keys of the map that getCalculatedAmounts_perPLPC returns; readDeliveredAmounts
		 * copies most of them into the double fields below.
		 */
		DELIVEREDAMOUNT,
		AUTOREPLACEAMOUNT,
		DELIVEREDAMOUNTCOG,
		REPLACEAMOUNT,
		REPLACEAMOUNTLOSS,
		DELIVEREDAMOUNTINCLUDINGNOCHARGE,
		DELIVEREDQTYPERINVENTORY,
		AMOUNTTOMINUS
	}

	/**
	 * Set by initializeMainData and initializePeriodicalMainData for each invoice header, and read
	 * by the subclass for every product of that header.
	 */
	protected Customer customer;
	protected ArrayList<ProductListPerCustomer> plpcs;
	protected ArrayList<PackingNote> deliveryNotes;
	protected ArrayList<PackingNote> deliveryNotesWihoutLines;
	protected ArrayList<SpecialCharge> specialCharges;
	protected HashMap<SpecialCharge, Double> custSpecChargeAmounts;
	protected ArrayList<StandardDeliveryLine> standardDeliveryLines;
	protected TaxGroup taxGroup;

	/**
	 * Replaced for each product in readDeliveredAmounts, so during doGenerateDirectLines(plpc,
	 * ...) it holds only that product's amounts.
	 */
	protected HashMap<AMOUNTS, Double> deliveredAmounts;
	/**
	 * These hold the current product's amounts; an amount that is missing from the map reads as 0.
	 */
	protected double deliveredAmount;
	protected double deliveredAmountCOG;
	protected double deliveredAmountIncludingNoCharge;
	protected double deliveredQtyPerInventory;
	protected double replaceAmount;
	protected double autoReplaceAmount;
	protected double amountToMinus;
	/** The customer's wearer inventories whose washes are still to invoice, copied for the product being invoiced. */
	protected ArrayList<WearerInventory> wearerInventoriesCopyForWash;

	protected double price;
	protected double discount;
	protected String delSchemeCode;
	protected boolean bExtend;
	protected boolean firstLineExtend;

	/**
	 * Module flags and integer settings cached once per header, so the per-product loop does not
	 * ask AppServer again.
	 */
	protected boolean isDeliveredQtyPerInventory;
	protected boolean hasImageCare;
	protected boolean hasEasyCare;
	protected int invoiceInsuranceMethod;
	protected int bm2TemporaryStopRentSetting;

	protected AbstractInvoiceLineGenerator_PLPCbased(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	/** The name of the line kind in the log ("WASH", "RENT" ...). */
	protected abstract String getClassName();

	/** Makes the lines of one product of the customer's product list. */
	public abstract void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** The customer of the header and the settings that the lines of every product read. */
	protected void initializeMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		this.customer = invoiceHeader.getCustomer();
		// The cast requires getCustSpecChargeAmounts to return a HashMap; any other Map type
		// throws ClassCastException here.
		this.custSpecChargeAmounts = (HashMap<SpecialCharge, Double>) invoiceEntities.getCustSpecChargeAmounts(customer, invoiceHeader.getInvoiceDate());
		this.isDeliveredQtyPerInventory = settingsAndModules.isModuleDeliveredQtyPerInventory();
		this.hasImageCare = settingsAndModules.isModuleImageCare();
		this.hasEasyCare = settingsAndModules.isModuleEasyCare();
		this.invoiceInsuranceMethod = settingsAndModules.getInvoiceInsuranceMethod();
		this.bm2TemporaryStopRentSetting = settingsAndModules.getBm2TemporaryStopRentSetting();
	}

	/** Writes the product list line that the lines are made for into the debug log of the run. */
	protected void loggingEUPLPCDetails(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) {
		// Debug level 3; a missing size or finishing method is logged as an empty code instead of
		// failing.
		custInvGen.write_debugMessage(3, "Customer " + invoiceHeader.getCustomer().getNumber() + ", product " + plpc.getProduct().getCode()
				+ ", size " + (plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getCode() : "") + ", finishing method "
				+ (plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getCode() : "") + ", billing method " + plpc.getBillingMethod());
	}

	/** The products and delivery notes of the customer, as the customer generator collected them. */
	protected boolean initializePeriodicalMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Main data comes first, so customer and settings are set even when the product list turns
		// out to be null.
		initializeMainData(invoiceHeader);
		plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
		deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		// Only a null product list stops the generation; an empty one still goes on, so the dummy
		// products from getDummyPLPCList are still processed.
		return plpcs != null;
	}

	/** The products that have no entry in the customer's product list but are to be invoiced; none by default. */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return new ArrayList<ProductListPerCustomer>();
	}

	/** What a generator prepares for all products before the lines of each; nothing by default. */
	protected void createListsAndLinesForAllPLPCs(ArrayList<ProductListPerCustomer> plpcLines, InvoiceEntities invoiceEntities,
			InvoiceHeader invoiceHeader, InvoiceParametersForCustomerDTO param, ArrayList<?> deliveryNotes) throws ServerArchipelException {
	}

	/**
	 * The lines of all products of the customer (with those of getDummyPLPCList), each after the
	 * per-product entities are reset and its delivered amounts are read. Reading the amounts takes
	 * the counted lines out of their delivery notes, so that no second product counts them; the
	 * notes get all their lines back afterwards, for the generators that bill them after this one
	 * (the washes).
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!initializePeriodicalMainData(invoiceHeader))
			return;
		custInvGen.write_debugMessage(1, "Create " + getClassName() + " Invoice Lines");
		// A copy, so adding the dummy products does not change the product list collection that
		// the customer generator holds.
		ArrayList<ProductListPerCustomer> allPLPCs = new ArrayList<ProductListPerCustomer>(plpcs);
		allPLPCs.addAll(getDummyPLPCList(invoiceHeader));
		// Called once, with the full list including dummies, before any product's amounts are
		// read.
		createListsAndLinesForAllPLPCs(allPLPCs, invoiceEntities, invoiceHeader, custInvGen.getParam(), deliveryNotes);
		// Each note's lines are copied into a new list, so removals made while counting do not
		// reach the saved copy; notes whose lines are null are not saved and are left as they end
		// up.
		HashMap<PackingNote, ArrayList> linesPerDeliveryNote = new HashMap<PackingNote, ArrayList>();
		if (deliveryNotes != null) {
			for (PackingNote deliveryNote : deliveryNotes) {
				if (deliveryNote.getAllPackingNoteLines() != null)
					linesPerDeliveryNote.put(deliveryNote, new ArrayList(deliveryNote.getAllPackingNoteLines()));
			}
		}
		// The order matters: reset before reading, and reading before generating, so no product
		// sees another product's entities or amounts.
		for (ProductListPerCustomer plpc : allPLPCs) {
			invoiceEntities.resetInvoiceEntitiesFor_PLPC();
			readDeliveredAmounts(plpc);
			doGenerateDirectLines(plpc, invoiceHeader);
		}
		// Runs only after every product is done, so the counted lines stay out of their notes
		// until the last product has been generated.
		for (Map.Entry<PackingNote, ArrayList> deliveryNoteLines : linesPerDeliveryNote.entrySet())
			deliveryNoteLines.getKey().setAllPackingNoteLines(deliveryNoteLines.getValue());
	}

	/** Sets the amount fields from the delivery notes for the product. */
	protected void readDeliveredAmounts(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Reads the deliveryNotes field that initializePeriodicalMainData set, and removes the
		// counted lines from those notes.
		deliveredAmounts = invoiceEntities.getCalculatedAmounts_perPLPC(custInvGen, deliveryNotes, plpc);
		deliveredAmount = amount(AMOUNTS.DELIVEREDAMOUNT);
		deliveredAmountCOG = amount(AMOUNTS.DELIVEREDAMOUNTCOG);
		deliveredAmountIncludingNoCharge = amount(AMOUNTS.DELIVEREDAMOUNTINCLUDINGNOCHARGE);
		deliveredQtyPerInventory = amount(AMOUNTS.DELIVEREDQTYPERINVENTORY);
		replaceAmount = amount(AMOUNTS.REPLACEAMOUNT);
		autoReplaceAmount = amount(AMOUNTS.AUTOREPLACEAMOUNT);
		amountToMinus = amount(AMOUNTS.AMOUNTTOMINUS);
		ArrayList<WearerInventory> forWash = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.WEARERINVENTORIES_FOR_WASH);
		// A fresh copy for every product, so what one product removes does not reach the next; a
		// null collection stays null.
		wearerInventoriesCopyForWash = forWash == null ? null : new ArrayList<WearerInventory>(forWash);
	}

	/**
	 * A null map or a missing key gives 0; for example, a map without AUTOREPLACEAMOUNT sets
	 * autoReplaceAmount to 0.0.
	 */
	private double amount(AMOUNTS name) {
		Double value = deliveredAmounts == null ? null : deliveredAmounts.get(name);
		return value == null ? 0D : value.doubleValue();
	}

	/** Whether the customer generator's plant has the invoice line type. */
	protected boolean isInvoiceLineTypeDefined(int invoiceLineType) throws ServerArchipelException {
		return custInvGen.isInvoiceLineTypeDefined(invoiceLineType);
	}
}
