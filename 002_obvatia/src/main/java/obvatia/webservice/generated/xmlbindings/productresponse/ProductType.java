/*
 * A product entry of a product response, written to XML through its fields with
 * XmlAccessType.FIELD, so every non-static field is bound whether or not it carries an annotation.
 * Callers fill it through the setters and the three list getters and then marshal it. Apart from
 * the lists and the two alternative-size-reservation accessors, it offers no way to read values
 * back. Five static nested types describe its parts: emblem specification, image, pack contents,
 * finishing methods and sizes.
 */
package obvatia.webservice.generated.xmlbindings.productresponse;

import obvatia.bl.webservice.process.EmblemSpecification;
import obvatia.bl.webservice.process.ImageType;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProductType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive fields such as this one hold false, 0 or 0.0 when never set, and they are always
	 * written. An unset value therefore looks the same in the XML as an explicit one.
	 */
	@XmlElement(name = "active")
	private boolean active;
	/**
	 * This and the other float fields keep about seven significant decimal digits, so larger or
	 * finer values are rounded when set.
	 */
	@XmlElement(name = "autoReplacement")
	private float autoReplacement;
	@XmlElement(name = "code")
	private String code;
	@XmlElement(name = "colorCode")
	private String colorCode;
	@XmlElement(name = "description")
	private String description;
	/**
	 * Kept as a String, so leading zeros and digit strings of any length survive unchanged.
	 */
	@XmlElement(name = "eANNumber")
	private String eANNumber;
	/**
	 * Inside this class the nested EmblemSpecification type shadows the imported one with the same
	 * simple name, so this field holds a ProductType.EmblemSpecification. The imageType field
	 * below resolves the same way.
	 */
	@XmlElement(name = "emblemSpecification")
	private EmblemSpecification emblemSpecification;
	/**
	 * The BigInteger fields are null until set, and a null one is left out of the XML. When set,
	 * they hold whole numbers of any size.
	 */
	@XmlElement(name = "exchangeMethod")
	private BigInteger exchangeMethod;
	@XmlElement(name = "imageType")
	private ImageType imageType;
	@XmlElement(name = "invoiceColumn")
	private BigInteger invoiceColumn;
	/**
	 * A Boolean wrapper, so unlike the primitive fields it can be null, and a null value is left
	 * out of the XML.
	 */
	@XmlElement(name = "isAlternativeSizeReservation")
	private Boolean isAlternativeSizeReservation;
	/**
	 * Held apart from isAlternativeSizeReservation, and nothing in the class keeps the two in
	 * step.
	 */
	@XmlElement(name = "isSetAlternativeSizeReservation")
	private boolean isSetAlternativeSizeReservation;
	@XmlElement(name = "legacyCode")
	private String legacyCode;
	@XmlElement(name = "maxWashes")
	private BigInteger maxWashes;
	@XmlElement(name = "minimumTurnAround")
	private float minimumTurnAround;
	@XmlElement(name = "model")
	private boolean model;
	@XmlElement(name = "modificationGroup1CodeCode")
	private String modificationGroup1CodeCode;
	@XmlElement(name = "occupancyRelated")
	private boolean occupancyRelated;
	@XmlElement(name = "pack")
	private boolean pack;
	/**
	 * The three list fields stay null until their getter first runs, and they have no setters.
	 */
	@XmlElement(name = "packContentsType")
	private ArrayList packContentsType;
	@XmlElement(name = "packingAmount")
	private short packingAmount;
	@XmlElement(name = "packingSequence")
	private int packingSequence;
	@XmlElement(name = "permitInvAdjust")
	private boolean permitInvAdjust;
	@XmlElement(name = "productFinMethodType")
	private ArrayList productFinMethodType;
	@XmlElement(name = "productGroupCode")
	private String productGroupCode;
	@XmlElement(name = "productSizeType")
	private ArrayList productSizeType;
	@XmlElement(name = "putUpType")
	private BigInteger putUpType;
	@XmlElement(name = "recordPassiveStock")
	private boolean recordPassiveStock;
	@XmlElement(name = "registrationUnitCode")
	private String registrationUnitCode;
	@XmlElement(name = "shortDescription")
	private String shortDescription;
	@XmlElement(name = "sizeTypeCode")
	private String sizeTypeCode;
	@XmlElement(name = "soilCountMethod")
	private BigInteger soilCountMethod;
	@XmlElement(name = "specialSizesAllowed")
	private boolean specialSizesAllowed;
	@XmlElement(name = "squareMeters")
	private float squareMeters;
	@XmlElement(name = "supplierNumber")
	private long supplierNumber;
	@XmlElement(name = "taxGroupCode")
	private String taxGroupCode;
	/**
	 * Spelled with a z in both the field and the element name, and held as a BigInteger. This
	 * differs from typeOfMerchandise in the request type, which is an int.
	 */
	@XmlElement(name = "typeOfMerchandize")
	private BigInteger typeOfMerchandize;
	@XmlElement(name = "uniquePoolAllowed")
	private boolean uniquePoolAllowed;
	@XmlElement(name = "volumeUnits")
	private float volumeUnits;
	/**
	 * These three fields carry no annotation, but with field access they are still bound as
	 * elements named longDescription, fabricCode and finishingCode.
	 */
	private String longDescription;
	private String fabricCode;
	private String finishingCode;
	@XmlElement(name = "washingProcessCode")
	private String washingProcessCode;
	@XmlElement(name = "weighingCategoryCode")
	private String weighingCategoryCode;
	@XmlElement(name = "weight")
	private float weight;

	/**
	 * Creates the list on the first call and returns the same live list afterwards, so callers
	 * never get null and add entries to it directly. The list is raw, so any object can be added.
	 * The two getters below work the same way.
	 */
	public ArrayList getPackContentsType() {
		if (packContentsType == null) {
			packContentsType = new ArrayList();
		}
		return packContentsType;
	}

	public ArrayList getProductFinMethodType() {
		if (productFinMethodType == null) {
			productFinMethodType = new ArrayList();
		}
		return productFinMethodType;
	}

	public ArrayList getProductSizeType() {
		if (productSizeType == null) {
			productSizeType = new ArrayList();
		}
		return productSizeType;
	}

	/**
	 * Returns the wrapper as it is, so the result is null when no value was stored, and unboxing
	 * it into a boolean then throws NullPointerException.
	 */
	public Boolean isAlternativeSizeReservation() {
		return isAlternativeSizeReservation;
	}

	/**
	 * Read-only, like isAlternativeSizeReservation: the class has no setter for either field.
	 * Their values change only through direct field access, such as unmarshalling.
	 */
	public boolean isSetAlternativeSizeReservation() {
		return isSetAlternativeSizeReservation;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAutoReplacement(float autoReplacement) {
		this.autoReplacement = autoReplacement;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEANNumber(String eANNumber) {
		this.eANNumber = eANNumber;
	}

	public void setEmblemSpecification(EmblemSpecification emblemSpecification) {
		this.emblemSpecification = emblemSpecification;
	}

	public void setExchangeMethod(BigInteger exchangeMethod) {
		this.exchangeMethod = exchangeMethod;
	}

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
	}

	public void setInvoiceColumn(BigInteger invoiceColumn) {
		this.invoiceColumn = invoiceColumn;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public void setMaxWashes(BigInteger maxWashes) {
		this.maxWashes = maxWashes;
	}

	public void setMinimumTurnAround(float minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public void setModel(boolean model) {
		this.model = model;
	}

	public void setModificationGroup1CodeCode(String modificationGroup1CodeCode) {
		this.modificationGroup1CodeCode = modificationGroup1CodeCode;
	}

	public void setOccupancyRelated(boolean occupancyRelated) {
		this.occupancyRelated = occupancyRelated;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	/**
	 * Takes a short, so a caller holding an int must cast it, and a value above 32767 wraps. For
	 * example, 40000 is stored as 40000 - 65536 = -25536.
	 */
	public void setPackingAmount(short packingAmount) {
		this.packingAmount = packingAmount;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public void setPermitInvAdjust(boolean permitInvAdjust) {
		this.permitInvAdjust = permitInvAdjust;
	}

	public void setProductGroupCode(String productGroupCode) {
		this.productGroupCode = productGroupCode;
	}

	public void setPutUpType(BigInteger putUpType) {
		this.putUpType = putUpType;
	}

	public void setRegistrationUnitCode(String registrationUnitCode) {
		this.registrationUnitCode = registrationUnitCode;
	}

	public void setRecordPassiveStock(boolean recordPassiveStock) {
		this.recordPassiveStock = recordPassiveStock;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setSizeTypeCode(String sizeTypeCode) {
		this.sizeTypeCode = sizeTypeCode;
	}

	public void setSoilCountMethod(BigInteger soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public void setSpecialSizesAllowed(boolean specialSizesAllowed) {
		this.specialSizesAllowed = specialSizesAllowed;
	}

	public void setSquareMeters(float squareMeters) {
		this.squareMeters = squareMeters;
	}

	public void setSupplierNumber(long supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}

	public void setTypeOfMerchandize(BigInteger typeOfMerchandize) {
		this.typeOfMerchandize = typeOfMerchandize;
	}

	public void setUniquePoolAllowed(boolean uniquePoolAllowed) {
		this.uniquePoolAllowed = uniquePoolAllowed;
	}

	public void setVolumeUnits(float volumeUnits) {
		this.volumeUnits = volumeUnits;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public void setFabricCode(String fabricCode) {
		this.fabricCode = fabricCode;
	}

	public void setFinishingCode(String finishingCode) {
		this.finishingCode = finishingCode;
	}

	public void setWashingProcessCode(String washingProcessCode) {
		this.washingProcessCode = washingProcessCode;
	}

	public void setWeighingCategoryCode(String weighingCategoryCode) {
		this.weighingCategoryCode = weighingCategoryCode;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	/**
	 * Only emblemType carries an annotation, yet with field access all four fields are bound as
	 * elements named after them. The class has only setters.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class EmblemSpecification implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "emblemType")
		private BigInteger emblemType;
		private String borderColorCode;
		private String emblemFontDescription;
		private String textColorCode;

		public void setEmblemType(BigInteger emblemType) {
			this.emblemType = emblemType;
		}

		public void setBorderColorCode(String borderColorCode) {
			this.borderColorCode = borderColorCode;
		}

		public void setEmblemFontDescription(String emblemFontDescription) {
			this.emblemFontDescription = emblemFontDescription;
		}

		public void setTextColorCode(String textColorCode) {
			this.textColorCode = textColorCode;
		}
	}

	/**
	 * Image code, description and name of a product, each set on its own. Null values are left out
	 * of the XML.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ImageType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "imageCode")
		private String imageCode;
		@XmlElement(name = "imageDescription")
		private String imageDescription;
		@XmlElement(name = "imageName")
		private String imageName;

		public void setImageCode(String imageCode) {
			this.imageCode = imageCode;
		}

		public void setImageDescription(String imageDescription) {
			this.imageDescription = imageDescription;
		}

		public void setImageName(String imageName) {
			this.imageName = imageName;
		}
	}

	/**
	 * One content line of a pack: it names the product, size and finishing method it holds by
	 * their codes, plus a quantity.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PackContentsType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "contentsFinMethodCode")
		private String contentsFinMethodCode;
		@XmlElement(name = "contentsProductCode")
		private String contentsProductCode;
		@XmlElement(name = "contentsSizeCode")
		private String contentsSizeCode;
		/**
		 * Declared as Object, so the code fixes no type for it. Marshalling succeeds only for
		 * values whose type the JAXB context knows.
		 */
		@XmlElement(name = "location")
		private Object location;
		/**
		 * A BigInteger, so it has no upper limit. It is null when unset, and then it is left out
		 * of the XML.
		 */
		@XmlElement(name = "quantity")
		private BigInteger quantity;
		@XmlElement(name = "remark")
		private String remark;

		public void setContentsFinMethodCode(String contentsFinMethodCode) {
			this.contentsFinMethodCode = contentsFinMethodCode;
		}

		public void setContentsProductCode(String contentsProductCode) {
			this.contentsProductCode = contentsProductCode;
		}

		public void setContentsSizeCode(String contentsSizeCode) {
			this.contentsSizeCode = contentsSizeCode;
		}

		public void setLocation(Object location) {
			this.location = location;
		}

		public void setQuantity(BigInteger quantity) {
			this.quantity = quantity;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}

	/**
	 * Names one finishing method of the product by its code only. A product can have several
	 * through its productFinMethodType list.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ProductFinMethodType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "finishingMethodCode")
		private String finishingMethodCode;

		public void setFinishingMethodCode(String finishingMethodCode) {
			this.finishingMethodCode = finishingMethodCode;
		}
	}

	/**
	 * One size of the product: its size code with packing amount, area and theoretical weight, and
	 * whether it is a special size.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ProductSizeType implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * A long here, while ProductType.packingAmount is a short, so copying a value from this
		 * field to that one needs a narrowing cast.
		 */
		@XmlElement(name = "packingAmount")
		private long packingAmount;
		@XmlElement(name = "sizeCode")
		private String sizeCode;
		@XmlElement(name = "specialSize")
		private boolean specialSize;
		@XmlElement(name = "squareMeters")
		private float squareMeters;
		@XmlElement(name = "theoreticalWeight")
		private float theoreticalWeight;

		public void setPackingAmount(long packingAmount) {
			this.packingAmount = packingAmount;
		}

		public void setSizeCode(String sizeCode) {
			this.sizeCode = sizeCode;
		}

		public void setSpecialSize(boolean specialSize) {
			this.specialSize = specialSize;
		}

		public void setSquareMeters(float squareMeters) {
			this.squareMeters = squareMeters;
		}

		public void setTheoreticalWeight(float theoreticalWeight) {
			this.theoreticalWeight = theoreticalWeight;
		}
	}
}
