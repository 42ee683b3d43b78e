/*
 * Holds a sub type and a description for an insurance line, both set in the constructor and never
 * changed afterwards.
 */
package obvatia.bl.invgen.line;


public class InfoForInsuranceLineDTO {

	private String description;
	private int invLineSubType;

	public InfoForInsuranceLineDTO(int invLineSubType, String description) {
		this.invLineSubType = invLineSubType;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public int getInvLineSubType() {
		return invLineSubType;
	}


}
