/*
 * A persistent record of a quantity adjustment. It ties a quantity, a date, an origin number, a
 * quality grade, a reason code, a remark and a sample flag to a product list of a distribution
 * point and a work order. It has no behaviour of its own: every field is set and read through
 * plain accessors.
 */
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
	/**
	 * A bare number with no checks; its meaning comes from the code that sets it, not from this
	 * class.
	 */
	private int origin;
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private QualityGrade qualityGrade;
	/**
	 * Any int is accepted; no range or sign check is made here.
	 */
	private int quantity;
	private ReasonCode reasonCode;
	private String remark;
	private boolean sampleItem;

	/**
	 * Binds the object to an existing id through PersistentObject; the no-argument form leaves the
	 * id to PersistentObject's default constructor.
	 */
	public RentalQuantityAdjustment(long id) {
		super(id);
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

	public int getOrigin() {
		return origin;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public String getRemark() {
		return remark;
	}

	public boolean isSampleItem() {
		return sampleItem;
	}

	public void setMountingOrder(WorkOrder mountingOrder) {
		this.mountingOrder = mountingOrder;
	}

	public void setAdjustmentDate(Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSampleItem(boolean sampleItem) {
		this.sampleItem = sampleItem;
	}

}
