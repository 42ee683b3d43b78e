/*
 * A persistent season type: a code plus the raw list of its seasons, stored and returned as the
 * same list reference with no checks.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class SeasonType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allSeasons;
	private String code;

	public SeasonType(long id) {
		super(id);
	}

	public SeasonType() {
	}

	public ArrayList getAllSeasons() {
		return allSeasons;
	}

	public String getCode() {
		return code;
	}

	public void setAllSeasons(ArrayList allSeasons) {
		this.allSeasons = allSeasons;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
