package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWearer extends IPersistenceDelegate<Wearer> {

	Object changeWearerEmail(long id, String text) throws ServerArchipelException;

	Object changeWearerPassword(long id, String text) throws ServerArchipelException;

	boolean checkForDefaultPassword(String text) throws ServerArchipelException;

	boolean existsWearerOverview(long id, int value) throws ServerArchipelException;

	Object exportForLineCards(PlantProcess plantProcess) throws ServerArchipelException;

	long getDeliveryPointOfEmployment(long id, int value) throws ServerArchipelException;

	Wearer getWearerByEmail(String text) throws ServerArchipelException;

	Wearer getWearerByLoginInfo(String text, String text1) throws ServerArchipelException;

	Wearer getWearerByNumberGD(long id, String text, int value) throws ServerArchipelException;

	Wearer getWearerDetailsByID(long id) throws ServerArchipelException;

	ArrayList getWearerOverview(long id, int value) throws ServerArchipelException;

	Wearer getWearerWithEmptyOrDuplicateAdminNumber(long id) throws ServerArchipelException;

	long getWebUserByWearer(long id) throws ServerArchipelException;

	void setWearerInactive(Customer customer, Date date) throws ServerArchipelException;
}
