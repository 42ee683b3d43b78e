/*
 * Holds one product group's code and description as JAXB-bound strings, and a null value leaves
 * its element out when the group is written.
 */
package obvatia.webservice.generated.xmlbindings.productgroupresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** One product group as it was stored. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductGroupType")
public class ProductGroupType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here checks that the code is present or that it is unique within a response.
	 */
	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
