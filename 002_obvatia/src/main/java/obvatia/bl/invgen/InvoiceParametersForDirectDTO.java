package obvatia.bl.invgen;


public class InvoiceParametersForDirectDTO {

	private boolean routelist;
	private boolean soiltickets;
	private Object sorttype;

	public boolean isRoutelist() {
		return routelist;
	}

	public boolean isSoiltickets() {
		return soiltickets;
	}

	public Object getSorttype() {
		return sorttype;
	}


}
