package obvatia.dal.customer;

import java.util.ArrayList;

public class PDCountry {

	public static int getNumberOfTaxableCountries() {
		throw new UnsupportedOperationException("PDCountry.getNumberOfTaxableCountries");
	}

}
