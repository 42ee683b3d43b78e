/*
 * Drives the budget-protection checkboxes and price fields for one customer product-list entry
 * (plpc), with the customer's budget protection settings (cbp) deciding which options can be
 * enabled. Garment protection prices are looked up through the contract manager by customer,
 * product, size and today's date. The material maintenance price is a percentage of the entry's
 * rent price. plpc must be set before these methods run, as they read it without a null check,
 * while a null cbp simply leaves the options disabled.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

public class BudgetProtectionPLPCControls extends BudgetProtectionControls
{
	public ProductListPerCustomer plpc;
	public CustomerBudgetProtection cbp;

	/**
	 * Sets budget protection price for one of the Garment Setup, Maintenance, Loss, Repair.
	 * @param genericPriceField - The field containing the price.
	 * @param priceComponent - One of the 4 price components.
	 */
	@Override
	protected void setBudgetPrice(JBudgetProtectionPriceField genericPriceField, int priceComponent)
	{
		// gp stays null when customer, product or size is missing, which sends the field to the
		// enabled or not-applicable branch below.
		GenericPrice gp = null;
		
		Customer customer = plpc.getCustomer();
		Product product = plpc.getProduct();
		SizeDefinition sizeDefinition = plpc.getSizeDefinition();
			
		try
		{
			if (customer != null && product != null && sizeDefinition != null)
				gp = ProxyAppServer.getInstance().getContractMgr().findBudgetPrice(customer.getID(), product.getID(), sizeDefinition.getID(), 
					priceComponent, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
		}
		catch(Exception ex)
		{
			// On lookup failure a dialog is shown and the field is left exactly as it was.
			ExceptionHandler.handleWithDialog(ex, res.getString("INSURANCE"));
			return;
		}
		
		// Null when the customer is null or the lookup fails, since that method only logs errors.
		PriceListPerCustomer customerPriceList = getPriceListPerCustomer(customer);
			
		if (gp != null)
		{
			genericPriceField.setGenericPrice(gp);
			// A price taken from a general list, when the customer has no list of its own, is
			// shown locked with priority -1.
			if (gp.getGeneralPriceList() != null && customerPriceList == null)
			{
				genericPriceField.setSpecificPriority(-1);
				genericPriceField.setEnabled(false);
			}
			else
				genericPriceField.setEnabled(true);
		}
		else
		{
			if (customerPriceList != null) // if a customer has PLPC, then fields are enabled, and the user enters prices
				genericPriceField.setEnabled(true);
			else
				genericPriceField.setNotApplicable();
		}
	}

	private PriceListPerCustomer getPriceListPerCustomer(Customer customer)
	{
		PriceListPerCustomer customerPriceList = null;
		try 
		{
			if (customer != null)
				customerPriceList = ProxyAppServer.getInstance().getContractMgr().getPriceListPerCustomer(customer.getID(), 
						9, -1L, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
		}
		catch (Exception e) 
		{
			// Failures are only logged, so callers see the same null as "no customer price list".
			ExceptionHandler.handleWithLogOnly(e, "Cannot load price list per customer when loading PLPC.");
		}
		return customerPriceList;
	}
	
	@Override
	protected void setMMPercentage()
	{
		// Unchecking clears the specific mode and zeroes the percentage, which makes the derived
		// price 0 below.
		if (!cbMaterialMaintenanceProtection.isSelected())
		{
			cbSpecific.setSelected(false);
			txtMaintenancePercentage.setValue(0.0);
		}
		else if (!cbSpecific.isSelected() && cbMaterialMaintenanceProtection.isSelected() && cbp != null)
			txtMaintenancePercentage.setValue(cbp.getMaterialMaintenacePercentage());
		else if (plpc.getPlpcBudgetProtection() != null)
			txtMaintenancePercentage.setValue(plpc.getPlpcBudgetProtection().getMmpSpecificPercentage());
		
		// The price field is recomputed after every percentage change so that the two stay in
		// step.
		actionMaterialMaintenance();
	}
	
	@Override
	protected void actionMaterialMaintenance()
	{
		double crtPrice = 0;
		
		// With a rent price of 20.0 and 5 percent, the result is 20.0 * 5 / 100 = 1.0; a missing
		// rent price or a percentage of 0 gives 0.
		if (txtMaintenancePercentage.getValue() > 0)
		{
			GenericPrice genericPrice = getRentPrice(plpc);
			crtPrice = genericPrice != null ? genericPrice.getPrice() : 0;
			crtPrice = crtPrice * txtMaintenancePercentage.getValue() / 100;
		}
		
		mmpPriceField.setValue(crtPrice);
	}
	
	public void setPrices(PLPCBudgetProtection plpcBudgetProtection)
	{
		// Only the components flagged on the entry are refreshed, so the other fields keep their
		// previous values.
		if (plpcBudgetProtection == null) 
			return;
		
		// price components: 2 = setup, 1 = maintenance, 3 = loss, 4 = repair
		if (plpcBudgetProtection.isGarmentSetup())
			setBudgetPrice(gspPriceField, 2);
		
		if (plpcBudgetProtection.isGarmentMaintenance())
			setBudgetPrice(gmpPriceField, 1);
		
		if (plpcBudgetProtection.isGarmentLoss())
			setBudgetPrice(glpPriceField, 3);
		
		if (plpcBudgetProtection.isGarmentRepair())
			setBudgetPrice(grpPriceField, 4);
	}
	
	public void setCbForGarmentProtection()
	{
		PLPCBudgetProtection plpcBG = plpc.getPlpcBudgetProtection();
		// Only products with merchandise type 2 allow the garment options.
		boolean isGarment = plpc.getProduct() != null && plpc.getProduct().getTypeOfMerchandise() == 2;
		
		// Enabling needs both a garment product and the customer-level flag, but selection follows
		// only the entry's flags, so a box can be checked yet disabled.
		cbGarmentSetupProtection.setEnabled(isGarment && cbp != null && cbp.isGarmentSetup());
		cbGarmentSetupProtection.setSelected(plpcBG != null && plpcBG.isGarmentSetup());
		
		cbGarmentLossProtection.setEnabled(isGarment && cbp != null && cbp.isGarmentLoss());
        cbGarmentLossProtection.setSelected(plpcBG != null && plpcBG.isGarmentLoss());
        
        cbGarmentRepairProtection.setEnabled(isGarment && cbp != null && cbp.isGarmentRepair());
        cbGarmentRepairProtection.setSelected(plpcBG != null && plpcBG.isGarmentRepair());
        
        cbGarmentMaintenanceProtection.setEnabled(isGarment && cbp != null && cbp.isGarmentMaintenance());
        cbGarmentMaintenanceProtection.setSelected(plpcBG != null && plpcBG.isGarmentMaintenance());
	}

	@Override
	protected void setCbMaterialMaintenanceProtection() 
	{
		// Material Maintenance Protection
		PLPCBudgetProtection plpcBG = plpc.getPlpcBudgetProtection();
		// cbp is checked first, so the cbp read at 164 is reached only when it is non-null.
		boolean cbMMPEnabled = cbp != null && cbp.getMaterialMaintenacePercentage() > 0  && 
				plpc.getProduct() != null && plpc.getProduct().getTypeOfMerchandise() == 1 
				&& plpc.getProduct().getMaterialMaintenanceProtection() == 1;
		cbMaterialMaintenanceProtection.setEnabled(cbMMPEnabled);
		cbMaterialMaintenanceProtection.setSelected(plpcBG != null && plpcBG.getMmpSpecificPercentage() > 0);
		cbSpecific.setEnabled(cbMMPEnabled);
		// Specific mode holds only when the entry's percentage differs from the customer's; for
		// example, 7 against 5 selects it and 5 against 5 does not.
		cbSpecific.setSelected(cbMMPEnabled && plpcBG != null && plpcBG.getMmpSpecificPercentage() > 0
				&& plpcBG.getMmpSpecificPercentage() != cbp.getMaterialMaintenacePercentage());
		// The percentage is editable only in specific mode, yet it always shows the entry's own
		// value.
		txtMaintenancePercentage.setEnabled(cbSpecific.isSelected());
		txtMaintenancePercentage.setValue(plpcBG != null ? plpcBG.getMmpSpecificPercentage() : 0.0);
	}
	
}
