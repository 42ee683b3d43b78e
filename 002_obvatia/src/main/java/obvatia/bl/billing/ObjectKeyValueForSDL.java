/*
 * Forms a map key from a size definition and a distribution point, compared by their ids rather
 * than by the objects themselves, so separately loaded copies of the same rows find the same
 * entry.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.SizeDefinition;

import java.util.Objects;

public class ObjectKeyValueForSDL {

	private DistributionPoint distributionPoint;
	private SizeDefinition sizeDefinition;

	public ObjectKeyValueForSDL(SizeDefinition sizeDefinition, DistributionPoint distributionPoint) {
		this.sizeDefinition = sizeDefinition;
		this.distributionPoint = distributionPoint;
	}

	/** A key of the wash cost center maps: equal when the ids of size and distribution point are. */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ObjectKeyValueForSDL)) {
			return false;
		}
		ObjectKeyValueForSDL key = (ObjectKeyValueForSDL) other;
		return Objects.equals(sizeID(), key.sizeID()) && Objects.equals(distributionPointID(), key.distributionPointID());
	}

	@Override
	public int hashCode() {
		return Objects.hash(sizeID(), distributionPointID());
	}

	/**
	 * A missing size definition gives null, and two keys with null in the same place are equal.
	 * hashCode uses the same ids, so it stays consistent with equals.
	 */
	private Long sizeID() {
		return sizeDefinition == null ? null : sizeDefinition.getID();
	}

	private Long distributionPointID() {
		return distributionPoint == null ? null : distributionPoint.getID();
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}


}
