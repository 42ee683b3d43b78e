package obvatia.bl.garment;

import obvatia.util.ITableRowHelper;

public class SearchLocationTableRowHelper implements ITableRowHelper {

	protected int number;

	public SearchLocationTableRowHelper(int number) {
		this.number = number;
	}
}
