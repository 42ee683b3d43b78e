/*
 * Takes immutable counts and returns an integer percentage computed in long arithmetic and
 * truncated.
 */
package obvatia.scan.multiread.tasks;

/** The share of the scanned tags whose validation came back, approved or rejected, in percent. */
public class ValidationPercentageCalculator {
	private final long scanned;
	private final long rejected;
	private final long approved;

	public ValidationPercentageCalculator(long scanned, long rejected, long approved) {
		this.scanned = scanned;
		this.rejected = rejected;
		this.approved = approved;
	}

	public int getValidationPercentage() {
		// A scanned count of zero or less gives 0 instead of a division by zero.
		if (scanned <= 0)
			return 0;
		// Example: 8 scanned, 5 approved and 1 rejected give 600 / 8 = 75; 2 of 3 give 66. The
		// result is not capped at 100.
		return (int) ((approved + rejected) * 100 / scanned);
	}
}
