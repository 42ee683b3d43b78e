package obvatia.bl.garment;

import obvatia.util.ITableRowHelper;

import org.springframework.stereotype.Service;

@Service
public class SearchLocationTableRowHelper implements ITableRowHelper {

	protected int number;

	public SearchLocationTableRowHelper(int number) {
		this.number = number;
	}
}
