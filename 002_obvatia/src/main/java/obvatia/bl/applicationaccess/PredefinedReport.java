/*
 * Persistent record pairing one report file name with three localized descriptions and the Dialogs
 * object it is offered in. Every accessor reads or writes its field without checks, so any of them
 * may be null until set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A report file offered in a dialog, with its description in Dutch, English and German.
 */
public class PredefinedReport extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the reference to the owning Dialogs object is kept here.
	 */
	private Dialogs dialogs;
	private String rptFileName;
	private String nlDescription;
	private String enDescription;
	private String geDescription;

	public PredefinedReport() {
	}

	/**
	 * Sets only the inherited ID, so the file name, the descriptions and the dialog stay null.
	 */
	public PredefinedReport(long id) {
		setID(id);
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public String getRptFileName() {
		return rptFileName;
	}

	public void setRptFileName(String rptFileName) {
		this.rptFileName = rptFileName;
	}

	public String getNlDescription() {
		return nlDescription;
	}

	public void setNlDescription(String nlDescription) {
		this.nlDescription = nlDescription;
	}

	public String getEnDescription() {
		return enDescription;
	}

	public void setEnDescription(String enDescription) {
		this.enDescription = enDescription;
	}

	public String getGeDescription() {
		return geDescription;
	}

	public void setGeDescription(String geDescription) {
		this.geDescription = geDescription;
	}
}
