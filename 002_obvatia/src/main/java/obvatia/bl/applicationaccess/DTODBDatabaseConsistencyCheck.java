package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * One finding of the database consistency check: what was checked and what was found.
 */
public class DTODBDatabaseConsistencyCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	private String checkName;
	private String result;

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
