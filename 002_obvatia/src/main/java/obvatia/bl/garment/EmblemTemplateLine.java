/*
 * A persistent template line that describes one emblem: what it is made of, how it looks, where it
 * goes, and what it costs. As an IPriceParent, it keeps current prices in a map keyed by price
 * type with at most one entry per type, next to a single GenericPrice and a raw list of all
 * prices. It reports no active or inactive date and exposes the customer id it was given. Every
 * other value is a plain field written by a setter and read back as stored.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

public class EmblemTemplateLine extends PersistentObject implements Serializable, IPriceParent {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw list stored by setAllPrices. It is kept apart from currentPrices and from price.
	 */
	private ArrayList allPrices;
	/**
	 * A plain int code. This class gives it no meaning or range, and the same holds for
	 * emblemType.
	 */
	private int attachmentBy;
	private Color bkgColor;
	private Color borderColor;
	private String colorPalette;
	/**
	 * A plain id rather than a Customer reference. It is 0 until setCustomerID is called.
	 */
	private long customerID;
	private String description;
	private Image emblemImage;
	private EmblemTemplate emblemTemplate;
	private int emblemType;
	/**
	 * A raw list stored by reference through setEmbroideryColors. Its elements are not typed.
	 */
	private ArrayList embroideryColors;
	/**
	 * Two separate path strings, stored as given. This class neither checks nor opens the files.
	 */
	private String embroideryFilePathOriginal;
	private String embroideryFilePathProduction;
	/**
	 * Up to three lettering lines. The isEmbroideryLettering flag is stored independently, and
	 * nothing here ties the lines to it.
	 */
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private Fabric fabric;
	private EmblemFont font;
	private int fontSize;
	private boolean isEmbroideryLettering;
	private Placement placement;
	private Image placementImage;
	private Product product;
	private int qtyPerGarment;
	/**
	 * Stored apart from the price fields. Nothing in this class adds it to a price.
	 */
	private double setupFee;
	private SizeDefinition sizeDefinition;
	private int stitchCount;
	private Color textColor;

	public EmblemTemplateLine() {
	}

	public EmblemTemplateLine(long id) {
		super(id);
	}

	public int getAttachmentBy() {
		return attachmentBy;
	}

	public Color getBkgColor() {
		return bkgColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public String getColorPalette() {
		return colorPalette;
	}

	/**
	 * Looks the price up by type in currentPrices. A type with no entry gives null because the map
	 * starts empty.
	 */
	public GenericPrice getCurrentPrice(int priceType) {
		return currentPrices.get(priceType);
	}

	public String getDescription() {
		return description;
	}

	public Image getEmblemImage() {
		return emblemImage;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public ArrayList getEmbroideryColors() {
		return embroideryColors;
	}

	public String getEmbroideryFilePathOriginal() {
		return embroideryFilePathOriginal;
	}

	public String getEmbroideryFilePathProduction() {
		return embroideryFilePathProduction;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public Fabric getFabric() {
		return fabric;
	}

	public EmblemFont getFont() {
		return font;
	}

	public int getFontSize() {
		return fontSize;
	}

	public Placement getPlacement() {
		return placement;
	}

	public Image getPlacementImage() {
		return placementImage;
	}

	public Product getProduct() {
		return product;
	}

	public int getQtyPerGarment() {
		return qtyPerGarment;
	}

	public double getSetupFee() {
		return setupFee;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public int getStitchCount() {
		return stitchCount;
	}

	public Color getTextColor() {
		return textColor;
	}

	public boolean isEmbroideryLettering() {
		return isEmbroideryLettering;
	}

	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public void setBkgColor(Color bkgColor) {
		this.bkgColor = bkgColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public void setColorPalette(String colorPalette) {
		this.colorPalette = colorPalette;
	}

	/**
	 * Keeps one price per type. Calling again with the same type replaces the earlier entry, and a
	 * null price is stored as a null entry.
	 */
	public void setCurrentPrice(int priceListType, GenericPrice genericPrice) {
		currentPrices.put(priceListType, genericPrice);
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmblemImage(Image emblemImage) {
		this.emblemImage = emblemImage;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public void setEmbroideryFilePathOriginal(String embroideryFilePathOriginal) {
		this.embroideryFilePathOriginal = embroideryFilePathOriginal;
	}

	public void setEmbroideryFilePathProduction(String embroideryFilePathProduction) {
		this.embroideryFilePathProduction = embroideryFilePathProduction;
	}

	public void setEmbroideryLettering(boolean isEmbroideryLettering) {
		this.isEmbroideryLettering = isEmbroideryLettering;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public void setFabric(Fabric fabric) {
		this.fabric = fabric;
	}

	public void setFont(EmblemFont font) {
		this.font = font;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public void setPlacementImage(Image placementImage) {
		this.placementImage = placementImage;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setQtyPerGarment(int qtyPerGarment) {
		this.qtyPerGarment = qtyPerGarment;
	}

	public void setSetupFee(double setupFee) {
		this.setupFee = setupFee;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStitchCount(int stitchCount) {
		this.stitchCount = stitchCount;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	/**
	 * Although declared after the methods, it is initialised with each object before any
	 * constructor body runs. getCurrentPrice and setCurrentPrice therefore never see a null map.
	 */
	private HashMap<Integer, GenericPrice> currentPrices = new HashMap<Integer, GenericPrice>();
	/**
	 * Independent of the per-type map: setPrice and getPrice never touch currentPrices.
	 */
	private GenericPrice price;

	/** An emblem template line has no validity dates: its prices may start on any date. */
	public Date getDateActive() {
		return null;
	}

	/**
	 * Also null, so the line has no end date either.
	 */
	public Date getDateInactive() {
		return null;
	}

	/**
	 * Returns the id given to setCustomerID, or 0 before that. It is not taken from the emblem
	 * template's customer.
	 */
	public long getCustomerID() {
		return customerID;
	}

	/** The price per piece of the line, as the emblem screen entered it. */
	public GenericPrice getPrice() {
		return price;
	}

	public void setPrice(GenericPrice price) {
		this.price = price;
	}

	public void setEmbroideryColors(ArrayList embroideryColors) {
		this.embroideryColors = embroideryColors;
	}
}
