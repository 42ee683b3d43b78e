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

	private long EANNumber;
	private boolean active;
	private Object advanceTurnoverGroup;
	private ArrayList<DescriptionObject> allLongDescriptions;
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
	private int exchangeMethod;
	private Fabric fabric;
	private FinishingCode finishingCode;
	private int fulFillmentGroup;
	private Image image;
	private int invoiceColumn;
	private int legacyProductCode;
	private Object lossTurnoverGroup;
	private int materialMaintenanceProtection;
	private int maxWashes;
	private int minApprovalQty;
	private int minimumTurnAround;
	private boolean model;
	private boolean occupancyRelated;
	private boolean pack;
	private int packType;
	private short packingAmount;
	private int packingSequence;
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
	private TaxGroup taxGroup;
	private ArrayList<TaxGroup> taxGroups;
	private double theoreticalWeight;
	private int typeOfMerchandise;
	private boolean uniquePoolItem;
	private float volumeUnits;
	private Object washCOGTurnoverGroup;
	private Object washTurnoverGroup;
	private WashingProcess washingProcess;
	private WeighingCategory weighingCategory;

	public Product(long p0) {
		super(p0);
	}

	public Product() {
	}

	@Override
	public ArrayList<DescriptionObject> getAllDescriptions() {
		return super.getAllDescriptions();
	}

	public ArrayList<DescriptionObject> getAllLongDescriptions() {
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

	public int getLegacyProductCode() {
		return legacyProductCode;
	}

	/** The long description in the language; null when the product has none in it. */
	public DescriptionObject getLongDescription(Language language) {
		if (allLongDescriptions != null && language != null) {
			for (DescriptionObject description : allLongDescriptions) {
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

	public int getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public ModificationGroup getModificationGroup(short p0) {
		throw new UnsupportedOperationException("Product.getModificationGroup");
	}

	public int getPackType() {
		return packType;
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

	public RegistrationUnit getRegistrationUnit() {
		return registrationUnit;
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

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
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

	public boolean isOccupancyRelated() {
		return occupancyRelated;
	}

	public boolean isPack() {
		return pack;
	}

	public boolean isPermitInvoiceAdjust() {
		return permitInvoiceAdjust;
	}

	public boolean isProductDefined() {
		return productDefined;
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

	public boolean isUniquePoolItem() {
		return uniquePoolItem;
	}

	public void setAdvanceTurnoverGroup(Object p0) {
		this.advanceTurnoverGroup = p0;
	}

	public void setAllLongDescriptions(ArrayList<DescriptionObject> allLongDescriptions) {
		this.allLongDescriptions = allLongDescriptions;
	}

	public void setAllModificationGroups(ArrayList p0) {
		this.allModificationGroups = p0;
	}

	public void setAllPackContents(ArrayList p0) {
		this.allPackContents = p0;
	}

	public void setAllProductSizes(ArrayList p0) {
		this.allProductSizes = p0;
	}

	public void setAlternativeSizeReservation(Object p0) {
		this.alternativeSizeReservation = p0;
	}

	public void setAutoReplacement(int p0) {
		this.autoReplacement = p0;
	}

	public void setColor(Color p0) {
		this.color = p0;
	}

	public void setCorrectionsTurnoverGroup(Object p0) {
		this.correctionsTurnoverGroup = p0;
	}

	public void setDefaultQualityGrade(QualityGrade p0) {
		this.defaultQualityGrade = p0;
	}

	public void setExchangeMethod(int p0) {
		this.exchangeMethod = p0;
	}

	public void setFabric(Fabric p0) {
		this.fabric = p0;
	}

	public void setFinishingCode(FinishingCode finishingCode) {
		this.finishingCode = finishingCode;
	}

	public void setImage(Image p0) {
		this.image = p0;
	}

	public void setInvoiceColumn(int p0) {
		this.invoiceColumn = p0;
	}

	public void setLossTurnoverGroup(Object p0) {
		this.lossTurnoverGroup = p0;
	}

	public void setMaterialMaintenanceProtection(int p0) {
		this.materialMaintenanceProtection = p0;
	}

	public void setMaxWashes(int p0) {
		this.maxWashes = p0;
	}

	public void setMinimumTurnAround(int p0) {
		this.minimumTurnAround = p0;
	}

	public void setOccupancyRelated(boolean p0) {
		this.occupancyRelated = p0;
	}

	public void setPackingAmount(short p0) {
		this.packingAmount = p0;
	}

	public void setParentProduct(Product p0) {
		this.parentProduct = p0;
	}

	public void setPermitInvoiceAdjust(boolean p0) {
		this.permitInvoiceAdjust = p0;
	}

	public void setProductGroup(ProductGroup p0) {
		this.productGroup = p0;
	}

	public void setProductRanking(ProductRanking p0) {
		this.productRanking = p0;
	}

	public void setRecordPassiveStock(boolean p0) {
		this.recordPassiveStock = p0;
	}

	public void setRemarkForWeb(Object p0) {
		this.remarkForWeb = p0;
	}

	public void setRentTurnoverGroup(Object p0) {
		this.rentTurnoverGroup = p0;
	}

	public void setReplacementTurnoverGroup(TurnoverGroup p0) {
		this.replacementTurnoverGroup = p0;
	}

	public void setSalesTurnoverGroup(Object p0) {
		this.salesTurnoverGroup = p0;
	}

	public void setShortDescription(String p0) {
		this.shortDescription = p0;
	}

	public void setSoilCountMethod(int p0) {
		this.soilCountMethod = p0;
	}

	public void setSpecialSize(boolean p0) {
		this.specialSize = p0;
	}

	public void setSquareMeters(int p0) {
		this.squareMeters = p0;
	}

	public void setTaxGroup(TaxGroup p0) {
		this.taxGroup = p0;
	}

	public void setTaxGroups(ArrayList<TaxGroup> taxGroups) {
		this.taxGroups = taxGroups;
	}

	public void setTheoreticalWeight(double p0) {
		this.theoreticalWeight = p0;
	}

	public void setSizeType(SizeType p0) {
		this.sizeType = p0;
	}

	public void setTypeOfMerchandise(int p0) {
		this.typeOfMerchandise = p0;
	}

	public void setUniquePoolItem(boolean p0) {
		this.uniquePoolItem = p0;
	}

	public void setWashCOGTurnoverGroup(Object p0) {
		this.washCOGTurnoverGroup = p0;
	}

	public void setWashTurnoverGroup(Object p0) {
		this.washTurnoverGroup = p0;
	}

	public void setAllProductFinishingMethods(ArrayList p0) {
		this.allProductFinishingMethods = p0;
	}

}
