package obvatia.comm;

import obvatia.bl.IHelperMgr;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.proxy.ProxyAppServer;

import java.util.ArrayList;
import java.util.ListIterator;

public class PortManager {


	private Workstation retrieveDBWorkstationSettings(String stationNumber) throws Exception {
		IHelperMgr mgrHelper = ProxyAppServer.getInstance().getHelperMgr();
		// The workstation code is turned into its ID before the configuration is loaded. An
		// unknown code surfaces from here as ExhaustedResultSetException in the callers.
		long idWorkstation = mgrHelper.getIDByCode("WORKSTATION","CODE","WORKSTATION_ID", stationNumber);
		return (Workstation)ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(idWorkstation);
	}

	
	
	/**
	 * Search the Weighing Scale assigned to the workstation
	 */
	public WeighingScale searchWeighingScale(Workstation workstation) throws WeighingScaleNotFoundException, WorkstationNotFoundException {

		if (workstation == null) throw new WorkstationNotFoundException("(null)");
		ArrayList configs = workstation.getComportConfigurations();
		ListIterator it = configs.listIterator();
		
		while (it.hasNext()) {
			ComportConfiguration cc = (ComportConfiguration) it.next();
			SerialDevice sd = cc.getSerialDevice();
			// Only the first configuration whose device type is WEI is used; any later scales are
			// ignored.
			if (sd!=null && sd.getDevicetype()!= null && sd.getDevicetype().equals("WEI")) {
				WeighingScale ws = new WeighingScale();
				ws.setWorkstationSettings(workstation);
				ws.setComportConfiguration(cc);
				ws.setSerialDevice(sd);
				return ws;
			}
		}
		throw new WeighingScaleNotFoundException("No Weighing Scale assigned to " + workstation.getDescription() + "(" + workstation.getCode() + ") workstation !");
	}	


	/** 
	 * Instantiate a WeighingScale object by using the retrieved properties for the workstation stationNumber 
	 * which represents the workstation.code attribute
	 * @throws WorkstationNotFoundException 
	 */
	public WeighingScale searchWeighingScale(String stationNumber) throws WeighingScaleNotFoundException, WorkstationNotFoundException {

		if (stationNumber == null || stationNumber.length() == 0) {
			throw new IllegalArgumentException("stationNumber must be a valid name"); 
		}

		try {
			return searchWeighingScale(retrieveDBWorkstationSettings(stationNumber));
		}
		catch (WeighingScaleNotFoundException e1) {
			throw e1;
		}
		catch (WorkstationNotFoundException e2) {
			throw e2;
		}
		catch (ExhaustedResultSetException e3) {
			// A workstation code with no matching record becomes WorkstationNotFoundException. Any
			// other failure is printed and gives null instead of an exception.
			throw (new WorkstationNotFoundException(stationNumber));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
		
	}	

	/** Instantiate a BarcodeReader object
	 * @throws WorkstationNotFoundException 
	 */
	public BarCodeReader searchBarCodeReader(String stationNumber) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {

		if (stationNumber == null || stationNumber.length() == 0) {
			throw new IllegalArgumentException("stationNumber must be a valid name"); 
		}

		try {
			return searchBarCodeReader(retrieveDBWorkstationSettings(stationNumber));
		}
		catch (BarCodeReaderNotFoundException e1) {
			throw e1;
		}
		catch (WorkstationNotFoundException e2) {
			throw e2;
		}
		catch (ExhaustedResultSetException e3) {
			// A workstation code with no matching record is reported as
			// WorkstationNotFoundException. Any other lookup failure is printed and returns null,
			// so callers must check for null.
			throw (new WorkstationNotFoundException(stationNumber));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
		
	}	

	
	/** Instantiate a PositekLED object by using the retrieved properties of the first serialdevice of devicetype 'SRT'
	 * SRT = Sort Light
	 */
	
	public PositekLED searchPositekLED(Workstation workstation) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		if (workstation == null) throw new WorkstationNotFoundException("(null)");
		ArrayList configs = workstation.getComportConfigurations();
		ListIterator it = configs.listIterator();
		
		while (it.hasNext()) {
			ComportConfiguration cc = (ComportConfiguration) it.next();
			SerialDevice sd = cc.getSerialDevice();
			// Any SRT device matches here, whatever its brand, and the first one in port order
			// wins.
			if (sd!=null && sd.getDevicetype()!= null && sd.getDevicetype().equals("SRT")) {
				PositekLED led = new PositekLED();
				led.setWorkstationSettings(workstation);
				led.setComportConfiguration(cc);
				led.setSerialDevice(sd);
				return led;
			}
		}
		// The missing sort device is reported with the barcode reader exception type declared by
		// this method.
		throw new BarCodeReaderNotFoundException("No Sorting System assigned to " + workstation.getDescription() + "(" + workstation.getCode() + ") workstation !");
	} 

	
	/** Instantiate a PaterNoster object by using the retrieved properties of the SRT serialdevice of the PaterNoster brand
	 * SRT = Sort Light
	 */
	
	public PaterNosterSortingCabinet searchPaterNosterSortingCabinet(Workstation workstation) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		if (workstation == null) throw new WorkstationNotFoundException("(null)");
		ArrayList configs = workstation.getComportConfigurations();
		if (configs!=null) {
			ListIterator it = configs.listIterator();
			
			while (it.hasNext()) {
				ComportConfiguration cc = (ComportConfiguration) it.next();
				SerialDevice sd = cc.getSerialDevice();
				// Both the SRT device type and the PaterNoster brand name must match exactly.
				// Unlike the other searches, a null configuration list is tolerated here.
				if (sd!=null && 
					sd.getDevicetype()!= null && sd.getDevicetype().equals("SRT") &&
					sd.getBrandtype()!= null && sd.getBrandtype().equals(PaterNosterSortingCabinet.BRAND_NAME)
							) {
						PaterNosterSortingCabinet device= new PaterNosterSortingCabinet();
						device.setWorkstationSettings(workstation);
						device.setComportConfiguration(cc);
						device.setSerialDevice(sd);
					return device;
				}
			}
		}
		throw new BarCodeReaderNotFoundException("No Sorting System assigned to " + workstation.getDescription() + " (" + workstation.getCode() + ") workstation!");
	} 

	
	/** Instantiate a SortDeviceCommandPort object by using the retrieved properties of the first serialdevice of devicetype 'SRT'
	 * SRT = Sort Light
	 */
	
