package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlpcFixedWearers {

	ArrayList getFixedWearerstoInvoicePerCostCenter(long p0, ArrayList p1, Date p2) throws ServerArchipelException;
}
