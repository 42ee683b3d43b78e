package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.io.Serializable;

public class QualityGrade extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean isNewGarment;
	private int priority;
	private int stockValuationMethod;

	public QualityGrade() {
	}

	public QualityGrade(long id) {
		super(id);
	}

	public static QualityGrade determineDefaultGrade(long productID, long sizeDefinitionID, Customer customer, WearerEmployment wearerEmployment, ReasonCode reasonCode) {
		throw new UnsupportedOperationException("QualityGrade.determineDefaultGrade");
	}

	public String getCode() {
		return code;
	}

	public int getPriority() {
		return priority;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public boolean isNewGarment() {
		return isNewGarment;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setNewGarment(boolean isNewGarment) {
		this.isNewGarment = isNewGarment;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}
}
