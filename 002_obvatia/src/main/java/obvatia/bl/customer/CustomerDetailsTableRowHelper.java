package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

public class CustomerDetailsTableRowHelper {

	private boolean isForDashboard;

	public CustomerDetailsTableRowHelper() {
	}

	public CustomerDetailsTableRowHelper(AppServer p0, int p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6, boolean p7, boolean p8, boolean p9, boolean p10, boolean p11, boolean p12, boolean p13, boolean p14, boolean p15, boolean p16, boolean p17, boolean p18, boolean p19, boolean p20, boolean p21, boolean p22, boolean p23, boolean p24, boolean p25, boolean p26, boolean p27, boolean p28, boolean p29, boolean p30, boolean p31, boolean p32, boolean p33, int p34, boolean p35, int p36, boolean p37, boolean p38, boolean p39, boolean p40, boolean p41, boolean p42, boolean p43, boolean p44, boolean p45, boolean p46) {
		throw new UnsupportedOperationException("CustomerDetailsTableRowHelper(AppServer, int, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, int, boolean, int, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)");
	}

	public void mapObjectToRow(Customer p0, boolean p1) {
		throw new UnsupportedOperationException("CustomerDetailsTableRowHelper.mapObjectToRow");
	}

	public void resetIndexes() {
		throw new UnsupportedOperationException("CustomerDetailsTableRowHelper.resetIndexes");
	}

	public void setIsForDashboard(boolean p0) {
		this.isForDashboard = p0;
	}

}
