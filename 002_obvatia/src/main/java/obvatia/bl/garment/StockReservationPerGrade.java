/*
 * Holds the stock of one stock definition in one quality grade and links a stock line to the
 * transactions and location quantities booked on it. Non-unique pieces are counted in qtyNonUnique
 * unless the setting keeps them per location; in that case StockQuantity rows carry them, and
 * getSumQtyNonUnique adds both. The four ordered counts split what is on order into non-unique and
 * unique, each with a direct-issue count beside it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockReservationPerGrade extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by correctStockReservation only when non-unique stock is not kept per location, or when
	 * no location above zero is given.
	 */
	private int qtyNonUnique;
	/**
	 * createOrGetStockReservationPerGrade finds the reservation by this definition and the grade
	 * together, and creates one when the pair has none.
	 */
	private StockDefinitionPerItem stockDefinitionPerItem;
	private QualityGrade qualityGrade;
	private int qtyNonUniqueOrdered;
	private int qtyNonUniqueOrderedDirectIssue;
	private int qtyUniqueOrdered;
	private int qtyUniqueOrderedDirectIssue;

	public StockReservationPerGrade() {
	}

	public StockReservationPerGrade(long id) {
		super(id);
	}

	public int getQtyNonUnique() {
		return qtyNonUnique;
	}

	public int getQtyNonUniqueOrdered() {
		return qtyNonUniqueOrdered;
	}

	public int getQtyNonUniqueOrderedDirectIssue() {
		return qtyNonUniqueOrderedDirectIssue;
	}

	public int getQtyUniqueOrdered() {
		return qtyUniqueOrdered;
	}

	public int getQtyUniqueOrderedDirectIssue() {
		return qtyUniqueOrderedDirectIssue;
	}

	public void setQtyNonUnique(int qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public void setQtyNonUniqueOrdered(int qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrderedDirectIssue(int qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueOrdered(int qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public void setQtyUniqueOrderedDirectIssue(int qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}
}
