package com.soltedex.connect.reports;

import java.io.File;

import net.sf.jasperreports.engine.util.FileResolver;

/**
 * Resolves the files a report refers to (images, subreports...) in the folder of the report
 * registry cache where the report itself was written. A subreport named by its compiled (.jasper)
 * file is compiled from the .jrxml file of the same name when it is not compiled yet.
 */
public class ReportRegistryFileResolver implements FileResolver
{
	private File folder;

	/**
	 * @param folder the folder of the report being rendered
	 */
	public ReportRegistryFileResolver(File folder)
	{
		this.folder = folder;
	}

	/**
	 * @param fileName an absolute name, or a name relative to the report folder
	 * @return the file, or null if there is none of that name
	 */
	public File resolveFile(String fileName)
	{
		File file = new File(fileName);
		if (!file.isAbsolute())
		{
			file = new File(folder, fileName);
		}
		if (!file.exists() && fileName.endsWith(".jasper"))
		{
			// Drops ".jasper" and adds ".jrxml" to the resolved path, so "sub/a.jasper" is
			// compiled from "sub/a.jrxml" in the same folder.
			String jrxml = file.getPath().substring(0, file.getPath().length() - ".jasper".length()) + ".jrxml";
			if (new File(jrxml).exists())
			{
				// The compiled report is written to the path that was asked for, so the check
				// below can find it.
				ReportsBridge.compileReport(jrxml, file.getPath());
			}
		}
		// Tested again because compiling may not have produced the file; the caller then gets
		// null.
		return file.exists() ? file : null;
	}
}
