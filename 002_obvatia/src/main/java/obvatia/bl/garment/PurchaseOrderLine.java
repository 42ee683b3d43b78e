/*
 * Holds one line of a purchase order: product and size, grade, price, ordered, confirmed, received
 * and cancelled quantities, separate ordered and received counts for direct issue, confirmation
 * date and user, and two flags. It is a plain holder. Nothing here checks the quantities against
 * one another, so as far as this class goes, received may exceed ordered.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;

import java.io.Serializable;
import java.sql.Date;

public class PurchaseOrderLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a setter is declared for confirmationUser_id here.
	 */
	private long confirmationUser_id;
	private Date confirmedDate;
	/**
	 * The flags are read through isIssueActive() and isUniqueitem() and written through
	 * setIssueActive and setUniqueitem.
	 */
	private boolean isIssueActive;
	private boolean isUniqueitem;
	/**
	 * Product and size are held as PersistentObjectDesc, not as Product or SizeDefinition, so
	 * callers get only what that type carries.
	 */
	private PersistentObjectDesc product;
	/**
	 * The owning header; setting it does not add the line to the header's list of lines.
	 */
	private PurchaseOrderHeader purchaseOrderHeader;
	private double purchasePrice;
	private QualityGrade qualityGrade;
	private int quantityCancelled;
	private int quantityConfirmed;
	private int quantityOrdered;
	/**
	 * The accessors keep the spelling QuantityOrderedDirrectIssue, while the received counterpart
	 * is spelled QuantityReceivedDirectIssue; callers must use each as written.
	 */
	private int quantityOrderedDirrectIssue;
	private int quantityReceived;
	private int quantityReceivedDirectIssue;
	private PersistentObjectDesc sizeDefinition;

	public PurchaseOrderLine() {
	}

	public PurchaseOrderLine(long id) {
		super(id);
	}

	public Date getConfirmedDate() {
		return confirmedDate;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public int getQuantityConfirmed() {
		return quantityConfirmed;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public int getQuantityOrderedDirrectIssue() {
		return quantityOrderedDirrectIssue;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public int getQuantityReceivedDirectIssue() {
		return quantityReceivedDirectIssue;
	}

	public PersistentObjectDesc getSizeDefinition() {
		return sizeDefinition;
	}

	public boolean isIssueActive() {
		return isIssueActive;
	}

	public boolean isUniqueitem() {
		return isUniqueitem;
	}

	public void setConfirmationUser_id(long confirmationUser_id) {
		this.confirmationUser_id = confirmationUser_id;
	}

	public void setConfirmedDate(Date confirmedDate) {
		this.confirmedDate = confirmedDate;
	}

	public void setQuantityConfirmed(int quantityConfirmed) {
		this.quantityConfirmed = quantityConfirmed;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

	public void setQuantityReceivedDirectIssue(int quantityReceivedDirectIssue) {
		this.quantityReceivedDirectIssue = quantityReceivedDirectIssue;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

	public void setProduct(PersistentObjectDesc product) {
		this.product = product;
	}

	public void setSizeDefinition(PersistentObjectDesc sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public void setQuantityOrderedDirrectIssue(int quantityOrderedDirrectIssue) {
		this.quantityOrderedDirrectIssue = quantityOrderedDirrectIssue;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public void setUniqueitem(boolean isUniqueitem) {
		this.isUniqueitem = isUniqueitem;
	}

	public void setIssueActive(boolean isIssueActive) {
		this.isIssueActive = isIssueActive;
	}
}
