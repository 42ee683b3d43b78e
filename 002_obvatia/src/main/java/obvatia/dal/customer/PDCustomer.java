package obvatia.dal.customer;

public class PDCustomer {

}
