/*
 * Adds the routelist and soiltickets flags and the int sorttype to the global run parameters; each
 * accessor only stores or returns its value.
 */
package obvatia.bl.invgen;

import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;


public class InvoiceParametersForDirectDTO extends InvoiceParametersForGlobalUseDTO {

	private boolean routelist;
	private boolean soiltickets;
	private int sorttype;

	public boolean isRoutelist() {
		return routelist;
	}

	public boolean isSoiltickets() {
		return soiltickets;
	}

	public int getSorttype() {
		return sorttype;
	}

	public void setRoutelist(boolean routelist) {
		this.routelist = routelist;
	}

	public void setSoiltickets(boolean soiltickets) {
		this.soiltickets = soiltickets;
	}

	public void setSorttype(int sorttype) {
		this.sorttype = sorttype;
	}

}
