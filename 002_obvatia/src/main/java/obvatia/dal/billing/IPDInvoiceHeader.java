package obvatia.dal.billing;


public interface IPDInvoiceHeader extends IPDGenericInvoiceHeader {



}
