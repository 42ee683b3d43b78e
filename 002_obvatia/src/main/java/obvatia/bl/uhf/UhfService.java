/*
 * Backs a UHF reader monitoring view for one plant. It emails a plant's configured recipients when
 * a reader's status changes, writes reader status rows, and builds production-process-buffer data:
 * trend graphs, item counts, reader status, detail graphs and customer lists. Every method works
 * only through the persistence delegate fields below and holds no state of its own between calls.
 * The email path runs in a fixed order: load the reader configuration, load its plant, find the
 * email setting, read the mail server settings, then send. The buffer methods fall back to a
 * zero-scans trend whenever the normal trend query returns nothing.
 */
package obvatia.bl.uhf;

import obvatia.bl.GenericService;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDProductionProcessBuffer;
import obvatia.dal.scan.IPDUniqueItemBufferInfo;
import obvatia.dal.uhf.IPDUHFConcentrator;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dal.uhf.IPDUhfReaderConfiguration;
import obvatia.dto.DTONumber;
import obvatia.dto.uhf.BufferSizeTrendGraphValueDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.InfluxOutfluxGraphValueDTO;
import obvatia.dto.uhf.ProductPerProcessBufferDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.dto.uhf.ProductionProcessBufferDetailsDTO;
import obvatia.dto.uhf.TimeInBufferGraphDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class UhfService extends GenericService {
	// Persistence Delegates
	private IPDEmailSetting pdEmailSetting;
	private IPDUhfReaderConfiguration pdUhfReaderConfiguration;
	private IPDPlant pdPlant;
	private IPDUHFConcentrator pdUhfConcentrator;
	private IPDUHFReaderStatus pdUhfReaderStatus;
	private IPDProductionProcessBuffer pdProductionProcessBuffer;
	/**
	 * Serves every buffer graph, top-product and item-count query used by the monitor methods
	 * below.
	 */
	private IPDUniqueItemBufferInfo pdUniqueItemBufferInfo;
	private IPDCustomer pdCustomer;
	
	/**
	 * Any failure inside, including the ServerArchipelException built for a failed mail API check,
	 * is caught by the outer catch and passed to ExceptionHandlerServer.handle instead of leaving
	 * the method directly.
	 */
	public void sendEmailForUhfReaderStatusChange(long uhfReaderConfigurationId, boolean statusChangedToFailure) throws ServerArchipelException {
		try {
			Session session = getSession();
			UhfReaderConfiguration uhfReaderConfiguration = new UhfReaderConfiguration(uhfReaderConfigurationId);
			// The configuration must be loaded before getPlant is called, because the plant comes
			// from the loaded configuration and its ID and code are needed for the email setting
			// query and the log text.
			pdUhfReaderConfiguration.loadInfo(uhfReaderConfiguration);
			Plant plant = uhfReaderConfiguration.getPlant();
			pdPlant.loadInfo(plant);
			ABSResourceBundle res = ABSResourceBundle.getBundle("UHFConcentrator_Res", session.getLocale());
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, plant.getID(), SelectionCriteria.AND);
			// Only email settings of document type 22 for this plant are matched.
			sc.addCondition("documentType", SelectionCriteria.EQUAL, 22L, SelectionCriteria.AND);
			ArrayList<EmailSetting> alEmailSettings = pdEmailSetting.getCollection(sc);
			// Exactly one matching setting is required; with none, with several, or with a null
			// result, a message is logged and no email is sent.
			if (alEmailSettings == null || alEmailSettings.size() != 1) {
				ExceptionHandlerServer.addToLog(res.getString("msgNoEmailSetting1") + " " + plant.getCode() + " " + res.getString("msgNoEmailSetting2") + " " + 22);
				return;
			}
			// The concentrator may be null, in which case the body ends without a console address.
			UHFConcentrator concentrator = pdUhfConcentrator.findConcentratorForUhfReaderConfiguration(uhfReaderConfigurationId);
			String smtpServerName = "";
			String mailUserName = "";
			String mailUserPass = "";
			int mailPort = 0;
			// Each mail setting is read in its own try, so a missing setting keeps its default (""
			// or 0) and is logged while the others are still read.
			try {
				smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting SMTPSERVERNAME");
			}
			try {
				mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILUSERNAME");
			}
			try {
				mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILUSERPASSWORD");
			}
			try {
				mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting SystemSetting MAILPORT");
			}
			MailSender mailSender = new MailSender();
			try {
				// When the mail API version check fails, sending stops with a message naming the
				// mail API version and the server version.
				AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
			} catch (Exception e) {
				ABSResourceBundle res2 = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
				throw new ServerArchipelException(res2.getString("msgEmail3") + " " + AppServer.getInstance().getMailApiVersion() + " " + res2.getString("msgEmail4") + " " + AppServer.getInstance().getServerVersion());
			}
			// Debug output is switched on for any non-zero DEBUG_LEVEL; this read has no try of
			// its own, so a failure here falls to the outer catch.
			mailSender.setDebug(AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL") != 0);
			EmailSetting emailSetting = alEmailSettings.get(0);
			mailSender.setSmtpServer(smtpServerName);
			mailSender.setMailPort(mailPort);
			mailSender.setUserName(mailUserName);
			mailSender.setPassword(mailUserPass);
			// The to, cc and bcc fields of the setting are each split into address arrays by the
			// invoice email helper.
			String to [] = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToAccount());
			String cc [] = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToCC());
			String bcc [] = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToBCC());
			// A true flag builds the failure subject and a false flag the solved subject; both
			// wrap the reader's description with the matching pair of resource strings.
			String subject = statusChangedToFailure ? res.getString("msgFailure1") + " " + res.getString("msgUhfReader") + " " + uhfReaderConfiguration.getDescription() + " " + res.getString("msgFailure2") 
					: res.getString("msgSolved1") + " " + res.getString("msgUhfReader") + " " + uhfReaderConfiguration.getDescription() + " " + res.getString("msgSolved2");

			String body = emailSetting.getBody();
			if (body == null) {
				body = "";
			}
			// A null body is treated as empty, and trimming removes stray whitespace before text
			// is appended.
			body = body.trim();			

			// The blank-line separator is added only after non-empty text, so a configured body of
			// "Hello " becomes "Hello\r\n\r\n" followed by the standard message, while an empty
			// body gets no leading blank lines.
			if (!body.isEmpty()) {
				body += "\r\n" + "\r\n";
			}

			body += res.getString("msgMailBody") + " " + (concentrator != null ? concentrator.getConsoleAddress() : "");
			mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), subject, body);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * An existing status is updated and stored, with the last-seen time refreshed unless the
	 * status is -1. When no status is given, a new row is created for the configuration ID; it
	 * gets a creation timestamp but no last-seen time, whatever the status value.
	 */
	public void updateStatusForUhfReaderConfiguration(UHFReaderStatus uhfReaderStatus, long uhfReaderConfigurationId, int status) throws ServerArchipelException {
		if (uhfReaderStatus != null) {
			uhfReaderStatus.setStatus(status);
			if (status != -1) {
				uhfReaderStatus.setTimeStampLastSeen(new Timestamp(System.currentTimeMillis()));
			}
			pdUhfReaderStatus.store(uhfReaderStatus);
		} else {
			uhfReaderStatus = new UHFReaderStatus(uhfReaderConfigurationId);
			uhfReaderStatus.setTimestamp(new Timestamp(System.currentTimeMillis()));
			uhfReaderStatus.setStatus(status);
			pdUhfReaderStatus.create(uhfReaderStatus);
		}
	}
	
	public Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID, FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant_id", SelectionCriteria.EQUAL, plantID, SelectionCriteria.AND);
		sc.addCondition("active", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		// Only active buffers of the given plant are loaded.
		ArrayList<ProductionProcessBuffer> productionProcessBuffers = pdProductionProcessBuffer.getCollection(sc);
		// A null collection gives an empty map; an empty collection also ends as an empty map
		// through the grouping below.
		if (productionProcessBuffers == null) {
			return Collections.emptyMap();
		} else {
			List<ProductionProcessBufferDTO> productionBuffers = new ArrayList<>();
			for (ProductionProcessBuffer ppb : productionProcessBuffers) {
				List<BufferSizeTrendGraphValueDTO> graphValues = pdUniqueItemBufferInfo.getTrendGraphValuesForProductionProcessBuffer(plantID, ppb.getID(), filterOptions, -1);
				if(graphValues==null || graphValues.isEmpty()){// no trend values: fall back to the zero-scans trend
					graphValues = pdUniqueItemBufferInfo.getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(plantID, ppb.getID(), -1);
				}
				// The item count and reader status are queried once per buffer, so the number of
				// queries grows with the number of active buffers.
				int numberOfItemsInBuffer = pdUniqueItemBufferInfo.getNumberOfItemsInBuffer(ppb.getID(), plantID, filterOptions);
				int readerStatus = pdUhfReaderStatus.findUhfReaderStatusForProductionProcessBuffer(ppb.getID());
				productionBuffers.add(new ProductionProcessBufferDTO(ppb, graphValues, numberOfItemsInBuffer, readerStatus));
			}
			// Buffers that share a sequence number end up in the same list, in the order the
			// collection returned them. The map comes from Collectors.groupingBy, so the order of
			// its keys is not guaranteed.
			return productionBuffers.stream().collect(Collectors.groupingBy(pb -> pb.getProductionProcessBuffer().getSequenceNumber()));
		}
	}

	public ProductionProcessBufferDetailsDTO getProductionProcessBufferDetails(long plantID, long productionProcessBufferID, FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
		// The four queries are independent of each other; their results are only collected into
		// one details object.
		ProductionProcessBufferDetailsDTO details = new ProductionProcessBufferDetailsDTO();
		List<ProductPerProcessBufferDTO> productsPerProcessBuffer = pdUniqueItemBufferInfo.findTopProductsPerProcessBuffer(plantID, productionProcessBufferID, filterOptions);
		List<TimeInBufferGraphDTO> timeInBufferGraphValues = pdUniqueItemBufferInfo.findTimeInBufferGraphValuesForProductionProcessBuffer(plantID, productionProcessBufferID, filterOptions);
		List<InfluxOutfluxGraphValueDTO> influxOutfluxGraphValues = pdUniqueItemBufferInfo.findInfluxOutfluxGraphValuesForProductionProcessBuffer(plantID, productionProcessBufferID, filterOptions, -1);
		// The same trend and zero-scans fallback used by the per-plant list keeps the detail trend
		// consistent with the overview graph.
		List<BufferSizeTrendGraphValueDTO> bufferSizeTrend = pdUniqueItemBufferInfo.getTrendGraphValuesForProductionProcessBuffer(plantID, productionProcessBufferID, filterOptions, -1);
		if(bufferSizeTrend==null || bufferSizeTrend.isEmpty()){// no trend values: fall back to the zero-scans trend
			bufferSizeTrend = pdUniqueItemBufferInfo.getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(plantID, productionProcessBufferID, -1);
		}
		details.setProductsPerProcessBuffer(productsPerProcessBuffer);
		details.setTimeInBufferGraphValues(timeInBufferGraphValues);
		details.setInfluxOutfluxGraphValues(influxOutfluxGraphValues);
		details.setBufferSizeTrendValues(bufferSizeTrend);
		return details;
	}

	public List<DTONumber> findAllCustomersForProcessBuffer(long plantID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException {
		// Filters are checked in priority order: product with size, then product alone, then
		// product group, then no filter. A size without a product is ignored, and the product
		// group is ignored whenever a product is set; for example productID 5, sizeDefinitionID 0
		// and productGroupID 3 run the product-only query.
		if (filters.getProductID() > 0 && filters.getSizeDefinitionID() > 0) {
			return pdCustomer.findCustomersForProcessBufferWithFilterOnProductAndSize(plantID, filters.getProductID(), filters.getSizeDefinitionID());
		} else if (filters.getProductID() > 0) {
			return pdCustomer.findCustomersForProcessBufferWithFilterOnProduct(plantID, filters.getProductID());
		} else if (filters.getProductGroupID() > 0) {
			return pdCustomer.findCustomersForProcessBufferWithFilterOnProductGroup(plantID, filters.getProductGroupID());
		} else {
			return pdCustomer.findAllCustomersForProcessBuffer(plantID);
		}
	}

}
