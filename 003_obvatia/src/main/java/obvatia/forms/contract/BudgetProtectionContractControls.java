/*
 * Prices the budget protections of one contract product line. Callers set the contract, an
 * optional separate price contract, the product protection and the product line (plpc). Then
 * setPriceFieldsForContract formats the four garment price fields, and setPrices fills those the
 * product has. Each garment price comes from the contract manager's general budget protection
 * price list for today. The material maintenance price is the product line's rent price times the
 * entered percentage, which setMMPercentage sets before recalculating through
 * actionMaterialMaintenance.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.forms.customer.BudgetProtectionControls;
import obvatia.forms.customer.JBudgetProtectionPriceField;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.text.NumberFormat;

/**
 * The budget protection of a contract product: the garment protections the contract offers and
 * their prices from the contract's general budget protection price lists, and the material
 * maintenance protection as a specific percentage of the rent price.
 */
public class BudgetProtectionContractControls extends BudgetProtectionControls {

	private static final long serialVersionUID = 1L;

	private Contract contract;
	/**
	 * When set, it is used instead of contract for the price lookup.
	 */
	private Contract priceContract;
	private ContractComponentBgProtection contractBudgetProtection;
	private ContractProductBgProtection productBudgetProtection;
	private ProductListPerCustomer plpc;

	public BudgetProtectionContractControls(String name, String groupName) {
		super(name, groupName);
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setContractBudgetProtection(ContractComponentBgProtection contractBudgetProtection) {
		this.contractBudgetProtection = contractBudgetProtection;
	}

	public void setProductBudgetProtection(ContractProductBgProtection productBudgetProtection) {
		this.productBudgetProtection = productBudgetProtection;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	/** The contract whose price lists the price fields read. */
	public void setContractForPriceFields(Contract contract) {
		this.priceContract = contract;
	}

	/** Prices are shown with the decimals of the contract's currency, for this product line. */
	public void setPriceFieldsForContract(Currency currency, ProductListPerCustomer plpc) {
		this.plpc = plpc;
		// One format serves all four garment fields. Without a currency it keeps the locale's
		// default digits, and mmpPriceField keeps its own.
		NumberFormat nf = NumberFormat.getInstance();
		if (currency != null) {
			nf.setMinimumFractionDigits(currency.getDecimals());
			nf.setMaximumFractionDigits(currency.getDecimals());
			mmpPriceField.setFractionDigits(currency.getDecimals());
		}
		gspPriceField.setNumberFormat(nf);
		gmpPriceField.setNumberFormat(nf);
		glpPriceField.setNumberFormat(nf);
		grpPriceField.setNumberFormat(nf);
	}

	/** The price of each protection the product has (components: 2 setup, 1 maintenance, 3 loss, 4 repair). */
	public void setPrices(ContractProductBgProtection protection) {
		if (protection == null) {
			return;
		}
		if (protection.isGarmentSetup())
			setBudgetPrice(gspPriceField, COMPONENT_SETUP);
		if (protection.isGarmentMaintenance())
			setBudgetPrice(gmpPriceField, COMPONENT_MAINTENANCE);
		if (protection.isGarmentLoss())
			setBudgetPrice(glpPriceField, COMPONENT_LOSS);
		if (protection.isGarmentRepair())
			setBudgetPrice(grpPriceField, COMPONENT_REPAIR);
	}

	@Override
	protected void setBudgetPrice(JBudgetProtectionPriceField priceField, int priceComponent) {
		// priceContract wins over contract. With no contract, no product line or no product, the
		// field is marked not applicable without a server call.
		Contract c = priceContract != null ? priceContract : contract;
		if (c == null || plpc == null || plpc.getProduct() == null) {
			priceField.setNotApplicable();
			return;
		}
		GenericPrice gp;
		try {
			// Prices are looked up for today's date, as the long made by ABSUtil.fromDateToLong.
			gp = ProxyAppServer.getInstance().getContractMgr().findContractGeneralBudgetProtectionPrice(c.getID(), plpc,
					priceComponent, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
		} catch (Exception ex) {
			// On a failure the error dialog is shown, and the field is left as it was.
			ExceptionHandler.handleWithDialog(ex, res.getString("INSURANCE"));
			return;
		}
		// A lookup that finds no price also marks the field not applicable.
		if (gp != null) {
			priceField.setGenericPrice(gp);
			priceField.setEnabled(true);
		} else {
			priceField.setNotApplicable();
		}
	}

	@Override
	protected void setMMPercentage() {
		// Unticking the protection also unticks cbSpecific and sets the percentage to 0. Ticking
		// it takes the product protection's specific percentage when there is one.
		if (!cbMaterialMaintenanceProtection.isSelected()) {
			cbSpecific.setSelected(false);
			txtMaintenancePercentage.setValue(0.0);
		} else if (productBudgetProtection != null) {
			txtMaintenancePercentage.setValue(productBudgetProtection.getMmpSpecificPercentage());
		}
		// The price is recalculated in both cases.
		actionMaterialMaintenance();
	}

	@Override
	protected void actionMaterialMaintenance() {
		double price = 0;
		// Example: a rent price of 40.00 and 5 percent give 40.00 × 5 / 100 = 2.00. A zero
		// percentage, no product line or no rent price gives 0.
		if (txtMaintenancePercentage.getValue() > 0 && plpc != null) {
			GenericPrice rent = getRentPrice(plpc);
			price = rent != null ? rent.getPrice() * txtMaintenancePercentage.getValue() / 100 : 0;
		}
		mmpPriceField.setValue(price);
	}

	/** Material maintenance applies to linen (merchandise type 1) only; a contract product sets its own percentage. */
	@Override
	public void setCbMaterialMaintenanceProtection() {
		// Only a product whose type of merchandise is 1 enables the controls; any other product,
		// or none, disables them.
		boolean enabled = plpc != null && plpc.getProduct() != null && plpc.getProduct().getTypeOfMerchandise() == 1;
		double percentage = productBudgetProtection != null ? productBudgetProtection.getMmpSpecificPercentage() : 0.0;
		cbMaterialMaintenanceProtection.setEnabled(enabled);
		// Both boxes are ticked only when enabled and the product's specific percentage is above
		// 0: 5 ticks them, 0 leaves them clear.
		cbMaterialMaintenanceProtection.setSelected(enabled && percentage > 0);
		cbSpecific.setEnabled(enabled);
		cbSpecific.setSelected(enabled && percentage > 0);
		// The percentage field is editable only while cbSpecific is ticked, yet it shows the
		// percentage even when disabled.
		txtMaintenancePercentage.setEnabled(cbSpecific.isSelected());
		txtMaintenancePercentage.setValue(percentage);
	}
}
