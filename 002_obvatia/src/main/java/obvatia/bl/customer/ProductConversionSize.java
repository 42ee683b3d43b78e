/*
 * Maps one size definition of the converted product to the size definition it becomes, within one
 * product conversion. The three references are kept exactly as set and nothing is checked. A
 * missing source or destination size, or one size mapped twice in the same conversion, is not
 * caught in this class.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeDefinition;

public class ProductConversionSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProductConversion productConversion;
	private SizeDefinition sourceSizeDefinition;
	private SizeDefinition destinationSizeDefinition;

	public ProductConversionSize(long id) {
		super(id);
	}

	public ProductConversionSize() {
	}

	public SizeDefinition getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public SizeDefinition getSourceSizeDefinition() {
		return sourceSizeDefinition;
	}

	public void setSourceSizeDefinition(SizeDefinition sourceSizeDefinition) {
		this.sourceSizeDefinition = sourceSizeDefinition;
	}

	public void setDestinationSizeDefinition(SizeDefinition destinationSizeDefinition) {
		this.destinationSizeDefinition = destinationSizeDefinition;
	}
}
