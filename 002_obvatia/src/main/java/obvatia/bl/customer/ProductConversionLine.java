/*
 * Links one product conversion to two product list lines: the source line and the destination
 * line. The links are plain references with getters and setters and no checks, so any of the three
 * may be null. Nothing here requires both lines to belong to the same customer or the same
 * conversion.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductConversionLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer destinationPLPC;
	private ProductConversion productConversion;
	private ProductListPerCustomer sourcePLPC;

	/**
	 * The id is handed to PersistentObject. Both constructors leave the three references null
	 * until a setter runs.
	 */
	public ProductConversionLine(long id) {
		super(id);
	}

	public ProductConversionLine() {
	}

	public ProductListPerCustomer getDestinationPLPC() {
		return destinationPLPC;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public ProductListPerCustomer getSourcePLPC() {
		return sourcePLPC;
	}

	public void setDestinationPLPC(ProductListPerCustomer destinationPLPC) {
		this.destinationPLPC = destinationPLPC;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public void setSourcePLPC(ProductListPerCustomer sourcePLPC) {
		this.sourcePLPC = sourcePLPC;
	}

}
