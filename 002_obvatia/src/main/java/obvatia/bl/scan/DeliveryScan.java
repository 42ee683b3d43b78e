/*
 * Persistent record of a delivery scan. It names the product link, size definition link, finishing
 * method and wearer employment link that the pieces were scanned for. It also holds the total
 * number of pieces and whether washing is charged. All values are plain properties with no checks
 * or derived values, and the long constructor passes the ID to PersistentObject.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryScan extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held only as a PersistentObjectDesc reference, not as a full finishing method object.
	 */
	private PersistentObjectDesc finishingMethod;
	/**
	 * The accessors are isChargeWashing and setChargeWashing, so bean tools see a boolean property
	 * named chargeWashing.
	 */
	private boolean isChargeWashing;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	/**
	 * An unchecked int, so zero or negative totals are stored exactly as given.
	 */
	private int totalNumberOfPieces;
	private WearerEmploymentLink wearerEmploymentLink;

	public DeliveryScan() {
	}

	public DeliveryScan(long id) {
		super(id);
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public int getTotalNumberOfPieces() {
		return totalNumberOfPieces;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public boolean isChargeWashing() {
		return isChargeWashing;
	}

	public void setChargeWashing(boolean isChargeWashing) {
		this.isChargeWashing = isChargeWashing;
	}

	public void setFinishingMethod(PersistentObjectDesc finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public void setTotalNumberOfPieces(int totalNumberOfPieces) {
		this.totalNumberOfPieces = totalNumberOfPieces;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}
}
