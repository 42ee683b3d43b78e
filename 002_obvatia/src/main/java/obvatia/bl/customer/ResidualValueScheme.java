package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ResidualValueScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int calculationWeeks;
	private String code;
	private int replacementPriceType;

	public ResidualValueScheme(long p0) {
		super(p0);
	}

	public ResidualValueScheme() {
	}

	public void determineResidualValue(Date p0, String p1, Date p2, int p3) {
		throw new UnsupportedOperationException("ResidualValueScheme.determineResidualValue");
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

}
