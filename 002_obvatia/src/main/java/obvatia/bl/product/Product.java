/*
 * The central product record. Its identity and short texts come from PersistentObjectDesc; around
 * them it holds codes, flags, counts and references to colour, fabric, group, supplier, size type,
 * tax and turnover groups and more. Most members are plain getters and setters with no checks.
 * Every field is null, zero or false until set, and none of the lists is created here. Three
 * methods do more than that: getAllDescriptions passes the parent's result through,
 * getLongDescription searches the long texts by language ID, and getModificationGroup searches the
 * modification groups by sequence number.
 */
package obvatia.bl.product;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.QualityGrade;

public class Product extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a long, so any leading zeros of the number are not kept; it is 0 until set.
	 */
	private long EANNumber;
	private boolean active;
	/**
	 * Typed as Object, as are most turnover groups here, so any value is accepted and none is
	 * checked.
	 */
	private Object advanceTurnoverGroup;
	/**
	 * Long descriptions per language, kept apart from the short texts of getAllDescriptions. The
	 * field is null until setAllLongDescriptions, which keeps the list it is given.
	 */
	private ArrayList<DescriptionObject> allLongDescriptions;
	/**
	 * These are raw lists, so elements come back as Object and callers cast them;
	 * getModificationGroup expects each element of allModificationGroups to be a
	 * ProductModificationGroup.
	 */
	private ArrayList allModificationGroups;
	private ArrayList allPackContents;
	private ArrayList allProductFinishingMethods;
	private ArrayList allProductSizes;
	private Object alternativeSizeReservation;
	private int autoReplacement;
	private Color color;
	private Object correctionsTurnoverGroup;
	private boolean customGarmentCharge;
	private boolean defAutoReplacement;
	private boolean defMinTurnOver;
	private boolean defRecordPassive;
	private Object defaultProvisionGroup;
	private QualityGrade defaultQualityGrade;
	private String description;
	private EmblemProduct emblemProduct;
	/**
	 * exchangeMethod, fulFillmentGroup, invoiceColumn, putUpType, soilCountMethod and
	 * typeOfMerchandise are int codes stored as given, each 0 until set.
	 */
	private int exchangeMethod;
	private Fabric fabric;
	private FinishingCode finishingCode;
	private int fulFillmentGroup;
	private Image image;
	private int invoiceColumn;
	private String legacyProductCode;
	private String abcCode;
	private Object lossTurnoverGroup;
	private int materialMaintenanceProtection;
	private int maxWashes;
	private int minApprovalQty;
	private int minimumTurnAround;
	private boolean model;
	private boolean occupancyRelated;
	private boolean pack;
	/**
	 * An int code kept next to the pack flag; neither is checked against the other.
	 */
	private int packType;
	/**
	 * A short, so its maximum is 32767, and an int above that narrowed into setPackingAmount
	 * wraps.
	 */
	private short packingAmount;
	private int packingSequence;
	/**
	 * Points at another Product; nothing here stops a product from naming itself or from forming a
	 * cycle.
	 */
	private Product parentProduct;
	private boolean permitInvoiceAdjust;
	private boolean productDefined;
	private ProductGroup productGroup;
	private ProductRanking productRanking;
	private int putUpType;
	private boolean recordPassiveStock;
	private RegistrationUnit registrationUnit;
	private Object remarkForWeb;
	private Object rentTurnoverGroup;
	/**
	 * The only turnover group typed as TurnoverGroup, and the only one with a getter.
	 */
	private TurnoverGroup replacementTurnoverGroup;
	private Object salesTurnoverGroup;
	private String shortDescription;
	private boolean sizeBreakDown;
	private SizeType sizeType;
	private int soilCountMethod;
	private boolean specialSize;
	private int squareMeters;
	private boolean storeActiveStockLocation;
	private Supplier supplier;
	/**
	 * taxGroup holds one group and taxGroups a list; the class keeps them apart and never aligns
	 * the two.
	 */
	private TaxGroup taxGroup;
	private ArrayList<TaxGroup> taxGroups;
	/**
	 * A double, while volumeUnits is a float and squareMeters an int; each is 0 until set.
	 */
	private double theoreticalWeight;
	private int typeOfMerchandise;
	private boolean uniquePoolItem;
	private float volumeUnits;
	private Object washCOGTurnoverGroup;
	private Object washTurnoverGroup;
	private WashingProcess washingProcess;
	private WeighingCategory weighingCategory;

	public Product(long productID) {
		super(productID);
	}

	public Product() {
	}

	@Override
	public ArrayList<DescriptionObject> getAllDescriptions() {
		// Overrides only to state the element type and returns whatever PersistentObjectDesc
		// returns, unchanged.
		return super.getAllDescriptions();
	}

	public ArrayList<DescriptionObject> getAllLongDescriptions() {
		// Returns the stored list itself, or null before setAllLongDescriptions has been called.
		return allLongDescriptions;
	}

	public ArrayList getAllModificationGroups() {
		return allModificationGroups;
	}

	public ArrayList getAllPackContents() {
		return allPackContents;
	}

	public ArrayList getAllProductFinishingMethods() {
		return allProductFinishingMethods;
	}

	/**
	 * A raw list, null until setAllProductSizes, so callers check for null before iterating.
	 */
	public ArrayList getAllProductSizes() {
		return allProductSizes;
	}

	public int getAutoReplacement() {
		return autoReplacement;
	}

	public Color getColor() {
		return color;
	}

	public Object getDefaultProvisionGroup() {
		return defaultProvisionGroup;
	}

	public QualityGrade getDefaultQualityGrade() {
		return defaultQualityGrade;
	}

	public String getDescription() {
		return description;
	}

	public long getEANNumber() {
		return EANNumber;
	}

	public EmblemProduct getEmblemProduct() {
		return emblemProduct;
	}

	public void setEmblemProduct(EmblemProduct emblemProduct) {
		this.emblemProduct = emblemProduct;
	}

	public int getExchangeMethod() {
		return exchangeMethod;
	}

	public Fabric getFabric() {
		return fabric;
	}

	public FinishingCode getFinishingCode() {
		return finishingCode;
	}

	public int getFulFillmentGroup() {
		return fulFillmentGroup;
	}

	public Image getImage() {
		return image;
	}

	public int getInvoiceColumn() {
		return invoiceColumn;
	}

	public String getLegacyProductCode() {
		return legacyProductCode;
	}

	/** The long description in the language; null when the product has none in it. */
	public DescriptionObject getLongDescription(Language language) {
		// A null list or a null language gives null at once.
		if (allLongDescriptions != null && language != null) {
			for (DescriptionObject description : allLongDescriptions) {
				// Compares language IDs, so a Language with the same ID loaded elsewhere still
				// matches; the first match wins, and entries without a language are skipped. With
				// long texts in languages 1 and 2, asking for 2 returns the second one and asking
				// for 3 returns null.
				if (description.getLanguage() != null && description.getLanguage().getID() == language.getID()) {
					return description;
				}
			}
		}
		return null;
	}

	public int getMaterialMaintenanceProtection() {
		return materialMaintenanceProtection;
	}

	public int getMaxWashes() {
		return maxWashes;
	}

	public int getMinApprovalQty() {
		return minApprovalQty;
	}

	/**
	 * PlantProductSettings keeps a field of the same name for each plant; this one belongs to the
	 * product itself.
	 */
	public void setMinApprovalQty(int minApprovalQty) {
		this.minApprovalQty = minApprovalQty;
	}

	public int getMinimumTurnAround() {
		return minimumTurnAround;
	}

	/** The product's modification group with this number (1 to 3); null when it has none. */
	public ModificationGroup getModificationGroup(short number) {
		// With no groups set, the answer is null rather than an exception.
		if (allModificationGroups == null)
			return null;
		// Scans in list order and stops at the first group whose sequence number equals number;
		// with groups numbered 1 and 3, asking for 2 gives null.
		for (Object group : allModificationGroups) {
			// Each element is cast to ProductModificationGroup before the test, so anything else
			// in the list throws ClassCastException.
			if (((ProductModificationGroup) group).getSequenceNumber() == number)
				return (ModificationGroup) group;
		}
		return null;
	}

	public int getPackType() {
		return packType;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	public short getPackingAmount() {
		return packingAmount;
	}

	public int getPackingSequence() {
		return packingSequence;
	}

	public Product getParentProduct() {
		return parentProduct;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public ProductRanking getProductRanking() {
		return productRanking;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public RegistrationUnit getRegistrationUnit() {
		return registrationUnit;
	}

	public void setRegistrationUnit(RegistrationUnit registrationUnit) {
		this.registrationUnit = registrationUnit;
	}

	public Object getRemarkForWeb() {
		return remarkForWeb;
	}

	public TurnoverGroup getReplacementTurnoverGroup() {
		return replacementTurnoverGroup;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public int getSquareMeters() {
		return squareMeters;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public ArrayList<TaxGroup> getTaxGroups() {
		return taxGroups;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public float getVolumeUnits() {
		return volumeUnits;
	}

	public void setVolumeUnits(float volumeUnits) {
		this.volumeUnits = volumeUnits;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isCustomGarmentCharge() {
		return customGarmentCharge;
	}

	public void setCustomGarmentCharge(boolean customGarmentCharge) {
		this.customGarmentCharge = customGarmentCharge;
	}

	public boolean isDefAutoReplacement() {
		return defAutoReplacement;
	}

	public boolean isDefMinTurnOver() {
		return defMinTurnOver;
	}

	public boolean isDefRecordPassive() {
		return defRecordPassive;
	}

	public boolean isModel() {
		return model;
	}

	public void setModel(boolean model) {
		this.model = model;
	}

	public boolean isOccupancyRelated() {
		return occupancyRelated;
	}

	/**
	 * The pack flag is independent: setPack touches neither packType nor allPackContents.
	 */
	public boolean isPack() {
		return pack;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	public boolean isPermitInvoiceAdjust() {
		return permitInvoiceAdjust;
	}

	public boolean isProductDefined() {
		return productDefined;
	}

	public void setProductDefined(boolean productDefined) {
		this.productDefined = productDefined;
	}

	public boolean isRecordPassiveStock() {
		return recordPassiveStock;
	}

	public boolean isSizeBreakDown() {
		return sizeBreakDown;
	}

	public boolean isSpecialSize() {
		return specialSize;
	}

	public boolean isStoreActiveStockLocation() {
		return storeActiveStockLocation;
	}

	public void setStoreActiveStockLocation(boolean storeActiveStockLocation) {
		this.storeActiveStockLocation = storeActiveStockLocation;
	}

	public boolean isUniquePoolItem() {
		return uniquePoolItem;
	}

	public void setAdvanceTurnoverGroup(Object advanceTurnoverGroup) {
		this.advanceTurnoverGroup = advanceTurnoverGroup;
	}

	public void setAllLongDescriptions(ArrayList<DescriptionObject> allLongDescriptions) {
		this.allLongDescriptions = allLongDescriptions;
	}

	public void setAllModificationGroups(ArrayList allModificationGroups) {
		this.allModificationGroups = allModificationGroups;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show here.
	 */
	public void setAllPackContents(ArrayList allPackContents) {
		this.allPackContents = allPackContents;
	}

	public void setAllProductSizes(ArrayList allProductSizes) {
		this.allProductSizes = allProductSizes;
	}

	public void setAlternativeSizeReservation(Object alternativeSizeReservation) {
		this.alternativeSizeReservation = alternativeSizeReservation;
	}

	public void setAutoReplacement(int autoReplacement) {
		this.autoReplacement = autoReplacement;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setCorrectionsTurnoverGroup(Object correctionsTurnoverGroup) {
		this.correctionsTurnoverGroup = correctionsTurnoverGroup;
	}

	public void setDefaultQualityGrade(QualityGrade defaultQualityGrade) {
		this.defaultQualityGrade = defaultQualityGrade;
	}

	public void setExchangeMethod(int exchangeMethod) {
		this.exchangeMethod = exchangeMethod;
	}

	public void setFabric(Fabric fabric) {
		this.fabric = fabric;
	}

	public void setFinishingCode(FinishingCode finishingCode) {
		this.finishingCode = finishingCode;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setInvoiceColumn(int invoiceColumn) {
		this.invoiceColumn = invoiceColumn;
	}

	public void setLossTurnoverGroup(Object lossTurnoverGroup) {
		this.lossTurnoverGroup = lossTurnoverGroup;
	}

	public void setEANNumber(long EANNumber) {
		this.EANNumber = EANNumber;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public void setMaterialMaintenanceProtection(int materialMaintenanceProtection) {
		this.materialMaintenanceProtection = materialMaintenanceProtection;
	}

	public void setMaxWashes(int maxWashes) {
		this.maxWashes = maxWashes;
	}

	public void setMinimumTurnAround(int minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public void setOccupancyRelated(boolean occupancyRelated) {
		this.occupancyRelated = occupancyRelated;
	}

	public void setPackingAmount(short packingAmount) {
		this.packingAmount = packingAmount;
	}

	/**
	 * Stores the reference only; the parent product is not told about this child.
	 */
	public void setParentProduct(Product parentProduct) {
		this.parentProduct = parentProduct;
	}

	public void setPermitInvoiceAdjust(boolean permitInvoiceAdjust) {
		this.permitInvoiceAdjust = permitInvoiceAdjust;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public void setProductRanking(ProductRanking productRanking) {
		this.productRanking = productRanking;
	}

	public void setRecordPassiveStock(boolean recordPassiveStock) {
		this.recordPassiveStock = recordPassiveStock;
	}

	public void setRemarkForWeb(Object remarkForWeb) {
		this.remarkForWeb = remarkForWeb;
	}

	public void setRentTurnoverGroup(Object rentTurnoverGroup) {
		this.rentTurnoverGroup = rentTurnoverGroup;
	}

	public void setReplacementTurnoverGroup(TurnoverGroup replacementTurnoverGroup) {
		this.replacementTurnoverGroup = replacementTurnoverGroup;
	}

	public void setSalesTurnoverGroup(Object salesTurnoverGroup) {
		this.salesTurnoverGroup = salesTurnoverGroup;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}

	public void setSquareMeters(int squareMeters) {
		this.squareMeters = squareMeters;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	/**
	 * Stores the caller's list itself; setTaxGroup leaves this list untouched, and this setter
	 * leaves taxGroup untouched.
	 */
	public void setTaxGroups(ArrayList<TaxGroup> taxGroups) {
		this.taxGroups = taxGroups;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public void setUniquePoolItem(boolean uniquePoolItem) {
		this.uniquePoolItem = uniquePoolItem;
	}

	public void setWashCOGTurnoverGroup(Object washCOGTurnoverGroup) {
		this.washCOGTurnoverGroup = washCOGTurnoverGroup;
	}

	public void setWashTurnoverGroup(Object washTurnoverGroup) {
		this.washTurnoverGroup = washTurnoverGroup;
	}

	public void setAllProductFinishingMethods(ArrayList allProductFinishingMethods) {
		this.allProductFinishingMethods = allProductFinishingMethods;
	}

	public void setLegacyProductCode(String legacyProductCode) {
		this.legacyProductCode = legacyProductCode;
	}

	public String getABCCode() {
		return abcCode;
	}

	/**
	 * The getter and setter are named ABCCode while the field is abcCode; both read and write the
	 * same string, which is null until set.
	 */
	public void setABCCode(String abcCode) {
		this.abcCode = abcCode;
	}
}
