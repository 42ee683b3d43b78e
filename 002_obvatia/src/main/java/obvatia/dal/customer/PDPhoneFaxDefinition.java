/*
 * Looks up the stored format of phone and fax numbers for a country, either by definition id or by
 * country.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/** The definitions of the phone and fax numbers of a country (PHONEFAXDEFINITION, one a country: the format of a number there). */
@Repository
public class PDPhoneFaxDefinition implements IPDPhoneFaxDefinition {

	/** The phone and fax definition of the id: its id, its country and the format of a phone or fax number there; empty when there is none. */
	public ArrayList getDefaultPhoneFaxDefinition(long id) throws ServerArchipelException {
		ArrayList definition = new ArrayList();
		// The columns of each matching row are added in select order (id, country, format) to one
		// flat list.
		for (Object[] row : PersistenceDelegate.queryRows("select PHONEFAXDEFINITION_ID, COUNTRY_ID, FORMAT from PHONEFAXDEFINITION where PHONEFAXDEFINITION_ID = ?", id)) {
			definition.addAll(Arrays.asList(row));
		}
		return definition;
	}

	/** The id of the country's phone and fax definition; 0 when it has none. */
	public long getPhoneFaxDefID(long countryID) throws ServerArchipelException {
		// The lookup by country is shared with the postal-code definitions; only the table name
		// differs.
		return PDPostalCodeDefinition.idOfCountry("PHONEFAXDEFINITION", countryID);
	}
}
