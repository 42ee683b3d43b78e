/*
 * Serializable pair of strings, the check's name and its result text, both null until set; it does
 * no checking itself.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * One active check of the database consistency check: what it checks and the error it reports.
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
