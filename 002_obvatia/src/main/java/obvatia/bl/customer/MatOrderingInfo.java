package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;

public class MatOrderingInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double actualLength;
	private double actualWidth;
	private int backing;
	private String borderMaterial;
	private int borderWidth;
	private Object colorPaletteBackground;
	private Object colorPaletteLogo;
	private int customizationReason;
	private int direction;
	private Object logoFilePathOriginal;
	private Object logoFilePathProduction;
	private int matOrderingInfoType;
	private ProductListPerCustomer productListPerCustomer;
	private QualityGrade qualityGrade;
	private int shape;
	private Supplier supplier;
	private int thickness;

	public MatOrderingInfo(long p0) {
		super(p0);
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

	public Object getColorPaletteBackground() {
		return colorPaletteBackground;
	}

	public Object getColorPaletteLogo() {
		return colorPaletteLogo;
	}

	public int getCustomizationReason() {
		return customizationReason;
	}

	public int getDirection() {
		return direction;
	}

	public Object getLogoFilePathOriginal() {
		return logoFilePathOriginal;
	}

	public Object getLogoFilePathProduction() {
		return logoFilePathProduction;
	}

	public int getMatOrderingInfoType() {
		return matOrderingInfoType;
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

	public void setActualLength(double p0) {
		this.actualLength = p0;
	}

	public void setActualWidth(double p0) {
		this.actualWidth = p0;
	}

	public void setBacking(int p0) {
		this.backing = p0;
	}

	public void setBorderMaterial(String p0) {
		this.borderMaterial = p0;
	}

	public void setBorderWidth(int p0) {
		this.borderWidth = p0;
	}

	public void setColorPaletteBackground(Object p0) {
		this.colorPaletteBackground = p0;
	}

	public void setColorPaletteLogo(Object p0) {
		this.colorPaletteLogo = p0;
	}

	public void setCustomizationReason(int p0) {
		this.customizationReason = p0;
	}

	public void setDirection(int p0) {
		this.direction = p0;
	}

	public void setLogoFilePathOriginal(Object p0) {
		this.logoFilePathOriginal = p0;
	}

	public void setLogoFilePathProduction(Object p0) {
		this.logoFilePathProduction = p0;
	}

	public void setMatOrderingInfoType(int p0) {
		this.matOrderingInfoType = p0;
	}

	public void setProductListPerCustomer(ProductListPerCustomer p0) {
		this.productListPerCustomer = p0;
	}

	public void setQualityGrade(QualityGrade p0) {
		this.qualityGrade = p0;
	}

	public void setShape(int p0) {
		this.shape = p0;
	}

	public void setSupplier(Supplier p0) {
		this.supplier = p0;
	}

	public void setThickness(int p0) {
		this.thickness = p0;
	}

}
