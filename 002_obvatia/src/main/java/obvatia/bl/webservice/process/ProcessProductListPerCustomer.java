/*
 * Handles a web-service call for per-customer product lists and builds the XML sent back.
 * doExecute unmarshals the request body and header with JAXB, copies the header's function onto
 * the request, and passes the parsed list and header to a bean fetched from Main. It then stores
 * the bean's result as the response body and marshals the bean's server response as the response
 * header. The static convertToXML builds a response of IDs or of full records, and uses
 * convertPlpcToXML to map each retrieved domain object, with its mat ordering info and colors,
 * onto the request-schema type.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.MatColor;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSBasicWebSrv;
import obvatia.bl.webservice.blweb.InterfaceBOSProductListPerCustomer;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.MatColorType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductDeliveryDayType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductListPerCustomerRequest;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductListPerCustomerType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.RentDiscountType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.RentPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ReplacementPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.SalesPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.WashDiscountType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.WashPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerresponse.ProductListPerCustomerIDType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerresponse.ProductListPerCustomerTypeResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * convertXMLToObject and convertObjectToXML are called unqualified and are not declared here, so
 * they come from WebServiceProcess or its ancestors; convertToXML calls convertObjectToXML from a
 * static context, so that method must be static.
 */
public class ProcessProductListPerCustomer extends WebServiceProcess{

	/**
	 * Reassigned on every doExecute call and read twice in that call: first to process the list,
	 * then to fetch the server response used for the header.
	 */
	private InterfaceBOSProductListPerCustomer interfaceBOSProductListPerCustomer;

	/**
	 * Processes a ProductListPerCustomer request called from webservice
	 */
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws JAXBException, Exception {
		
		// Filled in two steps: the body from the bean's processing result, then the header from
		// the bean's server response.
		WebServiceResponse webServiceResponse = new WebServiceResponse();
		
		// Looked up from Main on each call rather than once at construction, so each request uses
		// whatever bean Main hands out at that moment.
		interfaceBOSProductListPerCustomer = Main.getBean(InterfaceBOSProductListPerCustomer.class);
		
		// A JAXB context path is a package name, so the package of the generated request class is
		// enough to unmarshal the body into a ProductListPerCustomerRequest.
		String jaxbContext = ProductListPerCustomerRequest.class.getPackage().getName();		
		
		ProductListPerCustomerRequest request = (ProductListPerCustomerRequest) convertXMLToObject(jaxbContext, webServiceRequest.getWebServiceRequest());
		// The raw list is passed to the bean unchanged; no entry is checked or converted here.
		List plpcList = request.getProductListPerCustomer();
		
		// The same variable is reused for the header package; if either document fails to
		// unmarshal, an exception leaves doExecute before the bean is called.
		jaxbContext = ABSServiceHeader.class.getPackage().getName();		
		ABSServiceHeader msgHeader = (ABSServiceHeader) convertXMLToObject(jaxbContext, webServiceRequest.getWebServiceHeaderRequest());
		
		//set the Function to webServiceRequest object, so that webServiceResponse is able to read
		//the function(e.g. Retrieve, Create, ...) the call came from.
		webServiceRequest.setFunction(msgHeader.getFunction());
		
		// getABSServerResponse below is called only after this processing call, on the same bean
		// instance.
		webServiceResponse.setWebServiceResponse(interfaceBOSProductListPerCustomer.processProductListPerCustomer(session, plpcList, msgHeader));
		
		jaxbContext = ABSServiceResponse.class.getPackage().getName();
		// The header is marshalled with the context of the ABSServiceResponse package, separate
		// from the body's context.
		webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(jaxbContext, interfaceBOSProductListPerCustomer.getABSServerResponse()));		
		
