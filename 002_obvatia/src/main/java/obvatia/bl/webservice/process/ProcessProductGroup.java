/*
 * Builds the XML reply to a product group request. It has two forms: an empty response, and one
 * with an entry per ProductGroup. Both are marshalled through WebServiceProcess.convertObjectToXML
 * with the response package as the JAXB context.
 */
package obvatia.bl.webservice.process;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

import obvatia.bl.DescriptionObject;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.Session;
import obvatia.webservice.generated.xmlbindings.productgroupresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.productgroupresponse.ProductGroupResponse;
import obvatia.webservice.generated.xmlbindings.productgroupresponse.ProductGroupType;

/** The XML answer to a product group request. */
public class ProcessProductGroup {

	/** The empty answer. */
	public static String convertNULLToXML() throws JAXBException, FileNotFoundException, IOException {
		return WebServiceProcess.convertObjectToXML(ProductGroupResponse.class.getPackage().getName(), new ObjectFactory().createProductGroupResponse());
	}

	/** The answer holding the product groups, described in the session's language. */
	public static String convertProductGroupToXML(Session session, ArrayList productGroups) throws JAXBException, FileNotFoundException, IOException {
		ObjectFactory objFactory = new ObjectFactory();
		ProductGroupResponse response = objFactory.createProductGroupResponse();
		// Groups are written in list order. Each element must be a ProductGroup, or the cast
		// fails.
		for (Object group : productGroups) {
			ProductGroup productGroup = (ProductGroup) group;
			ProductGroupType groupType = objFactory.createProductGroupType();
			groupType.setCode(productGroup.getCode());
			// Only the description in the session's current language is looked up. A group with no
			// text in that language gets a null description, not a fallback from another language.
			DescriptionObject description = productGroup.getDescription(session.getCurrentLanguage());
			groupType.setDescription(description != null ? description.getDescription() : null);
			response.getProductGroup().add(groupType);
		}
		return WebServiceProcess.convertObjectToXML(ProductGroupResponse.class.getPackage().getName(), response);
	}
}
