/*
 * Builds budget protection invoice lines (line type 11) for one product-list-per-customer entry on
 * an invoice. doGenerateDirectLines returns early unless line type 11 is defined, the budget
 * protection module is on, both customer and entry carry budget protection settings, and the entry
 * bills on the invoice date. It then branches on the product's merchandise type: type 1 yields at
 * most one percentage-priced line, and type 2 checks four garment protection kinds, each producing
 * lines per wearer or one per product. Every path ends in createBudgetProtectionLine, which prices
 * the line, collects special charges, builds it and appends it to the header's line list.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineBudgetProtection extends AbstractInvoiceLineGenerator_PLPCbased {

	IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

	InvoiceLineBudgetProtection(){
		// The 11 passed here is the same invoice line type number checked and looked up throughout
		// the class.
		super(11, 0);
	}
	
	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		Customer customer = invoiceHeader.getCustomer();
		
		if (!isInvoiceLineTypeDefined(11))
			return;

		if (!settingsAndModules.isModuleBudgetProtection())
			return;
		
		// Either settings object being absent means no budget protection applies, and the later
		// code dereferences both without further checks.
		if (customer.getCustomerBudgetProtection() == null ||
			plpc.getPlpcBudgetProtection() == null)
			return;
		
		if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))
			return;

		createBudgetProtectionLines(customer, plpc, invoiceHeader,
									PersistentObject.union(specialCharges, invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(11)),
									custSpecChargeAmounts);
	}
	
	
	private void createBudgetProtectionLines(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, 
			ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {
		

		// Merchandise types other than 1 and 2 produce no lines.
		if (plpc.getProduct().getTypeOfMerchandise() == 1)
			createBudgetProtectionLinesForLinnen(customer, plpc, invoiceHeader, specialCharges, custSpecChargeAmounts);

		else if (plpc.getProduct().getTypeOfMerchandise() == 2)
			createBudgetProtectionLinesForGarment(customer, plpc, invoiceHeader, specialCharges, custSpecChargeAmounts);
	
	}
	
	private void createBudgetProtectionLinesForLinnen(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, 
			ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException{

		
		// Can not use the getMaterialMaintenancePercentage from the Customer budgetProtection
		if (customer.getCustomerBudgetProtection().getMaterialMaintenacePercentage() <= 0)
			return;
		
		// Billing method 1 excludes the Mmp Budget Protection
		if (plpc.getBillingMethod() == 1)
			return;
	
		// If the Mmp Budget Protection Specific Percentage  is -999, means is taken from the customer level
		// If is <= 0, that is there is no customer level, or specific level
		if (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() != -999 &&
				plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() <= 0)
			return;
		
		// A zero quantity creates no line; negative quantities still produce one.
		int qtyToBeBilled = getQtyToBeBilledForLinenBudgetProtection(customer, plpc, invoiceHeader);
			
		if (qtyToBeBilled != 0)
			createBudgetProtectionLine(null, qtyToBeBilled, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, plpc, 0);

	}
	
	private int getQtyToBeBilledForLinenBudgetProtection(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		int qtyToBeBilled = 0;
		
		// Billing method 2: sum the billed quantities of the type 1 lines already generated for this plpc
		if (plpc.getBillingMethod() == 2) {
			// Only type 1 product lines already on this header with the same entry ID are counted,
			// so for billing method 2 those lines must exist before this generator runs. The
			// double sum is truncated by the cast, so billed quantities 2.5 and 3.0 give 5.
			qtyToBeBilled = (int)invoiceHeader.getInvoiceLines()
					.stream()
					.filter(ilp -> ilp instanceof InvoiceLineProduct)
					.filter(ilp -> ((InvoiceLineProduct)ilp).getInvoiceLineType().getType() == 1)
					.filter(ilp -> ((InvoiceLineProduct)ilp).getProductListPerCustomer() != null)
					.filter(ilp -> ((InvoiceLineProduct)ilp).getProductListPerCustomer().getID() == plpc.getID())
					.mapToDouble(ilp-> ((InvoiceLineProduct)ilp).getBilledQty())
					.sum();
			
		}
		else {
			// Every other billing method that reaches here takes the quantity from the rental
			// quantity adjustment lookup for this customer, product, size, finishing method and
			// invoice date.
			qtyToBeBilled =  pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
					plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), -1L,-1,false, true, true);
		}
		
		return qtyToBeBilled;
		
	}
	
	private void createBudgetProtectionLinesForGarment(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, 
			ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException{

		// 1 = maintenance, 2 = setup, 3 = loss, 4 = repair
		for (int j = 1; j <= 4; j ++) { 
			
			if (
					(j == 2 && plpc.getPlpcBudgetProtection().isGarmentSetup()) ||
					(j == 1 && plpc.getPlpcBudgetProtection().isGarmentMaintenance()) ||
					(j == 3 && plpc.getPlpcBudgetProtection().isGarmentLoss()) ||
					(j == 4 && plpc.getPlpcBudgetProtection().isGarmentRepair())
				   ) 
			{
				// Rent specifications 1 to 3 split the line per wearer; any other value gives one
				// aggregate line for the product.
				if (customer.getGarmentRentSpecification() == 1 ||
					customer.getGarmentRentSpecification() == 2 ||
					customer.getGarmentRentSpecification() == 3)
					createBudgetProtectionLinePerWearerProduct(customer, plpc, invoiceHeader, specialCharges, custSpecChargeAmounts, j);
				else createBudgetProtectionLinePerProduct(customer, plpc, invoiceHeader, specialCharges, custSpecChargeAmounts, j);
			}
		}			
			
	}
	
	private void createBudgetProtectionLinePerWearerProduct(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, 
			ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, int j) throws ServerArchipelException {

		// The two booleans depend on insurance method 2 and invoice type 9, and j selects which
		// protection kind the inventory is counted for.
		Map<WearerInventory, Integer> inventoryPerWearers = pdWearerInventory.getWearerInventoryForBudgetProtection(customer.getID(), 
				plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
				plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), j, 
				settingsAndModules.getInvoiceInsuranceMethod() == 2, 
				invoiceHeader.getInvoiceType() == 9
				);
		for (WearerInventory wearerInv : inventoryPerWearers.keySet()) { 
			// Wearers with a zero count are skipped; the count is read again from the map for the
			// line quantity.
			if (inventoryPerWearers.get(wearerInv) != 0)
				createBudgetProtectionLine(wearerInv, inventoryPerWearers.get(wearerInv), customer, invoiceHeader, specialCharges, custSpecChargeAmounts, plpc, j);
		}
	}
	
	private void createBudgetProtectionLinePerProduct(Customer customer, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, 
			ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, int j) throws ServerArchipelException {

		int inventory = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
				plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), settingsAndModules.getInvoiceInsuranceMethod() == 2, 
				true, j); 
		
		// The count is passed as both quantity arguments of the new line.
		if (inventory != 0)
			createBudgetProtectionLine(null, inventory, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, plpc, j);
		
	}
		
		
	protected void createBudgetProtectionLine(WearerInventory wearerInv, int invInCirc, Customer customer, InvoiceHeader invoiceHeader,
			ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, ProductListPerCustomer plpc, int budgetProtectionType)
	throws ServerArchipelException{
		
		// -999 marks "no price" and stays that way when a linen entry has no current price or no
		// stored garment price is found.
		Double price = -999d;
		
		// Linen price is a percentage of current price value 2: with a value of 40.00 and a
		// customer percentage of 5 (specific percentage -999), 40.00 * 5 / 100 gives 2.00, then
		// rounded to the currency's decimals.
		if (budgetProtectionType == 0 && plpc.getCurrentPriceValue(2) != -999) {
			if (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999)
				price = plpc.getCurrentPriceValue(2) * 
						customer.getCustomerBudgetProtection().getMaterialMaintenacePercentage() / 100;
			else
				price = plpc.getCurrentPriceValue(2) * plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() / 100;
			
			price = ABSUtil.round(price, invoiceHeader.getCurrency().getDecimals());
		}
		else if (budgetProtectionType > 0) {
			// Garment kinds 1 to 4 use a stored budget protection price for customer, product,
			// size and kind instead of a percentage.
			GenericPrice gwp = pdPrices.findBudgetProtectionPrice(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), budgetProtectionType, invoiceHeader.getInvoiceDate());
			price = gwp == null ? -999d : gwp.getPrice();
		}
		
		// The sub type written to the line at the end comes from here and depends on the budget
		// protection kind, 0 for linen.
		InfoForInsuranceLineDTO infoForInsuranceLine = iL_UtilityBean.getInfoForInsurance(invoiceEntities, custInvGen, invoiceHeader.getCustomer().getLanguage(), budgetProtectionType, 0);
		int invLineSubType = infoForInsuranceLine.getInvLineSubType();

		
		custInvGen.write_debugMessage(3, "Create invLineSubType " + invLineSubType + " line, qty =" + invInCirc);

		
		// The special charges list is rebuilt from the invoice entities for this entry, then
		// merged with the customer's type 11 charges when that map has an entry.
		specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc);
		
		Map<Integer, ArrayList<SpecialCharge>> custSpecialChargeRent = invoiceEntities.getInvLineTypeCustSpecCharges(customer);
		if (custSpecialChargeRent != null && custSpecialChargeRent.get(11) != null) 
			specialCharges = PersistentObject.union(specialCharges,custSpecialChargeRent.get(11));

		
		// The line is built for invoice line type 11, with the entry's product, size, finishing
		// method, custom code and description, the computed price and the quantity in both
		// quantity positions.
		InvoiceLineProduct invLineProduct = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(11), 
				invoiceHeader, 	
				plpc.getProduct(),
				plpc.getSizeDefinition(),
				plpc.getFinishingMethod(),
				plpc.getCustomCode(),
				plpc.getCustomDescription(),
				plpc.getBillingMethod(),
				0,
				price,
				0.0,
				0.0,
				invInCirc,
				invInCirc,
				true,
				taxGroup,
				null,
				specialCharges,
				custSpecChargeAmounts,
				0.0,
				true,
				plpc.getProcessBU_ID(),
				plpc,
				false
				);
		
		// Per-wearer lines replace the entry's size with the wearer's size and attach the wearer
		// employment, so each line reflects one wearer's inventory.
		if (wearerInv != null) {
			invLineProduct.setWearerEmployment(wearerInv.getWearerEmployment());
			invLineProduct.setSizeDefinition(wearerInv.getSizeDefinition());
			iL_UtilityBean.updateStrDescription(wearerInv.getSizeDefinition(),
					invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
		}
		
		// Line numbers come from a counter shared through the invoice entities, keeping numbering
		// consecutive across all lines added to the invoice.
		invLineProduct.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLineProduct.setInvoiceLineSubType(invLineSubType);
		
		invoiceHeader.getInvoiceLines().add(invLineProduct);
	}
	
	@Override
	protected String getClassName() {
		// Label identifying this generator as "Budget Protection".
		return "Budget Protection";
	}
}
