package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralPriceList extends IPersistenceDelegate<GeneralPriceList> {

	void actionsAfterStorePO(GeneralPriceList p0) throws ServerArchipelException;
	boolean arePricesDefinedForPriceList(long p0, int p1) throws ServerArchipelException;
	void confirmRatification(List<DTOPriceRatification> p0) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> p0) throws ServerArchipelException;
	void externalUpdatePrices(long p0, long p1) throws ServerArchipelException;
	void externalUpdatePrices(long p0, long p1, long p2, long p3, long p4, long p5, long p6) throws ServerArchipelException;
	ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long p0, int p1) throws ServerArchipelException;
	ArrayList getAllGeneralPriceListsForContractPriceListCombo(int p0, long p1) throws ServerArchipelException;
	ArrayList getCollectionForCombo_MAManagement(SelectionCriteria p0) throws ServerArchipelException;
	Object getCollectionForGrid(String p0, SelectionCriteria p1) throws ServerArchipelException;
	List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int p0, long p1, long p2) throws ServerArchipelException;
	String getMaxNumericCodeForType(int p0) throws ServerArchipelException;
	ArrayList getPriceIndexCodes(SelectionCriteria p0) throws ServerArchipelException;
	boolean hasGeneralPriceListWithVolumePricing(long p0, long p1, long p2) throws ServerArchipelException;
	void importExternalPrices(long p0) throws ServerArchipelException;
	void inactivateContractPriceList(long p0, long p1, long p2, Date p3, boolean p4) throws ServerArchipelException;
	ArrayList loadBothPricelists(SelectionCriteria p0, long p1) throws ServerArchipelException;
	ArrayList notAllowedPriceListsDefined(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList notAllowedPriceListsDefined(SelectionCriteria p0, boolean p1) throws ServerArchipelException;
	void updatePerChain(long p0, String p1, Date p2) throws ServerArchipelException;
}
