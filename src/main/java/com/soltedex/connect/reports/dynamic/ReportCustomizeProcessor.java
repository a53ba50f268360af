package com.soltedex.connect.reports.dynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRChild;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRElementGroup;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JRStaticText;
import net.sf.jasperreports.engine.JRTextField;
import net.sf.jasperreports.engine.design.JasperDesign;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportCustomizeProcessor {

	private static final Log logger = LogFactory.getLog(ReportCustomizeProcessor.class);

	/**
	 * Only direct children are visited; nested groups are not walked into.
	 */
	public static void visitElements(JRElementGroup parent, final JRElementVisitor visitor) {
		List<? extends JRChild> sortedList = new ArrayList<JRChild>(parent.getChildren());
		// A visitor that is also a comparator breaks ties between elements with equal x and width.
		final Comparator<JRElement> customComparator = visitor instanceof Comparator ? (Comparator<JRElement>)visitor : null;

		// Sort JRChilds before visiting in order to process them from left to right.
		// This is necessary for proper calculation of width in case of Overlapping.
		Collections.sort(sortedList, new Comparator<JRChild>() {
			@Override
			public int compare(JRChild c1, JRChild c2) {
				if (c1 instanceof JRElement && c2 instanceof JRElement) {
					JRElement o1 = (JRElement)c1;
					JRElement o2 = (JRElement)c2;

					int diff = o1.getX() - o2.getX();
					if (0 == diff) {
						diff = o1.getWidth() - o2.getWidth();
					}
					if (0 == diff && null != customComparator) {
						diff = customComparator.compare(o1, o2);
					}
					return diff;
				}
				// Non-element children are placed after all elements and keep their relative place.
				if (c1 instanceof JRElement) {
					return -1;
				}
				if (c2 instanceof JRElement) {
					return 1;
				}
				return 0;
			}
		});

		if (logger.isDebugEnabled()) {
			// Print elements in the proper order to check sorting.
			debug(null, "****** Sorted List");
			for (JRChild jr : sortedList) {
				if (jr instanceof JRElement) {
					debug((JRElement)jr, " - - - ");
				}
			}
		}

		visitor.start(parent);
		for (JRChild elem : sortedList) {
			if (elem instanceof JRElement) {
				visitor.visit((JRElement)elem);
			}
		}
		visitor.end(parent);
	}

	static void debug(JRElement elem, String messageType) {
		if (logger.isDebugEnabled()) {
			String elemText = getDebugMessage(elem);
			logger.debug(messageType + " " + elemText);
		}
	}

	static String getDebugMessage(JRElement elem) {
		String elemText = "";
		if (elem instanceof JRStaticText) {
			// For a static text with no text and no key, the message is "null".
			elemText = ((JRStaticText)elem).getText();
		}
		if (elem instanceof JRTextField) {
			// A text field without an expression throws NullPointerException here.
			elemText = ((JRTextField)elem).getExpression().getText();
		}
		// Blank text falls back to the key; the null check covers section headers logged with no
		// element.
		if (null != elem && ("" + elemText).trim().isEmpty()) {
			elemText = elem.getKey();
		}
		return elemText;
	}

	/**
	 *
	 * @param reportDesign
	 * @param visitor
	 * @param columnHeaderBand - whether to visit elements in the column header
	 * @param detailBand - whether to visit elements in Detail band
	 * @param columnFooterBand - whether to visit elements in column footer
	 * @param groupNames
	 * @return
	 */
	public static JasperDesign customize(JasperDesign reportDesign, JRElementVisitor visitor,
			boolean columnHeaderBand, boolean detailBand, boolean columnFooterBand, String... groupNames) {
		JRBand pageHeader = reportDesign.getPageHeader();
		if (null != pageHeader) {
			debug(null, "****** Page Header");
			visitElements(pageHeader, visitor);
		}

		if (columnHeaderBand) {
			JRBand columnHeader = reportDesign.getColumnHeader();
			if (null != columnHeader) {
				debug(null, "****** Column Header");
				visitElements(columnHeader, visitor);
			}
		}

		// Group names not in the design are skipped without error.
		for (String group : groupNames) {
			JRGroup jrGroup = reportDesign.getGroupsMap().get(group);
			if (null != jrGroup && null != jrGroup.getGroupHeaderSection()) {
				debug(null, "****** Group Header " + group);
				for (JRBand band : jrGroup.getGroupHeaderSection().getBands()) {
					visitElements(band, visitor);
				}
			}
		}

		if (detailBand) {
			JRSection detail = reportDesign.getDetailSection();
			if (null != detail) {
				debug(null, "****** Detail Band");
				for (JRBand band : detail.getBands()) {
					visitElements(band, visitor);
				}
			}
		}

		// Group footers are visited after the detail band, in the same order as the headers.
		for (String group : groupNames) {
			JRGroup jrGroup = reportDesign.getGroupsMap().get(group);
			if (null != jrGroup && null != jrGroup.getGroupFooterSection()) {
				debug(null, "****** Group Footer " + group);
				for (JRBand band : jrGroup.getGroupFooterSection().getBands()) {
					visitElements(band, visitor);
				}
			}
		}

		if (columnFooterBand) {
			JRBand columnFooter = reportDesign.getColumnFooter();
			if (null != columnFooter) {
				debug(null, "****** Column Footer");
				visitElements(columnFooter, visitor);
			}
		}

		JRBand pageFooter = reportDesign.getPageFooter();
		if (null != pageFooter) {
			debug(null, "****** Page Footer");
			visitElements(pageFooter, visitor);
		}

		return reportDesign;
	}

	/**
	 * Uses all the following bands:
	 * - pageHeader, columnHeader, <detail>, columnFooter, pageFooter
	 *
	 * @param reportDesign
	 * @param visitor
	 * @param groupNames
	 * @return
	 */
	public static JasperDesign customize(JasperDesign reportDesign, JRElementVisitor visitor,
		String... groupNames) {
		return customize(reportDesign, visitor, true, true, true, groupNames);
	}

	/**
	 * Also group headers/footers are not used.
	 *
	 * @param reportDesign
	 * @param visitor
	 * @return
	 */
	public static JasperDesign customize(JasperDesign reportDesign, JRElementVisitor visitor) {
		// Visits only the page and column bands and the detail band.
		return customize(reportDesign, visitor, new String[0]);
	}
}
