package com.soltedex.connect.common.net.smtp;

import com.solritra.smtp.protocol.AsciiString;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The text of an outgoing email as it is built, and its DomainKeys or DKIM signature.
 * The signing algorithm (MS.EmailSigningAlgorithm) is 1 for DomainKeys with "simple"
 * canonicalization, 2 for DomainKeys with "nofws" canonicalization and 3 for DKIM with
 * "simple/simple" canonicalization; the key (MS.SigningKey) is a Base64 PKCS#8 RSA private key.
 */
public class CanonicalizedEmail extends AsciiString
{
	private static final int DOMAINKEYS_SIMPLE = 1;
	private static final int DOMAINKEYS_NOFWS = 2;
	private static final int DKIM_SIMPLE = 3;

	private int algorithm = 0;
	private PrivateKey key = null;

	/** Length of the text when the initial header block ended, or -1 if not marked yet. */
	private int endOfInitialHeader = -1;

	/**
	 * @param capacity the initial capacity of the text buffer
	 */
	public CanonicalizedEmail(int capacity)
	{
		super(capacity);
	}

	/**
	 * Prepares signing.
	 *
	 * @param algorithm 1, 2 or 3 (see the class comment)
	 * @param base64Key the Base64 PKCS#8 RSA private key; PEM armour lines are allowed
	 * @throws EmailSigningException if the algorithm is unknown or the key cannot be read
	 */
	public void init(int algorithm, String base64Key) throws EmailSigningException
	{
		if (algorithm < DOMAINKEYS_SIMPLE || algorithm > DKIM_SIMPLE)
		{
			throw new EmailSigningException("Unknown email signing algorithm: " + algorithm);
		}
		if (base64Key == null || base64Key.trim().length() == 0)
		{
			throw new EmailSigningException("No signing key");
		}
		try
		{
			String body = base64Key.replaceAll("-----[A-Z ]+-----", "");
			byte[] der = Base64Decoder.decode(body);
			key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		catch (GeneralSecurityException e)
		{
			throw new EmailSigningException("Invalid signing key: " + e.getMessage(), e);
		}
		this.algorithm = algorithm;
	}

	/**
	 * Empties the text for the next message.
	 */
	public void clear()
	{
		super.clear();
		endOfInitialHeader = -1;
	}

	/**
	 * Marks that the header block of the message ends at the current end of the text, and writes
	 * the empty line that ends it.
	 */
	public void markEndOfInitialHeader()
	{
		endOfInitialHeader = toString().length();
		appendCRLF();
	}

	/**
	 * Signs the message and returns the signature header field to write before it.
	 *
	 * @param domain the signing domain (d=)
	 * @param selector the DNS selector of the public key (s=)
	 * @param bodyText the message body
	 * @param headerText the header fields that are signed, each ended by CRLF except maybe the
	 *        last
	 * @return the signature header field, ended by CRLF
	 * @throws EmailSigningException if signing was not initialized, the header text does not end
	 *         where the header block was marked, or signing fails
	 */
	public String getSignatureHeader(String domain, String selector, String bodyText, String headerText) throws EmailSigningException
	{
		if (key == null)
		{
			throw new EmailSigningException("Email signing was not initialized");
		}
		if (endOfInitialHeader >= 0 && headerText.length() > endOfInitialHeader)
		{
			throw new EmailSigningException("The signed headers run past the end of the message header");
		}
		List<String> fields = splitFields(headerText);
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < fields.size(); i++)
		{
			String field = fields.get(i);
			names.append((i == 0) ? "" : ":").append(field.substring(0, field.indexOf(':')).trim());
		}
		try
		{
			if (algorithm == DKIM_SIMPLE)
			{
				return signDkim(domain, selector, bodyText, fields, names.toString());
			}
			boolean nofws = (algorithm == DOMAINKEYS_NOFWS);
			StringBuffer data = new StringBuffer();
			for (int i = 0; i < fields.size(); i++)
			{
				data.append(nofws ? removeFws(unfold(fields.get(i))) : fields.get(i)).append("\r\n");
			}
			data.append("\r\n");
			String body = nofws ? removeFws(bodyText) : bodyText;
			data.append(trimEmptyLines(body));
			String signature = sign("SHA1withRSA", data.toString());
			return "DomainKey-Signature: a=rsa-sha1; s=" + selector + "; d=" + domain + "; c=" + (nofws ? "nofws" : "simple") + "; q=dns; h=" + names + ";\r\n\tb=" + signature + "\r\n";
		}
		catch (GeneralSecurityException e)
		{
			throw new EmailSigningException("Signing failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Signs as DKIM (RFC 6376) with rsa-sha256 and simple/simple canonicalization.
	 */
	private String signDkim(String domain, String selector, String bodyText, List<String> fields, String names) throws GeneralSecurityException
	{
		byte[] bodyHash = MessageDigest.getInstance("SHA-256").digest(trimEmptyLines(bodyText).getBytes(StandardCharsets.ISO_8859_1));
		String header = "DKIM-Signature: v=1; a=rsa-sha256; c=simple/simple; d=" + domain + "; s=" + selector + "; h=" + names + "; bh=" + java.util.Base64.getEncoder().encodeToString(bodyHash) + "; b=";
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < fields.size(); i++)
		{
			data.append(fields.get(i)).append("\r\n");
		}
		data.append(header);
		return header + sign("SHA256withRSA", data.toString()) + "\r\n";
	}

	private String sign(String algorithmName, String data) throws GeneralSecurityException
	{
		java.security.Signature signer = java.security.Signature.getInstance(algorithmName);
		signer.initSign(key);
		signer.update(data.getBytes(StandardCharsets.ISO_8859_1));
		return java.util.Base64.getEncoder().encodeToString(signer.sign());
	}

	/**
	 * Splits header text into fields, each with its folded continuation lines and without its
	 * final CRLF.
	 */
	private static List<String> splitFields(String headerText)
	{
		List<String> fields = new ArrayList<String>();
		String[] lines = headerText.split("\r\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			if (line.length() == 0)
			{
				continue;
			}
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && fields.size() > 0)
			{
				fields.set(fields.size() - 1, fields.get(fields.size() - 1) + "\r\n" + line);
			}
			else if (line.indexOf(':') > 0)
			{
				fields.add(line);
			}
		}
		return fields;
	}

	private static String unfold(String field)
	{
		return field.replace("\r\n", "");
	}

	/**
	 * Removes the spaces and tabs ("nofws" canonicalization); line ends stay.
	 */
	private static String removeFws(String text)
	{
		return text.replaceAll("[ \t]", "");
	}

	/**
	 * Reduces the empty lines at the end of the body to none, the body ending with one CRLF; an
	 * empty body becomes a single CRLF.
	 */
	private static String trimEmptyLines(String body)
	{
		String trimmed = body;
		while (trimmed.endsWith("\r\n\r\n"))
		{
			trimmed = trimmed.substring(0, trimmed.length() - 2);
		}
		if (!trimmed.endsWith("\r\n"))
		{
			trimmed = trimmed + "\r\n";
		}
		return trimmed;
	}

	/**
	 * Decodes Base64 content, e.g. event attachments; characters outside the Base64 alphabet,
	 * such as line breaks, are skipped.
	 */
	public static class Base64Decoder
	{
		public static byte[] decode(String encoded)
		{
			return java.util.Base64.getMimeDecoder().decode(encoded);
		}
	}
}
