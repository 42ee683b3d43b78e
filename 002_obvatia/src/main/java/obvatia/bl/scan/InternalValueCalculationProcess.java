/*
 * Writes the internal value of the plant's unique items to an export file. Call initialize before
 * runProcess, which needs the stored plant process for the file name. runProcess creates the
 * export folder when needed, opens a UTF-8 file named from the INTERNALVALUE prefix and the plant
 * ID, and hands the writer to IPDUniqueItem together with this process object. Try-with-resources
 * closes the file even when that call fails.
 */
package obvatia.bl.scan;

import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The internal value calculation (process 37): the internal value of every unique item of the plant into a file
 * INTERNALVALUE_... in the folder reportexport.folder (server.properties), one line an item.
 */
@Service
@Scope("prototype")
public class InternalValueCalculationProcess {

	private PlantProcess plantProcess;
	private IPDUniqueItem pdUniqueItem;

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		this.plantProcess = plantProcess;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void runProcess() throws ServerArchipelException {
		// When the property is absent, "export" is used, a folder relative to the working
		// directory.
		File folder = new File(ServerMgr.getInstance().getProperty("reportexport.folder", "export"));
		// The result of mkdirs is ignored. If the folder still does not exist, opening the file
		// throws an IOException, which is handled below.
		folder.mkdirs();
		File file = new File(folder, PlantProcessExport.fileName("INTERNALVALUE", plantProcess.getPlant().getID()));
		try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			pdUniqueItem.processAllUniqueItemsForInternalValue(writer, null, -1, new ArrayList<>(), this);
		} catch (IOException e) {
			// IOExceptions from opening, writing or closing the file all end up here.
			ExceptionHandlerServer.handle(e);
		}
	}
}
