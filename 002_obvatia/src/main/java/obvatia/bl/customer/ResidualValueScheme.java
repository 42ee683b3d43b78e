/*
 * A persistent residual value scheme: a code, a price type number and a write-off period in weeks.
 * determineResidualValue turns days in circulation into a straight-line remaining percentage over
 * that period and returns the period and the percentage as a two-element list.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.util.ABSUtil;

public class ResidualValueScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The write-off period; zero or less makes every residual percentage 0.
	 */
	private int calculationWeeks;
	private String code;
	private int replacementPriceType;

	public ResidualValueScheme(long id) {
		super(id);
	}

	public ResidualValueScheme() {
	}

	/**
	 * The norm lifetime (weeks, an Integer) and the residual value percentage (a Double) of an item
	 * on the given date: the value is written off evenly over the calculation weeks of the scheme,
	 * counting the days in circulation before the last issue and the days since it.
	 */
	public ArrayList determineResidualValue(Date date, int daysInCircPrevIssue, Date lastIssueDate, int washesTotal) {
		// Starts from the days counted before the last issue; when there is no last issue date, or
		// it does not compare lower than date, only that count is used.
		int daysInCirculation = daysInCircPrevIssue;
		if (lastIssueDate != null && ABSUtil.compareSQLDates(lastIssueDate, date) < 0) {
			daysInCirculation += ABSUtil.getNoDaysInBetween(date, lastIssueDate);
		}
		double percentage = 0.0;
		// Guards the division, since zero weeks would give an infinite or NaN quotient. Example:
		// 52 weeks and 84 days in circulation give 12 weeks, so 100 * (1 - 12/52) ≈ 76.9; past 364
		// days the value turns negative and max clamps it to 0.
		if (calculationWeeks > 0) {
			percentage = Math.max(0.0, 100.0 * (1.0 - (daysInCirculation / 7.0) / calculationWeeks));
		}
		// Raw list: callers read the Integer at index 0 and the Double at index 1.
		ArrayList result = new ArrayList();
		result.add(Integer.valueOf(calculationWeeks));
		result.add(Double.valueOf(percentage));
		return result;
	}

	public int getCalculationWeeks() {
		return calculationWeeks;
	}

	public String getCode() {
		return code;
	}

	public int getReplacementPriceType() {
		return replacementPriceType;
	}

	public void setCalculationWeeks(int calculationWeeks) {
		this.calculationWeeks = calculationWeeks;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setReplacementPriceType(int replacementPriceType) {
		this.replacementPriceType = replacementPriceType;
	}

}
