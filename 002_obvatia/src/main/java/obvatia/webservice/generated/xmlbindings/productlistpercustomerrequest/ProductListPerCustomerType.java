package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;


import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProductListPerCustomerType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "autoReplAfterLifeTime")
	private Object autoReplAfterLifeTime;
	@XmlElement(name = "autoReplacementDifference")
	private boolean autoReplacementDifference;
	@XmlElement(name = "automaticSales")
	private boolean automaticSales;
	@XmlElement(name = "billingMethod")
	private BigInteger billingMethod;
	@XmlElement(name = "budgetRelevant")
	private boolean budgetRelevant;
	@XmlElement(name = "changesPerWeek")
	private boolean changesPerWeek;
	@XmlElement(name = "chargeOveruse")
	private boolean chargeOveruse;
	@XmlElement(name = "chargeRentInActiveSeason")
	private boolean chargeRentInActiveSeason;
	@XmlElement(name = "chargeResValueNewOnly")
	private boolean chargeResValueNewOnly;
	@XmlElement(name = "chargeWashOnlyForCOG")
	private BigInteger chargeWashOnlyForCOG;
	@XmlElement(name = "chargeWashesPack")
	private BigInteger chargeWashesPack;
	@XmlElement(name = "cleanCount")
	private boolean cleanCount;
	@XmlElement(name = "codeUniquely")
	private boolean codeUniquely;
	@XmlElement(name = "customBundleQuantity")
	private BigInteger customBundleQuantity;
	@XmlElement(name = "customCode")
	private String customCode;
	@XmlElement(name = "customDescription")
	private String customDescription;
	@XmlElement(name = "customerNumber")
	private long customerNumber;
	@XmlElement(name = "customerRelated")
	private boolean customerRelated;
	@XmlElement(name = "dEEDeliverySchemeCode")
	private String dEEDeliverySchemeCode;
	@XmlElement(name = "dateActive")
	private Date dateActive;
	@XmlElement(name = "dateInactive")
	private Date dateInactive;
	@XmlElement(name = "delayedEvenExchange")
	private BigInteger delayedEvenExchange;
	@XmlElement(name = "deliverReplacementQty")
	private boolean deliverReplacementQty;
	@XmlElement(name = "depositStockAllowed")
	private boolean depositStockAllowed;
	@XmlElement(name = "depositStockChargePercentage")
	private BigInteger depositStockChargePercentage;
	@XmlElement(name = "depositStockLocation")
	private Object depositStockLocation;
	@XmlElement(name = "eANNumber")
	private Integer eANNumber;
	@XmlElement(name = "emblemTemplateCode")
	private String emblemTemplateCode;
	@XmlElement(name = "finishingCode")
	private String finishingCode;
	@XmlElement(name = "finishingMethodCode")
	private String finishingMethodCode;
	@XmlElement(name = "freeQtyFrequency")
	private BigInteger freeQtyFrequency;
	@XmlElement(name = "gainCompetitorCode")
	private String gainCompetitorCode;
	@XmlElement(name = "gainReasonCode")
	private String gainReasonCode;
	@XmlElement(name = "invWashOnSoilCount")
	private boolean invWashOnSoilCount;
	@XmlElement(name = "inventoryBillingType")
	private BigInteger inventoryBillingType;
	@XmlElement(name = "invoiceFrequencyRelatedRentPrice")
	private boolean invoiceFrequencyRelatedRentPrice;
	@XmlElement(name = "isAutoReplAfterLifeTime")
	private Boolean isAutoReplAfterLifeTime;
	@XmlElement(name = "isAutoReplacementDifference")
	private boolean isAutoReplacementDifference;
	@XmlElement(name = "isAutomaticSales")
	private boolean isAutomaticSales;
	@XmlElement(name = "isBudgetRelevant")
	private boolean isBudgetRelevant;
	@XmlElement(name = "isChangesPerWeek")
	private Boolean isChangesPerWeek;
	@XmlElement(name = "isChargeOveruse")
	private boolean isChargeOveruse;
	@XmlElement(name = "isChargeRentInActiveSeason")
	private boolean isChargeRentInActiveSeason;
	@XmlElement(name = "isChargeResValueNewOnly")
	private Boolean isChargeResValueNewOnly;
	@XmlElement(name = "isCleanCount")
	private boolean isCleanCount;
	@XmlElement(name = "isCodeUniquely")
	private int isCodeUniquely;
	@XmlElement(name = "isCustomerRelated")
	private boolean isCustomerRelated;
	@XmlElement(name = "isDeliverReplacementQty")
	private Boolean isDeliverReplacementQty;
	@XmlElement(name = "isDepositStockAllowed")
	private boolean isDepositStockAllowed;
	@XmlElement(name = "isInvWashOnSoilCount")
	private boolean isInvWashOnSoilCount;
	@XmlElement(name = "isInvoiceFrequencyRelatedRentPrice")
	private boolean isInvoiceFrequencyRelatedRentPrice;
	@XmlElement(name = "isOnSiteInventoryCount")
	private Boolean isOnSiteInventoryCount;
	@XmlElement(name = "isRentPricePerFrequency")
	private Boolean isRentPricePerFrequency;
	@XmlElement(name = "isReturnStockAllowed")
	private boolean isReturnStockAllowed;
	@XmlElement(name = "isSetAutoReplAfterLifeTime")
	private boolean isSetAutoReplAfterLifeTime;
	@XmlElement(name = "isSetAutoReplacementDifference")
	private boolean isSetAutoReplacementDifference;
	@XmlElement(name = "isSetAutomaticSales")
	private boolean isSetAutomaticSales;
	@XmlElement(name = "isSetBudgetRelevant")
	private boolean isSetBudgetRelevant;
	@XmlElement(name = "isSetChangesPerWeek")
	private boolean isSetChangesPerWeek;
	@XmlElement(name = "isSetChargeOveruse")
	private boolean isSetChargeOveruse;
	@XmlElement(name = "isSetChargeRentInActiveSeason")
	private boolean isSetChargeRentInActiveSeason;
	@XmlElement(name = "isSetChargeResValueNewOnly")
	private boolean isSetChargeResValueNewOnly;
	@XmlElement(name = "isSetCleanCount")
	private boolean isSetCleanCount;
	@XmlElement(name = "isSetCodeUniquely")
	private boolean isSetCodeUniquely;
	@XmlElement(name = "isSetCustomCode")
	private boolean isSetCustomCode;
	@XmlElement(name = "isSetCustomDescription")
	private boolean isSetCustomDescription;
	@XmlElement(name = "isSetCustomerRelated")
	private boolean isSetCustomerRelated;
	@XmlElement(name = "isSetDEEDeliverySchemeCode")
	private boolean isSetDEEDeliverySchemeCode;
	@XmlElement(name = "isSetDeliverReplacementQty")
	private boolean isSetDeliverReplacementQty;
	@XmlElement(name = "isSetDepositStockAllowed")
	private boolean isSetDepositStockAllowed;
	@XmlElement(name = "isSetDepositStockChargePercentage")
	private boolean isSetDepositStockChargePercentage;
	@XmlElement(name = "isSetDepositStockLocation")
	private boolean isSetDepositStockLocation;
	@XmlElement(name = "isSetEANNumber")
	private boolean isSetEANNumber;
	@XmlElement(name = "isSetEmblemTemplateCode")
	private boolean isSetEmblemTemplateCode;
	@XmlElement(name = "isSetFinishingCode")
	private boolean isSetFinishingCode;
	@XmlElement(name = "isSetGainCompetitorCode")
	private boolean isSetGainCompetitorCode;
	@XmlElement(name = "isSetGainReasonCode")
	private boolean isSetGainReasonCode;
	@XmlElement(name = "isSetInvWashOnSoilCount")
	private boolean isSetInvWashOnSoilCount;
	@XmlElement(name = "isSetInvoiceFrequencyRelatedRentPrice")
	private boolean isSetInvoiceFrequencyRelatedRentPrice;
	@XmlElement(name = "isSetLocation")
	private boolean isSetLocation;
	@XmlElement(name = "isSetLossCompetitorCode")
	private boolean isSetLossCompetitorCode;
	@XmlElement(name = "isSetLossReasonCode")
	private boolean isSetLossReasonCode;
	@XmlElement(name = "isSetMatBorderMaterial")
	private boolean isSetMatBorderMaterial;
	@XmlElement(name = "isSetMatColorPaletteBackground")
	private boolean isSetMatColorPaletteBackground;
	@XmlElement(name = "isSetMatColorPaletteLogo")
	private boolean isSetMatColorPaletteLogo;
	@XmlElement(name = "isSetMatGradeCode")
	private boolean isSetMatGradeCode;
	@XmlElement(name = "isSetMatLogoFilePathOriginal")
	private boolean isSetMatLogoFilePathOriginal;
	@XmlElement(name = "isSetMatLogoFilePathProduction")
	private boolean isSetMatLogoFilePathProduction;
	@XmlElement(name = "isSetMatSupplierNumber")
	private boolean isSetMatSupplierNumber;
	@XmlElement(name = "isSetOnSiteInventoryCount")
	private boolean isSetOnSiteInventoryCount;
	@XmlElement(name = "isSetProductDeliveryDayType")
	private boolean isSetProductDeliveryDayType;
	@XmlElement(name = "isSetRemark")
	private boolean isSetRemark;
	@XmlElement(name = "isSetRentPricePerFrequency")
	private boolean isSetRentPricePerFrequency;
	@XmlElement(name = "isSetResidualValueSchemeCode")
	private boolean isSetResidualValueSchemeCode;
	@XmlElement(name = "isSetReturnStockAllowed")
	private boolean isSetReturnStockAllowed;
	@XmlElement(name = "isSetSalesEmployeeNumber")
	private boolean isSetSalesEmployeeNumber;
	@XmlElement(name = "isSetSeasonTypeCode")
	private boolean isSetSeasonTypeCode;
	@XmlElement(name = "isSetSoilWeight")
	private boolean isSetSoilWeight;
	@XmlElement(name = "isSetStraightEvenExchange")
	private boolean isSetStraightEvenExchange;
	@XmlElement(name = "isSetWashingProcessCode")
	private boolean isSetWashingProcessCode;
	@XmlElement(name = "isStraightEvenExchange")
	private Boolean isStraightEvenExchange;
	@XmlElement(name = "location")
	private String location;
	@XmlElement(name = "lossCompetitorCode")
	private String lossCompetitorCode;
	@XmlElement(name = "lossReasonCode")
	private String lossReasonCode;
	@XmlElement(name = "matActualLength")
	private BigInteger matActualLength;
	@XmlElement(name = "matActualWidth")
	private BigInteger matActualWidth;
	@XmlElement(name = "matBacking")
	private BigInteger matBacking;
	@XmlElement(name = "matBorderMaterial")
	private String matBorderMaterial;
	@XmlElement(name = "matBorderWidth")
	private BigInteger matBorderWidth;
	@XmlElement(name = "matColorPaletteBackground")
	private Object matColorPaletteBackground;
	@XmlElement(name = "matColorPaletteLogo")
	private Object matColorPaletteLogo;
	@XmlElement(name = "matColorType")
	private ArrayList matColorType;
	@XmlElement(name = "matCustomizationReason")
	private BigInteger matCustomizationReason;
	@XmlElement(name = "matDirection")
	private BigInteger matDirection;
	@XmlElement(name = "matGradeCode")
	private String matGradeCode;
	@XmlElement(name = "matLogoFilePathOriginal")
	private Object matLogoFilePathOriginal;
	@XmlElement(name = "matLogoFilePathProduction")
	private Object matLogoFilePathProduction;
	@XmlElement(name = "matOrderingInfoType")
	private BigInteger matOrderingInfoType;
	@XmlElement(name = "matShape")
	private BigInteger matShape;
	@XmlElement(name = "matSupplierNumber")
	private int matSupplierNumber;
	@XmlElement(name = "matThickness")
	private BigInteger matThickness;
	@XmlElement(name = "maxWashes")
	private BigInteger maxWashes;
	@XmlElement(name = "minTurnAround")
	private BigInteger minTurnAround;
	@XmlElement(name = "minimumFrequency")
	private BigInteger minimumFrequency;
	@XmlElement(name = "minimumQuantity")
	private BigInteger minimumQuantity;
	@XmlElement(name = "numberWashesSpecialTreatment")
	private BigInteger numberWashesSpecialTreatment;
	@XmlElement(name = "onSiteInventoryCount")
	private boolean onSiteInventoryCount;
	@XmlElement(name = "percAfterDepreciation")
	private BigInteger percAfterDepreciation;
	@XmlElement(name = "priceUsage")
	private BigInteger priceUsage;
	@XmlElement(name = "productCode")
	private String productCode;
	@XmlElement(name = "productDeliveryDayType")
	private ArrayList productDeliveryDayType;
	@XmlElement(name = "qtyFreeOfCharge")
	private BigInteger qtyFreeOfCharge;
	@XmlElement(name = "remark")
	private String remark;
	@XmlElement(name = "rentDiscountType")
	private ArrayList rentDiscountType;
	@XmlElement(name = "rentPricePerFrequency")
	private boolean rentPricePerFrequency;
	@XmlElement(name = "rentPriceType")
	private ArrayList rentPriceType;
	@XmlElement(name = "replacementPriceType")
	private ArrayList replacementPriceType;
	@XmlElement(name = "residualValueSchemeCode")
	private String residualValueSchemeCode;
	@XmlElement(name = "returnStockAllowed")
	private boolean returnStockAllowed;
	@XmlElement(name = "sRCChargeRent")
	private BigInteger sRCChargeRent;
	@XmlElement(name = "sRCFrequency")
	private BigInteger sRCFrequency;
	@XmlElement(name = "sRCMethod")
	private BigInteger sRCMethod;
	@XmlElement(name = "sRCPercInventory")
	private float sRCPercInventory;
	@XmlElement(name = "sRCPercSoilCount")
	private float sRCPercSoilCount;
	@XmlElement(name = "sRCQuantity")
	private BigInteger sRCQuantity;
	@XmlElement(name = "salesEmployeeNumber")
	private long salesEmployeeNumber;
	@XmlElement(name = "salesPriceType")
	private ArrayList salesPriceType;
	@XmlElement(name = "seasonTypeCode")
	private String seasonTypeCode;
	@XmlElement(name = "seasonalRent")
	private String seasonalRent;
	@XmlElement(name = "sizeDefinitionCode")
	private String sizeDefinitionCode;
	@XmlElement(name = "soilCountMethod")
	private BigInteger soilCountMethod;
	@XmlElement(name = "soilWeight")
	private double soilWeight;
	@XmlElement(name = "specificPutUpType")
	private BigInteger specificPutUpType;
	@XmlElement(name = "straightEvenExchange")
	private boolean straightEvenExchange;
	@XmlElement(name = "washDiscountType")
	private ArrayList washDiscountType;
	@XmlElement(name = "washPriceType")
	private ArrayList washPriceType;
	@XmlElement(name = "washingProcessCode")
	private String washingProcessCode;
	@XmlElement(name = "wearerGarmentsBudgetValue")
	private BigInteger wearerGarmentsBudgetValue;

	public BigInteger getBillingMethod() {
		return billingMethod;
	}

	public BigInteger getChargeWashOnlyForCOG() {
		return chargeWashOnlyForCOG;
	}

	public BigInteger getChargeWashesPack() {
		return chargeWashesPack;
	}

	public BigInteger getCustomBundleQuantity() {
		return customBundleQuantity;
	}

	public String getCustomCode() {
		return customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getDEEDeliverySchemeCode() {
		return dEEDeliverySchemeCode;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public BigInteger getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public BigInteger getDepositStockChargePercentage() {
		return depositStockChargePercentage;
	}

	public Object getDepositStockLocation() {
		return depositStockLocation;
	}

	public Integer getEANNumber() {
		return eANNumber;
	}

	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}

	public String getFinishingCode() {
		return finishingCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public BigInteger getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public String getGainCompetitorCode() {
		return gainCompetitorCode;
	}

	public String getGainReasonCode() {
		return gainReasonCode;
	}

	public BigInteger getInventoryBillingType() {
		return inventoryBillingType;
	}

	public String getLocation() {
		return location;
	}

	public String getLossCompetitorCode() {
		return lossCompetitorCode;
	}

	public String getLossReasonCode() {
		return lossReasonCode;
	}

	public BigInteger getMatActualLength() {
		return matActualLength;
	}

	public BigInteger getMatActualWidth() {
		return matActualWidth;
	}

	public BigInteger getMatBacking() {
		return matBacking;
	}

	public String getMatBorderMaterial() {
		return matBorderMaterial;
	}

	public BigInteger getMatBorderWidth() {
		return matBorderWidth;
	}

	public Object getMatColorPaletteBackground() {
		return matColorPaletteBackground;
	}

	public Object getMatColorPaletteLogo() {
		return matColorPaletteLogo;
	}

	public ArrayList getMatColorType() {
		return matColorType;
	}

	public BigInteger getMatCustomizationReason() {
		return matCustomizationReason;
	}

	public BigInteger getMatDirection() {
		return matDirection;
	}

	public String getMatGradeCode() {
		return matGradeCode;
	}

	public Object getMatLogoFilePathOriginal() {
		return matLogoFilePathOriginal;
	}

	public Object getMatLogoFilePathProduction() {
		return matLogoFilePathProduction;
	}

	public BigInteger getMatOrderingInfoType() {
		return matOrderingInfoType;
	}

	public BigInteger getMatShape() {
		return matShape;
	}

	public int getMatSupplierNumber() {
		return matSupplierNumber;
	}

	public BigInteger getMatThickness() {
		return matThickness;
	}

	public BigInteger getMaxWashes() {
		return maxWashes;
	}

	public BigInteger getMinTurnAround() {
		return minTurnAround;
	}

	public BigInteger getMinimumFrequency() {
		return minimumFrequency;
	}

	public BigInteger getMinimumQuantity() {
		return minimumQuantity;
	}

	public BigInteger getNumberWashesSpecialTreatment() {
		return numberWashesSpecialTreatment;
	}

	public BigInteger getPercAfterDepreciation() {
		return percAfterDepreciation;
	}

	public BigInteger getPriceUsage() {
		return priceUsage;
	}

	public String getProductCode() {
		return productCode;
	}

	public ArrayList getProductDeliveryDayType() {
		return productDeliveryDayType;
	}

	public BigInteger getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public String getRemark() {
		return remark;
	}

	public ArrayList getRentDiscountType() {
		return rentDiscountType;
	}

	public ArrayList getRentPriceType() {
		return rentPriceType;
	}

	public ArrayList getReplacementPriceType() {
		return replacementPriceType;
	}

	public String getResidualValueSchemeCode() {
		return residualValueSchemeCode;
	}

	public BigInteger getSRCChargeRent() {
		return sRCChargeRent;
	}

	public BigInteger getSRCFrequency() {
		return sRCFrequency;
	}

	public BigInteger getSRCMethod() {
		return sRCMethod;
	}

	public float getSRCPercInventory() {
		return sRCPercInventory;
	}

	public float getSRCPercSoilCount() {
		return sRCPercSoilCount;
	}

	public BigInteger getSRCQuantity() {
		return sRCQuantity;
	}

	public long getSalesEmployeeNumber() {
		return salesEmployeeNumber;
	}

	public ArrayList getSalesPriceType() {
		return salesPriceType;
	}

	public String getSeasonTypeCode() {
		return seasonTypeCode;
	}

	public String getSeasonalRent() {
		return seasonalRent;
	}

	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public BigInteger getSoilCountMethod() {
		return soilCountMethod;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public BigInteger getSpecificPutUpType() {
		return specificPutUpType;
	}

	public ArrayList getWashDiscountType() {
		return washDiscountType;
	}

	public ArrayList getWashPriceType() {
		return washPriceType;
	}

	public String getWashingProcessCode() {
		return washingProcessCode;
	}

	public BigInteger getWearerGarmentsBudgetValue() {
		return wearerGarmentsBudgetValue;
	}

	public Boolean isAutoReplAfterLifeTime() {
		return isAutoReplAfterLifeTime;
	}

	public boolean isAutoReplacementDifference() {
		return isAutoReplacementDifference;
	}

	public boolean isAutomaticSales() {
		return isAutomaticSales;
	}

	public boolean isBudgetRelevant() {
		return isBudgetRelevant;
	}

	public Boolean isChangesPerWeek() {
		return isChangesPerWeek;
	}

	public boolean isChargeOveruse() {
		return isChargeOveruse;
	}

	public boolean isChargeRentInActiveSeason() {
		return isChargeRentInActiveSeason;
	}

	public Boolean isChargeResValueNewOnly() {
		return isChargeResValueNewOnly;
	}

	public boolean isCleanCount() {
		return isCleanCount;
	}

	public int isCodeUniquely() {
		return isCodeUniquely;
	}

	public boolean isCustomerRelated() {
		return isCustomerRelated;
	}

	public Boolean isDeliverReplacementQty() {
		return isDeliverReplacementQty;
	}

	public boolean isDepositStockAllowed() {
		return isDepositStockAllowed;
	}

	public boolean isInvWashOnSoilCount() {
		return isInvWashOnSoilCount;
	}

	public boolean isInvoiceFrequencyRelatedRentPrice() {
		return isInvoiceFrequencyRelatedRentPrice;
	}

	public Boolean isOnSiteInventoryCount() {
		return isOnSiteInventoryCount;
	}

	public Boolean isRentPricePerFrequency() {
		return isRentPricePerFrequency;
	}

	public boolean isReturnStockAllowed() {
		return isReturnStockAllowed;
	}

	public boolean isSetAutoReplAfterLifeTime() {
		return isSetAutoReplAfterLifeTime;
	}

	public boolean isSetAutoReplacementDifference() {
		return isSetAutoReplacementDifference;
	}

	public boolean isSetAutomaticSales() {
		return isSetAutomaticSales;
	}

	public boolean isSetBudgetRelevant() {
		return isSetBudgetRelevant;
	}

	public boolean isSetChangesPerWeek() {
		return isSetChangesPerWeek;
	}

	public boolean isSetChargeOveruse() {
		return isSetChargeOveruse;
	}

	public boolean isSetChargeRentInActiveSeason() {
		return isSetChargeRentInActiveSeason;
	}

	public boolean isSetChargeResValueNewOnly() {
		return isSetChargeResValueNewOnly;
	}

	public boolean isSetCleanCount() {
		return isSetCleanCount;
	}

	public boolean isSetCodeUniquely() {
		return isSetCodeUniquely;
	}

	public boolean isSetCustomCode() {
		return isSetCustomCode;
	}

	public boolean isSetCustomDescription() {
		return isSetCustomDescription;
	}

	public boolean isSetCustomerRelated() {
		return isSetCustomerRelated;
	}

	public boolean isSetDEEDeliverySchemeCode() {
		return isSetDEEDeliverySchemeCode;
	}

	public boolean isSetDeliverReplacementQty() {
		return isSetDeliverReplacementQty;
	}

	public boolean isSetDepositStockAllowed() {
		return isSetDepositStockAllowed;
	}

	public boolean isSetDepositStockChargePercentage() {
		return isSetDepositStockChargePercentage;
	}

	public boolean isSetDepositStockLocation() {
		return isSetDepositStockLocation;
	}

	public boolean isSetEANNumber() {
		return isSetEANNumber;
	}

	public boolean isSetEmblemTemplateCode() {
		return isSetEmblemTemplateCode;
	}

	public boolean isSetFinishingCode() {
		return isSetFinishingCode;
	}

	public boolean isSetGainCompetitorCode() {
		return isSetGainCompetitorCode;
	}

	public boolean isSetGainReasonCode() {
		return isSetGainReasonCode;
	}

	public boolean isSetInvWashOnSoilCount() {
		return isSetInvWashOnSoilCount;
	}

	public boolean isSetInvoiceFrequencyRelatedRentPrice() {
		return isSetInvoiceFrequencyRelatedRentPrice;
	}

	public boolean isSetLocation() {
		return isSetLocation;
	}

	public boolean isSetLossCompetitorCode() {
		return isSetLossCompetitorCode;
	}

	public boolean isSetLossReasonCode() {
		return isSetLossReasonCode;
	}

	public boolean isSetMatBorderMaterial() {
		return isSetMatBorderMaterial;
	}

	public boolean isSetMatColorPaletteBackground() {
		return isSetMatColorPaletteBackground;
	}

	public boolean isSetMatColorPaletteLogo() {
		return isSetMatColorPaletteLogo;
	}

	public boolean isSetMatGradeCode() {
		return isSetMatGradeCode;
	}

	public boolean isSetMatLogoFilePathOriginal() {
		return isSetMatLogoFilePathOriginal;
	}

	public boolean isSetMatLogoFilePathProduction() {
		return isSetMatLogoFilePathProduction;
	}

	public boolean isSetMatSupplierNumber() {
		return isSetMatSupplierNumber;
	}

	public boolean isSetOnSiteInventoryCount() {
		return isSetOnSiteInventoryCount;
	}

	public boolean isSetProductDeliveryDayType() {
		return isSetProductDeliveryDayType;
	}

	public boolean isSetRemark() {
		return isSetRemark;
	}

	public boolean isSetRentPricePerFrequency() {
		return isSetRentPricePerFrequency;
	}

	public boolean isSetResidualValueSchemeCode() {
		return isSetResidualValueSchemeCode;
	}

	public boolean isSetReturnStockAllowed() {
		return isSetReturnStockAllowed;
	}

	public boolean isSetSalesEmployeeNumber() {
		return isSetSalesEmployeeNumber;
	}

	public boolean isSetSeasonTypeCode() {
		return isSetSeasonTypeCode;
	}

	public boolean isSetSoilWeight() {
		return isSetSoilWeight;
	}

	public boolean isSetStraightEvenExchange() {
		return isSetStraightEvenExchange;
	}

	public boolean isSetWashingProcessCode() {
		return isSetWashingProcessCode;
	}

	public Boolean isStraightEvenExchange() {
		return isStraightEvenExchange;
	}

	public void setAutoReplAfterLifeTime(Object autoReplAfterLifeTime) {
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
	}

	public void setAutoReplacementDifference(boolean autoReplacementDifference) {
		this.autoReplacementDifference = autoReplacementDifference;
	}

	public void setAutomaticSales(boolean automaticSales) {
		this.automaticSales = automaticSales;
	}

	public void setBillingMethod(BigInteger billingMethod) {
		this.billingMethod = billingMethod;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setChargeOveruse(boolean chargeOveruse) {
		this.chargeOveruse = chargeOveruse;
	}

	public void setChargeRentInActiveSeason(boolean chargeRentInActiveSeason) {
		this.chargeRentInActiveSeason = chargeRentInActiveSeason;
	}

	public void setChargeResValueNewOnly(boolean chargeResValueNewOnly) {
		this.chargeResValueNewOnly = chargeResValueNewOnly;
	}

	public void setChargeWashOnlyForCOG(BigInteger chargeWashOnlyForCOG) {
		this.chargeWashOnlyForCOG = chargeWashOnlyForCOG;
	}

	public void setChargeWashesPack(BigInteger chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}

	public void setCleanCount(boolean cleanCount) {
		this.cleanCount = cleanCount;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public void setCustomBundleQuantity(BigInteger customBundleQuantity) {
		this.customBundleQuantity = customBundleQuantity;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setDEEDeliverySchemeCode(String dEEDeliverySchemeCode) {
		this.dEEDeliverySchemeCode = dEEDeliverySchemeCode;
	}

	public void setDelayedEvenExchange(BigInteger delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public void setDeliverReplacementQty(boolean deliverReplacementQty) {
		this.deliverReplacementQty = deliverReplacementQty;
	}

	public void setDepositStockAllowed(boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}

	public void setDepositStockChargePercentage(BigInteger depositStockChargePercentage) {
		this.depositStockChargePercentage = depositStockChargePercentage;
	}

	public void setDepositStockLocation(Object depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	public void setEmblemTemplateCode(String emblemTemplateCode) {
		this.emblemTemplateCode = emblemTemplateCode;
	}

	public void setFinishingCode(String finishingCode) {
		this.finishingCode = finishingCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setFreeQtyFrequency(BigInteger freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public void setGainCompetitorCode(String gainCompetitorCode) {
		this.gainCompetitorCode = gainCompetitorCode;
	}

	public void setGainReasonCode(String gainReasonCode) {
		this.gainReasonCode = gainReasonCode;
	}

	public void setInvWashOnSoilCount(boolean invWashOnSoilCount) {
		this.invWashOnSoilCount = invWashOnSoilCount;
	}

	public void setInventoryBillingType(BigInteger inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public void setInvoiceFrequencyRelatedRentPrice(boolean invoiceFrequencyRelatedRentPrice) {
		this.invoiceFrequencyRelatedRentPrice = invoiceFrequencyRelatedRentPrice;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLossCompetitorCode(String lossCompetitorCode) {
		this.lossCompetitorCode = lossCompetitorCode;
	}

	public void setLossReasonCode(String lossReasonCode) {
		this.lossReasonCode = lossReasonCode;
	}

	public void setMatActualLength(BigInteger matActualLength) {
		this.matActualLength = matActualLength;
	}

	public void setMatActualWidth(BigInteger matActualWidth) {
		this.matActualWidth = matActualWidth;
	}

	public void setMatBacking(BigInteger matBacking) {
		this.matBacking = matBacking;
	}

	public void setMatBorderMaterial(String matBorderMaterial) {
		this.matBorderMaterial = matBorderMaterial;
	}

	public void setMatBorderWidth(BigInteger matBorderWidth) {
		this.matBorderWidth = matBorderWidth;
	}

	public void setMatColorPaletteBackground(Object matColorPaletteBackground) {
		this.matColorPaletteBackground = matColorPaletteBackground;
	}

	public void setMatColorPaletteLogo(Object matColorPaletteLogo) {
		this.matColorPaletteLogo = matColorPaletteLogo;
	}

	public void setMatCustomizationReason(BigInteger matCustomizationReason) {
		this.matCustomizationReason = matCustomizationReason;
	}

	public void setMatDirection(BigInteger matDirection) {
		this.matDirection = matDirection;
	}

	public void setMatGradeCode(String matGradeCode) {
		this.matGradeCode = matGradeCode;
	}

	public void setMatLogoFilePathOriginal(Object matLogoFilePathOriginal) {
		this.matLogoFilePathOriginal = matLogoFilePathOriginal;
	}

	public void setMatLogoFilePathProduction(Object matLogoFilePathProduction) {
		this.matLogoFilePathProduction = matLogoFilePathProduction;
	}

	public void setMatOrderingInfoType(BigInteger matOrderingInfoType) {
		this.matOrderingInfoType = matOrderingInfoType;
	}

	public void setMatShape(BigInteger matShape) {
		this.matShape = matShape;
	}

	public void setMatSupplierNumber(int matSupplierNumber) {
		this.matSupplierNumber = matSupplierNumber;
	}

	public void setMatThickness(BigInteger matThickness) {
		this.matThickness = matThickness;
	}

	public void setMaxWashes(BigInteger maxWashes) {
		this.maxWashes = maxWashes;
	}

	public void setMinTurnAround(BigInteger minTurnAround) {
		this.minTurnAround = minTurnAround;
	}

	public void setMinimumFrequency(BigInteger minimumFrequency) {
		this.minimumFrequency = minimumFrequency;
	}

	public void setMinimumQuantity(BigInteger minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public void setNumberWashesSpecialTreatment(BigInteger numberWashesSpecialTreatment) {
		this.numberWashesSpecialTreatment = numberWashesSpecialTreatment;
	}

	public void setOnSiteInventoryCount(boolean onSiteInventoryCount) {
		this.onSiteInventoryCount = onSiteInventoryCount;
	}

	public void setPercAfterDepreciation(BigInteger percAfterDepreciation) {
		this.percAfterDepreciation = percAfterDepreciation;
	}

	public void setPriceUsage(BigInteger priceUsage) {
		this.priceUsage = priceUsage;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setQtyFreeOfCharge(BigInteger qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRentPricePerFrequency(boolean rentPricePerFrequency) {
		this.rentPricePerFrequency = rentPricePerFrequency;
	}

	public void setResidualValueSchemeCode(String residualValueSchemeCode) {
		this.residualValueSchemeCode = residualValueSchemeCode;
	}

	public void setReturnStockAllowed(boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}

	public void setSRCChargeRent(BigInteger sRCChargeRent) {
		this.sRCChargeRent = sRCChargeRent;
	}

	public void setSRCFrequency(BigInteger sRCFrequency) {
		this.sRCFrequency = sRCFrequency;
	}

	public void setSRCMethod(BigInteger sRCMethod) {
		this.sRCMethod = sRCMethod;
	}

	public void setSRCPercInventory(float sRCPercInventory) {
		this.sRCPercInventory = sRCPercInventory;
	}

	public void setSRCPercSoilCount(float sRCPercSoilCount) {
		this.sRCPercSoilCount = sRCPercSoilCount;
	}

	public void setSRCQuantity(BigInteger sRCQuantity) {
		this.sRCQuantity = sRCQuantity;
	}

	public void setSalesEmployeeNumber(long salesEmployeeNumber) {
		this.salesEmployeeNumber = salesEmployeeNumber;
	}

	public void setSeasonTypeCode(String seasonTypeCode) {
		this.seasonTypeCode = seasonTypeCode;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public void setSoilCountMethod(BigInteger soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public void setSpecificPutUpType(BigInteger specificPutUpType) {
		this.specificPutUpType = specificPutUpType;
	}

	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}

	public void setWashingProcessCode(String washingProcessCode) {
		this.washingProcessCode = washingProcessCode;
	}

	public void setWearerGarmentsBudgetValue(BigInteger wearerGarmentsBudgetValue) {
		this.wearerGarmentsBudgetValue = wearerGarmentsBudgetValue;
	}
}
