package obvatia.bl.customer;

import obvatia.util.IPOTableRowHelper;

public class GeneralPriceListTableRowHelper implements IPOTableRowHelper {

}
