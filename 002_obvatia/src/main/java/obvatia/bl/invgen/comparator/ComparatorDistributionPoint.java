/*
 * Sorts ascending by distribution point number using Long.compare, which, unlike subtracting the
 * two numbers, cannot overflow. Equal numbers compare as 0, so such points count as tied.
 */
package obvatia.bl.invgen.comparator;

import obvatia.bl.customer.DistributionPoint;

import java.util.Comparator;

/**
 * Orders a customer's distribution points by their number, so the lines per distribution point
 * follow the numbering of the points.
 */
public class ComparatorDistributionPoint implements Comparator<DistributionPoint> {

	@Override
	public int compare(DistributionPoint distributionPoint1, DistributionPoint distributionPoint2) {
		return Long.compare(distributionPoint1.getDistributionPointNumber(), distributionPoint2.getDistributionPointNumber());
	}
}
