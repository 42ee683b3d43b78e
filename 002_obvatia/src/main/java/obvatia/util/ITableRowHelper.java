package obvatia.util;

public interface ITableRowHelper {

}
