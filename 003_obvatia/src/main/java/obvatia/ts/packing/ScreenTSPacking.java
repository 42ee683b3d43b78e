/*
 * Turns a packing note id into printed container stickers. Pressing Enter in the id field, or the
 * stickers button, parses the id, loads that PackingNote from the server and opens a
 * PrintContainerStickerDialog for it. The dialog's OK passes the note's route, distribution point,
 * delivery point, customer and delivery date, plus the spinner count, to printContainerStickers.
 * That method finds the stop number, picks the description language and stores one ReportParam row
 * per sticker on the server. It then prints ContainerSticker.rpt against the returned run id,
 * through a workstation print configuration when one exists and otherwise on the default printer.
 */
package obvatia.ts.packing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.ABSSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The touch-screen packing screen: from here the packer prints the container stickers of a
 * packing note, entered or scanned by its id.
 */
public class ScreenTSPacking extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Frame parentFrame;
	/**
	 * Holds the typed or scanned packing note id; it is emptied after each dialog call that
	 * succeeds.
	 */
	private final JTextField txtPackingNote = new JTextField(12);

	public ScreenTSPacking(Frame parentFrame) {
		this.parentFrame = parentFrame;
		ABSResourceBundle res = getResourceBundle(this);
		JButton btnContainerStickers = new JButton(res.getString("btnContainerStickers"));
		// The button and Enter in the field run the same action, so a scanner that ends its input
		// with Enter prints without a click.
		btnContainerStickers.addActionListener(e -> actionContainerStickers());
		txtPackingNote.addActionListener(e -> actionContainerStickers());
		add(new JLabel(res.getString("lblPackingNote")));
		add(txtPackingNote);
		add(btnContainerStickers);
	}

	/** Loads the packing note of the entered id from the server and asks how many of its container stickers to print. */
	private void actionContainerStickers() {
		try {
			// Text that is not a number throws NumberFormatException, which is handled below; the
			// field is then not cleared, so the entry can be corrected.
			long packingNoteID = Long.parseLong(txtPackingNote.getText().trim());
			PackingNote pn = (PackingNote) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(packingNoteID, PackingNote.class, true);
			showPrintContainerStickerDialog(pn);
			// Reached only when loading and opening succeeded, so a failed id stays visible.
			txtPackingNote.setText("");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	public Frame getParentFrame() {
		return parentFrame;
	}

	/**
	 * Both the screen and its dialog read their texts from the ScreenTSPacking_Res bundle through
	 * this method.
	 */
	static ABSResourceBundle getResourceBundle(ScreenTSPacking screen) {
		return ABSResourceBundle.getBundle("ScreenTSPacking_Res");
	}

	/** Opens the dialog that asks how many container stickers of the packing note to print. */
	public void showPrintContainerStickerDialog(PackingNote pn) {
		// Each call builds a fresh dialog that holds the given note.
		new PrintContainerStickerDialog(pn).setVisible(true);
	}

/**
 * Inner dialog of ScreenTSPacking that asks for a sticker count and prints that many container
 * stickers for one packing note.
 */
class PrintContainerStickerDialog extends ABSSelectionDialog {

	private JLabel lblQuantity;
	private JABSCustomSpinner spnQuantity;
	/**
	 * The note whose references and delivery date actionOk turns into the print call.
	 */
	private PackingNote pn;

	PrintContainerStickerDialog(PackingNote pn){
		super(ScreenTSPacking.this.getParentFrame(), false, true, getResourceBundle(ScreenTSPacking.this).getString("printContainerStickerTitle"),true); // NOI18N
		setResizable(false);
		this.pn = pn;
		// Focus starts on OK rather than on the spinner.
		btnOk.requestFocus();
	}


	@Override
	public boolean actionOk() {
		// Any null reference on the note, such as a missing route, throws here; it is handled
		// below and the method returns false.
		try {
			return printContainerStickers(pn.getRoute().getID(), pn.getDistributionPoint().getID(), pn.getDeliveryPoint().getID(),
										pn.getCustomer().getID(), pn.getDeliveryDate(), spnQuantity.getIntValue());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return false;
	}

	@Override
	public void initializeMainPanel() throws Exception {	
		lblQuantity = new JLabel(getResourceBundle(ScreenTSPacking.this).getString("lblQuantity"));
	
		spnQuantity = new JABSCustomSpinner(this);
		// Must come before the spinner is placed or read, because the panel creates its spinner
		// and buttons here.
		spnQuantity.initializePanel();
	
		mainPanel = new ABSGridBagPanel();	
		mainPanel.addComponent(lblQuantity, 1, 1);
		mainPanel.addFilledComponent(spnQuantity, 1, 2, 1);
	}


	/**
	 * Builds one report run with one parameter row per sticker and prints it, either through the
	 * workstation print configuration or the default printer.
	 */
	public boolean printContainerStickers(long routeID, long distributionPointID, long deliveryPointID, long customerID, Date deliveryDate, int noOfStickers ) {
		try {
			// One engine per call; every parameter below is set on this instance before it is
			// printed.
			ReportEngineNew ren = new ReportEngineNew("ContainerSticker.rpt");
			int stopNr = 0;
			try{				
				// The stop number comes from the route stop for customer, route and delivery
				// point; when there is none, both stop number and route are taken from the
				// delivery-date lookup instead.
				RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustRouteDelPoint(customerID, routeID, deliveryPointID, false);
				if(rs != null){					
					// The route passed in is kept in this case.
					stopNr = rs.getStopNumber();
				}
				else{
					ArrayList result = ProxyAppServer.getInstance().getDeliveryMgr().getStopNumberAndRouteForDelDateCustDelPoint(ABSUtil.fromDateToLong(deliveryDate),customerID,deliveryPointID);
					// Index 1 of the result is the stop number and index 2 the route; an empty or
					// shorter list throws here and is handled by the catch below.
					stopNr = (Integer) result.get(1);
					// The looked-up route overwrites the parameter, so the sticker rows built
					// below carry this route instead of the note's.
					routeID = (Long) result.get(2);
				}
			}
			catch(Exception ex){
				// A failed stop lookup is only logged, and nothing is printed.
				ExceptionHandler.handleWithLogOnly(ex,getResourceBundle(ScreenTSPacking.this).getString("Error"));//NOI18N	
				return false;
			}
			Language language = null;
			// The description language is the user's own when it translates descriptions,
			// otherwise the plant's language.
			if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
				// The current language object, reloaded below by its ID.
				language = ABSSettings.getCurrentLanguage();
			}
			else{
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			// Reloaded by ID so the code used below comes from the server copy.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			ReportParam rp = null;
			ArrayList parameters = new ArrayList();
			// Sequence numbers run 1 to noOfStickers, so a count of 3 gives rows 1, 2 and 3; a
			// count of zero or less creates no rows.
			for(int k = 1; k <= noOfStickers; k++){
				// Each row carries the distribution point ID and its own sequence number; route,
				// delivery point and language code are repeated on every row.
				rp = new ReportParam(distributionPointID,k);
				rp.setNumber1Value(routeID);
				rp.setNumber4Value(deliveryPointID);
				rp.setStringValue2(language.getCode());
				parameters.add(rp);
			}	
			// A missing delivery date is sent as the maximum application date, because the report
			// parameter needs some value.
			ren.setParameter("{?PARAM_DELIVERYDATE}", deliveryDate!=null?String.valueOf(deliveryDate):String.valueOf(ABSUtil.getABSMaxDate()));
			// Either the route stop's number or the one from the delivery-date lookup.
			ren.setParameter("{?PARAM_STOP_NUMBER}", String.valueOf(stopNr));
			ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
			String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
			if(phone == null){
				// The report gets an empty string instead of null when the plant has no phone
				// number.
				phone = "";
			}
			ren.setParameter("{?PARAM_PLANT_PHONE_NO}", phone);
			ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", ABSSettings.getCurrentBusinessUnit().getDescription());
			ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());	
		
			// -1 stays only until the server answers; a failure returns before the value is used.
			long reportRunID = -1;
			try {
				// The rows are stored on the server first; the returned run ID is what ties the
				// report to them.
				reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
			ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

			// Looks for a configuration of the TSPacking form and this report file on this
			// workstation; a non-null result means configured printing is used.
			FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration("TSPacking",ren.getReportFileName(), ABSSettings.getWorkstationSettings());
			if (printConfigured != null) {
				PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "TSPacking", true,0,ABSSettings.getWorkstationSettings());
			}
			else{
				// Without a configuration the engine goes to the default print path.
				PrintingEngineManager.getInstance().print(ren);
			}
			// True only after the print call returned without throwing; the dialog gets this value
			// from actionOk.
			return true;
		} catch (Exception e) {
			// Any other failure, such as a null language or plant, is shown to the user and
			// reported as false.
			ExceptionHandler.handle(e);
		}
		return false;
	}
}
}
