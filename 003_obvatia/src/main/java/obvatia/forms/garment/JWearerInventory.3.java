package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class JWearerInventory extends JABSPresentationObject{

	private ProductComboBox cmbProduct;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private FinishingMethodComboBox cmbFinishingMethod;
	private SeasonComboBox cmbSeason;
	private JABSCheckBox cbSpecialGrade;
	private QualityGradeComboBox cmbQualityGrade;
	private EmblemTemplateComboBox cmbEmblem;
	private JABSSpinField spMaxInventory;
	
	private JABSRedisplayField txtFreeOfChargerQty;
	private JABSRedisplayField txtCircInventory;
	
	private JABSSpinField spChangesPerWeek;
	private JABSSpinField spMaxFreeCharge;
	private JABSPriceField txtPrice;
	
	private JABSDateField dfDateActive;
	private JABSDateField dfDateInactive;
	
	private JABSDateField dfTempRSStartDate;
	private JABSDateField dfTempRSEndDate;
	
	private Customer customer;

	private WearerEmployment wearerEmployment;

	private boolean isLoad = false;
	private JABSStringTextField txtRemark;
	private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
	private JABSSpinField sfCredit;
	private ABSRBBtnGroup rbUsedAs;
	boolean dummyForPool;
	private boolean isGarmentDispenserTabRemoved;

	private boolean spChangesPerWeekChange = false;
	private boolean spMaxInventoryChange = false;
	private boolean chargeReplacedProduct;
	private boolean temporaryRentDatesChanged = false;
	private boolean hasContractPo;
	
	private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
	private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;

    /**
     * A size with no product size defined, or a failed server lookup, counts as not active.
     */
    private boolean isActiveProductSizeDefined(SizeDefinition sizeDefinition, Product prod) {
        if (sizeDefinition.isProductSizeDefined()) {
            try {
				ProductSize ps = ProxyAppServer.getInstance().getContractMgr().getProductSize(prod.getID(), sizeDefinition.getID());
				return ps.isActive();
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
				return false;
			}
        }
        return false;
    }	

	/**
	 * Returns whether the finishing method may be changed: false only when a standard inventory
	 * for this product and wearer function with this finishing method has a change mode other than
	 * 0. Entries without a product, function or finishing method are skipped.
	 */
	private boolean enableFm(ArrayList<StandardInventory> standardInventories, long productID, long fmID, long wearerFunctionID) {
		for (StandardInventory si : standardInventories) {
			if (si.getProduct() != null && si.getProduct().getID() == productID && si.getWearerFunction() != null && si.getWearerFunction().getID() == wearerFunctionID) {
				if (si.getFinishingMethod() != null && si.getFinishingMethod().getID() == fmID) {
					return si.getFmChangeMode() == 0;
				}
			}
		}
		return true;
	}

	/**
	 * Same rule as enableFm but for the season. Unlike enableFm, this does not guard against a
	 * missing product or wearer function on a standard inventory.
	 */
	private boolean enableSeason(ArrayList<StandardInventory> standardInventories, long productID, long seasonID, long wearerFunctionID) {
		for (StandardInventory si : standardInventories) {
			if (si.getProduct().getID() == productID && si.getWearerFunction().getID() == wearerFunctionID) {
				if(si.getSeason() != null && si.getSeason().getID() == seasonID) {
					return si.getSeasonChangeMode() == 0;
				}
			}
		}
		return true;
	}
    
	
	/**
	 * Copies the values on the screen into the given wearer inventory.
	 *
	 * @param po the wearer inventory in which the values are set
	 */
	protected void mapScreenToObject(PersistentObject po) {
		WearerInventory wearerinventory = (WearerInventory) po;
		wearerinventory.setWearerEmployment(wearerEmployment);
		
		if (cmbInvoiceCategory != null && cmbInvoiceCategory.isVisible()){
		  wearerinventory.setWearerInvoiceCategory((WearerInvoiceCategory)cmbInvoiceCategory.getSelectedItem());
		}else{
			wearerinventory.setWearerInvoiceCategory(null);
		}
		
		if(getMode() == 1)
			wearerinventory.setDbFlag('I');
		
		// A wearer employment that already has a positive ID overrides the 'I' flag set just above
		// with 'X', so the order of these two checks matters.
		if(wearerEmployment != null && wearerEmployment.getID() > 0) {
			wearerinventory.setDbFlag('X');
		}

		// Size definition and finishing method are only copied together with a selected product,
		// so with no product they keep their previous values on the object.
		if (cmbProduct.getSelectedItem() != null) {
			wearerinventory.setProduct((Product) cmbProduct.getSelectedItem());
			wearerinventory.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
			wearerinventory.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
		}
		wearerinventory.setSeason((Season) cmbSeason.getSelectedItem());
		// Mapping also sets whether the quality grade combo can be edited; it is enabled only
		// while special grade is ticked and the access level is not 1.
		if(cbSpecialGrade.isSelected()) {
			wearerinventory.setSpecialGrade((QualityGrade)cmbQualityGrade.getSelectedItem());
			cmbQualityGrade.setEnabled(getAccessLevel() != 1);
		} else {
			wearerinventory.setSpecialGrade(null);
			cmbQualityGrade.setEnabled(false);
		}
		wearerinventory.setAllModifications(getModificationsList());
		wearerinventory.setEmblemTemplate((EmblemTemplate)cmbEmblem.getSelectedItem());
		wearerinventory.setMaxInventory(spMaxInventory.getIntValue());
		wearerinventory.setChangesPerWeek(spChangesPerWeek.getIntValue());
		// These redisplay fields must hold integer text; anything else makes parseInt throw
		// NumberFormatException and the mapping stops part way.
		wearerinventory.setFreeOfChargerQty(Integer.parseInt(txtFreeOfChargerQty.getText()));
		wearerinventory.setMaxFreeOfCharge(spMaxFreeCharge.getIntValue());
		wearerinventory.setCircInventory(Integer.parseInt(txtCircInventory.getText()));
		wearerinventory.setDefaultPrices(txtPrice.getAllPrices());
		// For rent specification 6 in mode 2 the actual price on the object is left untouched; in
		// every other case it is replaced with the price field's current object.
		if(!(customer != null && customer.getGarmentRentSpecification() == 6 && getMode() == 2)){
			wearerinventory.setActualPrice(txtPrice.getPersistentObject());
		}
		wearerinventory.setDateActive(dfDateActive.getSQLDate());
		wearerinventory.setDateInActive(dfDateInactive.getSQLDate());
		
		wearerinventory.setRemark(txtRemark.getText());
		wearerinventory.setDispenseCredit(sfCredit.getIntValue());
		
		wearerinventory.setPersonalizedGarment(this.rbUsedAs.getSelectedValue() == 0);
		
		// In mode 1, when the garment dispenser tab is kept, the employment has a dispenser and
		// dummyForPool is set, the credit and personalized choice made on screen are overridden to
		// a credit of 1 and a non-personalized garment. This dereferences wearerEmployment without
		// a null check, unlike the check a few lines above.
		if(getMode() == 1 && !isGarmentDispenserTabRemoved && wearerEmployment.getGarmentDispenser() != null && dummyForPool){
			wearerinventory.setDispenseCredit(1);
			wearerinventory.setPersonalizedGarment(false);
		}

		if(getMode() == 2 && chargeReplacedProduct && 
		  (spMaxInventoryChange || spChangesPerWeekChange))
			    // if the maximum inventory or changes per week value changed, reset replStillToBeCharged date
				wearerinventory.setReplStillToBeCharged(null);
		
		// Changed temporary rent dates set the deactivating item ID to -1.
		if (temporaryRentDatesChanged){
		   wearerinventory.setRentStopDeactivatedByItem_ID(-1L);
		}
		
		Date tempRSStartDate = dfTempRSStartDate.getSQLDate();
		Date tempRSEndDate = dfTempRSEndDate.getSQLDate();
		
		// With billing method 5 the temporary rent stop end date is always cleared; otherwise a
		// start date without an end date becomes an open-ended stop ending at the application's
		// maximum date, and a stop with both dates keeps them as entered.
		if (plpc != null && plpc.getBillingMethod() == 5){   
		  tempRSEndDate = null;
		}else if (tempRSStartDate != null && tempRSEndDate == null){
		  tempRSEndDate = ABSUtil.getABSMaxDate();
		}else if (tempRSStartDate == null && tempRSEndDate == null){
		  tempRSEndDate = null;
		}
		
		wearerinventory.setTemporaryRentStopStartDate(tempRSStartDate);
		wearerinventory.setTemporaryRentStopEndDate(tempRSEndDate);
		
		if (hasContractPo){
			wearerinventory.setContractPurchaseOrder((ContractPurchaseOrder)cmbPurchaseOrderNumber.getSelectedItem());
			wearerinventory.setContractPurchaseOrderLine((ContractPurchaseOrderLine)cmbPurchaseOrderLine.getSelectedItem());
		}

	}

	int prevMaxInv;
	int prevChangesPerWeek; 
	int prevMaxFreeOfCharge;
	Date prevTempStartDate;
	Date prevTempEndDate;
	ProductListPerCustomer plpc;
	
	/**
	 * For a positive ID the inventory is fetched with its employment, and the values needed to
	 * detect later changes are remembered; otherwise the current object is returned.
	 */
	public PersistentObject load(long oID) throws Exception {
		if (oID > 0) {
			WearerInventory wi = ProxyAppServer.getInstance().getGarmentMgr().getWearerInventoryAndEmployment(oID);
			WearerEmployment we = wi.getWearerEmployment();

			// isLoad is true while the redisplay fields are filled, unless the parent dialog's
			// table panel class name contains "InventoryTable" after its first character.
			if (((JDataEntryDialog) this.getParentDataEntryForm()).getTablePanel().getClass().getName().indexOf("InventoryTable") > 0) {
				isLoad = false;
			} else {
				isLoad = true;
			}
			// Without a garment dispenser selected on the parent wearer, the loaded employment's
			// dispenser is cleared before the fields are shown.
			if (((JWearer)getParentPresObj()) != null && 
				((JWearer)getParentPresObj()).getSelectedGarmentDispenser() == null){
				we.setGarmentDispenser(null);
			}
			setRedisplayFields(customer, we);
			isLoad = false;
			
			prevMaxInv = wi.getMaxInventory();
			prevChangesPerWeek = wi.getChangesPerWeek(); 
			prevMaxFreeOfCharge = wi.getMaxFreeOfCharge();
			
			prevTempStartDate = wi.getTemporaryRentStopStartDate();
			prevTempEndDate = wi.getTemporaryRentStopEndDate();
			
			return wi;
		} else {
			isLoad = false;
		}

		return getCurrentObject();
	}
}
