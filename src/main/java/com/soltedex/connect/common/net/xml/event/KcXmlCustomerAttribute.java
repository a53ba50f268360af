package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;
import com.soltedex.connect.common.net.xml.KcXmlException;

import org.w3c.dom.Element;

/**
 * A Customer Attribute is an attribute that contains information about a customer.
 *
 * <p> The attribute is looked up by name in the Attributes Table; its value is saved for the customer.
 * Encrypted values are decrypted when the element is read.</p>
 *
 * @See KcXmlCustomer
 **/

final class KcXmlCustomerAttribute extends KcXmlAttribute
{

	KcXmlCustomerAttribute(Element element) throws KcXmlException
	{
		super(element);
		// Blank values are left as they are, because an empty string does not need decrypting.
		if (this.isEncrypted() && this.value!=null && this.value.length()>0) //encrypted and also if it's not blank
		{
			decryptValue();
		}
	}

	private void decryptValue() throws KcXmlException
	{
		try
		{
			CryptoProvider cp = CryptoProviderFactory.getCryptoProvider();
			// The incoming value is expected to be Base64 text; any crypto failure is rethrown as
			// a KcXmlException.
			this.value = cp.decryptFromBase64Encoded(this.getValue());
		}
		catch (CryptoException ce)
		{
			throw new KcXmlException(ce);
		}
	}

	void save(TransactionManager tm, CustomerRow customer, long companyId)	throws KcXmlException
	{
		String value = getValue();

		// Blank values are skipped, so an existing stored value is never cleared by an empty
		// attribute.
		if (value == null || value.trim().length() == 0)
			return;

		AttributeRow attributeRow = (AttributeRow) AttributeTable.getInstance().getRowByName(getName(), companyId, true);
		if (attributeRow == null)
			throw new KcXmlException("Customer attribute " + this + " not found!");

		// An existing attribute row for this customer is overwritten; a missing one is created.
		BaseCustAttributesRow detail = BaseCustAttributesTable.getInstance(attributeRow).getRow(customer, attributeRow);
		if (detail == null)
		{
			detail = BaseCustAttributesTable.getInstance(attributeRow).createRow(customer, attributeRow);
			detail.setAttributeID(attributeRow.getID());
			detail.setCustomerID(customer.getID());
		}

		detail.setProcess("EL");
		detail.setValue(getValue());

		detail.update(tm);
	}
}
