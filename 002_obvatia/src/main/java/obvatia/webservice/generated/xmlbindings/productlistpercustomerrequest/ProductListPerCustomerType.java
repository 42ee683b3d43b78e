/*
 * Carries one product list entry as fields that JAXB binds directly, in the element order that
 * propOrder fixes, so the XML names are the field names and the accessors only copy values. The
 * values fall into groups by Java type: the primitive customer number, then nullable BigInteger,
 * Float, String and Long settings, then three-state Boolean flags, and finally eight nested lists
 * built from the types of this package. A value is present only when it is non-null, which the
 * isSet methods test where they exist, and the remaining values need a plain null test.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** One product of a customer's product list as a request names it: the customer, the product, its settings, delivery days, mat details, prices and discounts; an element that is left out is not set (isSetXxx). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductListPerCustomerType", propOrder = { "customerNumber", "productCode", "sizeDefinitionCode", "finishingMethodCode", "dateActive", "dateInactive", "billingMethod", "chargeWashOnlyForCOG", "chargeWashesPack", "customBundleQuantity", "delayedEvenExchange", "freeQtyFrequency", "inventoryBillingType", "matActualLength", "matActualWidth", "matBacking", "matBorderWidth", "matCustomizationReason", "matDirection", "matOrderingInfoType", "matShape", "matThickness", "maxWashes", "minTurnAround", "minimumFrequency", "minimumQuantity", "numberWashesSpecialTreatment", "percAfterDepreciation", "priceUsage", "qtyFreeOfCharge", "srcChargeRent", "srcFrequency", "srcMethod", "srcQuantity", "seasonalRent", "soilCountMethod", "specificPutUpType", "wearerGarmentsBudgetValue", "depositStockChargePercentage", "eanNumber", "srcPercInventory", "srcPercSoilCount", "soilWeight", "customCode", "customDescription", "deeDeliverySchemeCode", "depositStockLocation", "emblemTemplateCode", "finishingCode", "gainCompetitorCode", "gainReasonCode", "location", "lossCompetitorCode", "lossReasonCode", "matBorderMaterial", "matColorPaletteBackground", "matColorPaletteLogo", "matGradeCode", "matLogoFilePathOriginal", "matLogoFilePathProduction", "remark", "residualValueSchemeCode", "seasonTypeCode", "washingProcessCode", "matSupplierNumber", "salesEmployeeNumber", "autoReplAfterLifeTime", "autoReplacementDifference", "automaticSales", "budgetRelevant", "changesPerWeek", "chargeOveruse", "chargeRentInActiveSeason", "chargeResValueNewOnly", "cleanCount", "codeUniquely", "customerRelated", "deliverReplacementQty", "depositStockAllowed", "invWashOnSoilCount", "invoiceFrequencyRelatedRentPrice", "onSiteInventoryCount", "rentPricePerFrequency", "returnStockAllowed", "straightEvenExchange", "productDeliveryDayType", "matColorType", "rentPriceType", "washPriceType", "replacementPriceType", "salesPriceType", "rentDiscountType", "washDiscountType" })
public class ProductListPerCustomerType implements Serializable {

	// The value is fixed at 1, so Java serialization does not detect changes to the field set, and
	// adding a field keeps old streams readable, with the new field left at its default.
	private static final long serialVersionUID = 1L;

	// This primitive long is the one field that is always written, and it reads as 0 when absent,
	// so it has no isSet check. Every field below must also be named in propOrder: a field missing
	// from that list makes JAXBContext creation fail, and the list order is the order in which
	// elements are written.
	private long customerNumber;
	// These three codes have no isSet methods, so absent elements read as null, and nothing here
	// checks that they are present.
	private String productCode;
	private String sizeDefinitionCode;
	private String finishingMethodCode;
	// Both validity dates use the shared DateTimeStampType binding, so their text form comes from
	// that type, and nothing here checks that dateInactive comes after dateActive.
	private DateTimeStampType dateActive;
	private DateTimeStampType dateInactive;
	// The BigInteger settings run from here to eanNumber as whole numbers with no Java int limit,
	// and they are null when absent. Only depositStockChargePercentage and eanNumber have isSet
	// methods, so the rest must be compared with null.
	private BigInteger billingMethod;
	private BigInteger chargeWashOnlyForCOG;
	private BigInteger chargeWashesPack;
	private BigInteger customBundleQuantity;
	private BigInteger delayedEvenExchange;
	private BigInteger freeQtyFrequency;
	private BigInteger inventoryBillingType;
	// The mat size and build settings are separate nullable numbers, and nothing here keeps them
	// consistent with each other or with matShape.
	private BigInteger matActualLength;
	private BigInteger matActualWidth;
	private BigInteger matBacking;
	private BigInteger matBorderWidth;
	private BigInteger matCustomizationReason;
	private BigInteger matDirection;
	private BigInteger matOrderingInfoType;
	private BigInteger matShape;
	private BigInteger matThickness;
	private BigInteger maxWashes;
	private BigInteger minTurnAround;
	private BigInteger minimumFrequency;
	private BigInteger minimumQuantity;
	private BigInteger numberWashesSpecialTreatment;
	// This percentage is held as a whole number, so a value such as 12.5 cannot be carried, and
	// the same holds for depositStockChargePercentage.
	private BigInteger percAfterDepreciation;
	private BigInteger priceUsage;
	private BigInteger qtyFreeOfCharge;
	// Under field access the element name comes from the field, srcChargeRent, even though the
	// accessors are spelled getSRCChargeRent and setSRCChargeRent, and the same holds for the
	// other src fields.
	private BigInteger srcChargeRent;
	private BigInteger srcFrequency;
	private BigInteger srcMethod;
	private BigInteger srcQuantity;
	// This setting is numeric, while chargeRentInActiveSeason further down is a Boolean.
	private BigInteger seasonalRent;
	private BigInteger soilCountMethod;
	private BigInteger specificPutUpType;
	private BigInteger wearerGarmentsBudgetValue;
	private BigInteger depositStockChargePercentage;
	// Because the value is held as a BigInteger, leading zeros in the text are lost: element text
	// 0123 reads as 123 and is written back as 123.
	private BigInteger eanNumber;
	// The Float fields take fractions but keep only about seven significant digits. For example,
	// 0.1 is stored as 0.100000001490116..., so exact comparisons against decimal literals can
	// fail, and of the three Float fields only soilWeight has an isSet check.
	private Float srcPercInventory;
	private Float srcPercSoilCount;
	private Float soilWeight;
	// Every string from here to washingProcessCode has an isSet method that only tests for null,
	// so an empty element, which reads as an empty string, still counts as set.
	private String customCode;
	private String customDescription;
	private String deeDeliverySchemeCode;
	private String depositStockLocation;
	private String emblemTemplateCode;
	private String finishingCode;
	private String gainCompetitorCode;
	private String gainReasonCode;
	// The location is free text, and nothing here links it to depositStockLocation.
	private String location;
	private String lossCompetitorCode;
	private String lossReasonCode;
	private String matBorderMaterial;
	private String matColorPaletteBackground;
	private String matColorPaletteLogo;
	private String matGradeCode;
	private String matLogoFilePathOriginal;
	private String matLogoFilePathProduction;
	private String remark;
	private String residualValueSchemeCode;
	private String seasonTypeCode;
	private String washingProcessCode;
	// These are Long wrappers, unlike the primitive customerNumber, so an absent supplier or
	// employee number stays null instead of becoming 0.
	private Long matSupplierNumber;
	private Long salesEmployeeNumber;
	// The flags from here to straightEvenExchange are Boolean wrappers with three states: true,
	// false, or null when the element was absent.
	private Boolean autoReplAfterLifeTime;
	private Boolean autoReplacementDifference;
	private Boolean automaticSales;
	private Boolean budgetRelevant;
	private Boolean changesPerWeek;
	private Boolean chargeOveruse;
	private Boolean chargeRentInActiveSeason;
	private Boolean chargeResValueNewOnly;
	private Boolean cleanCount;
	private Boolean codeUniquely;
	private Boolean customerRelated;
	private Boolean deliverReplacementQty;
	private Boolean depositStockAllowed;
	private Boolean invWashOnSoilCount;
	private Boolean invoiceFrequencyRelatedRentPrice;
	private Boolean onSiteInventoryCount;
	private Boolean rentPricePerFrequency;
	private Boolean returnStockAllowed;
	private Boolean straightEvenExchange;
	// The eight nested lists have no setters, and each stays null until its getter runs or JAXB
	// reads a matching element; they are written last, in the order that propOrder lists them.
	private List<ProductDeliveryDayType> productDeliveryDayType;
	// Each mat colour entry carries its own sequence number, but the list order is the order in
	// which the elements were read, whatever those numbers say.
	private List<MatColorType> matColorType;
	private List<RentPriceType> rentPriceType;
	private List<WashPriceType> washPriceType;
	private List<ReplacementPriceType> replacementPriceType;
	private List<SalesPriceType> salesPriceType;
	private List<RentDiscountType> rentDiscountType;
	private List<WashDiscountType> washDiscountType;

	// Returns 0 both when customer number 0 was sent and when the element was missing.
	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	// Like the product code, this value is returned exactly as it was read, with no trimming or
	// change of case.
	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	// Returns the stored object itself rather than a copy, so changes made to it show in this
	// entry.
	public DateTimeStampType getDateActive() {
		return dateActive;
	}

	// Passing null clears the date, and since the dates have no isSet methods, callers compare
	// them with null.
	public void setDateActive(DateTimeStampType dateActive) {
		this.dateActive = dateActive;
	}

	public DateTimeStampType getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(DateTimeStampType dateInactive) {
		this.dateInactive = dateInactive;
	}

	public BigInteger getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(BigInteger billingMethod) {
		this.billingMethod = billingMethod;
	}

	// This setting is held as a number rather than a Boolean, unlike the flags further down, so
	// its values are not limited to two.
	public BigInteger getChargeWashOnlyForCOG() {
		return chargeWashOnlyForCOG;
	}

	public void setChargeWashOnlyForCOG(BigInteger chargeWashOnlyForCOG) {
		this.chargeWashOnlyForCOG = chargeWashOnlyForCOG;
	}

	public BigInteger getChargeWashesPack() {
		return chargeWashesPack;
	}

	public void setChargeWashesPack(BigInteger chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}

	public BigInteger getCustomBundleQuantity() {
		return customBundleQuantity;
	}

	public void setCustomBundleQuantity(BigInteger customBundleQuantity) {
		this.customBundleQuantity = customBundleQuantity;
	}

	// This setting is numeric, while straightEvenExchange further down is a Boolean, so the two
	// exchange settings are read and tested differently.
	public BigInteger getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(BigInteger delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public BigInteger getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public void setFreeQtyFrequency(BigInteger freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public BigInteger getInventoryBillingType() {
		return inventoryBillingType;
	}

	public void setInventoryBillingType(BigInteger inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	// The length and width are set and read independently, so a request may carry one without the
	// other.
	public BigInteger getMatActualLength() {
		return matActualLength;
	}

	public void setMatActualLength(BigInteger matActualLength) {
		this.matActualLength = matActualLength;
	}

	public BigInteger getMatActualWidth() {
		return matActualWidth;
	}

	public void setMatActualWidth(BigInteger matActualWidth) {
		this.matActualWidth = matActualWidth;
	}

	public BigInteger getMatBacking() {
		return matBacking;
	}

	public void setMatBacking(BigInteger matBacking) {
		this.matBacking = matBacking;
	}

	public BigInteger getMatBorderWidth() {
		return matBorderWidth;
	}

	public void setMatBorderWidth(BigInteger matBorderWidth) {
		this.matBorderWidth = matBorderWidth;
	}

	public BigInteger getMatCustomizationReason() {
		return matCustomizationReason;
	}

	public void setMatCustomizationReason(BigInteger matCustomizationReason) {
		this.matCustomizationReason = matCustomizationReason;
	}

	public BigInteger getMatDirection() {
		return matDirection;
	}

	public void setMatDirection(BigInteger matDirection) {
		this.matDirection = matDirection;
	}

	public BigInteger getMatOrderingInfoType() {
		return matOrderingInfoType;
	}

	public void setMatOrderingInfoType(BigInteger matOrderingInfoType) {
		this.matOrderingInfoType = matOrderingInfoType;
	}

	public BigInteger getMatShape() {
		return matShape;
	}

	public void setMatShape(BigInteger matShape) {
		this.matShape = matShape;
	}

	public BigInteger getMatThickness() {
		return matThickness;
	}

	public void setMatThickness(BigInteger matThickness) {
		this.matThickness = matThickness;
	}

	// Returns null when the element is absent. A caller converting the result with intValueExact
	// gets an ArithmeticException past the int range, while intValue keeps only the low 32 bits.
	public BigInteger getMaxWashes() {
		return maxWashes;
	}

	public void setMaxWashes(BigInteger maxWashes) {
		this.maxWashes = maxWashes;
	}

	public BigInteger getMinTurnAround() {
		return minTurnAround;
	}

	// The minimum settings are plain numbers, and nothing here compares them with maxWashes or
	// with the quantities.
	public void setMinTurnAround(BigInteger minTurnAround) {
		this.minTurnAround = minTurnAround;
	}

	public BigInteger getMinimumFrequency() {
		return minimumFrequency;
	}

	public void setMinimumFrequency(BigInteger minimumFrequency) {
		this.minimumFrequency = minimumFrequency;
	}

	public BigInteger getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(BigInteger minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public BigInteger getNumberWashesSpecialTreatment() {
		return numberWashesSpecialTreatment;
	}

	public void setNumberWashesSpecialTreatment(BigInteger numberWashesSpecialTreatment) {
		this.numberWashesSpecialTreatment = numberWashesSpecialTreatment;
	}

	public BigInteger getPercAfterDepreciation() {
		return percAfterDepreciation;
	}

	public void setPercAfterDepreciation(BigInteger percAfterDepreciation) {
		this.percAfterDepreciation = percAfterDepreciation;
	}

	public BigInteger getPriceUsage() {
		return priceUsage;
	}

	public void setPriceUsage(BigInteger priceUsage) {
		this.priceUsage = priceUsage;
	}

	// This value is independent of freeQtyFrequency above, so setting one does not set the other.
	public BigInteger getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public void setQtyFreeOfCharge(BigInteger qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public BigInteger getSRCChargeRent() {
		return srcChargeRent;
	}

	// Stores the value as given, and passing null clears it; as with every setter in this class,
	// no range check is made.
	public void setSRCChargeRent(BigInteger srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public BigInteger getSRCFrequency() {
		return srcFrequency;
	}

	public void setSRCFrequency(BigInteger srcFrequency) {
		this.srcFrequency = srcFrequency;
	}

	public BigInteger getSRCMethod() {
		return srcMethod;
	}

	public void setSRCMethod(BigInteger srcMethod) {
		this.srcMethod = srcMethod;
	}

	// The code does not relate this quantity to minimumQuantity or customBundleQuantity, so each
	// quantity is stored on its own.
	public BigInteger getSRCQuantity() {
		return srcQuantity;
	}

	public void setSRCQuantity(BigInteger srcQuantity) {
		this.srcQuantity = srcQuantity;
	}

	public BigInteger getSeasonalRent() {
		return seasonalRent;
	}

	public void setSeasonalRent(BigInteger seasonalRent) {
		this.seasonalRent = seasonalRent;
	}

	public BigInteger getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(BigInteger soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public BigInteger getSpecificPutUpType() {
		return specificPutUpType;
	}

	public void setSpecificPutUpType(BigInteger specificPutUpType) {
		this.specificPutUpType = specificPutUpType;
	}

	// This is a whole number, so fractional budget amounts cannot be carried.
	public BigInteger getWearerGarmentsBudgetValue() {
		return wearerGarmentsBudgetValue;
	}

	public void setWearerGarmentsBudgetValue(BigInteger wearerGarmentsBudgetValue) {
		this.wearerGarmentsBudgetValue = wearerGarmentsBudgetValue;
	}

	public BigInteger getDepositStockChargePercentage() {
		return depositStockChargePercentage;
	}

	public void setDepositStockChargePercentage(BigInteger depositStockChargePercentage) {
		this.depositStockChargePercentage = depositStockChargePercentage;
	}

	// True for any non-null value, so a percentage sent as 0 still counts as set, and
	// setDepositStockChargePercentage(null) makes it false again.
	public boolean isSetDepositStockChargePercentage() {
		return depositStockChargePercentage != null;
	}

	public BigInteger getEANNumber() {
		return eanNumber;
	}

	public void setEANNumber(BigInteger eanNumber) {
		this.eanNumber = eanNumber;
	}

	// Lets callers tell an absent eanNumber from one that is present, while the value itself is
	// not checked here.
	public boolean isSetEANNumber() {
		return eanNumber != null;
	}

	// There is no isSet method for this value, so callers compare the result with null before
	// unboxing it to a float.
	public Float getSRCPercInventory() {
		return srcPercInventory;
	}

	public void setSRCPercInventory(Float srcPercInventory) {
		this.srcPercInventory = srcPercInventory;
	}

	public Float getSRCPercSoilCount() {
		return srcPercSoilCount;
	}

	public void setSRCPercSoilCount(Float srcPercSoilCount) {
		this.srcPercSoilCount = srcPercSoilCount;
	}

	public Float getSoilWeight() {
		return soilWeight;
	}

	// Because the setter accepts a Float, passing null clears the weight, and isSetSoilWeight then
	// returns false.
	public void setSoilWeight(Float soilWeight) {
		this.soilWeight = soilWeight;
	}

	// True for any non-null weight, including 0.0 and the NaN that xs:float text allows.
	public boolean isSetSoilWeight() {
		return soilWeight != null;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public boolean isSetCustomCode() {
		return customCode != null;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public boolean isSetCustomDescription() {
		return customDescription != null;
	}

	// The accessor spells DEE in capitals, but the element name comes from the field,
	// deeDeliverySchemeCode.
	public String getDEEDeliverySchemeCode() {
		return deeDeliverySchemeCode;
	}

	public void setDEEDeliverySchemeCode(String deeDeliverySchemeCode) {
		this.deeDeliverySchemeCode = deeDeliverySchemeCode;
	}

	public boolean isSetDEEDeliverySchemeCode() {
		return deeDeliverySchemeCode != null;
	}

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	// This value is independent of depositStockAllowed and depositStockChargePercentage, and
	// nothing here requires the three to be set together.
	public boolean isSetDepositStockLocation() {
		return depositStockLocation != null;
	}

	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}

	public void setEmblemTemplateCode(String emblemTemplateCode) {
		this.emblemTemplateCode = emblemTemplateCode;
	}

	public boolean isSetEmblemTemplateCode() {
		return emblemTemplateCode != null;
	}

	public String getFinishingCode() {
		return finishingCode;
	}

	public void setFinishingCode(String finishingCode) {
		this.finishingCode = finishingCode;
	}

	public boolean isSetFinishingCode() {
		return finishingCode != null;
	}

	public String getGainCompetitorCode() {
		return gainCompetitorCode;
	}

	public void setGainCompetitorCode(String gainCompetitorCode) {
		this.gainCompetitorCode = gainCompetitorCode;
	}

	// Gain and loss each have a competitor code and a reason code, which gives four separate
	// strings with no link enforced between them.
	public boolean isSetGainCompetitorCode() {
		return gainCompetitorCode != null;
	}

	public String getGainReasonCode() {
		return gainReasonCode;
	}

	public void setGainReasonCode(String gainReasonCode) {
		this.gainReasonCode = gainReasonCode;
	}

	public boolean isSetGainReasonCode() {
		return gainReasonCode != null;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isSetLocation() {
		return location != null;
	}

	public String getLossCompetitorCode() {
		return lossCompetitorCode;
	}

	public void setLossCompetitorCode(String lossCompetitorCode) {
		this.lossCompetitorCode = lossCompetitorCode;
	}

	public boolean isSetLossCompetitorCode() {
		return lossCompetitorCode != null;
	}

	public String getLossReasonCode() {
		return lossReasonCode;
	}

	public void setLossReasonCode(String lossReasonCode) {
		this.lossReasonCode = lossReasonCode;
	}

	public boolean isSetLossReasonCode() {
		return lossReasonCode != null;
	}

	public String getMatBorderMaterial() {
		return matBorderMaterial;
	}

	public void setMatBorderMaterial(String matBorderMaterial) {
		this.matBorderMaterial = matBorderMaterial;
	}

	public boolean isSetMatBorderMaterial() {
		return matBorderMaterial != null;
	}

	public String getMatColorPaletteBackground() {
		return matColorPaletteBackground;
	}

	public void setMatColorPaletteBackground(String matColorPaletteBackground) {
		this.matColorPaletteBackground = matColorPaletteBackground;
	}

	// The background and logo palettes are separate strings, and they are independent of the
	// colour entries kept in matColorType.
	public boolean isSetMatColorPaletteBackground() {
		return matColorPaletteBackground != null;
	}

	public String getMatColorPaletteLogo() {
		return matColorPaletteLogo;
	}

	public void setMatColorPaletteLogo(String matColorPaletteLogo) {
		this.matColorPaletteLogo = matColorPaletteLogo;
	}

	public boolean isSetMatColorPaletteLogo() {
		return matColorPaletteLogo != null;
	}

	public String getMatGradeCode() {
		return matGradeCode;
	}

	public void setMatGradeCode(String matGradeCode) {
		this.matGradeCode = matGradeCode;
	}

	public boolean isSetMatGradeCode() {
		return matGradeCode != null;
	}

	// The path is stored as given, and neither the original nor the production path is resolved or
	// checked against any file system here.
	public String getMatLogoFilePathOriginal() {
		return matLogoFilePathOriginal;
	}

	public void setMatLogoFilePathOriginal(String matLogoFilePathOriginal) {
		this.matLogoFilePathOriginal = matLogoFilePathOriginal;
	}

	public boolean isSetMatLogoFilePathOriginal() {
		return matLogoFilePathOriginal != null;
	}

	public String getMatLogoFilePathProduction() {
		return matLogoFilePathProduction;
	}

	public void setMatLogoFilePathProduction(String matLogoFilePathProduction) {
		this.matLogoFilePathProduction = matLogoFilePathProduction;
	}

	public boolean isSetMatLogoFilePathProduction() {
		return matLogoFilePathProduction != null;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isSetRemark() {
		return remark != null;
	}

	public String getResidualValueSchemeCode() {
		return residualValueSchemeCode;
	}

	public void setResidualValueSchemeCode(String residualValueSchemeCode) {
		this.residualValueSchemeCode = residualValueSchemeCode;
	}

	public boolean isSetResidualValueSchemeCode() {
		return residualValueSchemeCode != null;
	}

	public String getSeasonTypeCode() {
		return seasonTypeCode;
	}

	public void setSeasonTypeCode(String seasonTypeCode) {
		this.seasonTypeCode = seasonTypeCode;
	}

	public boolean isSetSeasonTypeCode() {
		return seasonTypeCode != null;
	}

	public String getWashingProcessCode() {
		return washingProcessCode;
	}

	public void setWashingProcessCode(String washingProcessCode) {
		this.washingProcessCode = washingProcessCode;
	}

	public boolean isSetWashingProcessCode() {
		return washingProcessCode != null;
	}

	// Returns the wrapper, so the result is null when absent, and unboxing it to a long without
	// first checking isSetMatSupplierNumber throws NullPointerException.
	public Long getMatSupplierNumber() {
		return matSupplierNumber;
	}

	public void setMatSupplierNumber(Long matSupplierNumber) {
		this.matSupplierNumber = matSupplierNumber;
	}

	public boolean isSetMatSupplierNumber() {
		return matSupplierNumber != null;
	}

	// This follows the same pattern as the supplier number: the result is null when absent, so
	// check isSetSalesEmployeeNumber before unboxing.
	public Long getSalesEmployeeNumber() {
		return salesEmployeeNumber;
	}

	public void setSalesEmployeeNumber(Long salesEmployeeNumber) {
		this.salesEmployeeNumber = salesEmployeeNumber;
	}

	public boolean isSetSalesEmployeeNumber() {
		return salesEmployeeNumber != null;
	}

	// Returns the Boolean wrapper despite the is prefix, so the result is null when absent, and
	// using it directly in an if statement throws NullPointerException.
	public Boolean isAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime;
	}

	public void setAutoReplAfterLifeTime(Boolean autoReplAfterLifeTime) {
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
	}

	// Separates a flag that was sent as false from one that was left out, which a null-to-false
	// conversion would merge, and every flag below has the same pair of methods.
	public boolean isSetAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime != null;
	}

	public Boolean isAutoReplacementDifference() {
		return autoReplacementDifference;
	}

	public void setAutoReplacementDifference(Boolean autoReplacementDifference) {
		this.autoReplacementDifference = autoReplacementDifference;
	}

	public boolean isSetAutoReplacementDifference() {
		return autoReplacementDifference != null;
	}

	public Boolean isAutomaticSales() {
		return automaticSales;
	}

	public void setAutomaticSales(Boolean automaticSales) {
		this.automaticSales = automaticSales;
	}

	public boolean isSetAutomaticSales() {
		return automaticSales != null;
	}

	public Boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(Boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public boolean isSetBudgetRelevant() {
		return budgetRelevant != null;
	}

	public Boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(Boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public boolean isSetChangesPerWeek() {
		return changesPerWeek != null;
	}

	public Boolean isChargeOveruse() {
		return chargeOveruse;
	}

	public void setChargeOveruse(Boolean chargeOveruse) {
		this.chargeOveruse = chargeOveruse;
	}

	public boolean isSetChargeOveruse() {
		return chargeOveruse != null;
	}

	// This flag is independent of seasonalRent and seasonTypeCode, and nothing here checks that
	// the three agree.
	public Boolean isChargeRentInActiveSeason() {
		return chargeRentInActiveSeason;
	}

	public void setChargeRentInActiveSeason(Boolean chargeRentInActiveSeason) {
		this.chargeRentInActiveSeason = chargeRentInActiveSeason;
	}

	public boolean isSetChargeRentInActiveSeason() {
		return chargeRentInActiveSeason != null;
	}

	public Boolean isChargeResValueNewOnly() {
		return chargeResValueNewOnly;
	}

	public void setChargeResValueNewOnly(Boolean chargeResValueNewOnly) {
		this.chargeResValueNewOnly = chargeResValueNewOnly;
	}

	public boolean isSetChargeResValueNewOnly() {
		return chargeResValueNewOnly != null;
	}

	public Boolean isCleanCount() {
		return cleanCount;
	}

	public void setCleanCount(Boolean cleanCount) {
		this.cleanCount = cleanCount;
	}

	public boolean isSetCleanCount() {
		return cleanCount != null;
	}

	public Boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(Boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public boolean isSetCodeUniquely() {
		return codeUniquely != null;
	}

	public Boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(Boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public boolean isSetCustomerRelated() {
		return customerRelated != null;
	}

	public Boolean isDeliverReplacementQty() {
		return deliverReplacementQty;
	}

	public void setDeliverReplacementQty(Boolean deliverReplacementQty) {
		this.deliverReplacementQty = deliverReplacementQty;
	}

	public boolean isSetDeliverReplacementQty() {
		return deliverReplacementQty != null;
	}

	public Boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public void setDepositStockAllowed(Boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}

	public boolean isSetDepositStockAllowed() {
		return depositStockAllowed != null;
	}

	public Boolean isInvWashOnSoilCount() {
		return invWashOnSoilCount;
	}

	public void setInvWashOnSoilCount(Boolean invWashOnSoilCount) {
		this.invWashOnSoilCount = invWashOnSoilCount;
	}

	public boolean isSetInvWashOnSoilCount() {
		return invWashOnSoilCount != null;
	}

	public Boolean isInvoiceFrequencyRelatedRentPrice() {
		return invoiceFrequencyRelatedRentPrice;
	}

	// This flag is separate from rentPricePerFrequency below, and each of the two is set and
	// checked on its own.
	public void setInvoiceFrequencyRelatedRentPrice(Boolean invoiceFrequencyRelatedRentPrice) {
		this.invoiceFrequencyRelatedRentPrice = invoiceFrequencyRelatedRentPrice;
	}

	public boolean isSetInvoiceFrequencyRelatedRentPrice() {
		return invoiceFrequencyRelatedRentPrice != null;
	}

	public Boolean isOnSiteInventoryCount() {
		return onSiteInventoryCount;
	}

	public void setOnSiteInventoryCount(Boolean onSiteInventoryCount) {
		this.onSiteInventoryCount = onSiteInventoryCount;
	}

	public boolean isSetOnSiteInventoryCount() {
		return onSiteInventoryCount != null;
	}

	public Boolean isRentPricePerFrequency() {
		return rentPricePerFrequency;
	}

	public void setRentPricePerFrequency(Boolean rentPricePerFrequency) {
		this.rentPricePerFrequency = rentPricePerFrequency;
	}

	public boolean isSetRentPricePerFrequency() {
		return rentPricePerFrequency != null;
	}

	public Boolean isReturnStockAllowed() {
		return returnStockAllowed;
	}

	// This flag is independent of depositStockAllowed, and each stock flag is checked on its own.
	public void setReturnStockAllowed(Boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}

	public boolean isSetReturnStockAllowed() {
		return returnStockAllowed != null;
	}

	public Boolean isStraightEvenExchange() {
		return straightEvenExchange;
	}

	public void setStraightEvenExchange(Boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}

	public boolean isSetStraightEvenExchange() {
		return straightEvenExchange != null;
	}

	// Creates and keeps an empty list on the first call and returns the live list, so entries are
	// added through it.
	public List<ProductDeliveryDayType> getProductDeliveryDayType() {
		if (productDeliveryDayType == null) {
			productDeliveryDayType = new ArrayList<ProductDeliveryDayType>();
		}
		return productDeliveryDayType;
	}

	// Tests for a non-empty list rather than for null, so calling the getter, which creates an
	// empty list, does not make this true. With no entries it returns false, and with one entry it
	// returns true.
	public boolean isSetProductDeliveryDayType() {
		return productDeliveryDayType != null && !productDeliveryDayType.isEmpty();
	}

	// Neither this list nor the ones below have an isSet method, so callers test for emptiness on
	// the returned list, which also creates the list.
	public List<MatColorType> getMatColorType() {
		if (matColorType == null) {
			matColorType = new ArrayList<MatColorType>();
		}
		return matColorType;
	}

	// Rent, wash, replacement and sales prices each get their own list of entries, and nothing
	// here merges or orders them.
	public List<RentPriceType> getRentPriceType() {
		if (rentPriceType == null) {
			rentPriceType = new ArrayList<RentPriceType>();
		}
		return rentPriceType;
	}

	public List<WashPriceType> getWashPriceType() {
		if (washPriceType == null) {
			washPriceType = new ArrayList<WashPriceType>();
		}
		return washPriceType;
	}

	public List<ReplacementPriceType> getReplacementPriceType() {
		if (replacementPriceType == null) {
			replacementPriceType = new ArrayList<ReplacementPriceType>();
		}
		return replacementPriceType;
	}

	public List<SalesPriceType> getSalesPriceType() {
		if (salesPriceType == null) {
			salesPriceType = new ArrayList<SalesPriceType>();
		}
		return salesPriceType;
	}

	// The discount lists are kept apart from the price lists, and nothing here matches a discount
	// entry to a price entry.
	public List<RentDiscountType> getRentDiscountType() {
		if (rentDiscountType == null) {
			rentDiscountType = new ArrayList<RentDiscountType>();
		}
		return rentDiscountType;
	}

	// This list is last in propOrder, so the wash discount elements are written after every other
	// element of the entry.
	public List<WashDiscountType> getWashDiscountType() {
		if (washDiscountType == null) {
			washDiscountType = new ArrayList<WashDiscountType>();
		}
		return washDiscountType;
	}
}
