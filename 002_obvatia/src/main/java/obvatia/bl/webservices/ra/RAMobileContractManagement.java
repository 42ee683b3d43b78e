/*
 * Builds the contract and price data sent to route assistant mobile devices, and imports contract
 * transactions coming back from them. getAllCustomerPlpcForRA loads customer product lines and,
 * when the contract module flag is set, attaches prices, screen definitions, rent tiers and
 * insurance entries through the private helpers. setContractsData loads RS contracts with their
 * product sublists and fills the response with those contracts and with product, size and
 * product-size lists keyed by the distinct ids found. processAllContractTrans turns each
 * TransactionDTO into a RouteTransaction tagged with mobileDevice. pdPrices is looked up in
 * initLogFilePlantAndSettings or given through setPdPrices, and every price query needs it.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.Main;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dto.ra.CustomerProdChngDTO;
import obvatia.dto.ra.CustomerProdDelFDTO;
import obvatia.dto.ra.CustomerProdInsPDTO;
import obvatia.dto.ra.CustomerProductDTO;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RSContractProdDTO;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 *
 * <b>Purpose:</b> this class manages functions to process additional data
 * related to Route Assistant Module
 *
 *
 */
@Service
@Scope("prototype")

public class RAMobileContractManagement extends RouteAssistantMobileBasicWS {

	/**
	 * Price lookup helper used by all price queries in this class; it stays null until
	 * initLogFilePlantAndSettings or setPdPrices assigns it.
	 */
	protected IPricesPDHelper pdPrices;
	/**
	 * Device attached unchanged to every RouteTransaction built in processAllContractTrans, so it
	 * should be set before importing.
	 */
	protected MobileDevice mobileDevice;

	@Override
	protected void initLogFilePlantAndSettings(Plant plant, RALogFile raLogFile) throws ServerArchipelException {
		// The base initialisation runs first, then the price helper bean is fetched; the pricing
		// methods below dereference pdPrices without a null check.
		super.initLogFilePlantAndSettings(plant, raLogFile);
		pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
		
	}

	/**
	 * Returns the list loaded for the customers, changed in place. When
	 * hasRouteAssistantContractModule is false the DTOs come back without prices, screen
	 * definitions, tiers or insurance entries. All lookups use minRouteDate as the reference date.
	 */
	public List<CustomerProductDTO> getAllCustomerPlpcForRA(List<Long> customerIDList, Plant plant, Date minRouteDate)
			throws ServerArchipelException {

		List<CustomerProductDTO> customerProductDTOList = pdProductListPerCustomer.getAllCustomerPlpcForRA(customerIDList, plant, minRouteDate);
		// Assign the Prices (price types: 2 rent, 1 wash, 4 sales, 3 replacement)
		for (CustomerProductDTO cpDTO : customerProductDTOList) {

			// A ProductListPerCustomer is built from each DTO because the price helper and the
			// rent type and insurance checks work on that type rather than on the DTO.
			ProductListPerCustomer plpc = RAMobileContractHelper.createPLPCRecord(cpDTO);
			if(hasRouteAssistantContractModule) {
				cpDTO.setRentPrice(pdPrices.findPrice(2, plpc, minRouteDate, true));
				cpDTO.setWashPrice(pdPrices.findPrice(1, plpc, minRouteDate, true));
				cpDTO.setSalesPrice(pdPrices.findPrice(4, plpc, minRouteDate, true));
				cpDTO.setReplacementPrice(pdPrices.findPrice(3, plpc, minRouteDate, true));

				RAMobileContractHelper.setBillingScreenDefinitionID(cpDTO);
				RAMobileContractHelper.setDeliveryScreenDefinitionID(cpDTO);

				// Rent type 2 gets change-per-week tiers and rent type 4 gets delivery-frequency
				// tiers; with any other rent type neither list is set on the DTO.
				if (plpc.getRentType(false) == 2) {
					List<CustomerProdChngDTO> cpcList = getCustomerProdChngList(minRouteDate, cpDTO, plpc);
					cpDTO.setCustomerProdChngList(cpcList);
				} else if (plpc.getRentType(false) == 4) {
					List<CustomerProdDelFDTO> cpcList = getCustomerProdDelFList(minRouteDate, cpDTO, plpc);
					cpDTO.setCustomerProdDelFList(cpcList);
				}
				// The insurance list is set for every product, whatever its rent type, and may be
				// empty.
				List<CustomerProdInsPDTO> insList = getCustomerProdInsPList(minRouteDate, cpDTO, plpc);
				cpDTO.setCustomerProdInsPList(insList);
			}
		}
		return customerProductDTOList;
	}

