package com.soltedex.connect.common.lib;

import java.io.Serializable;

/**
 * First object sent on a new connection between VMs: it names the service (target) that the
 * connection is for, tells whether the client ciphers the stream, and carries the signature of
 * the client VM so that the accepting VM can check that both belong to the same deployment.
 */
public class TargetIdentifier implements Serializable
{
	/**
	 * Both VMs must have the same value, or the accepting VM cannot read identifiers sent by a VM
	 * with a differing class.
	 */
	static final long serialVersionUID = 1L;

	private String targetName;
	private boolean cipheredStream;
	private Signature signature;

	/**
	 * @param targetName name of the service the connection is for
	 * @param cipheredStream whether the client side of the stream is ciphered
	 */
	public TargetIdentifier(String targetName, boolean cipheredStream)
	{
		this.targetName = targetName;
		this.cipheredStream = cipheredStream;
		// Taken when the object is built, so it is always the signature of the VM that builds and
		// sends it.
		this.signature = NodeVM.getInstance().getSignature();
	}

	public boolean isCipheredStream()
	{
		return cipheredStream;
	}

	/**
	 * @return the signature of the VM that opened the connection
	 */
	public Signature getSignature()
	{
		return signature;
	}

	/**
	 * @return the target name, which the acceptor uses to find the owner of the connection
	 */
	public String toString()
	{
		return targetName;
	}
}
