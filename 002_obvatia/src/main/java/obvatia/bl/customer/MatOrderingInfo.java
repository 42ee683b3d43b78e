/*
 * Carries the ordering details of a customised mat for one product line: its measured size,
 * backing, border, colour palettes, logo files, shape, direction and thickness, plus the quality
 * grade and supplier to order from. It is a plain data holder with no logic or validation, so
 * callers fill it field by field through the setters and read it back through the getters. The int
 * fields are codes whose meanings are defined elsewhere, and an unset code reads as 0. Unset
 * object and text fields read as null.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;

public class MatOrderingInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The real length and width are the only fractional measures, while borderWidth and thickness
	 * below are whole numbers; no unit or range is enforced here.
	 */
	private double actualLength;
	private double actualWidth;
	/**
	 * Code of the backing; 0 when never set.
	 */
	private int backing;
	private String borderMaterial;
	private int borderWidth;
	/**
	 * Both palettes are free text, stored exactly as given and never parsed here.
	 */
	private String colorPaletteBackground;
	private String colorPaletteLogo;
	/**
	 * The reason, direction, type and shape below are all int codes, each 0 until a setter is
	 * called.
	 */
	private int customizationReason;
	private int direction;
	/**
	 * Two separate file paths are kept, one for the logo as supplied and one for the file used in
	 * production; neither is checked for existence.
	 */
	private String logoFilePathOriginal;
	private String logoFilePathProduction;
	private int matOrderingInfoType;
	/**
	 * Reference back to the product line this info belongs to, so a line and its mat details can
	 * be navigated both ways.
	 */
	private ProductListPerCustomer productListPerCustomer;
	private QualityGrade qualityGrade;
	private int shape;
	private Supplier supplier;
	private int thickness;

	/**
	 * Gives the object an existing id through PersistentObject; the no-argument constructor below
	 * is for objects built up field by field.
	 */
	public MatOrderingInfo(long id) {
		super(id);
	}

	public MatOrderingInfo() {
	}

	public double getActualLength() {
		return actualLength;
	}

	public double getActualWidth() {
		return actualWidth;
	}

	public int getBacking() {
		return backing;
	}

	public String getBorderMaterial() {
		return borderMaterial;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public String getColorPaletteBackground() {
		return colorPaletteBackground;
	}

	public String getColorPaletteLogo() {
		return colorPaletteLogo;
	}

	public int getCustomizationReason() {
		return customizationReason;
	}

	public int getDirection() {
		return direction;
	}

	public String getLogoFilePathOriginal() {
		return logoFilePathOriginal;
	}

	public String getLogoFilePathProduction() {
		return logoFilePathProduction;
	}

	public int getMatOrderingInfoType() {
		return matOrderingInfoType;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public int getShape() {
		return shape;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public int getThickness() {
		return thickness;
	}

	public void setActualLength(double actualLength) {
		this.actualLength = actualLength;
	}

	public void setActualWidth(double actualWidth) {
		this.actualWidth = actualWidth;
	}

	public void setBacking(int backing) {
		this.backing = backing;
	}

	public void setBorderMaterial(String borderMaterial) {
		this.borderMaterial = borderMaterial;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setColorPaletteBackground(String colorPaletteBackground) {
		this.colorPaletteBackground = colorPaletteBackground;
	}

	public void setColorPaletteLogo(String colorPaletteLogo) {
		this.colorPaletteLogo = colorPaletteLogo;
	}

	public void setCustomizationReason(int customizationReason) {
		this.customizationReason = customizationReason;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setLogoFilePathOriginal(String logoFilePathOriginal) {
		this.logoFilePathOriginal = logoFilePathOriginal;
	}

	public void setLogoFilePathProduction(String logoFilePathProduction) {
		this.logoFilePathProduction = logoFilePathProduction;
	}

	public void setMatOrderingInfoType(int matOrderingInfoType) {
		this.matOrderingInfoType = matOrderingInfoType;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

}