	/**
	 * Queries change-per-week prices with the flag true, whereas getCustomerProdChngList passes
	 * false. Each tier becomes one DTO carrying the plpc id, the changes per week as delivery
	 * frequency, and the price. A null or empty result gives an empty list, never null. Entries
	 * are cast to GenericRentPrice because the helper returns a raw ArrayList.
	 */
	private List<CustomerProdDelFDTO> getCustomerProdDelFList(Date minRouteDate, CustomerProductDTO cpDTO, ProductListPerCustomer plpc) throws ServerArchipelException {
		ArrayList priceList = pdPrices.findChangesPerWeekPrices(plpc, minRouteDate, true);

		List<CustomerProdDelFDTO> customerProdDelFList = new ArrayList<CustomerProdDelFDTO>();
		if (priceList != null && !priceList.isEmpty()) {
			for (Object price : priceList) {

				GenericRentPrice genericRentPrice = (GenericRentPrice) price;

				CustomerProdDelFDTO dto = new CustomerProdDelFDTO();
				dto.setId(cpDTO.getPlpc_id());
				dto.setDeliveryFrequency(genericRentPrice.getChangesPerWeek());
				dto.setRentPrice(genericRentPrice.getPrice());
				customerProdDelFList.add(dto);
			}
		}
		return customerProdDelFList;
	}

	/**
	 * Turns change-per-week price tiers into DTOs, keeping only tiers with no size billing group
	 * or with a standard one. Example: tiers for a standard group, a non-standard group and no
	 * group give two DTOs, and the non-standard tier is dropped. A null or empty result gives an
	 * empty list.
	 */
	private List<CustomerProdChngDTO> getCustomerProdChngList(Date minRouteDate, CustomerProductDTO cpDTO, ProductListPerCustomer plpc) throws ServerArchipelException {
		ArrayList priceList = pdPrices.findChangesPerWeekPrices(plpc, minRouteDate, false);

		List<CustomerProdChngDTO> customerProdChngList = new ArrayList<CustomerProdChngDTO>();
		if (priceList != null && priceList.size() > 0) {
			for (Object price : priceList) {

				GenericRentPrice genericRentPrice = (GenericRentPrice) price;

				if (genericRentPrice.getSizeBillingGroup() != null && !genericRentPrice.getSizeBillingGroup().isStandard()) {
					continue;
				}

				CustomerProdChngDTO dto = new CustomerProdChngDTO();
				dto.setId(cpDTO.getPlpc_id());
				dto.setChanges(genericRentPrice.getChangesPerWeek());
				dto.setRentPrice(genericRentPrice.getPrice());
				customerProdChngList.add(dto);
			}
		}
		return customerProdChngList;
	}
	
	/**
	 * For each product of each loaded contract, sets the billing and delivery screen definition
	 * ids and then runs three queries at minRouteDate for the change, delivery and insurance
	 * sublists. The insurance query receives both module flags.
	 */
	private List<RSContractsDTO> gettAllRSContractsAndProducts(List<Long> customerIDList, Date minRouteDate, long plantID) throws ServerArchipelException {
		
		List<RSContractsDTO> rsContractList = pdContract.getAllRSContractsForRA(customerIDList, minRouteDate, plantID);
		
		for(RSContractsDTO rsContract : rsContractList) {
			List<RSContractProdDTO> contractProdList = rsContract.getRsContractProducList();
			for(RSContractProdDTO rsContractProd : contractProdList) {
				RAMobileContractHelper.setBillingScreenDefinitionID(rsContractProd);
				RAMobileContractHelper.setDeliveryScreenDefinitionID(rsContractProd);
				
				rsContractProd.setRsContractProdChngList(pdContractProduct.getAllRSContractProdChngForRA(rsContractProd.getContractProduct_id(), minRouteDate));
				rsContractProd.setRsContractProdDelList(pdContractProduct.getAllRSContractProdDelForRA(rsContractProd.getContractProduct_id(), minRouteDate));
				rsContractProd.setRsContractProdInsList(pdContractProduct.getRSContractProdInsuranceForBudgetProtection(rsContractProd, minRouteDate, hasBudgetProtectionModule,hasImageCareModule));
			}	
		}
		return rsContractList;
	}

