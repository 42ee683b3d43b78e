/*
 * Base of SoilCount and SoilTicket: a persistent object with a count date and a raw list of its
 * soil lines. Subclasses add what a count or a ticket needs.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class SoilHeader extends PersistentObject {

	/** The lines of the count or ticket (SoilCountLine, SoilTicketLine), each a SoilLine. */
	@SuppressWarnings("rawtypes")
	private ArrayList allSoilLines;
	private Date countDate;

	public SoilHeader() {
		this(-1L);
	}

	public SoilHeader(long id) {
		super(id);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getAllSoilLines() {
		return allSoilLines;
	}

	@SuppressWarnings("rawtypes")
	public void setAllSoilLines(ArrayList allSoilLines) {
		this.allSoilLines = allSoilLines;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public Date getCountDate() {
		return countDate;
	}
}
