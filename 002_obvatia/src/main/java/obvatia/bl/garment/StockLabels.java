/*
 * Settings for printing stock labels in one stock room: which label layout to use, whether to
 * print automatically, which dialog prints the label on its own, and whether the setting is for
 * new or used grades.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockLabels extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The dialog that prints the label on its own (none: no dialog). */
	private String dialogCode;
	private boolean autoPrint;
	private LabelLayout labelLayout;
	/** Whether the label is the one of items of a new grade (else of a used one). */
	private boolean newGrade;
	/**
	 * The stock room these label settings belong to.
	 */
	private StockRoom stockRoom;

	public StockLabels() {
	}

	public StockLabels(long id) {
		super(id);
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public boolean isAutoPrint() {
		return autoPrint;
	}

	public void setAutoPrint(boolean autoPrint) {
		this.autoPrint = autoPrint;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public boolean isNewGrade() {
		return newGrade;
	}

	public void setNewGrade(boolean newGrade) {
		this.newGrade = newGrade;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}
}
