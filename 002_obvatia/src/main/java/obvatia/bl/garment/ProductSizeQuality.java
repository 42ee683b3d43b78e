/*
 * Names a combination of product, quality grade and size definition as three plain references,
 * each null until its setter runs. Nothing here checks that the size belongs to the product or
 * that the combination is unique.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

public class ProductSizeQuality extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private QualityGrade qualityGrade;
	private SizeDefinition sizeDefinition;

	public ProductSizeQuality() {
	}

	public ProductSizeQuality(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
