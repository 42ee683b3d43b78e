package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralEmblemPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	private Date startDate;

	public GeneralEmblemPrice(long id) {
		super(id);
	}

	public GeneralEmblemPrice() {
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
