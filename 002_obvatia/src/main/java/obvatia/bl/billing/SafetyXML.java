/*
 * Result of one safety check item by code: whether it was ok and whether maintenance is needed.
 */
package obvatia.bl.billing;


public class SafetyXML {

	private String code;
	private boolean needsMaintenance;
	private boolean ok;

	public String getCode() {
		return code;
	}

	public boolean isNeedsMaintenance() {
		return needsMaintenance;
	}

	public boolean isOk() {
		return ok;
	}


}
