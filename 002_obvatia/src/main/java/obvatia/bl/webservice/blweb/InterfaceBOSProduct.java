/*
 * Converts the three lists of a product web-service request into business objects: size
 * definitions, finishing methods and products. Each method walks one list of the request in order
 * and returns a raw ArrayList with one new object per entry, so duplicate entries in the request
 * stay duplicates in the result. Every object, and every object it refers to, is built with id -1
 * and is identified only by its code. Descriptions are attached in the session's current language.
 * The three methods share no state and can be called in any order.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.delivery.InterfaceBOSWebSrv;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productrequest.FinishingMethodRequestType;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequestType;
import obvatia.webservice.generated.xmlbindings.productrequest.SizeDefinitionRequestType;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The product request of the BOS web service: reads the size definitions, finishing methods and products of the
 * request into the objects that InterfaceBOSWebSrv.processProduct stores.
 */
@Service
@Scope("prototype")
public class InterfaceBOSProduct extends InterfaceBOSWebSrv {

	/**
	 * Each size definition takes its code and the emblem and unfinished-length flags, plus an
	 * optional description, size type and unfinished size. An optional part is built only when its
	 * value in the request is not null, so a missing value leaves that part unset rather than
	 * empty.
	 */
	public ArrayList mapWebSrvObjectToSizeDefinition(Session session, ProductRequest productRequest) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (SizeDefinitionRequestType sizeType : productRequest.getSizeDefinition()) {
			SizeDefinition sd = new SizeDefinition(-1);
			sd.setCode(sizeType.getCode());
			if (sizeType.getDescription() != null) {
				sd.addDescription(new DescriptionObject('I', session.getCurrentLanguage(), sizeType.getDescription()));
			}
			if (sizeType.getSizeTypeCode() != null) {
				// The size type is a reference built from its code alone. Its description is read
				// only inside this branch, so a size type description sent without a size type
				// code is dropped.
				SizeType st = new SizeType(-1);
				st.setCode(sizeType.getSizeTypeCode());
				if (sizeType.getSizeTypeDescription() != null) {
					st.addDescription(new DescriptionObject('I', session.getCurrentLanguage(), sizeType.getSizeTypeDescription()));
				}
				sd.setSizeType(st);
			}
			sd.setUsedForEmblem(sizeType.isUsedForEmblem());
			sd.setUnfinishedLength(sizeType.isUnfinishedLength());
			if (sizeType.getUnfinishedSizeCode() != null) {
				// The unfinished size is a second SizeDefinition that carries just the code, with
				// no description, size type or flags.
				SizeDefinition unfinishedSize = new SizeDefinition(-1);
				unfinishedSize.setCode(sizeType.getUnfinishedSizeCode());
				sd.setUnfinishedSizeDefinition(unfinishedSize);
			}
			result.add(sd);
		}
		return result;
	}

	/**
	 * A finishing method carries a code and an optional description, and is always marked active,
	 * whatever the request holds.
	 */
	public ArrayList mapWebSrvObjectToFinsihingMethod(Session session, ProductRequest productRequest) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (FinishingMethodRequestType methodType : productRequest.getFinishingMethod()) {
			FinishingMethod fm = new FinishingMethod(-1);
			fm.setCode(methodType.getCode());
			fm.setActive(true);
			if (methodType.getDescription() != null) {
				fm.addDescription(new DescriptionObject('I', session.getCurrentLanguage(), methodType.getDescription()));
			}
			result.add(fm);
		}
		return result;
	}

	public ArrayList mapWebSrvObjectToProductType(Session session, ProductRequest productRequest, ABSServiceHeader header) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (ProductRequestType productType : productRequest.getProduct()) {
			Product prod = new Product(-1);
			prod.setCode(productType.getCode());
			if (productType.getDescription() != null) {
				prod.addDescription(new DescriptionObject('I', session.getCurrentLanguage(), productType.getDescription()));
			}
			if (productType.getLongDescription() != null) {
				// The long description is set as a one-entry list through setAllLongDescriptions,
				// while the short description above goes through addDescription.
				ArrayList<DescriptionObject> longDescriptions = new ArrayList<DescriptionObject>();
				longDescriptions.add(new DescriptionObject('I', session.getCurrentLanguage(), productType.getLongDescription()));
				prod.setAllLongDescriptions(longDescriptions);
			}
			if (productType.getProductGroupCode() != null) {
				// The product group is a reference holding only its code, so the group must be
				// found by code wherever these products are stored.
				ProductGroup productGroup = new ProductGroup(-1);
				productGroup.setCode(productType.getProductGroupCode());
				prod.setProductGroup(productGroup);
			}
			prod.setTypeOfMerchandise(productType.getTypeOfMerchandise());
			// The active flag is copied from the request as given, unlike finishing methods, which
			// are forced to active.
			prod.setActive(productType.getActive());
			result.add(prod);
		}
		return result;
	}
}
