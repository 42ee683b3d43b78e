package obvatia.bl.garment;

import org.springframework.stereotype.Service;

@Service
public class SearchLocationTableRowHelper {

	protected int number;

	public SearchLocationTableRowHelper(int number) {
		this.number = number;
	}
}
