package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;

public class RentalQuantityAdjustment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date adjustmentDate;
	private WorkOrder mountingOrder;
	private int origin;
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private QualityGrade qualityGrade;
	private int quantity;
	private ReasonCode reasonCode;
	private String remark;
	private boolean sampleItem;

	public RentalQuantityAdjustment(long p0) {
		super(p0);
	}

	public RentalQuantityAdjustment() {
	}

	public Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public WorkOrder getMountingOrder() {
		return mountingOrder;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public int getQuantity() {
		return quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setAdjustmentDate(Date p0) {
		this.adjustmentDate = p0;
	}

	public void setOrigin(int p0) {
		this.origin = p0;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint p0) {
		this.productListPerDistributionPoint = p0;
	}

	public void setQualityGrade(QualityGrade p0) {
		this.qualityGrade = p0;
	}

	public void setQuantity(int p0) {
		this.quantity = p0;
	}

	public void setReasonCode(ReasonCode p0) {
		this.reasonCode = p0;
	}

	public void setRemark(String p0) {
		this.remark = p0;
	}

	public void setSampleItem(boolean p0) {
		this.sampleItem = p0;
	}

}
