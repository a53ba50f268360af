package com.soltedex.connect.server.sysmon;

class CheckStorage extends SystemCheck
{
	CheckStorage ()
	{	super ("Check storage");
	}

	void check ()
	{	// no storage checks are performed
	}
}
