/*
 * Handles product web-service calls and builds the product XML sent back to callers. doExecute
 * parses the request body and header with JAXB. It has an InterfaceBOSProduct bean turn them into
 * size-definition, finishing-method and product lists, then passes all three lists with the header
 * to processProduct. The static converters work the other way: they turn domain size definitions,
 * finishing methods and products into the generated ProductResponse types, then serialize them.
 * Texts that depend on language are read in the session's current language.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;
import obvatia.webservice.generated.xmlbindings.productresponse.FinishingMethodType;
import obvatia.webservice.generated.xmlbindings.productresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.productresponse.ProductResponse;
import obvatia.webservice.generated.xmlbindings.productresponse.ProductType;
import obvatia.webservice.generated.xmlbindings.productresponse.SizeDefinitionType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

public class ProcessProduct extends WebServiceProcess {	

	/**
	 * Fetched again at the start of every doExecute call. It is instance state, so the header
	 * response read at the end comes from the same bean that processed the request.
	 */
	InterfaceBOSProduct interfaceBOSProduct;	
	
	/**
	 * For "CreateOrUpdate" the mode is chosen by id: id 5 counts as update and id 0 as add. The
	 * string match is exact and case-sensitive.
	 */
	private boolean isUpdateMode(ABSServiceHeader header, long id) {
		return (header.getTransactionType().equals("Update") ||
				(header.getTransactionType().equals("CreateOrUpdate") && id > 0));
	}

	/**
	 * Mirrors isUpdateMode: for "CreateOrUpdate" the two methods never both return true for the
	 * same id, since one needs id > 0 and the other id <= 0.
	 */
	private boolean isAddMode(ABSServiceHeader header, long id) {
		return (header.getTransactionType().equals("New") ||
				(header.getTransactionType().equals("CreateOrUpdate") && id <= 0));
	}

	/**
	 * A null or empty node value reads as 0.0, so "" gives 0.0 and "2.5" gives 2.5. Any other
	 * non-numeric text makes Double.parseDouble throw NumberFormatException.
	 */
	private double getDoubleValueNode(String str) {
		if (str == null || str.equals("")) str = "0";
		return Double.parseDouble(str);
	}
	
	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL,
			WebServiceRequest webServiceRequest) throws ServerArchipelException,
			Exception {
		WebServiceResponse webServiceResponse = new WebServiceResponse();
		// Resolved before parsing so that every mapping step below uses the same bean.
		interfaceBOSProduct = Main.getBean(InterfaceBOSProduct.class);

		// read webservice object
		String jaxbContext = ProductRequest.class.getPackage().getName();
		// The JAXB context is named by the package of the generated ProductRequest class, and the
		// body is unmarshalled with it.
		ProductRequest productRequest = (ProductRequest)convertXMLToObject(jaxbContext,webServiceRequest.getWebServiceRequest());
		
		// Size definitions and finishing methods are mapped from the request body alone. Products
		// are mapped only after the header has been read, because that mapping also takes the
		// header.
		ArrayList sizeDefList = interfaceBOSProduct.mapWebSrvObjectToSizeDefinition(session,productRequest);
		ArrayList finMethodList = interfaceBOSProduct.mapWebSrvObjectToFinsihingMethod(session,productRequest);

		// read ABS server header
    	jaxbContext = ABSServiceHeader.class.getPackage().getName();
    	ABSServiceHeader msgHeader = (ABSServiceHeader)convertXMLToObject(jaxbContext,webServiceRequest.getWebServiceHeaderRequest());
		// Copies the function from the header onto the request object, so later users of
		// webServiceRequest can see which function was called.
		webServiceRequest.setFunction(msgHeader.getFunction());
		
		ArrayList prodList = interfaceBOSProduct.mapWebSrvObjectToProductType(session,productRequest,msgHeader);

		// The three mapped lists and the header go to processProduct together, and its return
		// value becomes the response body as is.
		webServiceResponse.setWebServiceResponse(interfaceBOSProduct.processProduct(session,sizeDefList,finMethodList,prodList,msgHeader));
		
		// map ABS server response into ABS header response 
    	jaxbContext = ABSServiceResponse.class.getPackage().getName();
		// The header response is built from getABSServerResponse, which is read only after
		// processProduct has run on the same bean.
		webServiceResponse.setWebServiceHeaderResponse(
    			convertObjectToXML(jaxbContext,interfaceBOSProduct.getABSServerResponse()));		
				
		return webServiceResponse;
	}
	
	/**
	 * Serializes a ProductResponse that has no IDs or elements added, giving an empty product
	 * response document.
	 */
	public static String convertNULLToXML() throws JAXBException,
	FileNotFoundException, IOException {
		String jaxbContext = ProductResponse.class.getPackage().getName();
		ObjectFactory objFactory = new ObjectFactory();		
		
		// create a response 
		ProductResponse productResponse = objFactory.createProductResponse();
		return convertObjectToXML(jaxbContext, productResponse);
	}
	
	/**
	 * Each optional link is copied only when present: description, unfinished size and size type.
	 * A size definition with no description in the session language gets no description element.
	 */
	private static SizeDefinitionType convertSDIntoSDT(
			SizeDefinition sd, Session session) throws JAXBException, FileNotFoundException, IOException {
		
		ObjectFactory objFactory = new ObjectFactory();
		SizeDefinitionType sdType = objFactory.createSizeDefinitionType();
		
		sdType.setCode(sd.getCode());
		if (sd.getDescription(session.getCurrentLanguage()) != null)
			sdType.setDescription(sd.getDescription(session.getCurrentLanguage()).getDescription());
		sdType.setLegacyCode(sd.getLegacySizeCode());
		sdType.setLength(sd.getLength());
		sdType.setWidth(sd.getWidth());
		sdType.setUsedForEmblem(sd.isUsedForEmblem());
		sdType.setUnfinishedLength(sd.isUnfinishedLength());
		
		if (sd.getUnfinishedSizeDefinition() != null) sdType.setUnfinishedSizeCode(sd.getUnfinishedSizeDefinition().getCode());
		if (sd.getSizeType() != null) {
			sdType.setSizeTypeCode(sd.getSizeType().getCode());
			// The size type code is always copied when a size type exists, but its description
			// only when one exists in the current language.
			if (sd.getSizeType().getDescription(session.getCurrentLanguage()) != null)
				sdType.setSizeTypeDescription(sd.getSizeType().getDescription(session.getCurrentLanguage()).getDescription());
		}			
		return sdType;
	}	
	
	/**
	 * Builds the response element for one finishing method, with its description taken in the
	 * session's current language.
	 */
	private static FinishingMethodType convertFMIntoFMT(
			FinishingMethod fm, Session session) throws JAXBException, FileNotFoundException, IOException {
		
		ObjectFactory objFactory = new ObjectFactory();
		FinishingMethodType fmType = objFactory.createFinishingMethodType();
		
		fmType.setCode(fm.getCode());
		if (fm.getDescription(session.getCurrentLanguage()) != null)
			fmType.setDescription(fm.getDescription(session.getCurrentLanguage()).getDescription());
		fmType.setActive(fm.isActive());
		// The response field is a float, so the price factor is narrowed with a cast.
		fmType.setPriceFactor((float)fm.getPriceFactor());
		
		return fmType;
	}
	
	/**
	 * Each list is walked in order. Every entry's ID is added to the matching ID list, but a full
	 * element is added only for entries whose code is not empty. The ID lists can therefore be
	 * longer than the element lists.
	 */
	public static String convertProductToXML(Session session, ArrayList sizeDefList, ArrayList fmList, ArrayList prodList) throws JAXBException,
	FileNotFoundException, IOException {
		String jaxbContext = ProductResponse.class.getPackage().getName();
		ObjectFactory objFactory = new ObjectFactory();		
		
		// create a response 
		ProductResponse productResponse = objFactory.createProductResponse();
		
		Iterator itList = sizeDefList.iterator();
		while (itList.hasNext()) {
			SizeDefinition sd = (SizeDefinition)itList.next();
			productResponse.getSizeDefinitionID().add(sd.getID());
			// An entry with an empty code is still reported by ID, but gets no SizeDefinition
			// element.
			if (!sd.getCode().equals(""))
				productResponse.getSizeDefinition().add(convertSDIntoSDT(sd,session));	
		}

		// The same iterator variable is reused for the finishing-method list; the rule on empty
		// codes is the same as for size definitions.
		itList = fmList.iterator();
		while (itList.hasNext()) {
			FinishingMethod fm = (FinishingMethod)itList.next();
			productResponse.getFinishingMethodID().add(fm.getID());
			if (!fm.getCode().equals(""))
				productResponse.getFinishingMethod().add(convertFMIntoFMT(fm,session));	
		}
		
		// Products follow the same pattern, and convertProdIntoProdType builds their full element.
		itList = prodList.iterator();
		while (itList.hasNext()) {
			Product prod = (Product)itList.next();
			productResponse.getProductID().add(prod.getID());
			if (!prod.getCode().equals(""))
				productResponse.getProduct().add(convertProdIntoProdType(prod,session));	
		}		
		
		return convertObjectToXML(jaxbContext, productResponse);
	}	
	
	/**
	 * Copies scalar fields straight across. Linked objects are reduced to their code, and only
	 * when the link is not null. Child collections (finishing methods, sizes, pack contents)
	 * become nested element lists, and the emblem and image each become at most one nested
	 * element.
	 */
	private static ProductType convertProdIntoProdType(
			Product prod, Session session) throws JAXBException, FileNotFoundException, IOException {

		ObjectFactory objFactory = new ObjectFactory();
		ProductType prodType = objFactory.createProductType();

		prodType.setCode(prod.getCode());
		if (prod.getDescription(session.getCurrentLanguage()) != null)
			prodType.setDescription(prod.getDescription(session.getCurrentLanguage()).getDescription());
		if (prod.getLongDescription(session.getCurrentLanguage()) != null)
			prodType.setLongDescription(prod.getLongDescription(session.getCurrentLanguage()).getDescription());
		prodType.setShortDescription(prod.getShortDescription());
		prodType.setActive(prod.isActive());
		prodType.setModel(prod.isModel());
		prodType.setLegacyCode(prod.getLegacyProductCode());
		// The EAN number goes into the response as text through String.valueOf.
		prodType.setEANNumber(String.valueOf(prod.getEANNumber()));
		if (prod.getRegistrationUnit() != null)
			prodType.setRegistrationUnitCode(prod.getRegistrationUnit().getCode());
		if (prod.getProductGroup() != null)
			prodType.setProductGroupCode(prod.getProductGroup().getCode());
		if (prod.getWeighingCategory() != null)
			prodType.setWeighingCategoryCode(prod.getWeighingCategory().getCode());
		// Integer-like fields are passed through their decimal string into BigInteger, so a value
		// of 3 becomes BigInteger 3. The same approach is used for invoice column, exchange
		// method, soil count method, put-up type and max washes.
		prodType.setTypeOfMerchandize(new BigInteger(String.valueOf(prod.getTypeOfMerchandise())));
		if (prod.getColor() != null) 
			prodType.setColorCode(prod.getColor().getCode());
		if (prod.getFabric() != null)
			prodType.setFabricCode(prod.getFabric().getCode());
		if (prod.getWashingProcess() != null)
			prodType.setWashingProcessCode(prod.getWashingProcess().getCode());
		if (prod.getSupplier() != null)
			prodType.setSupplierNumber(prod.getSupplier().getSupplierNumber());
		// Numeric amounts are narrowed to float to fit the response schema, here and for
		// turnaround, weight and square meters.
		prodType.setAutoReplacement((float) prod.getAutoReplacement());
		prodType.setMinimumTurnAround((float)prod.getMinimumTurnAround());
		prodType.setPermitInvAdjust(prod.isPermitInvoiceAdjust());
		if (prod.getTaxGroup() != null)
			prodType.setTaxGroupCode(prod.getTaxGroup().getCode());
		prodType.setInvoiceColumn(new BigInteger(String.valueOf(prod.getInvoiceColumn())));
		prodType.setPackingSequence(prod.getPackingSequence());
		prodType.setVolumeUnits(prod.getVolumeUnits());
		prodType.setExchangeMethod(new BigInteger(String.valueOf(prod.getExchangeMethod())));
		if (prod.getFinishingCode() != null) 
			prodType.setFinishingCode(prod.getFinishingCode().getCode());
		prodType.setSoilCountMethod(new BigInteger(String.valueOf(prod.getSoilCountMethod())));
		prodType.setPutUpType(new BigInteger(String.valueOf(prod.getPutUpType())));
		prodType.setMaxWashes(new BigInteger(String.valueOf(prod.getMaxWashes())));
		prodType.setRecordPassiveStock(prod.isRecordPassiveStock());
		prodType.setWeight((float)prod.getTheoreticalWeight());
		prodType.setOccupancyRelated(prod.isOccupancyRelated());
		prodType.setUniquePoolAllowed(prod.isUniquePoolItem());
		if (prod.getSizeType() != null)
			prodType.setSizeTypeCode(prod.getSizeType().getCode());
		prodType.setSpecialSizesAllowed(prod.isSpecialSize());
		prodType.setSquareMeters((float)prod.getSquareMeters());
		prod.setAlternativeSizeReservation(
				prodType.isSetAlternativeSizeReservation() ? prodType.isAlternativeSizeReservation().booleanValue() : false);
		
		// Only the first modification group is sent: the response has no element for the others.
		// A null entry is skipped.
		if (prod.getAllModificationGroups() != null &&
			    prod.getAllModificationGroups().size() > 0) {
			if (prod.getAllModificationGroups().get(0) != null) {
				ProductModificationGroup pgm = (ProductModificationGroup)prod.getAllModificationGroups().get(0);
				prodType.setModificationGroup1CodeCode(pgm.getCode());
			}
		}	
		prodType.setPack(prod.isPack());
		prodType.setPackingAmount(prod.getPackingAmount());
		// An emblem specification element is created only for products that have an emblem
		// product. Border color, font and text color are each copied only when set.
		if (prod.getEmblemProduct()!=null) {
			ProductType.EmblemSpecification esType = objFactory.createProductTypeEmblemSpecification();	
			esType.setEmblemType(new BigInteger(String.valueOf(prod.getEmblemProduct().getEmblemType())));
			if (prod.getEmblemProduct().getBorderColor() != null)
				esType.setBorderColorCode(prod.getEmblemProduct().getBorderColor().getCode());
			if (prod.getEmblemProduct().getFont() != null)
				esType.setEmblemFontDescription(prod.getEmblemProduct().getFont().getDescription());
			if (prod.getEmblemProduct().getTextColor() != null)
				esType.setTextColorCode(prod.getEmblemProduct().getTextColor().getCode());	
			prodType.setEmblemSpecification(esType);
		}
		
		// fill Product Finishing Methods
		if (prod.getAllProductFinishingMethods() != null) {
			// Each product finishing method adds one nested element that carries only its code.
			Iterator it = prod.getAllProductFinishingMethods().iterator();
			while (it.hasNext()) {
				ProductFinishingMethod fm = (ProductFinishingMethod)it.next();
				ProductType.ProductFinMethodType prodFinMethodType = objFactory.createProductTypeProductFinMethodType();
				prodFinMethodType.setFinishingMethodCode(fm.getCode());
				prodType.getProductFinMethodType().add(prodFinMethodType);
			}
		}
		
		// fill Product Sizes
		if (prod.getAllProductSizes() != null) {
			// Each product size keeps its own packing amount, special-size flag, area and weight.
			// These are separate from the product-level values set above.
			Iterator it = prod.getAllProductSizes().iterator();
			while (it.hasNext()) {
				ProductSize ps = (ProductSize)it.next();
				ProductType.ProductSizeType prodSizeType = objFactory.createProductTypeProductSizeType();
				prodSizeType.setSizeCode(ps.getCode());
				prodSizeType.setPackingAmount(ps.getPackingAmount());
				prodSizeType.setSpecialSize(ps.isSpecialSize());
				prodSizeType.setSquareMeters((float)ps.getSquareMeters());
				prodSizeType.setTheoreticalWeight((float)ps.getTheoreticalWeight());
				prodType.getProductSizeType().add(prodSizeType);			
			}
		}	
		
		// fill Packcontents
		if (prod.getAllPackContents() != null) {
			// Each pack-contents entry can refer to a finishing method, size definition and
			// product. Each of these is copied by code only when present, and location, quantity
			// and remark are always set.
			Iterator it = prod.getAllPackContents().iterator();
			while (it.hasNext()) {
				PackContents pc = (PackContents)it.next();
				ProductType.PackContentsType prodContentsType = objFactory.createProductTypePackContentsType();
				if (pc.getFinishingMethod() != null) 
					prodContentsType.setContentsFinMethodCode(pc.getFinishingMethod().getCode());
				if (pc.getSizeDefinition() != null)
					prodContentsType.setContentsSizeCode(pc.getSizeDefinition().getCode());
				if (pc.getProduct() != null)
					prodContentsType.setContentsProductCode(pc.getProduct().getCode());
				prodContentsType.setLocation(pc.getLocation());
				prodContentsType.setQuantity(new BigInteger(String.valueOf(pc.getAmount())));
				prodContentsType.setRemark(pc.getRemark());
				prodType.getPackContentsType().add(prodContentsType);				
			}
		}
		
		// fill image
		if (prod.getImage()!=null) {
			// The image element carries the image code and name, plus a description only if one
			// exists in the session language.
			ProductType.ImageType imageType = objFactory.createProductTypeImageType();
			imageType.setImageCode(prod.getImage().getCode());
			imageType.setImageName(prod.getImage().getImageName());
			if (prod.getImage().getDescription(session.getCurrentLanguage()) != null)
				imageType.setImageDescription(prod.getImage().getDescription(session.getCurrentLanguage()).getDescription());
			prodType.setImageType(imageType);
		}		
		
		// The returned element is not serialized here. convertProductToXML adds it to the response
		// and marshals the response as a whole.
		return prodType;
	}	
}
