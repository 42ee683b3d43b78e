package obvatia.bl.customer;

import java.sql.Date;

public interface IPriceParent {

	Date getDateActive();
	Date getDateInactive();
}
