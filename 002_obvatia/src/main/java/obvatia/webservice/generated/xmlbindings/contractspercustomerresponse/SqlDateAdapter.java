/*
 * Converts between java.sql.Date and its yyyy-MM-dd text for JAXB, passing null through unchanged
 * in both directions.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerresponse;

import java.sql.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/** Writes a date as yyyy-MM-dd and reads it back. */
public class SqlDateAdapter extends XmlAdapter<String, Date> {

	@Override
	public Date unmarshal(String text) {
		// Date.valueOf throws IllegalArgumentException for text in any other form.
		return text == null ? null : Date.valueOf(text);
	}

	@Override
	public String marshal(Date date) {
		return date == null ? null : date.toString();
	}
}
