package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;
import obvatia.bl.customer.PatientDay;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPatientDay {

	ArrayList getAllMonthlyPatientDaysPerYearCustomer(int p0, long p1, long p2, boolean p3, boolean p4) throws ServerArchipelException;
	ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int p0, long p1, boolean p2, int p3, int p4, long p5, boolean p6, boolean p7, int p8, boolean p9, boolean p10, Locale p11) throws ServerArchipelException;
	ArrayList getAllWeeklyPatientDaysPerYearCustomer(int p0, long p1, int p2, int p3, long p4, boolean p5, boolean p6) throws ServerArchipelException;
	int getNoOfPatientDays(long p0, long p1, int p2, int p3, int p4, int p5, long p6, long p7, boolean p8, long[] p9) throws ServerArchipelException;
	ArrayList getNoOfPatientDaysPerCostCentre(long p0, long p1, int p2, int p3, int p4, long p5, long p6, boolean p7, boolean p8, String p9, String p10, boolean p11, String p12, String p13, boolean p14, String p15, String p16, boolean p17, String p18, String p19, boolean p20, String p21, String p22, Date p23, Date p24) throws ServerArchipelException;
	ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long p0, long p1, int p2, int p3, int p4, int p5, long[] p6) throws ServerArchipelException;
	void updateBudgetNotRelevantPatientInfoForCustomer(long p0, int p1) throws ServerArchipelException;
	void updatePatientDays(ArrayList p0) throws ServerArchipelException;
	void updatePatientDaysWeb(ArrayList p0) throws ServerArchipelException;
}
