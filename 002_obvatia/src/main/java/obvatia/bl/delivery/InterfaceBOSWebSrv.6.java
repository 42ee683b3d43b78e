package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection a fresh instance, so sdResult and poResult, which each call
 * overwrites, are not shared between callers.
 */
@Service
@Scope("prototype")
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv {

	protected ArrayList getListSD() {
		return this.sdResult;
	}

	/**
	 * Validates and persists each size definition in turn. Returns "" on success or the first
	 * error code met, which stops processing of the remaining entries; on several error paths
	 * sdResult is set to null.
	 */
	public String getErrorCodeSizeDef(ArrayList sizeDefList, ABSServiceHeader header) {
		String code;

		if (sizeDefList == null)
			return "";
		try {
			Iterator itList = sizeDefList.iterator();
			// Reset per call so getListSD only reflects the definitions from this request.
			this.sdResult = new ArrayList();

			while (itList.hasNext()) {
				SizeDefinition sd = (SizeDefinition) itList.next();
				code = sd.getCode();
				// -1 stays in place when the code lookup throws, and the mode checks below then
				// see an unknown definition.
				long sdID = -1;

				// Separate instance so the stored state can be compared with the incoming one
				// later without overwriting sd.
				SizeDefinition sizeDef = new SizeDefinition();
				try {
					sdID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID",
							code);
					sd.setID(sdID);
					sizeDef.setID(sdID);
					this.pdSizeDefinition.load(sizeDef);
					// In retrieve mode an existing definition is returned unchanged and nothing
					// below runs for it.
					if (isRetrieveMode(header, sdID)) {
						this.sdResult.add(sd);
						continue;
					}
					// Adding a code that already resolves to an ID is rejected.
					if (isAddMode(header, sdID)) {
						return "PRD023";
					}

				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					// Update and retrieve need an existing definition; in add mode a failed lookup
					// is expected and processing goes on.
					if (isUpdateMode(header, sdID) || isRetrieveMode(header, sdID)) {
						return "PRD024";
					}
				}

				DescriptionObject sdDescObj = sd.getDescription(this.session.getCurrentLanguage());
				String sdDesc = (sdDescObj != null) ? sdDescObj.getDescription() : null;
				if (isAddMode(header, sdID)) {
					DescriptionObject dob = new DescriptionObject('I',
							this.session.getCurrentLanguage(),
							(sdDesc != null) ? sdDesc : sd.getCode());

					ArrayList descr = new ArrayList();

					descr.add(dob);

					sd.setAllDescriptions(descr);
				} else if (isUpdateMode(header, sdID)) {
					DescriptionObject descObj = sd
							.getDescription(this.session.getCurrentLanguage());

					if (descObj != null) {
						descObj.setDbFlag('U');
					} else {
						DescriptionObject dob = new DescriptionObject('I',
								this.session.getCurrentLanguage(),
								(sdDesc != null) ? sdDesc : sd.getCode());

						if (sd.getAllDescriptions() == null) {
							ArrayList descr = new ArrayList();

							descr.add(dob);

							sd.setAllDescriptions(descr);
						} else {
							sd.getAllDescriptions().add(dob);
						}
					}

				}

				SizeType st = sd.getSizeType();
				long stID = -1;
				// A size type is only handled when it carries a non-empty code.
				if ((st != null) && (st.getCode() != null) && !(st.getCode().equals(""))) {
					SizeType sizeType = new SizeType();
					try {
						stID = HelperService.getIDByCode("SIZETYPE", "CODE", "SIZETYPE_ID",
								st.getCode());
						sizeType.setID(stID);
						this.pdSizeType.load(sizeType);
						st.setID(sizeType.getID());
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						if (isUpdateMode(header, stID)) {
							return "PRD025";
						}
						// Lookup failed outside update mode, so a new size type is built from the
						// incoming code with usage type 1.
						sizeType.setCode(st.getCode());
						sizeType.setUsageType(1);
					}

					if (st.getDescription(this.session.getCurrentLanguage()) != null) {
						DescriptionObject dob = new DescriptionObject('U',
								this.session.getCurrentLanguage(),
								st.getDescription(this.session.getCurrentLanguage())
										.getDescription());

						ArrayList descr = new ArrayList();

						descr.add(dob);

						sizeType.setAllDescriptions(descr);
					}

					try {
						// stID is still -1 only when the lookup failed, which selects create over
						// store.
						if (stID == -1) {
							this.pdSizeType.create(sizeType);
						} else {
							this.pdSizeType.store(sizeType);
						}
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PRD0271";
					}

				}

				// Clearing the unfinished-length flag on an existing definition is refused while
				// an unfinished size still refers to it.
				if ((isUpdateMode(header, sdID)) && (!sd.isUnfinishedLength()
						&& sd.isUnfinishedLength() != sizeDef.isUnfinishedLength())) {
					if (this.pdSizeDefinition.getUnfinishedSizeID(sdID) >= 0) {
						return "PRD026";
					}

				}

				if ((sd.getUnfinishedSizeDefinition() != null)) {
					try {
						// Reuses sdID, so the add/update mode checks at 173 and 178 use the ID of
						// the unfinished definition, not of sd.
						sdID = HelperService.getIDByCode("SIZEDEFINITION", "CODE",
								"SIZEDEFINITION_ID", sd.getUnfinishedSizeDefinition().getCode());
						if (!(sd.isUnfinishedLength())) {

							return "PRD027";
						}
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						this.sdResult = null;
						return "PRD024";
					}
				}

				try {
					if (isAddMode(header, sdID)) {

						this.pdSizeDefinition.create(sd);

					}
					if (isUpdateMode(header, sdID)) {

						this.pdSizeDefinition.store(sd);
					}
					// The code is blanked after persisting, so entries in sdResult carry an empty
					// code.
					sd.setCode("");
					this.sdResult.add(sd);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					this.sdResult = null;
					return "PRD0271";
				}
			}
			return "";

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			this.sdResult = null;
			return "PRD0271";
		}
	}

	/**
	 * With no list and an approval date, returns all orders matched by that date; otherwise checks
	 * each listed order. In confirmation mode only orders with status code "10" or "20" pass.
	 */
	public String getErrorCodePurchaseOrder(ArrayList poList, Session session, Date dateApproval,
			boolean confirmation) {
		try {
			// Nothing to do without list, date or confirmation.
			if ((poList == null) && (dateApproval == null) && !(confirmation)) {
				return "";
			}
			this.poResult = new ArrayList();

			if ((!(confirmation)) && ((poList == null) || (poList.size() <= 0))
					&& (dateApproval != null)) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("approvalDate", 4, dateApproval, 9);

				ArrayList pdResult = this.pdPurchaseOrderHeader.getCollection(sc);
				Iterator itList = pdResult.iterator();

				while (itList.hasNext()) {
					PurchaseOrderHeader poh = (PurchaseOrderHeader) itList.next();
					try {
						this.pdPurchaseOrderHeader.loadDetails(poh);
						this.poResult.add(poh);
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PUR001";
					}
				}

				pdResult = null;

				return "";
			}
			// Reached with a null poList when confirmation is true; the resulting exception is
			// caught below and reported as "PRD0271".
			Iterator itList = poList.iterator();

			while (itList.hasNext()) {
				PurchaseOrderHeader poh = (PurchaseOrderHeader) itList.next();

				if ((poh.getBusinessUnit() == null) || (poh.getBusinessUnit().getCode().equals(""))) {
					return "BUN001";
				}
				String code = poh.getBusinessUnit().getCode();
				long buID = -1;
				try {
					buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", code);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "BUN001";
				}

				try {
					// Only an exception counts as failure here; the returned value is not checked.
					this.pdBusinessUnitPerUserGroup.isExistingRecord(buID,
							session.getSysUserProfile().getUserGroup().getID());
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "BUN003";
				}
				long id = -1;
				try {
					id = this.pdPurchaseOrderHeader
							.findUniqueByNumberAndBusinessUnit(poh.getPurchaseOrderNumber(), buID);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					return "PUR001";
				}
				if (id >= 0) {
					try {
						PurchaseOrderHeader poheader = new PurchaseOrderHeader(id);
						this.pdPurchaseOrderHeader.load(poheader);
						// compareSQLDates >= 0 keeps only orders whose approval date is not before
						// dateApproval; with confirmation set this branch never runs.
						if ((!(confirmation)) && (ABSUtil.compareSQLDates(
								poheader.getApprovalDate(), dateApproval) >= 0)) {
							this.pdStockRoom.load(poheader.getStockRoom());
							this.pdSupplier.load(poheader.getSupplier());
							this.pdBusinessUnit.load(poheader.getBusinessUnit());
							this.poResult.add(poheader);
						}

						if (confirmation) {
							if ((poheader.getStatus().getCode().equals("10"))
									|| (poheader.getStatus().getCode().equals("20"))) {
								this.poResult.add(poheader);
							} else {
								return "PUR002";
							}

						}

					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						return "PUR001";
					}
				} else {
					return "PUR001";
				}
			}
			return "";

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			this.sdResult = null;
			return "PRD0271";
		}
	}

	protected boolean isNotNull(String obj) {
		return ((obj == null) || (obj.equals(""))) ? false : true;
	}

	/**
	 * Resolves the i-th modification group code to its ID and sets a 1-based sequence, e.g. i = 0
	 * gives 1. An index out of range or a null entry is skipped and returns "".
	 */
	private String getModificationGroups(Product prod, int i, boolean addMode) {
		if ((prod.getAllModificationGroups() != null) && (i < prod.getAllModificationGroups().size())
				&& (prod.getAllModificationGroups().get(i) != null)) {
			ProductModificationGroup mg = (ProductModificationGroup) prod.getAllModificationGroups()
					.get(i);
			try {
				long id = HelperService.getIDByCode("MODIFICATIONGROUP", "CODE",
						"MODIFICATIONGROUP_ID", mg.getCode());
				mg.setID(id);
				mg.setSequenceNumber((short) (i + 1));
				prod.getAllModificationGroups().set(i, mg);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
				return "PRD064";
			}
		}
		return "";
	}
}
