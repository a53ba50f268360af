/*
 * Command-line tool that walks a folder tree of JSP files, requests each page from a running
 * server over plain HTTP and records the pages whose response contains a compile-error marker.
 * main takes the root folder and a URL prefix. execute stores both, then recurses from "/" with
 * paths relative to the root, and fetchURL performs the GET over a raw socket. Pages with errors
 * are appended to gui_compile.html in the working directory, so output from earlier runs stays in
 * the file.
 */
package com.soltedex.connect.gui.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

public class GuiBuilder {

	public static void main(String [] args) {
		if ( args.length < 2 ) {
			System.err.println("expected folder as argument");
			return;
		}
		try {
			// args[0] is the document root and args[1] the URL prefix placed before each relative
			// path.
			new GuiBuilder().execute(args[0],args[1],true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// attributes
	private String outputFile="gui_compile.html";
	private String prefix;
	private String docs;

	private static final String compileError = "allaire.jrun.scripting.DefaultCFE";
	private static final String title = "500 Internal Server Error";

	// methods
	private void execute(String folder, String prefix,boolean start) throws Exception {
		File docsFolder = new File(folder);
		// Every relative folder path in the walk is resolved against this root.
		docs = docsFolder.getCanonicalPath();

		System.out.println("Root: " + docs + "\n");

		this.prefix = prefix;

		// root recursive execution
		execute("/");
	}

	/**
	 * folder is relative to the root and starts and ends with '/', so prefix P, folder "/camp/"
	 * and file "list.jsp" give the URL P + "/camp/list.jsp". All files of a folder are handled
	 * before any of its subfolders.
	 */
	private void execute(String folder) throws Exception {
		System.out.println("\nfolder: " + folder);

		// get all the files and directories in this folder
		File curfolder = new File(docs,folder);
		String[] list = curfolder.list();
		Vector subfolders= new Vector();

		for ( int i=0; i < list.length ; ++i ) {
			File item = new File(curfolder,list[i]);

			// collect folder for later recursive calls
			if ( item.isDirectory() ) {
				subfolders.addElement( item );
			} else {
				String itemName = item.getName();
				String url = prefix + folder + itemName;

				if(url.endsWith(".jsp")){
					System.out.println(itemName);

					// Opened in append mode for each JSP, so every page adds to the same report
					// file.
					PrintWriter out = new PrintWriter( new FileOutputStream( outputFile, true) );

					try {
						// fetch the page contents
						String page = fetchURL( url );

						// Only responses containing the marker are written; a page without it adds
						// just the two blank lines below.
						if( page.indexOf(compileError) != -1 ) {
							System.out.println("\t *** Errors ***");

							int index = page.indexOf(title);

							if( index != -1) {
								// The error title is replaced by the page's relative path, such as
								// "/camp/list.jsp", so the report shows which JSP failed.
								out.print( page.substring(0,index) );
								out.print(folder + itemName);
								out.print( page.substring(index+title.length()));
							} else {
								// output the page
								out.println( page );
							}
						}
					}catch ( Exception e) {
						// A failed fetch is printed and the walk continues with the next file.
						e.printStackTrace();
					}

					out.println();
					out.println();
					out.flush();
				}
			}
		}

		// recursive loop
		for ( int i = 0 ; i < subfolders.size(); ++ i ) {
			File subfolder = (File) subfolders.elementAt( i );
			execute(folder + subfolder.getName() + "/");
		}
	}


	private String fetchURL( String szURL  ) throws Exception {

		Socket s = null;

		try {
			String request = "";

			// 1st - parse the content string , start
			szURL = szURL.substring(7);
			// The text left after dropping the first seven characters is split at its first '/',
			// so "h:8080/a/b.jsp" gives request path "/a/b.jsp" and host part "h:8080".
			int index = szURL.indexOf('/');

			if( index != -1) {
				request =  szURL.substring(index);
				szURL =  szURL.substring(0,index);
			}

			// determine the port, if given
			int port;
			String host;

			index = szURL.indexOf(':');

			if(index==-1) {
				// With no colon, no port was given and the HTTP default 80 is used.
				port = 80;
				host = szURL;
			} else {
				port = Integer.parseInt(szURL.substring(index+1));
				host = szURL.substring(0,index);
			}

			// HTTP/1.0 has the server close the connection after the response, which lets the body
			// loop end when readLine returns null.
			request = "GET "+ request + " HTTP/1.0\n\n";

			// 2nd - make connection with server
			s = new Socket( host, port );
			OutputStream out = s.getOutputStream();
			out.write( request.getBytes() );
			out.flush();

			// 3rd read contents
			InputStreamReader reader=new InputStreamReader(s.getInputStream());
			BufferedReader in = new BufferedReader( reader, 4048 );

	    String line ;
			// Headers end at the first empty line; everything after it is the page body.
			while (!(line =in.readLine()).equals("")) {
				// skip the response headers
			}

			StringBuffer sb = new StringBuffer(4048);
            while((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }

            in.close();

			return sb.toString();

		}finally {
			// The socket is closed whether the fetch returns or throws.
			if(s!=null)
				s.close();
		}
	}


}
