package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class SoilHeader extends PersistentObject {

	private ArrayList<SoilLine> allSoilLines;
	private Date countDate;

	public SoilHeader() {
		this(-1L);
	}

	public SoilHeader(long id) {
		super(id);
	}

	public ArrayList<SoilLine> getAllSoilLines() {
		return allSoilLines;
	}

	public void setAllSoilLines(ArrayList<SoilLine> allSoilLines) {
		this.allSoilLines = allSoilLines;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public Date getCountDate() {
		return countDate;
	}
}
