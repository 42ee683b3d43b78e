/*
 * getCode returns the constant's declared name, so AMM.getCode() gives "AMM".
 */
package obvatia.bl.customer;

/**
 * The short names of the companies (databases) that some rules are particular to.
 */
public enum CustomerCode {
	AMM, AUS, BDE, BNL, DFD, NAF, VEN;

	public String getCode() {
		return name();
	}
}
