package obvatia.dal.billing;


public interface IPDRouteAssistantTransaction {



}