	/**
	 * Fills the response with the contracts and their sublists, then with the product, size and
	 * product-size lists for the customers, passing the distinct product ids and size definition
	 * ids taken from all contract products.
	 */
	public void setContractsData(MobileDeviceDataDTO mobileDeviceDataResponse, List<Long> customerIDList, Date minRouteDate, long plantID) throws Exception {
		
		List<RSContractsDTO> rsContractList = gettAllRSContractsAndProducts(customerIDList, minRouteDate, plantID);
		List<RSContractProdDTO> allRSContractProdList = new ArrayList<RSContractProdDTO>();
		for (RSContractsDTO rsContractsDTO : rsContractList) {
			// Concatenating per contract keeps every product, in contract order, in one flat list
			// used only to derive the id lists.
			allRSContractProdList = Stream.concat(allRSContractProdList.stream(), rsContractsDTO.getRsContractProducList().stream()).collect(Collectors.toList());
		}
		
		// Collecting into a LinkedHashSet drops duplicates and keeps first-seen order; product ids
		// 7, 3, 7 become [7, 3]. Size definition ids are reduced the same way on the next line.
		List<Long> rsContractsProdIds = allRSContractProdList.stream().map(RSContractProdDTO::getProduct_id).collect(Collectors.toCollection(LinkedHashSet::new)).stream().collect(Collectors.toList());
		
		List<Long> rsContractProdSizeDef = allRSContractProdList.stream().map(RSContractProdDTO::getSizeDefinition_id).collect(Collectors.toCollection(LinkedHashSet::new)).stream().collect(Collectors.toList());
		
		mobileDeviceDataResponse.setRsContractList(rsContractList);
		
		mobileDeviceDataResponse.setProductList(pdProduct.getAllProductsForRA(customerIDList, rsContractsProdIds));
		
		mobileDeviceDataResponse.setSizeDefitionList(pdSizeDefinition.getAllSizesForRA(customerIDList, rsContractsProdIds));
		
		
		// Only the product-size query receives the size definition ids as well as the customer and
		// product ids.
		mobileDeviceDataResponse.setProductSizeList(pdProductSize.getAllProductSizesForRA(customerIDList, rsContractsProdIds, rsContractProdSizeDef));
		
	}

	/**
	 * Chooses one insurance source. A customer insurance price type of 0 uses the customer-level
	 * price; otherwise image care is tried before budget protection. With neither module the list
	 * stays empty, and no more than one branch adds entries.
	 */
	private List<CustomerProdInsPDTO> getCustomerProdInsPList(Date minRouteDate, CustomerProductDTO cpDTO, ProductListPerCustomer plpc) throws ServerArchipelException {
		List<CustomerProdInsPDTO> customerProdChngList = new ArrayList<CustomerProdInsPDTO>();

		if (plpc.getCustomer().getInsurancePriceType() == 0) {
			addCustomerInsurancePrice(minRouteDate, plpc, customerProdChngList);
		}
		else if (hasImageCareModule) {
			addImageCareInsurancePrice(minRouteDate, plpc, customerProdChngList);
		}
		else if (hasBudgetProtectionModule) {
			addBudgetProtectionPrice(minRouteDate, plpc, customerProdChngList);
		}
		return customerProdChngList;
	}

