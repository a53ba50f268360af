/*
 * Locates the setup XML file and answers which definition files belong to a named table object.
 * setSetupURI stores a static home directory and builds the file path as home directory +
 * "/install/" + file name. On the first query a SetupParser is created with that path; it parses
 * the file once into business types, each holding table objects with a name and their resolved
 * locations, and caches the result. Call setSetupURI before the first query, because the parser
 * and its parsed data are kept in static fields for all later calls.
 */
package com.soltedex.connect.common.db.init.fw;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class that parses the setup file to determine the actions
 * for creating a list of table objects within a given business type.
 */
public final class Setup {
	/**
	 * The instance is created on the first call and reused afterwards; the fields it works with
	 * are static, so all callers share the same URI and parser.
	 */
	public static Setup getInstance() {
		if (setup == null) {
			setup = new Setup();
		}
		return setup;
	}

	/**
	 * Returns a VArray of all the business type names in the setup
	 * file.
	 * 
	 * @return VArray of business type names
	 */
	public VArray getBusinessTypeNames() throws ParseException,
			ValidationException {
		// The parser takes the URI current at this moment and keeps it for all later calls.
		if (parser == null) {
			parser = new SetupParser(uri);
		}

		// getData parses the file only on its first successful call and returns the same cached
		// VArray afterwards.
		VArray businessTypeSetups = parser.getData();
		VArray btNames = new VArray();

		for (int i = 0; i < businessTypeSetups.size(); i++) {
			SetupParser.BusinessTypeSetup btSetup = (SetupParser.BusinessTypeSetup) businessTypeSetups
					.elementAt(i);
			// A business type without a Business-Type-Name child adds null here.
			btNames.addElement(btSetup.name);
		}
		return btNames;
	}

	/**
	 * Returns the URIs of the given table object.
	 * 
	 * @param tableObjectName
	 */
	public VArray getURIs(String tableObjectName) throws ParseException,
			ValidationException {
		if (parser == null) {
			parser = new SetupParser(uri);
		}

		VArray businessTypeSetups = parser.getData();

		boolean matched = false;
		VArray fileNames = new VArray();

		// The search stops at the first table object with this name across all business types, so
		// later entries with the same name are never used.
		for (int i = 0; i < businessTypeSetups.size() && !matched; i++) {
			SetupParser.BusinessTypeSetup btSetup = (SetupParser.BusinessTypeSetup) businessTypeSetups
					.elementAt(i);

			for (int j = 0; j < btSetup.tableObjectSetups.size() && !matched; j++) {
				SetupParser.TableObjectSetup toSetup = (SetupParser.TableObjectSetup) btSetup.tableObjectSetups
						.elementAt(j);
				String toName = toSetup.name;

				if (toName.equals(tableObjectName)) {
					matched = true;

					// Locations are already full paths, made by createURI during parsing; a
					// matched entry with no Location yields an empty VArray.
					for (int k = 0; k < toSetup.locations.size(); k++) {
						String fileName = (String) toSetup.locations
								.elementAt(k);
						fileNames.addElement(fileName);
					}
				}
			}
		}

		// An unknown name is logged and thrown; the message and file name carry the setup file
		// path, not the name requested.
		if (!matched) {
			ValidationException ve = new ValidationException(
					"Invalid Table Object name specified in: " + uri);
			ve.setFileName(uri);
			ve.writeToLog();
			throw ve;
		}

		return fileNames;
	}

	/**
	 * Returns the filename of the given table object.
	 * 
	 * @param tableObjectName
	 */
	public String getFileName(String tableObjectName) throws ParseException,
			ValidationException {
		if (parser == null) {
			parser = new SetupParser(uri);
		}

		VArray businessTypeSetups = parser.getData();

		String fileName = null;
		boolean matched = false;

		for (int i = 0; i < businessTypeSetups.size() && !matched; i++) {
			SetupParser.BusinessTypeSetup btSetup = (SetupParser.BusinessTypeSetup) businessTypeSetups
					.elementAt(i);

			for (int j = 0; j < btSetup.tableObjectSetups.size() && !matched; j++) {
				SetupParser.TableObjectSetup toSetup = (SetupParser.TableObjectSetup) btSetup.tableObjectSetups
						.elementAt(j);
				String toName = toSetup.name;

				if (toName.equals(tableObjectName)) {
					matched = true;
					// Only the first Location is returned, whereas getURIs returns all of them.
					fileName = (String) toSetup.locations.elementAt(0);
				}
			}
		}

		if (!matched) {
			ValidationException ve = new ValidationException(
					"Invalid Table Object name specified in: " + uri);
			ve.setFileName(uri);
			ve.writeToLog();
			throw ve;
		}

		return fileName;
	}

	/**
	 * homeDir must be set before createURI runs, because createURI reads it; for example
	 * "/opt/app" and "setup.xml" give "/opt/app/install/setup.xml".
	 */
	public void setSetupURI(String homeDir, String fileName) {
		Setup.homeDir = homeDir;
		uri = createURI(fileName);
	}

	public String getSetupURI() {
		return uri;
	}

