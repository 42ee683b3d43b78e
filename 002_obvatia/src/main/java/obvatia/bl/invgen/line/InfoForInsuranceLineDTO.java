package obvatia.bl.invgen.line;


public class InfoForInsuranceLineDTO {

	private String description;
	private int invLineSubType;

	public String getDescription() {
		return description;
	}

	public int getInvLineSubType() {
		return invLineSubType;
	}


}
