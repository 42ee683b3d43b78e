/*
 * Root element listing product groups as repeated productGroup elements, bound through the field.
 */
package obvatia.webservice.generated.xmlbindings.productgroupresponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The product groups that a request stored or asked for. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProductGroupResponse")
public class ProductGroupResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ProductGroupType> productGroup;

	/**
	 * Creates the list on first use and returns it live, so a response that is never touched is
	 * written with no productGroup elements at all.
	 */
	public List<ProductGroupType> getProductGroup() {
		if (productGroup == null) {
			productGroup = new ArrayList<ProductGroupType>();
		}
		return productGroup;
	}
}
