package com.soltedex.connect.common.lib.crypto;

import static org.junit.Assert.assertEquals;

import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The cipher key tool on a deployment of its own (not active) in the seeded MariaDB that
 * database.properties names.
 */
public class CipherKeyUtilTest
{
	/**
	 * The deployment gets the cipher algorithm, a new key of the given size and the IV of its
	 * mode, which together encrypt and decrypt.
	 */
	@Test
	public void keyAndIvStoredOnDeployment() throws Exception
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
		DeploymentRow row = (DeploymentRow) DeploymentTable.getInstance().createRow();
		row.setName("Ciphered" + System.nanoTime());
		// With status editing, the deployment stays inactive.
		row.setStatus(DeploymentRow.STATUS_EDITING);
		row.update();

		// The arguments are the deployment ID and the algorithm, followed by "#" and the key size
		// in bits.
		CipherKeyUtil.main(new String[] { Long.toString(row.getID()), "AES/CBC/PKCS5Padding#128" });

		DeploymentRow stored = (DeploymentRow) DeploymentTable.getInstance().getRow(row.getID());
		assertEquals("AES/CBC/PKCS5Padding#128", stored.getCipherAlgorithm());
		// 128 bits give a 16-byte key.
		assertEquals(16, stored.getCipherKey().length);
		SecretKeySpec key = new SecretKeySpec(stored.getCipherKey(), "AES");
		// CBC needs an IV. The stored parameter spec is that IV.
		IvParameterSpec iv = new IvParameterSpec(stored.getParameterSpec());
		// The transformation is the part of the stored algorithm before "#".
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] sealed = cipher.doFinal("node to node".getBytes(StandardCharsets.UTF_8));
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		assertEquals("node to node", new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
	}
}
