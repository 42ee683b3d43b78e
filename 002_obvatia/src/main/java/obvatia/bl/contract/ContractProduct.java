/*
 * The base record for a product assigned to a contract: the contract, product, size definition and
 * finishing method, plus a validity period. The billing, add-billing, budget protection,
 * miscellaneous and order-delivery subclasses extend it, so they share every field and accessor
 * here, and changing a signature here changes all of them.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.contract.DTOContractForContractProduct;

public class ContractProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Contract contract;
	/**
	 * Holds a contract DTO alongside the Contract reference; the two are set independently, and
	 * nothing here keeps them in step.
	 */
	private DTOContractForContractProduct dtoContractForContractProduct;
	private Date endDate;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;
	private Date startDate;

	/**
	 * Passes the id to PersistentObject; the subclasses hand their ids on through this
	 * constructor.
	 */
	public ContractProduct(long id) {
		super(id);
	}

	public ContractProduct() {
	}

	public Contract getContract() {
		return contract;
	}

	public DTOContractForContractProduct getDtoContractForContractProduct() {
		return dtoContractForContractProduct;
	}

	public void setDtoContractForContractProduct(DTOContractForContractProduct dtoContractForContractProduct) {
		this.dtoContractForContractProduct = dtoContractForContractProduct;
	}

	public Date getEndDate() {
		return endDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
