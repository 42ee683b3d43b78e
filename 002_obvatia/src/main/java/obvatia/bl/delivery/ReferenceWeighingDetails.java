/*
 * Holds one piece weight for a product and size as a persistent record. It is tied to a
 * ReferenceWeighing by that weighing's ID rather than by an object reference.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ReferenceWeighingDetails extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three links are plain long IDs that are 0 until set, and nothing here checks that they
	 * point to existing records.
	 */
	private long referenceWeighingID;
	private long productID;
	private long sizeDefinitionID;
	/**
	 * The weight of a single piece, as a double; its unit is not fixed here.
	 */
	private double pieceWeight;

	public ReferenceWeighingDetails() {
	}

	public ReferenceWeighingDetails(long id) {
		super(id);
	}

	public long getReferenceWeighingID() {
		return referenceWeighingID;
	}

	public void setReferenceWeighingID(long referenceWeighingID) {
		this.referenceWeighingID = referenceWeighingID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public double getPieceWeight() {
		return pieceWeight;
	}

	public void setPieceWeight(double pieceWeight) {
		this.pieceWeight = pieceWeight;
	}
}