	/**
	 * A product of merchandise type 1 that has material maintenance protection 1 and a positive
	 * specific percentage gets a single percentage entry with the type code for 0. Any other
	 * product gets one priced entry for each insurance kind 1 to 4 that it has and that has a
	 * price. The budget protection record is read only once the product checks pass.
	 */
	private void addBudgetProtectionPrice(Date minRouteDate, ProductListPerCustomer plpc, List<CustomerProdInsPDTO> customerProdChngList)
			throws ServerArchipelException {

		if (plpc.getProduct() != null &&
				plpc.getProduct().getTypeOfMerchandise() == 1 &&
				plpc.getProduct().getMaterialMaintenanceProtection() == 1 &&
				plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0) {
			CustomerProdInsPDTO insPDTO = new CustomerProdInsPDTO();
			insPDTO.setId(plpc.getID());
			insPDTO.setInsuranceTypeCode(RAMobileContractHelper.getInsuranceTypeCodeForBudgetProtection(0));
			insPDTO.setPercentage(plpc.getPlpcBudgetProtection().getMmpSpecificPercentage());
			
			customerProdChngList.add(insPDTO);

		} else {
			// The loop index is the insurance kind for the check, the price query and the type
			// code. Example: if kinds 1 and 3 apply but only kind 3 has a price, a single entry
			// with kind 3's code is added.
			for (int i = 1; i <= 4; i++) {
				if (RAMobileContractHelper.hasBudgetProtectionInsurance(plpc, i)) {
					GenericPrice budgetPrice = pdPrices.findBudgetProtectionPrice(plpc.getCustomerID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), i, minRouteDate);
					// A kind with no price found adds nothing rather than an entry without a
					// price.
					if (budgetPrice != null) {
						CustomerProdInsPDTO insPDTO = new CustomerProdInsPDTO();
						insPDTO.setId(plpc.getID());
						insPDTO.setPrice(budgetPrice.getPrice());
						insPDTO.setInsuranceTypeCode(RAMobileContractHelper.getInsuranceTypeCodeForBudgetProtection(i));
						customerProdChngList.add(insPDTO);

					}
				}
			}
		}
	}

	/**
	 * Runs one insurance price query by customer, product, size definition and finishing method at
	 * minRouteDate, so all four must be set on the plpc. A null price adds nothing.
	 */
	private void addImageCareInsurancePrice(Date minRouteDate, ProductListPerCustomer plpc, List<CustomerProdInsPDTO> customerProdChngList)
			throws ServerArchipelException {
		GenericPrice price = pdPrices.findInsurancePrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
				minRouteDate, hasImageCareModule());
		if (price != null) {
			CustomerProdInsPDTO insPDTO = new CustomerProdInsPDTO();
			insPDTO.setId(plpc.getID());
			insPDTO.setPrice(price.getPrice());
			insPDTO.setInsuranceTypeCode(RAMobileContractHelper.getInsuranceTypeCode(plpc, false));
			customerProdChngList.add(insPDTO);
		}
	}

	/**
	 * Uses the customer's insurance price valid at minRouteDate, so each product of that customer
	 * gets the same price; the type code still comes from the plpc. No price found adds nothing.
	 */
	private void addCustomerInsurancePrice(Date minRouteDate, ProductListPerCustomer plpc, List<CustomerProdInsPDTO> customerProdChngList)
			throws ServerArchipelException {
		CustomerInsurancePrice customerInsurancePrice = (CustomerInsurancePrice) pdCustomerInsurancePrice.getActualPrice(plpc.getCustomerID(), minRouteDate);
		if (customerInsurancePrice != null) {
			CustomerProdInsPDTO insPDTO = new CustomerProdInsPDTO();
			insPDTO.setId(plpc.getID());
			insPDTO.setPrice(customerInsurancePrice.getPrice());
			insPDTO.setInsuranceTypeCode(RAMobileContractHelper.getInsuranceTypeCode(plpc, false));
			customerProdChngList.add(insPDTO);
		}
	}

	/**
	 * Each transaction is converted and created on its own, so a failure is logged and the loop
	 * goes on with the next one, and those already created stay stored. A null or empty list only
	 * logs a message at level 1.
	 */
	public void processAllContractTrans(List<TransactionDTO> allContractTrans) throws Exception {

		if (allContractTrans != null && allContractTrans.size() > 0) {
			writeMessage("Start Processing Contract Transactions", 2);
			for (TransactionDTO contractTrans : allContractTrans) {

				try {
					RouteTransaction rt = new RouteTransaction();
					// One timestamp per transaction serves as both approval time and import time.
					Timestamp nowTS = new Timestamp(System.currentTimeMillis());

					// Only codes 500, 501, 504, 505, 506 and 507 assign a type here, each copied
					// unchanged into a new RouteTransactionType.
					if (contractTrans.getType().intValue() == 500) {
						rt.setRouteTransactionType(new RouteTransactionType(500L));
					} else if (contractTrans.getType().intValue() == 501) {
						rt.setRouteTransactionType(new RouteTransactionType(501L));
					} else if (contractTrans.getType().intValue() == 504) {
						rt.setRouteTransactionType(new RouteTransactionType(504L));
					} else if (contractTrans.getType().intValue() == 505) {
						rt.setRouteTransactionType(new RouteTransactionType(505L));
					} else if (contractTrans.getType().intValue() == 506) {
						rt.setRouteTransactionType(new RouteTransactionType(506L));
					} else if (contractTrans.getType().intValue() == 507) {
						rt.setRouteTransactionType(new RouteTransactionType(507L));
					}

					// The type is loaded before its manual approval flag is read, since the new
					// instance holds only its id.
					pdRouteTransactionType.load(rt.getRouteTransactionType());
					// approval status: 0 pending, 1 approved
					if (rt.getRouteTransactionType().isApproveManually_YN()) {
						rt.setApprovalStatus(0);
					} else {
						// Transactions whose type needs no manual approval are approved at import,
						// stamped with the current system user of the server session.
						rt.setApprovalStatus(1);
						rt.setApprovalTimestamp(nowTS);
						rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
					}

					// The route id is dereferenced unconditionally, so a transaction without one
					// fails and is logged by the catch below; stop and customer are linked only
					// when present.
					rt.setRouteControl(new RouteControl(contractTrans.getRouteID().longValue()));
					rt.setMobileDevice(mobileDevice);
					if (contractTrans.getStopID() != null) {
						rt.setStop(new Stop(contractTrans.getStopID().longValue()));
					}
					if (contractTrans.getCustomerID() != null) {
						rt.setCustomerLink(new CustomerLink(contractTrans.getCustomerID().longValue()));
					}

					rt.setCreationSystemUserID(contractTrans.getCreationSystemUserID());
					// The device creation time arrives as a long and is converted; the import time
					// is the server's current time.
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(contractTrans.getCreationTimestamp()));

					rt.setImportedTimestamp(nowTS);

					rt.setDeviceTransaction_ID(contractTrans.getTransactionDtoID());

					// A zero or negative date value is treated as absent and the date field is
					// left unset.
					if (contractTrans.getLongDate1() != null && contractTrans.getLongDate1() > 0) {
						rt.setDateValue1(ABSUtil.fromLongToDate(contractTrans.getLongDate1()));
					}

					// Each numeric and string field is copied only when the device sent it, so
					// missing fields keep the RouteTransaction defaults.
					if (contractTrans.getLong1() != null) {
						rt.setNumberValue1(contractTrans.getLong1());
					}
					if (contractTrans.getLong2() != null) {
						rt.setNumberValue2(contractTrans.getLong2());
					}
					if (contractTrans.getLong3() != null) {
						// Number values 3 and 7 are stored as absolute values, e.g. -5 becomes 5;
						// for Long.MIN_VALUE the negation overflows and the value stays negative.
						// The other number values are copied as received.
						rt.setNumberValue3(contractTrans.getLong3() < 0 ? contractTrans.getLong3() * -1 : contractTrans.getLong3());
					}
					if (contractTrans.getLong4() != null) {
						rt.setNumberValue4(contractTrans.getLong4());
					}
					if (contractTrans.getLong5() != null) {
						rt.setNumberValue5(contractTrans.getLong5());
					}
					if (contractTrans.getLong6() != null) {
						rt.setNumberValue6(contractTrans.getLong6());
					}
					if (contractTrans.getLong7() != null) {
						rt.setNumberValue7(contractTrans.getLong7() < 0 ? contractTrans.getLong7() * -1 : contractTrans.getLong7());
					}
					if (contractTrans.getLong8() != null) {
						rt.setNumberValue8(contractTrans.getLong8());
					}
					if (contractTrans.getLong9() != null) {
						rt.setNumberValue9(contractTrans.getLong9());
					}
					if (contractTrans.getLong10() != null) {
						rt.setNumberValue10(contractTrans.getLong10());
					}
					if (contractTrans.getLong11() != null) {
						rt.setNumberValue11(contractTrans.getLong11());
					}
					if (contractTrans.getLong12() != null) {
						rt.setNumberValue12(contractTrans.getLong12());
					}
					if (contractTrans.getLong13() != null) {
						rt.setNumberValue13(contractTrans.getLong13());
					}
					if (contractTrans.getLong14() != null) {
						rt.setNumberValue14(contractTrans.getLong14());
					}
					if (contractTrans.getLong15() != null) {
						rt.setNumberValue15(contractTrans.getLong15());
					}
					if (contractTrans.getLong16() != null) {
						rt.setNumberValue16(contractTrans.getLong16());
					}
					if (contractTrans.getDouble1() != null) {
						rt.setDoubleValue1(contractTrans.getDouble1());
					}
					if (contractTrans.getDouble2() != null) {
						rt.setDoubleValue2(contractTrans.getDouble2());
					}
					if (contractTrans.getDouble3() != null) {
						rt.setDoubleValue3(contractTrans.getDouble3());
					}
					if (contractTrans.getDouble4() != null) {
						rt.setDoubleValue4(contractTrans.getDouble4());
					}
					if (contractTrans.getDouble5() != null) {
						rt.setDoubleValue5(contractTrans.getDouble5());
					}
					if (contractTrans.getDouble6() != null) {
						rt.setDoubleValue6(contractTrans.getDouble6());
					}
					if (contractTrans.getDouble7() != null) {
						rt.setDoubleValue7(contractTrans.getDouble7());
					}
					if (contractTrans.getDouble8() != null) {
						rt.setDoubleValue8(contractTrans.getDouble8());
					}
					if (contractTrans.getDouble9() != null) {
						rt.setDoubleValue9(contractTrans.getDouble9());
					}
					if (contractTrans.getDouble10() != null) {
						rt.setDoubleValue10(contractTrans.getDouble10());
					}
					if (contractTrans.getDouble11() != null) {
						rt.setDoubleValue11(contractTrans.getDouble11());
					}
					if (contractTrans.getDouble12() != null) {
						rt.setDoubleValue12(contractTrans.getDouble12());
					}
					if (contractTrans.getDouble13() != null) {
						rt.setDoubleValue13(contractTrans.getDouble13());
					}
					if (contractTrans.getDouble14() != null) {
						rt.setDoubleValue14(contractTrans.getDouble14());
					}
					if (contractTrans.getDouble15() != null) {
						rt.setDoubleValue15(contractTrans.getDouble15());
					}
					if (contractTrans.getDouble16() != null) {
						rt.setDoubleValue16(contractTrans.getDouble16());
					}
					if (contractTrans.getDouble17() != null) {
						rt.setDoubleValue17(contractTrans.getDouble17());
					}
					if (contractTrans.getDouble18() != null) {
						rt.setDoubleValue18(contractTrans.getDouble18());
					}
					// Of the string fields, only 1 to 5 and 7 are copied.
					if (contractTrans.getString1() != null) {
						rt.setStringValue1(contractTrans.getString1());
					}
					if (contractTrans.getString2() != null) {
						rt.setStringValue2(contractTrans.getString2());
					}
					if (contractTrans.getString3() != null) {
						rt.setStringValue3(contractTrans.getString3());
					}
					if (contractTrans.getString4() != null) {
						rt.setStringValue4(contractTrans.getString4());
					}
					if (contractTrans.getString5() != null) {
						rt.setStringValue5(contractTrans.getString5());
					}
					if (contractTrans.getString7() != null) {
						rt.setStringValue7(contractTrans.getString7());
					}

					// The system user id is the creating user reported by the device, unlike the
					// approving user, which comes from the server session.
					rt.setSystemUserID(contractTrans.getCreationSystemUserID());

					// Creation runs inside the per-transaction try, so a failing insert is logged
					// and does not stop the batch.
					pdRouteTransaction.create(rt);

				} catch (Exception ex) {
					writeError("Error occurred while processing Contract Transactions", ex);
				}
			}

			writeMessage("End Processing Contract Transactions", 2);

		} else {
			writeMessage("No Contract Transactions found to import!", 1);
		}
	}

	/**
	 * Returns the price helper, which is null before initialisation or injection.
	 */
	public IPricesPDHelper getPdPrices() {
		return pdPrices;
	}

	/**
	 * Replacing the helper after initLogFilePlantAndSettings makes later price queries use the
	 * given helper instead of the looked-up bean.
	 */
	public void setPdPrices(IPricesPDHelper pdPrices) {
		this.pdPrices = pdPrices;
	}

	@Override
	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	@Override
	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

}