	/**
	 * Plain concatenation with no separator handling, so homeDir should not end in a slash; it
	 * must be non-null, since StringBuffer(String) rejects null.
	 */
	private String createURI(String fileName) {
		StringBuffer buffer = new StringBuffer(homeDir);
		buffer.append(installDir);
		buffer.append(fileName);
		return new String(buffer);
	}

	private Setup() {
	};

	private static String homeDir = null;;
	private static String installDir = "/install/";

	private static Setup setup = null;
	private static String uri = null;
	private static SetupParser parser = null;

	/* Setup file parser */
	private final class SetupParser {
		public final class BusinessTypeSetup {
			public String name;
			public VArray tableObjectSetups;
		}

		public final class TableObjectSetup {
			public String name;
			public VArray locations;
		}

		private VArray businessTypeSetups;
		/**
		 * Copy of the path passed in, used for parsing and error messages even if Setup.uri
		 * changes later.
		 */
		private String uri;

		public SetupParser(String uri) {
			this.uri = uri;
		}

		/**
		 * Retrieves the business type name, the table object name, and
		 * locations of the table object definition XML file.
		 */
		public VArray getData() throws ParseException {
			// Cached result; once set, the file is not read again.
			if (businessTypeSetups != null) {
				return businessTypeSetups;
			}

			try {
				if (uri == null || uri.trim().length() == 0) {
					ParseException pe = new ParseException(
							"Empty or null URI for Setup file");
					pe.writeToLog();
					throw pe;
				}

				NonValidatingDOMParser parser = new NonValidatingDOMParser();
				Document document = parser.parse(uri);
				businessTypeSetups = new VArray();
				// Business-Type elements are found at any depth, in document order.
				NodeList businessTypes = document
						.getElementsByTagName(SeedXMLTags.TAG_BUSINESS_TYPE);

				for (int i = 0; i < businessTypes.getLength(); i++) {
					Node businessType = businessTypes.item(i);
					BusinessTypeSetup btSetup = new BusinessTypeSetup();
					btSetup.tableObjectSetups = new VArray();
					NodeList btAttrs = businessType.getChildNodes();

					// Only direct children are checked; text and whitespace nodes have names such
					// as "#text" and fall through both branches.
					for (int j = 0; j < btAttrs.getLength(); j++) {
						Node btAttr = btAttrs.item(j);
						String attrName = btAttr.getNodeName();

						// If there are several name children, the last one wins.
						if (attrName.equals(SeedXMLTags.TAG_BUSINESS_TYPE_NAME)) {
							if (btAttr.hasChildNodes() == false) {
								ParseException pe = new ParseException(
										"Missing Business Type name for "
												+ attrName + " in: " + uri);
								pe.setFileName(uri);
								pe.writeToLog();
								throw pe;
							}

							// Takes the value of the first child node, normally the element's
							// text.
							String xmlValue = (btAttr.getChildNodes()
									.item(0)).getNodeValue();

							btSetup.name = xmlValue;
						} else if (attrName
								.equals(SeedXMLTags.TAG_TABLE_OBJECT)) {
							TableObjectSetup toSetup = createTableObjectSetup(btAttr);
							btSetup.tableObjectSetups.addElement(toSetup);
						}
					}

					// Added even when it has no name or no table objects.
					businessTypeSetups.addElement(btSetup);
				}

				return businessTypeSetups;
			} catch (KcXmlException kxe) {
				// XML parser failures are rethrown as ParseException with the file path and
				// logged, so callers see one exception type.
				ParseException pe = new ParseException(kxe.toString());
				pe.setFileName(uri);
				pe.writeToLog();
				throw pe;
			}
		}

		/**
		 * Builds one table object from its direct children: the last Name child sets the name, and
		 * each Location child is appended in order after createURI resolves it, so "seed/a.xml"
		 * becomes homeDir + "/install/seed/a.xml".
		 */
		private TableObjectSetup createTableObjectSetup(Node tableObject)
				throws ParseException {
			NodeList toAttrs = tableObject.getChildNodes();
			TableObjectSetup toSetup = new TableObjectSetup();
			toSetup.locations = new VArray();

			for (int i = 0; i < toAttrs.getLength(); i++) {
				Node toAttr = toAttrs.item(i);
				String attrName = toAttr.getNodeName();

				if (attrName.equals(SeedXMLTags.TAG_TABLE_OBJECT_NAME)) {
					if (toAttr.hasChildNodes() == false) {
						ParseException pe = new ParseException(
								"Missing Table Object name for " + attrName
										+ " in: " + uri);
						pe.setFileName(uri);
						pe.writeToLog();
						throw pe;
					}

					String xmlValue = toAttr.getChildNodes().item(0)
							.getNodeValue();

					toSetup.name = xmlValue;
				} else if (attrName
						.equals(SeedXMLTags.TAG_TABLE_OBJECT_LOCATION)) {
					if (toAttr.hasChildNodes() == false) {
						ParseException pe = new ParseException(
								"Missing Table Object location for " + attrName
										+ " in: " + uri);
						pe.setFileName(uri);
						pe.writeToLog();
						throw pe;
					}

					String xmlValue = toAttr.getChildNodes().item(0)
							.getNodeValue();

					toSetup.locations.addElement(createURI(xmlValue));
				}
			}

			return toSetup;
		}
	}
}
