/*
 * Persistent box position of a workstation, held as three unchecked ints.
 * IPWBMgr.getWorkstationBoxPosition returns these in a map keyed by box number, so getBoxNumber
 * gives the key an instance is filed under.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** Where a box of a workstation sits in its PaterNoster cabinet: the row (tray) and the position in it. */
public class WorkstationBoxPosition extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int boxNumber;
	private int rowNumber;
	private int position;

	public WorkstationBoxPosition() {
	}

	public WorkstationBoxPosition(long id) {
		setID(id);
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
