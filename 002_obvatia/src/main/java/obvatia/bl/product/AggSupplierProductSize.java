package obvatia.bl.product;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class AggSupplierProductSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private AggSupplierProduct aggSupplierProduct;
	private Date dateActive;
	private int orderTermsLevel;
	private int priceTermsLevel;
	private SizeDefinition size;

	public AggSupplierProductSize(long p0) {
		super(p0);
	}

	public AggSupplierProductSize() {
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setAggSupplierProduct(AggSupplierProduct p0) {
		this.aggSupplierProduct = p0;
	}

	public void setDateActive(Date p0) {
		this.dateActive = p0;
	}

	public void setOrderTermsLevel(int p0) {
		this.orderTermsLevel = p0;
	}

	public void setPriceTermsLevel(int p0) {
		this.priceTermsLevel = p0;
	}

	public void setSize(SizeDefinition p0) {
		this.size = p0;
	}

}
