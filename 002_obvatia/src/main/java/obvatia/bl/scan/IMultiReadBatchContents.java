package obvatia.bl.scan;

public interface IMultiReadBatchContents {


}