	public SortDeviceCommandPort searchSortDeviceCommandPort(Workstation workstation) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		if (workstation == null) throw new WorkstationNotFoundException("(null)");
		ArrayList configs = workstation.getComportConfigurations();
		ListIterator it = configs.listIterator();
		
		while (it.hasNext()) {
			ComportConfiguration cc = (ComportConfiguration) it.next();
			SerialDevice sd = cc.getSerialDevice();
			if (sd!=null && sd.getDevicetype()!= null && sd.getDevicetype().equals("SRT")) {
				// The first SRT device found is wrapped in a command port created with 100 as its
				// constructor argument.
				SortDeviceCommandPort port = new SortDeviceCommandPort(100);
				port.setWorkstationSettings(workstation);
				port.setComportConfiguration(cc);
				port.setSerialDevice(sd);
				return port;
			}
		}
		throw new BarCodeReaderNotFoundException("No Sorting System assigned to " + workstation.getDescription() + "(" + workstation.getCode() + ") workstation !");
	}


	/** Instantiate an object representing a BarcodeReader assigned to Workstation
	  Please note how the ordering of the ports matters
	 * @throws WorkstationNotFoundException 
	 */
	public BarCodeReader searchBarCodeReader(Workstation workstation) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		return searchFirstBarCodeReader(workstation,"BAR");
	}

	/** Instantiate an object representing the first device of the given type assigned to Workstation
	  Please note how the ordering of the ports matters
	 * @throws WorkstationNotFoundException 
	 */
	public BarCodeReader searchFirstBarCodeReader(Workstation workstation,String deviceType) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		if (workstation == null) throw new WorkstationNotFoundException("(null)");
		ArrayList configs = workstation.getComportConfigurations();
		ListIterator it = configs.listIterator();
		
		while (it.hasNext()) {
			ComportConfiguration cc = (ComportConfiguration) it.next();
			SerialDevice sd = cc.getSerialDevice();
			// The device type is compared as given and is case sensitive. Whatever the type, the
			// result is a BarCodeReader, and the first match in port order is returned.
			if (sd!=null && sd.getDevicetype()!= null && sd.getDevicetype().equals(deviceType)) {
				BarCodeReader reader = new BarCodeReader();
				reader.setWorkstationSettings(workstation);
				reader.setComportConfiguration(cc);
				reader.setSerialDevice(sd);
				return reader;
			}
		}
		throw new BarCodeReaderNotFoundException("No Bar Code Reader assigned to " + workstation.getDescription() + "(" + workstation.getCode() + ") workstation !");
	}


	/** Instantiate an object representing a second BarcodeReader assigned to Workstation
	 * With this a skipport is included.
	 * The opposite is searchFirstBarCodeReader(), see:
	  Please note how the ordering of the ports matters
	 * @throws WorkstationNotFoundException 
	 */
	public BarCodeReader searchBarCodeReader2(Workstation workstation, int skipPortNo) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		return searchSecondBarCodeReader(workstation, skipPortNo,"BAR");
	}

	/** Instantiate an object representing a second device of the given type assigned to Workstation
	 * With this a skipport is included.
	 * The opposite is searchFirstBarCodeReader(), see:
	  Please note how the ordering of the ports matters
	 * @throws WorkstationNotFoundException 
	 */
	public BarCodeReader searchSecondBarCodeReader(Workstation workstation, int skipPortNo, String deviceType) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		if (workstation == null) throw new WorkstationNotFoundException("(null)");
		ArrayList configs = workstation.getComportConfigurations();
		ListIterator it = configs.listIterator();
		
		while (it.hasNext()) {
			ComportConfiguration cc = (ComportConfiguration) it.next();
			SerialDevice sd = cc.getSerialDevice();
			// The device on port skipPortNo is skipped so that a second reader can be found. If
			// only that one exists, the exception is thrown.
			if (sd!=null && sd.getDevicetype()!= null && sd.getDevicetype().equals(deviceType)
					&& skipPortNo != cc.getComport()) {
				BarCodeReader reader = new BarCodeReader();
				reader.setWorkstationSettings(workstation);
				reader.setComportConfiguration(cc);
				reader.setSerialDevice(sd);
				return reader;
			}
		}
		throw new BarCodeReaderNotFoundException("No Bar Code Reader assigned to " + workstation.getDescription() + "(" + workstation.getCode() + ") workstation !");
	}

	
	/** Instantiate all the devices of the given type assigned to the workstation stationNumber.
	 */
	public ArrayList getAllDevicesOfType(String stationNumber, String deviceType) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		if (stationNumber == null || stationNumber.length() == 0) {
			throw new IllegalArgumentException("stationNumber must be a valid name"); 
		}

		try {
			return getAllDevicesOfType(retrieveDBWorkstationSettings(stationNumber), deviceType);
		}
		catch (BarCodeReaderNotFoundException e1) {
			throw e1;
		}
		catch (WorkstationNotFoundException e2) {
			throw e2;
		}
		catch (ExhaustedResultSetException e3) {
			throw (new WorkstationNotFoundException(stationNumber));
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any other failure is printed and returns null instead of a list.
			return null;
		}	
	} 

	/** Instantiate all the devices of the given type assigned to the workstation.
	 */
	public ArrayList<BarCodeReader> getAllDevicesOfType(
			Workstation workstation, 
			String deviceType) throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		if (workstation == null) throw new WorkstationNotFoundException("(null)");
		ArrayList<BarCodeReader> list = null;
		
		ArrayList<ComportConfiguration> configs = workstation.getComportConfigurations();
		if (configs != null && configs.size() > 0) {
			ListIterator<ComportConfiguration> it = configs.listIterator();
			
			while (it.hasNext()) {
				ComportConfiguration cc = it.next();
				SerialDevice sd = cc.getSerialDevice();
				// The device type is upper-cased before comparing, unlike the single-device
				// searches. An empty result throws instead of returning an empty list.
				if (sd!=null && sd.getDevicetype()!= null && sd.getDevicetype().equals(deviceType.toUpperCase())) {
					BarCodeReader reader = new BarCodeReader();
					reader.setWorkstationSettings(workstation);
					reader.setComportConfiguration(cc);
					reader.setSerialDevice(sd);
					if (list == null) list = new ArrayList<BarCodeReader>();
					list.add(reader);
				}
			}
		}
		if (list == null) {
			throw new BarCodeReaderNotFoundException("No Bar Code Reader assigned to " + workstation.getDescription() + "(" + workstation.getCode() + ") workstation !");
		}
		else return list;
	}
}
