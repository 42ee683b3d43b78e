package obvatia.dal.customer;


public class PDCountry {

	public static int getNumberOfTaxableCountries() {
		throw new UnsupportedOperationException("PDCountry.getNumberOfTaxableCountries");
	}

}
