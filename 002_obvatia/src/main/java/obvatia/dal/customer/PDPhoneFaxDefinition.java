package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/** The definitions of the phone and fax numbers of a country (PHONEFAXDEFINITION, one a country). */
@Repository
public class PDPhoneFaxDefinition implements IPDPhoneFaxDefinition {

	public ArrayList getDefaultPhoneFaxDefinition(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultPhoneFaxDefinition");
	}

	/** The id of the country's phone and fax definition; 0 when it has none. */
	public long getPhoneFaxDefID(long countryID) throws ServerArchipelException {
		return PDPostalCodeDefinition.idOfCountry("PHONEFAXDEFINITION", countryID);
	}
}
