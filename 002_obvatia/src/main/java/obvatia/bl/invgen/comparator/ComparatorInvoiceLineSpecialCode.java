/*
 * Sorts invoice lines by a fixed chain of keys, where each key runs only when all earlier keys
 * tie. The chain is the type's sequence position from a map taken at construction, product group
 * for product lines, the special code among type 16 lines, and code. After that come size
 * definition and finishing method for product lines, then subtype and amount. As with
 * ComparatorInvoiceLine, a parent type replaces the line's own type in the first step.
 */
package obvatia.bl.invgen.comparator;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ComparatorInvoiceLineSpecialCode implements Comparator<InvoiceLine>, Serializable
{
	/**
	 * Filled by putAll in the constructor, so it holds its own copy of the entries, and later
	 * changes to the caller's map don't change the order.
	 */
	Map<Integer, Integer> invoiceLineSequences = new HashMap<>();
	String			spCode;
	
	/**
	 * Builds a comparator with a null spCode, so the special-code step never applies.
	 */
	ComparatorInvoiceLineSpecialCode(Map<Integer, Integer> invoiceLineSequences)
	{
		this(invoiceLineSequences, null);
	}
	public ComparatorInvoiceLineSpecialCode(Map<Integer, Integer> invoiceLineSequences, String spCode)
	{
		this.invoiceLineSequences.putAll(invoiceLineSequences);
		this.spCode = spCode;
	}
	@Override
	public int compare(InvoiceLine o1, InvoiceLine o2) 
	{
		InvoiceLine invoiceLine1 = o1;
		InvoiceLine invoiceLine2 = o2;
		int	type1 = (invoiceLine1.getParentInvoiceLineType() == null ? invoiceLine1.getInvoiceLineType().getType() : invoiceLine1.getParentInvoiceLineType().getType());
		int	type2 = (invoiceLine2.getParentInvoiceLineType() == null ? invoiceLine2.getInvoiceLineType().getType() : invoiceLine2.getParentInvoiceLineType().getType());
		int	compValue;
		
		// +++++++++++++++++++++++++++++++++++++
		// + Compare first on invoice line type +
		// +++++++++++++++++++++++++++++++++++++
		// Compare based on invoice line type
		compValue = compareNumbers(invoiceLineSequences.get(type1).intValue(), invoiceLineSequences.get(type2).intValue());
		// Every type the lines resolve to must have an entry in the map; otherwise get returns
		// null and intValue throws NullPointerException.
		if (compValue != 0)
			return (compValue);
		
		if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct)
		{
			InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct )invoiceLine1;
			InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct )invoiceLine2;
			
			// Compare based on Product Group
			compValue = compareStrings((invoiceLineProduct1.getProductGroup() != null ? invoiceLineProduct1.getProductGroup().getCode() : null),
									   (invoiceLineProduct2.getProductGroup() != null ? invoiceLineProduct2.getProductGroup().getCode() : null));
			if (compValue != 0)
				return (compValue);
		}
		
		// +++++++++++++++++++++++++++++
		// + Compare based on spcode   +
		// +++++++++++++++++++++++++++++
		if (this.spCode != null && invoiceLine1.getInvoiceLineType().getType() == 16 && invoiceLine2.getInvoiceLineType().getType() == 16)
		{
			// Among type 16 lines, the line whose code equals spCode sorts last. This needs
			// non-null codes on those lines.
			if (invoiceLine1.getCode().equals(this.spCode) == false && invoiceLine2.getCode().equals(this.spCode) == true)
				return -1;
			else if (invoiceLine1.getCode().equals(this.spCode) == true && invoiceLine2.getCode().equals(this.spCode) == false)
				return 1;
		}
		
		// ++++++++++++++++++++++++++++++++++++++++
		// + Compare based on Code (e.g. Rentals, +
		//   Product code)                        +
		// ++++++++++++++++++++++++++++++++++++++++
		compValue = compareStrings(invoiceLine1.getCode(), invoiceLine2.getCode());
		// Unlike ComparatorInvoiceLine, code is compared for every type here, with no exemption
		// for types 12 or 18.
		if (compValue != 0)
			return (compValue);

		if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct)
		{
			InvoiceLineProduct il1 = (InvoiceLineProduct )invoiceLine1;
			InvoiceLineProduct il2 = (InvoiceLineProduct )invoiceLine2;
			
			// Compare based on Size Definition
			if (il1.getSizeDefinition() != null && il2.getSizeDefinition() != null)
			{
				// Size definition is compared only when both lines have one. If either is missing,
				// this step is skipped rather than putting the missing one first.
				compValue = compareStrings(il1.getSizeDefinition().getCode(), il2.getSizeDefinition().getCode());
				if (compValue != 0)
					return (compValue);
			}
			// Compare based on Finishing Method
			if (il1.getFinishingMethod() != null && il2.getFinishingMethod() != null)
			{
				// Finishing method follows the same rule: it is compared only when both lines have
				// one.
				compValue = compareStrings(il1.getFinishingMethod().getCode(), il2.getFinishingMethod().getCode());
				if (compValue != 0)
					return (compValue);
			}
		}

		// Compare based on subType 
		compValue = (invoiceLine1.getInvoiceLineSubType() > invoiceLine2.getInvoiceLineSubType() ? 1 : (invoiceLine1.getInvoiceLineSubType() < invoiceLine2.getInvoiceLineSubType() ? -1 : 0));
		// Subtype and then amount sort in ascending order; for example amounts 10.0 and 12.5 give
		// -1. A full tie returns 0.
		if (compValue != 0)
			return (compValue);
			
		// Compare based on amount 
		compValue = (invoiceLine1.getAmount() > invoiceLine2.getAmount() ? 1 : (invoiceLine1.getAmount() < invoiceLine2.getAmount() ? -1 : 0));
		if (compValue != 0)
			return (compValue);
			
		// Objects are equal
		return 0;
	}

	/**
	 * Protected, so subclasses can reuse the same null-first and three-valued comparisons.
	 */
	protected int	compareNumbers(long n1, long n2)
	{
		if (n1 == n2)
			return (0);
		return (n1 < n2 ? -1 : 1);
	}
	protected int	compareStrings(String s1, String s2)
	{
		if (s1 == null && s2 == null)
			return (0);
		if (s1 == null)
			return (-1);
		if (s2 == null)
			return (1);
		return (s1.compareTo(s2));
	}
}
