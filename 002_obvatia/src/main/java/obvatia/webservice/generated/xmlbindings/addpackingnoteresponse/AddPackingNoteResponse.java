/*
 * Root element returned after a packing note is added, holding the note's id, its number and its
 * line count as JAXB-bound primitive fields.
 */
package obvatia.webservice.generated.xmlbindings.addpackingnoteresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The packing note that a request added: its id, number and number of lines; empty when none was added. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "AddPackingNoteResponse")
public class AddPackingNoteResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three fields are primitive, so a response built without setting them is written with 0
	 * in each element rather than leaving the elements out.
	 */
	private long packingnoteID;
	private long noteNumber;
	private int numberOfLines;

	public long getPackingnoteID() {
		return packingnoteID;
	}

	public void setPackingnoteID(long packingnoteID) {
		this.packingnoteID = packingnoteID;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	public void setNumberOfLines(int numberOfLines) {
		this.numberOfLines = numberOfLines;
	}
}
