/*
 * Sorts invoice lines for an invoice through a chain of tie-breakers, where each step runs only
 * when every earlier step returned 0. The first key is the sequence position that invoiceEntities
 * gives the line's type, or its parent's type when it has one. The later keys are product-line
 * wearer number and wearer-employment grouping, product group, the special code, line number or
 * code depending on type numbers, and finally whether the line has a parent type. spCode is fixed
 * at construction and switches the special-code step on or off.
 */
package obvatia.bl.invgen.comparator;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.invgen.InvoiceEntities;

import java.util.Comparator;

public class ComparatorInvoiceLine implements Comparator<InvoiceLine>
{
	InvoiceEntities invoiceEntities;
	String			spCode;

	/**
	 * Builds a comparator with a null spCode, which turns off the special-code step.
	 */
	ComparatorInvoiceLine(InvoiceEntities	invoiceEntities)
	{
		this(invoiceEntities, null);
	}
	public ComparatorInvoiceLine(InvoiceEntities	invoiceEntities, String spCode)
	{
		this.invoiceEntities = invoiceEntities;
		this.spCode = spCode;
	}
	@Override
	public int compare(InvoiceLine invoiceLine1, InvoiceLine invoiceLine2) {
		// A line with a parent type is placed by the parent's type, so a child line sorts inside
		// its parent's type group and not under its own type.
		InvoiceLineType	type1 = (invoiceLine1.getParentInvoiceLineType() == null ? invoiceLine1.getInvoiceLineType() : invoiceLine1.getParentInvoiceLineType());
		InvoiceLineType	type2 = (invoiceLine2.getParentInvoiceLineType() == null ? invoiceLine2.getInvoiceLineType() : invoiceLine2.getParentInvoiceLineType());
		int			compValue;
		
		// +++++++++++++++++++++++++++++++++++++
		// + Compare first on invoice line type + 
		// +++++++++++++++++++++++++++++++++++++
		// Compare based on invoice line type
		compValue = compareNumbers(invoiceEntities.getInvoiceLineSequence(type1.getType()), invoiceEntities.getInvoiceLineSequence(type2.getType()));
		// Positions come from invoiceEntities keyed by type number, and the lower position sorts
		// first; for example positions 3 and 5 give -1.
		if (compValue != 0)
			return (compValue);
		
		if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct)
		{
			InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct )invoiceLine1;
			InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct )invoiceLine2;
			// A missing employment or wearer counts as wearer number 0, so such lines group
			// together, ordered against the others by that 0.
			long 	wn1 = (invoiceLineProduct1.getWearerEmployment() != null && invoiceLineProduct1.getWearerEmployment().getWearer() != null ? invoiceLineProduct1.getWearerEmployment().getWearer().getWearerNumber() : 0);
			long	wn2 = (invoiceLineProduct2.getWearerEmployment() != null && invoiceLineProduct2.getWearerEmployment().getWearer() != null ? invoiceLineProduct2.getWearerEmployment().getWearer().getWearerNumber() : 0);
			
			// Compare on WearerNumber
			compValue = compareNumbers(wn1, wn2);
			if (compValue != 0)
				return (compValue);
		}
		
		// These checks use each line's own type, not its parent's. Two type 1, subtype 2 lines
		// with the same employment and the same line number compare equal at once. Otherwise,
		// within one employment, a type 1, subtype 2 line goes before any line whose type isn't 1.
		if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct)
		{
			InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct )invoiceLine1;
			InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct )invoiceLine2;
			// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			// + Compare on WearerEmployment, ILPT.Type and ILPT.SubType +
			// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			if (invoiceLineProduct1.getInvoiceLineType().getType() == 1 &&
				invoiceLineProduct2.getInvoiceLineType().getType() == 1 &&
				invoiceLineProduct1.getWearerEmployment() != null && invoiceLineProduct2.getWearerEmployment() != null &&
				invoiceLineProduct1.getWearerEmployment().equals(	invoiceLineProduct2.getWearerEmployment()) &&
				invoiceLineProduct1.getInvoiceLineSubType() == 2L &&
				invoiceLineProduct2.getInvoiceLineSubType() == 2L &&
				invoiceLineProduct1.getLineNumber() == invoiceLineProduct2.getLineNumber())
				return 0;
			else if (invoiceLineProduct1.getWearerEmployment() != null && invoiceLineProduct2.getWearerEmployment() != null &&
				invoiceLineProduct1.getWearerEmployment().equals( invoiceLineProduct2.getWearerEmployment()))
			{
				if (invoiceLineProduct1.getInvoiceLineType().getType() == 1 &&
					invoiceLineProduct1.getInvoiceLineSubType() == 2L &&
					invoiceLineProduct2.getInvoiceLineType().getType() != 1)
					return -1;
				else if (invoiceLineProduct2.getInvoiceLineType().getType() == 1 &&
					invoiceLineProduct2.getInvoiceLineSubType() == 2L &&
					invoiceLineProduct1.getInvoiceLineType().getType() != 1)
					return 1;
			}
		}
		
		// +++++++++++++++++++++++++++++++++++++
		// + Compare on ProductGroup + 
		// +++++++++++++++++++++++++++++++++++++
		if (invoiceLine1 instanceof InvoiceLineProduct && invoiceLine2 instanceof InvoiceLineProduct)
		{
			// A product group or its code that is null sorts before any non-null code, because
			// compareStrings puts nulls first.
			InvoiceLineProduct invoiceLineProduct1 = (InvoiceLineProduct )invoiceLine1;
			InvoiceLineProduct invoiceLineProduct2 = (InvoiceLineProduct )invoiceLine2;
			// Compare based on Product Group
			compValue = compareStrings((invoiceLineProduct1.getProductGroup() != null ? invoiceLineProduct1.getProductGroup().getCode() : null),
									   (invoiceLineProduct2.getProductGroup() != null ? invoiceLineProduct2.getProductGroup().getCode() : null));
			if (compValue != 0)
				return (compValue);
		}
		
		// +++++++++++++++++++++++++++++++++++++
		// + Compare on spcode + 
		// +++++++++++++++++++++++++++++++++++++
		if (spCode != null && invoiceLine1.getInvoiceLineType().getType() == 16 && invoiceLine2.getInvoiceLineType().getType() == 16)
		{
			// Among type 16 lines, the line whose code equals spCode sorts after the others, and
			// two matching or two non-matching lines fall through. Both codes must be non-null
			// here, since equals is called on them.
			if (invoiceLine1.getCode().equals(spCode) == false && invoiceLine2.getCode().equals(spCode) == true)
				return -1;
			else if (invoiceLine1.getCode().equals(spCode) == true && invoiceLine2.getCode().equals(spCode) == false)
				return 1;
		}
		
		// +++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// + Compare on LineNumber for line type 18              +
		// +++++++++++++++++++++++++++++++++++++++++++++++++++++++
		if (invoiceLine1.getInvoiceLineType().getType() == 18 && invoiceLine2.getInvoiceLineType().getType() == 18)
		{
			compValue = compareNumbers(invoiceLine1.getLineNumber(), invoiceLine2.getLineNumber());
			if (compValue != 0)
				return (compValue);
		}
		
		// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// + Compare on code, unless one of the lines is of type 12 or 18;    +
		// + two lines of type 12 are still compared on code.                 +
		// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		if ((invoiceLine1.getInvoiceLineType().getType() != 12 && invoiceLine2.getInvoiceLineType().getType() != 12 &&
				invoiceLine1.getInvoiceLineType().getType() != 18 && invoiceLine2.getInvoiceLineType().getType() != 18) ||
				(invoiceLine1.getInvoiceLineType().getType() == 12 && invoiceLine2.getInvoiceLineType().getType() == 12))
		{
		// Compare based on Code (e.g. Rentals, Product code)
		compValue = compareStrings(invoiceLine1.getCode(), invoiceLine2.getCode());
		// When the condition above is false, for example a type 12 line against a type 5 line, no
		// code comparison happens and the parent-type step decides.
		if (compValue != 0)
			return (compValue);
		}
		
		// +++++++++++++++++++++++++++++++++++++++++++++
		// + Compare based on ParentInvoiceLineType +
		// +++++++++++++++++++++++++++++++++++++++++++++
		if (invoiceLine1.getParentInvoiceLineType() == null && invoiceLine2.getParentInvoiceLineType() != null)
			return -1;
		else if (invoiceLine1.getParentInvoiceLineType() != null && invoiceLine2.getParentInvoiceLineType() == null)
			return 1;
		
		// Lines without a parent type sort before lines with one. A result of 0 lets a stable sort
		// such as List.sort keep the lines' existing order.
		return (0);
	}

	/**
	 * Returns only -1, 0 or 1 and uses no subtraction, so large longs can't overflow the result.
	 */
	private int compareNumbers(long n1, long n2)
	{
		if (n1 == n2)
			return (0);
		return (n1 < n2 ? -1 : 1);
	}
	/**
	 * Null sorts before any string, and two nulls are equal; otherwise natural String order
	 * applies.
	 */
	private int	compareStrings(String s1, String s2)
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
