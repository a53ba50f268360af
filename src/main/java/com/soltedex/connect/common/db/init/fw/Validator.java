package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.exception.ValidationException;

/**
 * Validates data that lives outside the database, such as referenced files, for one company.
 */
public interface Validator {
	/**
	 * Performs table object validation with external resources (files), which are
	 * not stored in the database.
	 */
	public void validateExternalData(CompanyRow companyRow)
			throws ValidationException;
}
