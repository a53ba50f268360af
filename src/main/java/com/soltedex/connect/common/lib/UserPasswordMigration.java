package com.soltedex.connect.common.lib;

import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;
import com.soltedex.connect.common.lib.crypto.OldConnectCryptoProvider;

/**
 * Re-encrypts the passwords of the users with the crypto provider configured now
 * (crypto.properties), reading the stored values in the old Connect format. Run through
 * "CryptoUtil -migrate" once, after the provider has been changed.
 */
public final class UserPasswordMigration
{
	private UserPasswordMigration()
	{
	}

	/**
	 * Migrates every user password that the configured provider cannot read yet. Passwords that
	 * it can already decrypt were migrated before and are left alone, so a second run changes
	 * nothing.
	 *
	 * @throws CryptoException if the configured provider cannot be loaded
	 */
	public static void migrate() throws CryptoException
	{
		CryptoProvider current = CryptoProviderFactory.getCryptoProvider();
		// The old provider reads every stored value, so the readability check below would skip
		// them all anyway.
		if (current instanceof OldConnectCryptoProvider)
		{
			System.out.println("The configured crypto provider is the old Connect one: nothing to migrate.");
			return;
		}
		OldConnectCryptoProvider old = new OldConnectCryptoProvider();
		DataRowArray rows = UserTable.getInstance().getRows();
		int migrated = 0;
		for (int i = 0; i < rows.size(); i++)
		{
			UserRow row = (UserRow) rows.elementAt(i);
			String stored = row.getPasswordNoDecryption();
			// Empty values hold no password. A value the current provider already decrypts counts
			// as migrated, which makes a second run change nothing.
			if (stored.length() == 0 || isReadable(current, stored))
			{
				continue;
			}
			// setPassword gets the plain text read with the old provider. A CryptoException here
			// leaves migrate before rows.update() is reached.
			row.setPassword(old.decryptFromBase64Encoded(stored));
			migrated++;
		}
		// One update for all rows, after the loop.
		rows.update();
		System.out.println("Migrated the passwords of " + migrated + " of " + rows.size() + " users.");
	}

	private static boolean isReadable(CryptoProvider provider, String stored)
	{
		try
		{
			provider.decryptFromBase64Encoded(stored);
			return true;
		}
		catch (CryptoException e)
		{
			return false;
		}
	}
}
