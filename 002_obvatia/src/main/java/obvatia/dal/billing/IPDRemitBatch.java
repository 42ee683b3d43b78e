package obvatia.dal.billing;


public interface IPDRemitBatch {



}
