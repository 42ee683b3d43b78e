package obvatia.bl.customer;

public interface CustomerInterface {

}