		return webServiceResponse;
	}
	
	/**
	 * Converts the processed ProductListPerCustomer IDs, or the retrieved
	 * ProductListPerCustomer data, into XML
	 * 
	 * @param responseArray IDs, or per entry a list of plpc, mat ordering info and mat colors
	 * @param isRetrieve true if responseArray holds retrieved data
	 * @return
	 */
	public static String convertToXML(ArrayList responseArray, boolean isRetrieve) throws JAXBException, FileNotFoundException, IOException
	{
		// One context for the whole response object, which embeds request-schema types when full
		// records are returned.
		String jaxbContext = ProductListPerCustomerTypeResponse.class.getPackage().getName();
		ObjectFactory objFactory = new ObjectFactory();
		
		// The request-schema factory builds the full records nested in retrieve responses, and the
		// generic-types factory builds the date stamps inside them.
		obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ObjectFactory objFactoryReq = new obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ObjectFactory();
		obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory objFactoryTypes = new obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory();
		
		ProductListPerCustomerTypeResponse plpcResponse = objFactory.createProductListPerCustomerTypeResponse();
		ProductListPerCustomerIDType plpcIdType = null;
		// Kept only when responseArray is null or empty; every entry in the loop overwrites it.
		long productListPerCustomerID = -1;//sign for error
		
		ArrayList data = null;
		ProductListPerCustomer plpc = null;
		MatOrderingInfo matOrderingInfo = null;
		ArrayList matColors = null;
		
		ProductListPerCustomerType plpcType = null;
		// Each element yields one ID entry, in list order. For example, non-retrieve input [5, 9]
		// gives two entries with IDs 5 and 9 and no nested record.
		if(responseArray != null && responseArray.size() > 0)
		{
			for (Iterator itList = responseArray.iterator(); itList.hasNext();) 
			{
				plpcIdType = objFactory.createProductListPerCustomerIDType();
				// Reset per element so that neither an ID nor a record from the previous element
				// carries over.
				productListPerCustomerID = -1;
				plpcType = null;
				if(!isRetrieve)
				{
					// In non-retrieve mode each element must be a Long; a null element fails on
					// unboxing and another type fails on the cast.
					productListPerCustomerID = (Long)itList.next();
				}
				else
				{
					// In retrieve mode each element is a list holding the record, its mat ordering
					// info and its mat color list at positions 0, 1 and 2; a shorter list throws
					// on get.
					data = (ArrayList)itList.next();
					plpc = (ProductListPerCustomer)data.get(0);
					matOrderingInfo = (MatOrderingInfo) data.get(1);
					matColors = (ArrayList) data.get(2);
					// The ID comes from the record itself, so the ID entry and its nested record
					// always agree.
					productListPerCustomerID = plpc.getID();
					plpcType = convertPlpcToXML(objFactoryReq, objFactoryTypes, plpc, matOrderingInfo, matColors);
				}
				plpcIdType.setProductListPerCustomerID(productListPerCustomerID);
				// In non-retrieve mode plpcType is still null here, so only the ID is filled.
				plpcIdType.setProductListPerCustomer(plpcType);
				plpcResponse.getProductListPerCustomerID().add(plpcIdType);
			}
		}
		else
		{
			// A null or empty input still yields exactly one entry, carrying ID -1 and no record,
			// so the response is never empty.
			plpcIdType = objFactory.createProductListPerCustomerIDType();
			plpcIdType.setProductListPerCustomerID(productListPerCustomerID);
			plpcResponse.getProductListPerCustomerID().add(plpcIdType);
		}			
		return convertObjectToXML(jaxbContext, plpcResponse);
	}

	/**
	 * Maps one record onto the request-schema type so that retrieve responses share the request's
	 * layout. A missing referenced object becomes an empty code string, -1 for the customer or
	 * sales employee number, or 0 for the mat supplier number. Dates go through
	 * InterfaceBOSBasicWebSrv using the generic-types factory. Price, discount, delivery-day and
	 * mat-color entries are appended in list order.
	 */
	public static ProductListPerCustomerType convertPlpcToXML(obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ObjectFactory objFactoryReq, obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory objFactoryTypes,
			ProductListPerCustomer plpc, MatOrderingInfo matOrderingInfo, ArrayList matColors) throws JAXBException, FileNotFoundException,IOException 
	{
		ProductListPerCustomerType plpcType = objFactoryReq.createProductListPerCustomerType();

		// No customer gives customer number -1 rather than an exception.
		plpcType.setCustomerNumber(plpc.getCustomer()!=null?plpc.getCustomer().getNumber():-1);
		// A missing product, size definition or finishing method gives an empty code string.
		plpcType.setProductCode(plpc.getProduct() != null ? plpc.getProduct().getCode() : "");	
		plpcType.setSizeDefinitionCode(plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getCode() : "");	
		plpcType.setFinishingMethodCode(plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getCode() : "");	
		
		
		// Both dates go through the same helper and the generic-types factory that the caller
		// passes in.
		plpcType.setDateActive(InterfaceBOSBasicWebSrv.convertFromDateToDateTimaStamp(objFactoryTypes, plpc.getDateActive()));
		plpcType.setDateInactive(InterfaceBOSBasicWebSrv.convertFromDateToDateTimaStamp(objFactoryTypes, plpc.getDateInactive()));		
		// Numeric settings are wrapped as BigInteger because the schema types take integers of
		// that kind.
		plpcType.setBillingMethod(BigInteger.valueOf(plpc.getBillingMethod()));
		
		plpcType.setChangesPerWeek(plpc.isChangesPerWeek());		
		plpcType.setRentPricePerFrequency(plpc.isRentPriceFrequency());
		plpcType.setChargeWashOnlyForCOG(BigInteger.valueOf(plpc.getChargeWashesOnlyForCOG()));
		// The value goes through Double.intValue, so a fractional part is cut off toward zero: 2.9
		// gives 2.
		plpcType.setMinTurnAround(BigInteger.valueOf((new Double(plpc.getMinimumTurnAround())).intValue()));
		plpcType.setMinimumQuantity(BigInteger.valueOf(plpc.getMinimumQuantity()));
		plpcType.setMinimumFrequency(BigInteger.valueOf(plpc.getMinFrequency()));
		plpcType.setAutoReplacementDifference(plpc.isAutoReplacementDifference());
		plpcType.setPriceUsage(BigInteger.valueOf(plpc.getPriceUsage()));
		plpcType.setInventoryBillingType(BigInteger.valueOf(plpc.getInventoryBillingType()));
		plpcType.setChargeOveruse(plpc.isChargeOverUse());
		plpcType.setPercAfterDepreciation(BigInteger.valueOf(plpc.getPercentageAfterDepreciation()));
		plpcType.setChargeWashesPack(BigInteger.valueOf(plpc.getChargeWashesPack()));
		plpcType.setInvoiceFrequencyRelatedRentPrice(plpc.isInvoiceFreqRelatedRentPrice());
		plpcType.setInvWashOnSoilCount(plpc.isInvWashBasedOnSoil());
		plpcType.setReturnStockAllowed(plpc.isReturnStockAllowed());
		
		//Prices Rent
		ArrayList pricesRent = plpc.getAllPrices(2);
		// A null or empty list adds no rent price entries; otherwise one entry is appended per
		// element.
		if(pricesRent != null && pricesRent.size() > 0)
		{
			for (Iterator itPrices = pricesRent.iterator(); itPrices.hasNext();) 
			{
				RentPriceType rentPriceType = objFactoryReq.createRentPriceType();
				Object price =itPrices.next();				
				if (price instanceof CustomerRentPrice) 
				{
					CustomerRentPrice priceRent = (CustomerRentPrice)price;
					// The price is converted through Float, so it is written with float precision.
					rentPriceType.setRentPrice(new Float(priceRent.getPrice()).floatValue());
					rentPriceType.setTypeOfRent(BigInteger.valueOf(priceRent.getTypeOfRent()));
					// The invoice frequency number is written only for rent type 8; for every
					// other type it stays unset in the output.
					if(priceRent.getTypeOfRent() == 8)
					{
						rentPriceType.setInvoiceFrequencyNumber(BigInteger.valueOf(priceRent.getInvoiceFrequencyNumber()));
					}
					rentPriceType.setChangesPerWeek(BigInteger.valueOf(priceRent.getChangesPerWeek()));
					rentPriceType.setStartDate(InterfaceBOSBasicWebSrv.convertFromDateToDateTimaStamp(objFactoryTypes, priceRent.getStartDate()));
				}
				plpcType.getRentPriceType().add(rentPriceType);
			}
		}
		//Prices Wash
		ArrayList pricesWash = plpc.getAllPrices(1);
		if(pricesWash != null && pricesWash.size() > 0)
		{
			for (Iterator itPrices = pricesWash.iterator(); itPrices.hasNext();) 
			{
				WashPriceType priceWashType = objFactoryReq.createWashPriceType();
				Object price =itPrices.next();				
				if (price instanceof CustomerWashPrice) 
				{				
					CustomerWashPrice priceWash = (CustomerWashPrice)price;
					priceWashType.setWashPrice(new Float(priceWash.getPrice()).floatValue());
					// The wash type is taken from the price's getPriceType value.
					priceWashType.setTypeOfWash(BigInteger.valueOf(priceWash.getPriceType()));
					priceWashType.setStartDate(InterfaceBOSBasicWebSrv.convertFromDateToDateTimaStamp(objFactoryTypes, priceWash.getStartDate()));
				}
				plpcType.getWashPriceType().add(priceWashType);
			}
		}
		//Prices Replacement
		ArrayList pricesReplacement = plpc.getAllPrices(3);
		if(pricesReplacement != null && pricesReplacement.size() > 0)
		{
			for (Iterator itPrices = pricesReplacement.iterator(); itPrices.hasNext();) 
			{
				ReplacementPriceType priceReplacementType = objFactoryReq.createReplacementPriceType();
				Object price =itPrices.next();				
				if (price instanceof CustomerReplacementPrice) 
				{				
					CustomerReplacementPrice priceReplacement = (CustomerReplacementPrice)price;
					priceReplacementType.setReplacementPrice(new Float(priceReplacement.getPrice()).floatValue());
					priceReplacementType.setStartDate(InterfaceBOSBasicWebSrv.convertFromDateToDateTimaStamp(objFactoryTypes, priceReplacement.getStartDate()));
				}
				plpcType.getReplacementPriceType().add(priceReplacementType);
			}		
		}
		//Prices Sales
		ArrayList pricesSales = plpc.getAllPrices(4);
		if(pricesSales != null && pricesSales.size() > 0)
		{	
			for (Iterator itPrices = pricesSales.iterator(); itPrices.hasNext();) 
			{
				SalesPriceType priceSalesType = objFactoryReq.createSalesPriceType();
				Object price =itPrices.next();				
				if (price instanceof CustomerSalesPrice) 
				{				
					CustomerSalesPrice priceSales = (CustomerSalesPrice)price;
					priceSalesType.setSalesPrice(new Float(priceSales.getPrice()).floatValue());
					priceSalesType.setStartDate(InterfaceBOSBasicWebSrv.convertFromDateToDateTimaStamp(objFactoryTypes,priceSales.getStartDate()));
				}
				plpcType.getSalesPriceType().add(priceSalesType);
			}
		}	
		//Discounts Rent
		ArrayList rentsDiscout = plpc.getAllDiscounts(2);
		if(rentsDiscout != null && rentsDiscout.size() > 0)
		{
			for (Iterator itPrices = rentsDiscout.iterator(); itPrices.hasNext();) 
			{
				RentDiscountType rentDiscountType = objFactoryReq.createRentDiscountType();
				Object price =itPrices.next();				
				if (price instanceof CustomerRentDiscount) 
				{				
					CustomerRentDiscount discountRent = (CustomerRentDiscount)price;
					// The discount is converted through Float before it is written, like the
					// prices.
					rentDiscountType.setRentDiscount(new Float(discountRent.getDiscount()).floatValue());
					rentDiscountType.setStartDate(InterfaceBOSBasicWebSrv.convertFromDateToDateTimaStamp(objFactoryTypes,discountRent.getStartDate()));
				}
				plpcType.getRentDiscountType().add(rentDiscountType);
			}
		}	
		//Discounts Wash
		ArrayList washsDiscout = plpc.getAllDiscounts(1);
		if(washsDiscout != null && washsDiscout.size() > 0)
		{		
			for (Iterator itPrices = washsDiscout.iterator(); itPrices.hasNext();) 
			{
				WashDiscountType washDiscountType = objFactoryReq.createWashDiscountType();
				Object price =itPrices.next();				
				if (price instanceof CustomerWashDiscount) 
				{				
					CustomerWashDiscount discountWash = (CustomerWashDiscount)price;
					washDiscountType.setWashDiscount(new Float(discountWash.getDiscount()).floatValue());
					washDiscountType.setStartDate(InterfaceBOSBasicWebSrv.convertFromDateToDateTimaStamp(objFactoryTypes,discountWash.getStartDate()));
				}
				plpcType.getWashDiscountType().add(washDiscountType);
			}
		}
		// The season, residual value and DEE delivery scheme references below fall back to an
		// empty code string when missing.
		plpcType.setDelayedEvenExchange(BigInteger.valueOf(plpc.getDelayedEvenExchange()));
		plpcType.setSeasonTypeCode(plpc.getSeasonType() != null ? plpc.getSeasonType().getCode() : "");	
		plpcType.setChargeRentInActiveSeason(plpc.isChargeRentInactiveSeason());
		plpcType.setStraightEvenExchange(plpc.isStraightEvenExchange());
		plpcType.setResidualValueSchemeCode(plpc.getResidualValueScheme() != null ? plpc.getResidualValueScheme().getCode() : "");	
		plpcType.setDEEDeliverySchemeCode(plpc.getDeeDeliveryScheme() != null ? plpc.getDeeDeliveryScheme().getCode() : "");	
	
		//DeliveryDay
		ArrayList deliveryDays = plpc.getDeliveryDays();
		// Each element is cast to DeliveryDay, so any other element type throws
		// ClassCastException.
		if(deliveryDays != null && deliveryDays.size() > 0)
		{		
			for (Iterator itDelivery = deliveryDays.iterator(); itDelivery.hasNext();) 
			{
				ProductDeliveryDayType prDeliveryDayType = objFactoryReq.createProductDeliveryDayType();
				DeliveryDay day = (DeliveryDay)itDelivery.next();	
				prDeliveryDayType.setDayNumber(BigInteger.valueOf(day.getDayNumber()));
				
				// The delivery type is written as its String.valueOf text, not as a number.
				prDeliveryDayType.setDeliveryType(String.valueOf(day.getDeliveryType()));
				plpcType.getProductDeliveryDayType().add(prDeliveryDayType);
			}
		}
			
		plpcType.setSoilCountMethod(BigInteger.valueOf(plpc.getSoilCountMethod()));
		plpcType.setCleanCount(plpc.isCleanCount());
		
		plpcType.setCodeUniquely(plpc.isCodeUniquely());
		plpcType.setAutomaticSales(plpc.isAutomaticSales());
		plpcType.setCustomerRelated(plpc.isCustomerRelated());
		plpcType.setAutoReplAfterLifeTime(plpc.isAutoReplAfterLifeTime());
		plpcType.setCustomCode(plpc.getCustomCode());
		plpcType.setCustomDescription(plpc.getCustomDescription());		
		plpcType.setLocation(plpc.getLocation());
		plpcType.setCustomBundleQuantity(BigInteger.valueOf(plpc.getCustomBundleSize()));
		plpcType.setMaxWashes(BigInteger.valueOf(plpc.getMaxWashes()));
		plpcType.setSpecificPutUpType(BigInteger.valueOf(plpc.getSpecificPutUpType()));
		// A missing wash process or finishing code gives an empty code string.
		plpcType.setWashingProcessCode(plpc.getWashProcess() != null ? plpc.getWashProcess().getCode() : "");	
		plpcType.setFinishingCode(plpc.getFinishingCode()!= null ? plpc.getFinishingCode().getCode() : "");	
		
		plpcType.setNumberWashesSpecialTreatment(BigInteger.valueOf(plpc.getNumberWashesSpecialTreatment()));
		plpcType.setQtyFreeOfCharge(BigInteger.valueOf(plpc.getQtyFreeOfCharge()));
		plpcType.setFreeQtyFrequency(BigInteger.valueOf(plpc.getFreeQtyFrequency()));
		plpcType.setSoilWeight(new Float(plpc.getSoilWeight()).floatValue());
		plpcType.setEmblemTemplateCode(plpc.getEmblemTemplate() != null ? plpc.getEmblemTemplate().getCode() : "");
	
		// No sales person gives employee number -1, matching the customer-number fallback.
		plpcType.setSalesEmployeeNumber(plpc.getSalesPerson() != null ? plpc.getSalesPerson().getEmployeeNumber() : -1);		
		plpcType.setBudgetRelevant(plpc.isBudgetRelevant());		
		plpcType.setWearerGarmentsBudgetValue(BigInteger.valueOf(plpc.getWearerGarmentsBudgetValue()));
		plpcType.setEANNumber(BigInteger.valueOf(plpc.getEANNumber()));
		plpcType.setSRCMethod(BigInteger.valueOf(plpc.getSrcMethod()));
		// The two SRC percentages are passed through without conversion, unlike the SRC counts
		// around them.
		plpcType.setSRCPercSoilCount(plpc.getSrcPercentageSoilCount());
		plpcType.setSRCPercInventory(plpc.getSrcPercentageInventory());
		plpcType.setSRCQuantity(BigInteger.valueOf(plpc.getSrcQuantity()));
		plpcType.setDeliverReplacementQty(plpc.isDeliverReplaceQty());
		plpcType.setSRCFrequency(BigInteger.valueOf(plpc.getSrcFrequency()));
		plpcType.setSRCChargeRent(BigInteger.valueOf(plpc.getSrcChargeRent()));
		plpcType.setOnSiteInventoryCount(plpc.isOnSiteInventoryCount());
		plpcType.setChargeResValueNewOnly(plpc.isChargeResValueNewOnly());
		// Each missing gain or loss reason or competitor gives an empty code string.
		plpcType.setGainReasonCode(plpc.getGainReason() != null ? plpc.getGainReason().getCode() : "");	
		plpcType.setGainCompetitorCode(plpc.getGainedFrom() != null ? plpc.getGainedFrom().getCode() : "");	
		plpcType.setLossReasonCode(plpc.getLostReason() != null ? plpc.getLostReason().getCode() : "");	
		plpcType.setLossCompetitorCode(plpc.getLostTo() != null ? plpc.getLostTo().getCode() : "");
		plpcType.setDepositStockAllowed(plpc.isDepositStockAllowed());		
		plpcType.setDepositStockLocation(plpc.getDepositStockLocation());	
		// The cast to long drops any fraction, so 12.5 becomes 12.
		plpcType.setDepositStockChargePercentage(BigInteger.valueOf((long)plpc.getDepositStockChargePercentage()));
		plpcType.setRemark(plpc.getRemark());
		// All mat fields, and the mat colors too, are written only when ordering info exists;
		// otherwise they stay unset.
		if(matOrderingInfo != null)
		{
			plpcType.setMatOrderingInfoType(BigInteger.valueOf(matOrderingInfo.getMatOrderingInfoType()));
			plpcType.setMatCustomizationReason(BigInteger.valueOf(matOrderingInfo.getCustomizationReason()));
			plpcType.setMatGradeCode(matOrderingInfo.getQualityGrade() != null ? matOrderingInfo.getQualityGrade().getCode() : "");	
			// No supplier gives supplier number 0, not the -1 used for missing customer and
			// employee numbers.
			plpcType.setMatSupplierNumber(matOrderingInfo.getSupplier() != null ? matOrderingInfo.getSupplier().getSupplierNumber() : (long)0);	
			plpcType.setMatBacking(BigInteger.valueOf(matOrderingInfo.getBacking()));
			plpcType.setMatBorderWidth(BigInteger.valueOf(matOrderingInfo.getBorderWidth()));
			plpcType.setMatBorderMaterial(matOrderingInfo.getBorderMaterial());
			plpcType.setMatThickness(BigInteger.valueOf(matOrderingInfo.getThickness()));
			// Width and length are cast to int before wrapping, so any fraction is cut off.
			plpcType.setMatActualWidth(BigInteger.valueOf((int)matOrderingInfo.getActualWidth()));
			plpcType.setMatActualLength(BigInteger.valueOf((int)matOrderingInfo.getActualLength()));
			plpcType.setMatShape(BigInteger.valueOf(matOrderingInfo.getShape()));
			plpcType.setMatLogoFilePathOriginal(matOrderingInfo.getLogoFilePathOriginal());
			plpcType.setMatLogoFilePathProduction(matOrderingInfo.getLogoFilePathProduction());
			plpcType.setMatDirection(BigInteger.valueOf(matOrderingInfo.getDirection()));
			plpcType.setMatColorPaletteLogo(matOrderingInfo.getColorPaletteLogo());
			plpcType.setMatColorPaletteBackground(matOrderingInfo.getColorPaletteBackground());
			
			// Colors are checked only inside the ordering-info branch, so a color list without
			// ordering info is never written.
			if(matColors != null && matColors.size() > 0)//write colors if exist
			{
				MatColor matColor = null;
				for (Iterator matColorIt = matColors.iterator(); matColorIt.hasNext();) 
				{
					MatColorType matColorType = objFactoryReq.createMatColorType();
					// Each element must be a MatColor; a color with no color object gets an empty
					// color code.
					matColor = (MatColor)matColorIt.next();
					matColorType.setSequenceNumber(BigInteger.valueOf(matColor.getSequenceNumber()));				
					matColorType.setMatColor(BigInteger.valueOf(matColor.getMatColorType()));
					matColorType.setColorCode(matColor.getColor() != null ? matColor.getColor().getCode() : "");	
					plpcType.getMatColorType().add(matColorType);
				}
			}
		}	
		// The caller attaches the result to its ID entry; nothing here depends on state kept
		// between calls.
		return plpcType; 
	} 
}
