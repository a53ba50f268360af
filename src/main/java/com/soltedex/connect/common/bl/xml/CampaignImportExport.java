/*
 * Converts campaigns, and the objects they link to, between database rows and a JAXB-bound XML
 * document, and also serves as a command-line tool for export, import and validation. Export turns
 * each campaign row into XML beans under one root object. Shared events, conversations, audience
 * models and segmentation models go into top-level lists of that root, and the campaign refers to
 * them by name. Import unmarshals such a root and rebuilds rows for each campaign inside its own
 * transaction. It reuses rows through an import cache, through name lookups of seeded objects and,
 * for conversations, through a lookup by name and company. After each import the campaign's
 * messages are validated, and the options decide whether content and launch are approved and the
 * campaign is set to launch.
 */
package com.soltedex.connect.common.bl.xml;

import com.renrorix.xsd.connect.v10r4.campaign.Attribute;
import com.renrorix.xsd.connect.v10r4.campaign.AudienceModel;
import com.renrorix.xsd.connect.v10r4.campaign.SolriTraConnect;
import com.renrorix.xsd.connect.v10r4.campaign.Campaign;
import com.renrorix.xsd.connect.v10r4.campaign.Conversation;
import com.renrorix.xsd.connect.v10r4.campaign.Event;
import com.renrorix.xsd.connect.v10r4.campaign.EventDetail;
import com.renrorix.xsd.connect.v10r4.campaign.Filter;
import com.renrorix.xsd.connect.v10r4.campaign.FilterValue;
import com.renrorix.xsd.connect.v10r4.campaign.Interaction;
import com.renrorix.xsd.connect.v10r4.campaign.MessageAttachment;
import com.renrorix.xsd.connect.v10r4.campaign.MessageBody;
import com.renrorix.xsd.connect.v10r4.campaign.MessageContent;
import com.renrorix.xsd.connect.v10r4.campaign.MessageParameter;
import com.renrorix.xsd.connect.v10r4.campaign.ObjectFactory;
import com.renrorix.xsd.connect.v10r4.campaign.Segment;
import com.renrorix.xsd.connect.v10r4.campaign.SegmentationModel;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.bl.conversation.LockDown;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageMergeTag;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.content.MessageUrls;
import com.soltedex.connect.common.content.MessageValidator;
import com.soltedex.connect.common.db.AttachmentParameterRow;
import com.soltedex.connect.common.db.AttachmentParameterTable;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CampaignDemoGroupRow;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyDataRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DepartmentAware;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.MessageAttachmentRow;
import com.soltedex.connect.common.db.MessageAttachmentTable;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageBodyTable;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.MessageParameterTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.TQFilterValueRow;
import com.soltedex.connect.common.db.TQFilterValueTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Version;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.composer.AudienceCalculation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * One instance holds the state of one export or one import run. The static entry points create a
 * fresh instance each time, so the caches below never outlive a run.
 */
public class CampaignImportExport {

	/**
	 * When true, main returns without calling System.exit, so a test harness can call main and
	 * keep its JVM running.
	 */
	private static boolean TESTING = false;

	/**
	 * Factory for every XML bean this class builds during export.
	 */
	protected ObjectFactory objFac;

	/**
	 * Root XML object. Export fills it and marshals it. Import replaces it with the unmarshalled
	 * document, and the find*ByName lookups search its lists.
	 */
	protected SolriTraConnect xmlobj;

	/**
	 * Transaction for the campaign being imported. Only convertToDBCampaign sets it, and it is
	 * null again once that method returns. Every convertToDB* helper writes through it with
	 * update(tm), so those helpers work only while a campaign import is running.
	 */
	private TransactionManager tm;

	/**
	 * Options of the running import. setupDefaultProperties and setupDepartmentId read it, so it
	 * must be set (importIntoDB does this) before any convertToDB* call.
	 */
	private ImportOptions importOptions;

	/**
	 * Rows already imported, keyed first by XML bean class and then by name. A bean shared by
	 * several campaigns, such as an event, is therefore created once per run. Segments use the key
	 * "model/segment".
	 */
	private Map<Class, Map<String, DataRow>> importCache = new HashMap<Class, Map<String, DataRow>>();

	/**
	 * Message rows keyed by campaign name, then XML class, then message name. Message names are
	 * looked up only within their own campaign, so interactions resolve the message of their own
	 * campaign.
	 */
	private Map<String, Map<Class, Map<String, DataRow>>> importCachePerCampaign = new HashMap<String, Map<Class, Map<String, DataRow>>>();

	/**
	 * Each entry pairs a cache map with a row stored in it. After a rollback,
	 * applyRollbackRemovals uses these pairs to take the row out of its map again, so later
	 * campaigns do not reuse rows that were never committed.
	 */
	private List<Object[]> onRollbackRemovals = new LinkedList<Object[]>();

	public SolriTraConnect getExportObject() {
		return this.xmlobj;
	}

	/**
	 * Starts with an empty root. Export fills it; import overwrites it in readAndImportFromXML.
	 */
	public CampaignImportExport() {
		objFac = new ObjectFactory();
		xmlobj = objFac.createSolriTraConnect();
	}

	/**
	 * Keeps one conversation per name in the export. A bean with a name already present replaces
	 * the old entry, which moves to the end of the list. The method returns right after the
	 * removal, so the loop does not iterate the changed list again. A new name is simply appended.
	 */
	protected void addToExport(Conversation conv) {
		List<Conversation> convList = xmlobj.getConversation();

		for (Conversation lconv : convList) {
			String lname = lconv.getName();
			if (lname != null && lname.equals(conv.getName())) {
				convList.remove(lconv);
				convList.add(conv);
				return;
			}
		}
		convList.add(conv);
	}

	/**
	 * Same replace-or-append rule by name as for conversations, applied to events. Campaigns that
	 * share an event therefore export it once.
	 */
	protected void addToExport(Event event) {
		List<Event> eventList = xmlobj.getEvent();

		for (Event levent : eventList) {
			String lname = levent.getName();
			if (lname != null && lname.equals(event.getName())) {
				eventList.remove(levent);
				eventList.add(event);
				return;
			}
		}
		eventList.add(event);
	}

	/**
	 * Same replace-or-append rule by name for campaigns. Exporting two rows with the same campaign
	 * name leaves only the later one in the file.
	 */
	public void addToExport(Campaign camp) {
		List<Campaign> campList = xmlobj.getCampaign();

		for (Campaign lcamp : campList) {
			String lname = lcamp.getName();
			if (lname != null && lname.equals(camp.getName())) {
				campList.remove(lcamp);
				campList.add(camp);
				return;
			}
		}
		campList.add(camp);
	}

	/**
	 * Same replace-or-append rule by name for audience models.
	 */
	protected void addToExport(AudienceModel audience) {
		List<AudienceModel> audienceList = xmlobj.getAudienceModel();

		for (AudienceModel laudience : audienceList) {
			String lname = laudience.getName();
			if (lname != null && lname.equals(audience.getName())) {
				audienceList.remove(laudience);
				audienceList.add(audience);
				return;
			}
		}
		audienceList.add(audience);

	}

	/**
	 * Same replace-or-append rule by name for segmentation models.
	 */
	protected void addToExport(SegmentationModel segmentModel) {
		List<SegmentationModel> segmentModelList = xmlobj
				.getSegmentationModel();

		for (SegmentationModel lsegmentModel : segmentModelList) {
			String lname = lsegmentModel.getName();
			if (lname != null && lname.equals(segmentModel.getName())) {
				segmentModelList.remove(lsegmentModel);
				segmentModelList.add(segmentModel);
				return;
			}
		}
		segmentModelList.add(segmentModel);

	}

	/**
	 * Fills ownership fields of a new row from the XML bean. The company ID from the import
	 * options wins over the bean's companyId, and the company ID is skipped entirely for seeded
	 * beans. The department always goes through setupDepartmentId. Reading companyId or
	 * departmentId by reflection throws a RuntimeException if the bean class has no such property.
	 */
	protected void setupDefaultProperties(DataRow dataRow, Object xmlObject) {
		if (dataRow instanceof CompanyDataRow && !isObjectSeeded(xmlObject)) {
			long companyId;
			if (importOptions.getCompanyId() != null) {
				companyId = importOptions.getCompanyId();
			} else {
				companyId = getProperty(xmlObject, "companyId");
			}
			((CompanyDataRow) dataRow).setCompanyID(companyId);
		}
		if (dataRow instanceof DepartmentAware) {
			Long xmlDepartmentId = getProperty(xmlObject, "departmentId");
			setupDepartmentId((DepartmentAware) dataRow, xmlDepartmentId);
		}
	}

	/**
	 * A bean with no "seeded" property gives null here. ""+null is the text "null", and
	 * Boolean.valueOf turns that into false, so only an explicit true marks a bean as seeded.
	 */
	private boolean isObjectSeeded(Object xmlObject) {
		return Boolean.valueOf(""+getPropertyOrNull(xmlObject, "seeded"));
	}

	/**
	 * Copies the event and its detail rows into a new bean. prepareForXml stamps company,
	 * department and seeded flags first, so import can restore ownership or resolve seeded rows.
	 */
	public Event convertToXmlEvent(EventRow evtRow) {
		Event evt = objFac.createEvent();
		prepareForXml(evtRow, evt);
		evt.setName(evtRow.getName());
		evt.setDescription(evtRow.getDescription());
		evt.setExternal(evtRow.hasExternalXml());
		evt.setSingle(evtRow.isSingleCustomer());
		VArray params = evtRow.getParameters();
		int plen = params.size();
		for (int i = 0; i < plen; i++) {
			EventDetailRow detRow = (EventDetailRow) params.elementAt(i);
			EventDetail evtParam = convertToXmlEventDetail(detRow);
			evt.getEventDetail().add(evtParam);
		}
		return evt;
	}

	/**
	 * Resolution order on import: a null bean gives null, then the run's import cache, then a
	 * seeded row found by name, and only then a new row. The event row is saved before its details
	 * because each detail is created under it. The row is cached by name at the end, so later
	 * campaigns that name the same event get this row.
	 */
	public EventRow convertToDBEvent(Event evt) {
		if (null == evt) {
			return null;
		}
		EventRow evtRow = getFromImportCache(evt);
		if (null != evtRow) {
			return evtRow;
		}
		EventTable dataTable = EventTable.getInstance();
		evtRow = getSeededObjectFromDB(evt, dataTable);
		if (null != evtRow) {
			return evtRow;
		}
		evtRow = (EventRow) dataTable.createRow();
		setupDefaultProperties(evtRow, evt);
		evtRow.setName(evt.getName());
		evtRow.setDescription(evt.getDescription());
		evtRow.setExternalXml(evt.isExternal());
		evtRow.setSingleCustomer(evt.isSingle());
		evtRow.update(tm);
		for (EventDetail evtParam : evt.getEventDetail()) {
			convertToDBEventDetail(evtRow, evtParam);
		}
		putIntoImportCache(evt, evtRow);
		return evtRow;
	}

	/**
	 * Exports the name and data type of one event parameter, plus the ownership fields from
	 * prepareForXml.
	 */
	public EventDetail convertToXmlEventDetail(EventDetailRow detRow) {
		EventDetail ed = objFac.createEventDetail();
		prepareForXml(detRow, ed);
		ed.setName(detRow.getName());
		ed.setType(detRow.getDataType());
		return ed;
	}

	/**
	 * A seeded detail is taken from the database. Otherwise a new detail row is created under the
	 * given event row and saved. Details are not cached, because each one is reached only through
	 * its event.
	 */
	public EventDetailRow convertToDBEventDetail(EventRow evtRow, EventDetail det) {
		EventDetailTable dataTable = EventDetailTable.getInstance();
		EventDetailRow evtDetRow = getSeededObjectFromDB(det, dataTable);
		if (null != evtDetRow) {
			return evtDetRow;
		}
		evtDetRow = dataTable.createRow(evtRow);
		setupDefaultProperties(evtDetRow, det);
		evtDetRow.setName(det.getName());
		evtDetRow.setDataType(det.getType());
		evtDetRow.update(tm);
		return evtDetRow;
	}

	/**
	 * Only the name and description are exported. Ownership fields come from prepareForXml.
	 */
	public Conversation convertToXmlConversation(ConversationRow convRow) {
		Conversation conv = objFac.createConversation();
		prepareForXml(convRow, conv);
		conv.setName(convRow.getName());
		conv.setDescription(convRow.getDescription());

		return conv;

	}

	/**
	 * Unlike events, a conversation that already exists in the target company under the same name
	 * is reused instead of duplicated. Such a reused row is not put into the import cache. The
	 * company ID for that lookup follows the same rule as setupDefaultProperties: the import
	 * option, otherwise the bean's own companyId.
	 */
	public ConversationRow convertToDBConversation(Conversation conv) {
		if (null == conv) {
			return null;
		}
		ConversationRow convRow = getFromImportCache(conv);
		if (null != convRow) {
			return convRow;
		}
		ConversationTable dataTable = ConversationTable.getInstance();
		convRow = getSeededObjectFromDB(conv, dataTable);
		if (null != convRow) {
			return convRow;
		}
		long companyId = importOptions.getCompanyId() != null ? importOptions.getCompanyId() : conv.getCompanyId();
		convRow = (ConversationRow)ConversationTable.getInstance().getRowByName(conv.getName(), companyId);
		if (null != convRow) {
			return convRow;
		}
		convRow = (ConversationRow) dataTable.createRow();
		setupDefaultProperties(convRow, conv);
		convRow.setName(conv.getName());
		convRow.setDescription(conv.getDescription());
		convRow.update(tm);
		putIntoImportCache(conv, convRow);
		return convRow;
	}

	/**
	 * Copies each named bean property from source to destination, then forces the destination's
	 * "process" property to "IMP". Reflection failures are rethrown unchecked.
	 */
	private void copyProperties(Object source, Object destination, String...properties) {
		try {
			for (String prop : properties) {
				BeanUtils.copyProperty(destination, prop, BeanUtils.getProperty(source, prop));
			}
			BeanUtils.setProperty(destination, "process", "IMP");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Exports the targeting query with its filters nested inside it. The campaign refers to the
	 * result by name through its audience field.
	 */
	public AudienceModel convertToXmlAudienceModel(TargetingQueryRow tqrow) {
		AudienceModel am = objFac.createAudienceModel();
		prepareForXml(tqrow, am);
		am.setName(tqrow.getName());
		am.setDescription(tqrow.getDescription());
		am.setType(tqrow.getType());
		am.setStatus(tqrow.getStatus());
		am.setEventId(tqrow.getEventID());
		VArray filters = tqrow.getFilters();
		int flen = filters.size();
		for (int i = 0; i < flen; i++) {
			TQFilterRow tqf = (TQFilterRow) filters.elementAt(i);
			Filter xmlTqf = convertToXmlFilter(tqf);
			am.getFilter().add(xmlTqf);
		}
		return am;
	}

	/**
	 * Same cache, then seeded, then new order as events. The query row is saved before its filters
	 * because createFilter attaches each filter to it.
	 */
	public TargetingQueryRow convertToDBAudienceModel(AudienceModel am) {
		if (null == am) {
			return null;
		}
		TargetingQueryRow tqrow = getFromImportCache(am);
		if (null != tqrow) {
			return tqrow;
		}
		TargetingQueryTable dataTable = TargetingQueryTable.getInstance();
		tqrow = getSeededObjectFromDB(am, dataTable);
		if (null != tqrow) {
			return tqrow;
		}
		tqrow = (TargetingQueryRow) dataTable.createRow();
		setupDefaultProperties(tqrow, am);
		tqrow.setName(am.getName());
		tqrow.setDescription(am.getDescription());
		tqrow.setType(am.getType());
		tqrow.setStatus(am.getStatus());
		tqrow.setEventID(am.getEventId());

		tqrow.update(tm);
		for (Filter f : am.getFilter()) {
			convertToDBFilter(tqrow, f);
		}
		putIntoImportCache(am, tqrow);
		return tqrow;
	}

	/**
	 * Exports one filter with all its column, operator and flag fields, and its values nested in
	 * their stored order.
	 */
	protected Filter convertToXmlFilter(TQFilterRow tqf) {
		Filter f = objFac.createFilter();
		prepareForXml(tqf, f);
		f.setType(tqf.getType());
		f.setTableName(tqf.getTableName());
		f.setColumnName(tqf.getColumnName());
		f.setDataType(tqf.getDataType());
		f.setColumnFunction(tqf.getColumnFunction());
		f.setOperator(tqf.getOperator());
		f.setIdColumn(tqf.getIDColumnName());
		f.setIdColumnValue(tqf.getIDColumnValue());
		f.setOuterJoinInd(tqf.isOuterJoin());
		f.setIgnoreCaseInd(tqf.isIgnoreCase());

		VArray fvalues = tqf.getValues();
		int flen = fvalues.size();
		for (int i = 0; i < flen; i++) {
			TQFilterValueRow tqfv = (TQFilterValueRow) fvalues.elementAt(i);
			FilterValue xmlTqfv = convertToXmlFilterValue(tqfv);
			f.getFilterValue().add(xmlTqfv);
		}
		return f;
	}

	/**
	 * Reuses a seeded filter. Otherwise it creates one under the given query, saves it, and then
	 * adds its values. Saving before the values gives them a saved parent filter.
	 */
	protected TQFilterRow convertToDBFilter(TargetingQueryRow tqRow, Filter f) {
		TQFilterRow tqf = getSeededObjectFromDB(f, TQFilterTable.getInstance());
		if (null != tqf) {
			return tqf;
		}
		tqf = tqRow.createFilter();
		setupDefaultProperties(tqf, f);
		tqf.setType(f.getType());
		tqf.setTableName(f.getTableName());
		tqf.setIDColumnName(f.getIdColumn());
		tqf.setIDColumnValue(f.getIdColumnValue());
		tqf.setColumnName(f.getColumnName());
		tqf.setColumnFunction(f.getColumnFunction());
		tqf.setDataType(f.getDataType());
		tqf.setOperator(f.getOperator());
		tqf.setOuterJoin(f.isOuterJoinInd());
		tqf.setIgnoreCase(f.isIgnoreCaseInd());
		tqf.update(tm);

		for (FilterValue fv : f.getFilterValue()) {
			convertToDBFilterValue(tqf, fv);
		}
		return tqf;
	}

	/**
	 * Each value keeps its order number, so the value order survives the round trip.
	 */
	protected FilterValue convertToXmlFilterValue(TQFilterValueRow tqfv) {
		FilterValue fv = objFac.createFilterValue();
		prepareForXml(tqfv, fv);
		fv.setOrder(tqfv.getOrder());
		fv.setValue(tqfv.getValue());
		return fv;
	}

	/**
	 * The value row comes from filter.addValue with the value and its order. Defaults are applied
	 * and the row is saved.
	 */
	protected TQFilterValueRow convertToDBFilterValue(TQFilterRow filter,
			FilterValue tqfv) {

		TQFilterValueRow fv = getSeededObjectFromDB(tqfv, TQFilterValueTable.getInstance());
		if (null != fv) {
			return fv;
		}
		fv = filter.addValue(tqfv.getValue(),
				tqfv.getOrder());
		setupDefaultProperties(fv, tqfv);
		fv.update(tm);
		return fv;
	}

	/**
	 * Exports the model with its segments. Each segment carries the filters of its own targeting
	 * query.
	 */
	public SegmentationModel convertToXmlSegmentationModel(
			SegmentModelRow segModelRow) {
		SegmentationModel sm = objFac.createSegmentationModel();
		prepareForXml(segModelRow, sm);
		sm.setName(segModelRow.getName());
		sm.setDescription(segModelRow.getDescription());
		sm.setType(segModelRow.getType());
		sm.setStatus(segModelRow.getStatus());

		VArray segs = segModelRow.getSegments();
		int slen = segs.size();
		for (int i = 0; i < slen; i++) {
			SegmentRow segRow = (SegmentRow) segs.elementAt(i);
			Segment xmlSeg = convertToXmlSegment(segRow);
			sm.getSegment().add(xmlSeg);

		}

		return sm;

	}

	/**
	 * After saving the model, each segment row is cached under "modelName/segmentName". For
	 * example, segment "Gold" of model "Tiers" is stored as "Tiers/Gold". Interactions use that
	 * key to find their segment later. A second segment with the same name in one model makes
	 * putIntoImportCache throw.
	 */
	public SegmentModelRow convertToDBSegmentationModel(
			SegmentationModel segModel) {
		if (null == segModel) {
			return null;
		}
		SegmentModelRow smRow = getFromImportCache(segModel);
		if (null != smRow) {
			return smRow;
		}
		SegmentModelTable dataTable = SegmentModelTable.getInstance();
		smRow = getSeededObjectFromDB(segModel, dataTable);
		if (null != smRow) {
			return smRow;
		}
		smRow = (SegmentModelRow) dataTable.createRow();
		setupDefaultProperties(smRow, segModel);
		smRow.setName(segModel.getName());
		smRow.setDescription(segModel.getDescription());
		smRow.setType(segModel.getType());
		smRow.setStatus(segModel.getStatus());
		smRow.update(tm);

		for (Segment sg : segModel.getSegment()) {
			SegmentRow sgr = convertToDBSegment(smRow, segModel, sg);
			putIntoImportCache(Segment.class, segModel.getName()+"/"+sg.getName(), sgr);
		}
		putIntoImportCache(segModel, smRow);
		return smRow;
	}

	/**
	 * A segment's filters are exported flat on the segment. The query row itself is not written,
	 * and import recreates it when filters are present.
	 */
	protected Segment convertToXmlSegment(SegmentRow segRow) {
		Segment seg = objFac.createSegment();
		prepareForXml(segRow, seg);
		seg.setName(segRow.getName());
		seg.setDescription(segRow.getDescription());
		seg.setOrder(segRow.getOrder());
		seg.setStatus(segRow.getStatus());

		TargetingQueryRow tqRow = segRow.getTargetingQuery();

		if (null != tqRow) {
			VArray filters = tqRow.getFilters();
			int flen = filters.size();
			for (int i = 0; i < flen; i++) {
				TQFilterRow tqf = (TQFilterRow) filters.elementAt(i);
				Filter xmlTqf = convertToXmlFilter(tqf);
				seg.getFilter().add(xmlTqf);
			}
		}
		return seg;

	}

	/**
	 * Order and status are copied only when the bean has them, otherwise the row keeps the values
	 * createSegment gave it. Without filters, no targeting query is created.
	 */
	protected SegmentRow convertToDBSegment(SegmentModelRow smRow, SegmentationModel parentSegModel, Segment seg) {
		SegmentRow sRow = getSeededObjectFromDB(seg, SegmentTable.getInstance());
		if (null != sRow) {
			return sRow;
		}
		sRow = smRow.createSegment();
		setupDefaultProperties(sRow, seg);
		sRow.setName(seg.getName());
		sRow.setDescription(seg.getDescription());
		if (null != seg.getOrder()) {
			sRow.setOrder(seg.getOrder());
		}
		if (null != seg.getStatus()) {
			sRow.setStatus(seg.getStatus());
		}
		// The query takes its ownership and seeded flag from the parent model bean, since that is
		// what setupDefaultProperties receives here. It is saved before the filters are attached
		// to it.
		if (null != seg.getFilter() && seg.getFilter().size() > 0) {
			TargetingQueryRow tqRow = sRow.createTargetingQuery();
			setupDefaultProperties(tqRow, parentSegModel);
			tqRow.update(tm);
			for (Filter f : seg.getFilter()) {
				convertToDBFilter(tqRow, f);
			}
		}
		sRow.update(tm);
		return sRow;
	}


	/**
	 * Builds the campaign bean. Linked objects are stored only by name on the campaign, and their
	 * full beans are added to the root's top-level lists, so the XML holds them once each. The
	 * language is looked up by ID and exported by name. Attributes, message contents and
	 * interactions are nested inside the campaign.
	 */
	public Campaign convertToXmlCampaign(CampaignRow campRow) {
		Campaign camp = objFac.createCampaign();
		prepareForXml(campRow, camp);
		camp.setName(campRow.getName());
		camp.setDescription(campRow.getDescription());
		camp.setType(campRow.getType());

		LanguageRow campLang = (LanguageRow) LanguageTable.getInstance()
				.getRow(campRow.getLanguageID());
		camp.setLanguage(campLang.getName());

		// add linked objects
		// event
		EventRow evtRow = campRow.getEvent();
		if (evtRow != null) {
			camp.setEvent(evtRow.getName());
			addToExport(convertToXmlEvent(evtRow));
		}
		ConversationRow convRow = campRow.getConversation();
		if (convRow != null) {
			camp.setConversation(convRow.getName());
			addToExport(convertToXmlConversation(convRow));
		}
		TargetingQueryRow tqRow = campRow.getTargetingQuery();
		if (tqRow != null) {
			camp.setAudience(tqRow.getName());
			addToExport(convertToXmlAudienceModel(tqRow));
		}
		SegmentModelRow smRow = campRow.getSegmentModel();
		if (smRow != null) {
			camp.setSegment(smRow.getName());
			addToExport(convertToXmlSegmentationModel(smRow));
		}

		VArray campAttrs = campRow.getAttributes();
		if (campAttrs != null && campAttrs.size() > 0) {
			int alen = campAttrs.size();
			for (int i = 0; i < alen; i++) {
				AttributeRow attr = (AttributeRow) campAttrs.elementAt(i);
				Attribute xmlAttr = convertToXmlCampaignAttribute(attr);
				camp.getAttribute().add(xmlAttr);
			}
		}

		// Messages and interactions are read through their tables by campaign rather than through
		// getters on the campaign row.
		VArray msgArr = MessageTable.getInstance().getRows(campRow);
		if (msgArr != null && msgArr.size() > 0) {
			int mlen = msgArr.size();
			for (int i = 0; i < mlen; i++) {
				MessageRow mRow = (MessageRow) msgArr.elementAt(i);
				MessageContent mc = convertToXmlMessageContent(mRow);
				camp.getMessageContent().add(mc);

			}
		}
		VArray intrArray = InteractionTable.getInstance().getRows(campRow);
		if (intrArray != null && intrArray.size() > 0) {
			int ilen = intrArray.size();
			for (int i = 0; i < ilen; i++) {
				InteractionRow intrRow = (InteractionRow) intrArray
						.elementAt(i);
				Interaction xmlIntr = convertToXmlInteraction(intrRow);
				camp.getInteraction().add(xmlIntr);

			}
		}

		return camp;
	}

	/**
	 * The department option, when set, overrides every row. Otherwise the bean's departmentId must
	 * exist in this database. If it does not, the error is recorded in the options and
	 * CancelProcessingException aborts the campaign, and importIntoDB then stops the whole run.
	 */
	public void setupDepartmentId(DepartmentAware da, Long xmlDepartmentId) {
		if (null != importOptions.getDepartmentId()) {
			da.setDepartmentID(importOptions.getDepartmentId());
		} else {
			DepartmentRow departRow = (DepartmentRow) DepartmentTable
					.getInstance().getRow(xmlDepartmentId);
			if (null == departRow) {
				String message = String
						.format("Department with ID '%d' NOT found in database! Please supply -department import option to override it!",
								xmlDepartmentId);
				importOptions.addError(message);
				throw new CancelProcessingException(message);
			}
			da.setDepartmentID(xmlDepartmentId);
		}
	}

	/**
	 * Imports one campaign in its own transaction. The new campaign needs its company before the
	 * language lookup, because that lookup uses campRow.getCompanyID(). Linked objects are
	 * resolved before the campaign is saved. Attributes, messages and interactions come after the
	 * save because they hang off the saved row. Messages must come before interactions, which find
	 * their message in the per-campaign cache. Any failure rolls back and clears this run's cached
	 * rows; CancelProcessingException is logged and rethrown, and any other error is wrapped.
	 */
	public CampaignRow convertToDBCampaign(Campaign camp) {
		CampaignRow campRow = null;
		// tm must be set here, before any convertToDB* call, since they all save through this
		// field.
		tm = Database.getDB().getTransactionManager();
		try {
			CampaignTable campaignTable = CampaignTable.getInstance();
			campRow = (CampaignRow) campaignTable.createRow();
			campRow.setName(camp.getName());
			campRow.setDescription(camp.getDescription());
			campRow.setType(camp.getType());
			campRow.setStatus(1);

			setupDefaultProperties(campRow, camp);

			// A language that cannot be found only produces a warning. The campaign keeps whatever
			// language ID createRow gave it.
			LanguageRow campLang = (LanguageRow) LanguageTable.getInstance().getRowByName(
					camp.getLanguage(), campRow.getCompanyID());
			if (null != campLang) {
				campRow.setLanguageID(campLang.getID());
			} else {
				warn(String
						.format("Campaign '%s': Language '%s' NOT found in database!",
								campRow.getName(), camp.getLanguage()));
			}

			// add linked objects
			// event
			if (camp.getEvent() != null) {
				info(String.format("Campaign '%s': Importing event '%s' ...", camp.getName(), camp.getEvent()));
			}
			// findEventByName returns null when the campaign names no event or the export has none
			// with that name. convertToDBEvent(null) returns null, and the link is then set to ID
			// 0. The conversation, audience and segmentation model steps below follow the same
			// pattern.
			EventRow evt = convertToDBEvent(findEventByName(camp.getEvent()));
			if (evt != null) {
				campRow.setEvent(evt);
			} else {
				campRow.setEventID(0);
			}
			info(String.format("Campaign '%s': Importing conversation '%s' ...", camp.getName(), camp.getConversation()));
			ConversationRow conv = convertToDBConversation(findConversationByName(camp.getConversation()));
			if (conv != null) {
				campRow.setConversation(conv);
			} else {
				campRow.setConversationID(0);
			}
			info(String.format("Campaign '%s': Importing audience model '%s' ...", camp.getName(), camp.getAudience()));
			TargetingQueryRow audience = convertToDBAudienceModel(findByAudienceModelByName(camp.getAudience()));
			if (audience != null) {
				campRow.setTargetingQuery(audience);
			} else {
				campRow.setTargetingQueryID(0);
			}
			info(String.format("Campaign '%s': Importing segmentation model '%s' ...", camp.getName(), camp.getSegment()));
			SegmentModelRow smRow = convertToDBSegmentationModel(findSegmentationModelByName(camp.getSegment()));
			if (smRow != null) {
				campRow.setSegmentModel(smRow);
			} else {
				campRow.setSegmentModelID(0);
			}

			campRow.update(tm);

			for (Attribute a : camp.getAttribute()) {
				info(String.format("Campaign '%s': Importing campaign attribute '%s' ...", camp.getName(), a.getName()));
				convertToDBCampaignAttribute(campRow, a);
			}

			// Messages are cached per campaign under their names so that convertToDBInteraction
			// can link them.
			for (MessageContent mCont : camp.getMessageContent()) {
				info(String.format("Campaign '%s': Importing message content '%s' ...", camp.getName(), mCont.getName()));
				MessageRow mRow = convertToDBMessageContent(campRow, mCont);
				putIntoImportCachePerCampaign(campRow, mCont, mRow);
			}

			for (Interaction inter : camp.getInteraction()) {
				info(String.format("Campaign '%s': Importing interaction '%s' ...", camp.getName(), inter.getName()));
				convertToDBInteraction(campRow, inter);
			}
			tm.commit();
		} catch (Throwable t) {
			tm.rollback();
			applyRollbackRemovals();
			if (t instanceof CancelProcessingException) {
				error(String.format("Campaign '%s': %s", camp.getName(), t.getMessage()));
				throw (CancelProcessingException) t;
			} else {
				throw new RuntimeException(t);
			}
		} finally {
			// tm is cleared so the convertToDB* helpers are not used after this campaign's
			// transaction has closed.
			tm.close();
			tm = null;
		}
		return campRow;
	}

	/**
	 * Removes each recorded row from its map through values().remove, which takes out one entry
	 * holding that row object. The list is then emptied.
	 */
	private void applyRollbackRemovals() {
		Iterator<Object[]> it = onRollbackRemovals.iterator();
		while (it.hasNext()) {
			Object[] removal = it.next();
			((Map)removal[0]).values().remove(removal[1]);
		}
		onRollbackRemovals.clear();
	}

	/**
	 * Searches the root by exact name. A null name returns null without searching. The three
	 * lookups below work the same way.
	 */
	private SegmentationModel findSegmentationModelByName(String segment) {
		if (null != segment) {
			for (SegmentationModel s : getExportObject().getSegmentationModel()) {
				if (s.getName().equals(segment)) {
					return s;
				}
			}
		}
		return null;
	}

	private AudienceModel findByAudienceModelByName(String audience) {
		if (null != audience) {
			for (AudienceModel a : getExportObject().getAudienceModel()) {
				if (a.getName().equals(audience)) {
					return a;
				}
			}
		}
		return null;
	}

	private Conversation findConversationByName(String conversation) {
		if (null != conversation) {
			for (Conversation c : getExportObject().getConversation()) {
				if (c.getName().equals(conversation)) {
					return c;
				}
			}
		}
		return null;
	}

	private Event findEventByName(String event) {
		if (null != event) {
			for (Event e : getExportObject().getEvent()) {
				if (e.getName().equals(event)) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Exports the message with its sender and language by name, its attachments, its bodies and
	 * its parameters. Sender and language are written only when the row has them.
	 */
	private MessageContent convertToXmlMessageContent(MessageRow mRow) {
		MessageContent mc = objFac.createMessageContent();
		prepareForXml(mRow, mc);
		mc.setArchive(mRow.isArchive());
		mc.setDynamic(mRow.isDynamic());
		if (null != mRow.getLanguage()) {
			mc.setLanguage(mRow.getLanguage().getName());
		}
		mc.setName(mRow.getName());
		mc.setReceiver(mRow.getReceiverNames());
		if (null != mRow.getSender()) {
			mc.setSender(mRow.getSender().getName());
		}
		mc.setStatus(mRow.getStatus());
		mc.setSubject(mRow.getSubject());
		mc.setXsl(mRow.isXslContent());

		List<MessageAttachmentRow> msgAttachments = mRow.getAttachments();
		if (null != msgAttachments && msgAttachments.size() > 0) {
			for (MessageAttachmentRow mAttachRow : msgAttachments) {
				MessageAttachment mAttach = convertToXmlMessageAttachment(mAttachRow);
				mc.getMessageAttachment().add(mAttach);
			}
		}

		VArray msgBodies = mRow.getBodies(true);
		if (null != msgBodies && msgBodies.size() > 0) {
			for (MessageBodyRow mBodyRow : (List<MessageBodyRow>)msgBodies.toList()) {
				MessageBody mBody = convertToXmlMessageBody(mBodyRow);
				mc.getMessageBody().add(mBody);
			}
		}

		VArray msgParams = mRow.getParameters();
		if (null != msgParams && msgParams.size() > 0) {
			for (MessageParameterRow mParamRow : (List<MessageParameterRow>)msgParams.toList()) {
				MessageParameter mParam = convertToXmlMessageParameter(mParamRow);
				mc.getMessageParameter().add(mParam);
			}
		}
		return mc;
	}

	/**
	 * Creates the message under the campaign and resolves language and sender by name within the
	 * campaign's company. Either one, if missing, only logs a warning. The message is saved before
	 * its attachments, bodies and parameters, since their rows take its ID or attach to it.
	 */
	private MessageRow convertToDBMessageContent(CampaignRow campRow, MessageContent mCont) {
		MessageTable dataTable = MessageTable.getInstance();
		MessageRow messageRow = getSeededObjectFromDB(mCont, dataTable);
		if (null != messageRow) {
			return messageRow;
		}
		messageRow = dataTable.createRow(campRow);
		setupDefaultProperties(messageRow, mCont);
		messageRow.setArchive(mCont.isArchive());
		messageRow.setDynamic(mCont.isDynamic());
		if (null != mCont.getLanguage()) {
			LanguageRow messageLang = (LanguageRow) LanguageTable.getInstance().getRowByName(mCont.getLanguage(), campRow.getCompanyID());
			if (null != messageLang) {
				messageRow.setLanguageID(messageLang.getID());
			} else {
				warn(String.format("Campaign '%s': Language '%s' NOT found in database!", campRow.getName(), mCont.getLanguage()));
			}
		}
		messageRow.setName(mCont.getName());
		messageRow.setReceiverNames(mCont.getReceiver());
		if (null != mCont.getSender()) {
			SenderRow messageSender = (SenderRow) SenderTable.getInstance().getRowByName(mCont.getSender(), campRow.getCompanyID());
			if (null != messageSender) {
				messageRow.setSender(messageSender);
			} else {
				warn(String.format("Campaign '%s': Sender: '%s' for Company ID %d could not be found in database!", campRow.getName(), mCont.getSender(), campRow.getCompanyID()));
			}
		}
		messageRow.setStatus(mCont.getStatus());
		messageRow.setSubject(mCont.getSubject());
		messageRow.setXslContent(mCont.isXsl());
		messageRow.update(tm);

		if (null != mCont.getMessageAttachment() && mCont.getMessageAttachment().size() > 0) {
			for (MessageAttachment mAttach : mCont.getMessageAttachment()) {
				convertToDBMessageAttachment(messageRow, mAttach);
			}
		}

		if (null != mCont.getMessageBody() && mCont.getMessageBody().size() > 0) {
			for (MessageBody mBody : mCont.getMessageBody()) {
				convertToDBMessageBody(messageRow, mBody);
			}
		}

		if (null != mCont.getMessageParameter() &&mCont.getMessageParameter().size() > 0) {
			for (MessageParameter mParam : mCont.getMessageParameter()) {
				convertToDBMessageParameter(messageRow, mParam);
			}
		}
		return messageRow;
	}

	/**
	 * Exports an attachment with its content URL, name and position. Its parameters reuse the
	 * MessageParameter bean type.
	 */
	private MessageAttachment convertToXmlMessageAttachment(MessageAttachmentRow mAttachRow) {
		MessageAttachment mAttach = objFac.createMessageAttachment();
		prepareForXml(mAttachRow, mAttach);
		mAttach.setContent(mAttachRow.getContentURL());
		mAttach.setName(mAttachRow.getAttachmentName());
		mAttach.setPosition(mAttachRow.getPosition());
		VArray mAttachParams = mAttachRow.getParameters();
		if (null != mAttachParams && mAttachParams.size() > 0) {
			for (AttachmentParameterRow mAttachParamRow : (List<AttachmentParameterRow>)mAttachParams.toList()) {
				MessageParameter mAttachParam = convertToXmlAttachmentParameter(mAttachParamRow);
				mAttach.getMessageParameter().add(mAttachParam);
			}
		}
		return mAttach;
	}

	/**
	 * Saves the attachment before its parameters, because convertToDBAttachmentParameter reads the
	 * attachment's ID.
	 */
	private MessageAttachmentRow convertToDBMessageAttachment(MessageRow mesgRow, MessageAttachment ma) {
		MessageAttachmentTable dataTable = MessageAttachmentTable.getInstance();
		MessageAttachmentRow mAttachRow = getSeededObjectFromDB(ma, dataTable);
		if (null != mAttachRow) {
			return mAttachRow;
		}
		mAttachRow = dataTable.createRow(mesgRow);
		setupDefaultProperties(mAttachRow, ma);
		mAttachRow.setContentURL(ma.getContent());
		mAttachRow.setAttachmentName(ma.getName());
		mAttachRow.setPosition(ma.getPosition());
		mAttachRow.update(tm);
		if (null != ma.getMessageParameter() && ma.getMessageParameter().size() > 0) {
			for (MessageParameter mAttachParam : ma.getMessageParameter()) {
				convertToDBAttachmentParameter(mAttachRow, mAttachParam);
			}
		}

		return mAttachRow;
	}

	/**
	 * The email client is exported by name and only when the body has one.
	 */
	private MessageBody convertToXmlMessageBody(MessageBodyRow mBodyRow) {
		MessageBody mBody = objFac.createMessageBody();
		prepareForXml(mBodyRow, mBody);
		mBody.setContent(mBodyRow.getContentURL());
		if (null != mBodyRow.getEmailClient()) {
			mBody.setEmailClientType(mBodyRow.getEmailClient().getName());
		}
		mBody.setStatus(mBodyRow.getStatus());
		mBody.setType(mBodyRow.getContentType());
		return mBody;
	}

	/**
	 * The body is linked to its message by setting the message ID, not by creating it under the
	 * message. This needs the message row to be saved first.
	 */
	private MessageBodyRow convertToDBMessageBody(MessageRow mesgRow, MessageBody mesgBody) {
		MessageBodyTable dataTable = MessageBodyTable.getInstance();
		MessageBodyRow mBodyRow = getSeededObjectFromDB(mesgBody, dataTable);
		if (null != mBodyRow) {
			return mBodyRow;
		}
		mBodyRow = (MessageBodyRow) dataTable.createRow();
		setupDefaultProperties(mBodyRow, mesgBody);
		mBodyRow.setMessageID(mesgRow.getID());
		mBodyRow.setContentURL(mesgBody.getContent());
		if (null != mesgBody.getEmailClientType()) {
			// The email client is resolved by name alone, with no company filter.
			EmailClientRow emailClient = (EmailClientRow) EmailClientTable.getInstance().getRowByName(mesgBody.getEmailClientType());
			mBodyRow.setEmailClientID(emailClient.getID());
		}
		mBodyRow.setStatus(mesgBody.getStatus());
		mBodyRow.update(tm);
		return mBodyRow;
	}

	/**
	 * Four fields of a message parameter are exported, plus the ownership fields.
	 */
	private MessageParameter convertToXmlMessageParameter(MessageParameterRow mParamRow) {
		MessageParameter mParam = objFac.createMessageParameter();
		prepareForXml(mParamRow, mParam);
		mParam.setColumnName(mParamRow.getColumnName());
		mParam.setTableName(mParamRow.getTableName());
		mParam.setType(mParamRow.getType());
		mParam.setVariableName(mParamRow.getVariableName());
		return mParam;
	}

	/**
	 * Reuses a seeded parameter, otherwise creates one under the message and saves it.
	 */
	private MessageParameterRow convertToDBMessageParameter(MessageRow mesgRow, MessageParameter mParam) {
		MessageParameterTable dataTable = MessageParameterTable.getInstance();
		MessageParameterRow mpRow = getSeededObjectFromDB(mParam, dataTable);
		if (null != mpRow) {
			return mpRow;
		}
		mpRow = dataTable.createRow(mesgRow);
		setupDefaultProperties(mpRow, mParam);
		mpRow.setColumnName(mParam.getColumnName());
		mpRow.setTableName(mParam.getTableName());
		mpRow.setType(mParam.getType());
		mpRow.setVariableName(mParam.getVariableName());
		mpRow.update(tm);
		return mpRow;
	}

	/**
	 * Attachment parameters are exported into the same MessageParameter bean type as message
	 * parameters.
	 */
	private MessageParameter convertToXmlAttachmentParameter(AttachmentParameterRow mParamRow) {
		MessageParameter mParam = objFac.createMessageParameter();
		prepareForXml(mParamRow, mParam);
		mParam.setColumnName(mParamRow.getColumnName());
		mParam.setTableName(mParamRow.getTableName());
		mParam.setType(mParamRow.getType());
		mParam.setVariableName(mParamRow.getVariableName());
		return mParam;
	}

	/**
	 * The new row is linked by attachment ID, which requires the attachment to have been saved
	 * first.
	 */
	private AttachmentParameterRow convertToDBAttachmentParameter(MessageAttachmentRow mAttach, MessageParameter param) {
		AttachmentParameterTable dataTable = AttachmentParameterTable.getInstance();
		AttachmentParameterRow mAttachParamRow = getSeededObjectFromDB(param, dataTable);
		if (null != mAttachParamRow) {
			return mAttachParamRow;
		}
		mAttachParamRow = (AttachmentParameterRow) dataTable.createRow();
		setupDefaultProperties(mAttachParamRow, param);
		mAttachParamRow.setAttachmentID(mAttach.getID());
		mAttachParamRow.setColumnName(param.getColumnName());
		mAttachParamRow.setTableName(param.getTableName());
		mAttachParamRow.setType(param.getType());
		mAttachParamRow.setVariableName(param.getVariableName());
		mAttachParamRow.update(tm);
		return mAttachParamRow;
	}

	/**
	 * Only the attribute's name is exported. Import matches it by name.
	 */
	protected Attribute convertToXmlCampaignAttribute(AttributeRow attrRow) {
		Attribute attr = objFac.createAttribute();
		prepareForXml(attrRow, attr);
		attr.setName(attrRow.getName());
		return attr;
	}

	/**
	 * Attributes are never created here. The named attribute must already exist in the campaign's
	 * company, otherwise a warning is logged and null is returned. A found attribute is linked
	 * through campRow.addDemoGroup.
	 */
	protected CampaignDemoGroupRow convertToDBCampaignAttribute(
			CampaignRow campRow, Attribute attr) {

		AttributeRow attributeRow = (AttributeRow) AttributeTable.getInstance().getRowByName(attr.getName(), campRow.getCompanyID());
		if (null == attributeRow) {
			warn(String.format("Campaign '%s': Attribute '%s' to be set as Campaign attribute for Company ID %d was NOT found!!!", campRow.getName(), attr.getName(), campRow.getCompanyID()));
			return null;
		}
		CampaignDemoGroupRow campAttributeRow = campRow.addDemoGroup(attributeRow);
		setupDefaultProperties(campAttributeRow, attr);
		campAttributeRow.update(tm);
		return campAttributeRow;
	}


	/**
	 * Mail farm, message and segment are exported by name only. Import resolves each of them again
	 * by name.
	 */
	protected Interaction convertToXmlInteraction(InteractionRow intrRow) {
		Interaction intr = objFac.createInteraction();

		prepareForXml(intrRow, intr);
		intr.setName(intrRow.getName());
		intr.setDescription(intrRow.getDescription());
		intr.setSendingMode(intrRow.getMsgSendingMode());
		intr.setStatus(intrRow.getStatus());
		intr.setType(intrRow.getType());
		if (null != intrRow.getMailFarm()) {
			intr.setMailfarm(intrRow.getMailFarm().getName());
		}
		if (null != intrRow.getMessage()) {
			intr.setMessage(intrRow.getMessage().getName());
		}
		if (null != intrRow.getSegment()) {
			intr.setSegment(intrRow.getSegment().getName());
		}
		return intr;

	}

	/**
	 * Builds an interaction under the campaign. The status is set to 4 whatever the XML holds. The
	 * mail farm, message and segment are each looked up by name; one that is missing only logs a
	 * warning and leaves that link unset.
	 */
	protected InteractionRow convertToDBInteraction(CampaignRow campRow, Interaction intr) {
		InteractionTable dataTable = InteractionTable.getInstance();
		InteractionRow intrRow = getSeededObjectFromDB(intr, dataTable);
		if (null != intrRow) {
			return intrRow;
		}
		intrRow = dataTable.createRow(campRow);
		setupDefaultProperties(intrRow, intr);
		intrRow.setName(intr.getName());
		intrRow.setDescription(intr.getDescription());
		intrRow.setMsgSendingMode(intr.getSendingMode());
		intrRow.setStatus(4);

		intrRow.setType(intr.getType());
		if (null != intr.getMailfarm()) {
			// Matches a mail farm of the campaign's company or one stored with company ID 0.
			DataSelect ds = new DataSelect("name = ? and (company_id = ? or company_id = 0)");
			ds.addParam(intr.getMailfarm());
			ds.addParam(campRow.getCompanyID());

			MailFarmRow mailFarm = (MailFarmRow)MailFarmTable.getInstance().getRow(ds);
			if (null != mailFarm) {
				intrRow.setMailFarmID(mailFarm.getID());
			} else {
				warn(String.format("Campaign '%s': Mail Farm '%s' was NOT found for Company ID %d in database!!", campRow.getName(), intr.getMailfarm(), campRow.getCompanyID()));
			}
		}
		// Looks up the message in this campaign's cache only, so a message of the same name in
		// another imported campaign is never linked.
		if (null != intr.getMessage()) {
			MessageRow mRow = getFromImportCachePerCampaign(campRow, MessageContent.class, intr.getMessage());
			if (null != mRow) {
				intrRow.setMessage(mRow);
			} else {
				warn(String.format("Campaign '%s': Message '%s' not present in xml campaign!!!", campRow.getName(), intr.getMessage()));
			}
		}
		if (null != intr.getSegment()) {
			// First tries the segment imported with this campaign's segmentation model, under the
			// "model/segment" key. If that fails, it falls back to a database segment with that
			// name and an ID below 100.
			SegmentRow sRow = getFromImportCache(Segment.class, campRow.getSegmentModel().getName()+"/"+intr.getSegment());
			if (null == sRow) {
				DataSelect ds = new DataSelect(" name = ? and segment_id < 100 ");
				ds.addParam(intr.getSegment());
				sRow = (SegmentRow)SegmentTable.getInstance().getRow(ds);

			}
			if (null != sRow) {
				intrRow.setSegment(sRow);
			} else {
				warn(String.format("Campaign '%s': Segment '%s' not present in xml campaign!!!", campRow.getName(), intr.getSegment()));
			}
		}
		intrRow.update(tm);
		return intrRow;
	}

	/**
	 * Stamps ownership and seeded flags onto an exported bean. A master-data row with an ID below
	 * 100 is marked seeded. For example, a row with ID 42 gets seeded=true and one with ID 150
	 * gets nothing. setProperty throws if the bean class cannot take a property the row type calls
	 * for.
	 */
	private void prepareForXml(DataRow dataRow, Object xmlObject) {
		if (dataRow instanceof CompanyDataRow) {
			long companyId = ((CompanyDataRow) dataRow).getCompanyID();
			setProperty(xmlObject, "companyId", companyId);
		}
		if (dataRow instanceof DepartmentAware) {
			long departmentId = ((DepartmentAware) dataRow).getDepartmentID();
			setProperty(xmlObject, "departmentId", departmentId);
		}
		if (dataRow instanceof MasterDataRow) {
			if (((MasterDataRow)dataRow).getID() < 100) {
				setProperty(xmlObject, "seeded", true);
			}
		}
	}

	/**
	 * For a seeded bean, finds the row with the same name in the target table. The row must exist
	 * and also have an ID below 100, otherwise IllegalStateException aborts the campaign. For
	 * example, a seeded event matched to a row with ID 7 is reused, while a match with ID 150
	 * throws. Returns null for beans that are not seeded, so callers go on to create a new row.
	 */
	private <T extends DataRow> T getSeededObjectFromDB(Object xmlObject, DataTable dataTable) {
		if (isObjectSeeded(xmlObject)) {
			DataSelect ds = new DataSelect("name = ?");
			ds.addParam(getProperty(xmlObject, "name"));
			T dataRow = (T)dataTable.getRow(ds);
			if (null != dataRow && ((MasterDataRow)dataRow).getID() < 100) {
				return dataRow;
			} else {
				throw new IllegalStateException("An object previously marked as seeded in old database has not been found or not seeded in the new database!");
			}
		}
		return null;
	}

	/*
		Utility methods for use with javabean-like object having property generic getters/setters...
	*/

	@SuppressWarnings("unchecked")
	private static <T> T getProperty(Object object, String property) {
		// Reads a bean property by reflection. Checked reflection errors, including a missing
		// property, are rethrown unchecked.
		try {
			return (T)PropertyUtils.getProperty(object, property);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Like getProperty, but a missing property gives null instead of an error. isObjectSeeded
	 * relies on this for beans that have no seeded flag.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T getPropertyOrNull(Object object, String property) {
		try {
			return (T)PropertyUtils.getProperty(object, property);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Writes a bean property. A property that is missing or read-only becomes an
	 * IllegalArgumentException naming the class and the property.
	 */
	private static void setProperty(Object object, String property, Object value) {
		try {
			if (!PropertyUtils.isWriteable(object, property)) {
				throw new IllegalArgumentException(object.getClass()
						+ " has no write method for property " + property);
			}
			PropertyUtils.setProperty(object, property, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(object.getClass()
					+ " has no property " + property);
		}
	}

	/**
	 * The key is the bean's runtime class plus its "name" property, which matches what
	 * putIntoImportCache(Object, DataRow) stores.
	 */
	@SuppressWarnings("unchecked")
	private <T extends DataRow> T getFromImportCache(Object xmlObject) {
		return getFromImportCache(xmlObject.getClass(), (String)getProperty(xmlObject, "name"));
	}

	/**
	 * Returns null when nothing of that class has been cached yet or the name is absent.
	 */
	@SuppressWarnings("unchecked")
	private <T extends DataRow> T getFromImportCache(Class xmlObjectClass,
			String name) {
		Map<String, DataRow> perClassCache = importCache.get(xmlObjectClass);
		if (null != perClassCache) {
			return (T) perClassCache.get(name);
		}
		return null;
	}

	/**
	 * Returns null unless this campaign name, class and message name were all stored by
	 * putIntoImportCachePerCampaign.
	 */
	@SuppressWarnings("unchecked")
	private <T extends DataRow> T getFromImportCachePerCampaign(CampaignRow campRow, Class xmlObjectClass, String name) {
		Map<Class, Map<String, DataRow>> perCampaignCache = importCachePerCampaign.get(campRow.getName());
		if (null != perCampaignCache) {
			Map<String, DataRow> perClassCache = perCampaignCache.get(xmlObjectClass);
			if (null != perClassCache) {
				return (T)perClassCache.get(name);
			}
		}
		return null;
	}

	/**
	 * Keys the row by the bean's runtime class and its "name" property.
	 */
	private void putIntoImportCache(Object xmlObject, DataRow dataRow) {
		Class xmlObjectClass = xmlObject.getClass();
		String objName = (String)getProperty(xmlObject, "name");
		putIntoImportCache(xmlObjectClass, objName, dataRow);
	}

	private void putIntoImportCache(Class xmlObjectClass, String objName, DataRow dataRow) {
		Map<String, DataRow> perClassCache = importCache.get(xmlObjectClass);
		if (null == perClassCache) {
			perClassCache = new HashMap<String, DataRow>();
			importCache.put(xmlObjectClass, perClassCache);
		}
		// The same class and name may be stored only once per run. A second put means two
		// different rows were built for one name, so it throws.
		if (perClassCache.containsKey(objName)) {
			throw new IllegalStateException(String.format("object of class '%s', name '%s' was about to be overwritten in import cache", xmlObjectClass, objName));
		}
		perClassCache.put(objName, dataRow);
		// Recorded so a rollback of the current campaign can remove this entry again.
		onRollbackRemovals.add(new Object[]{perClassCache, dataRow});
	}

	/**
	 * Creates the nested maps on first use. Unlike the run-wide cache, a second message with the
	 * same name in one campaign replaces the first. The entry is recorded for rollback as well.
	 */
	private void putIntoImportCachePerCampaign(CampaignRow campRow, Object xmlObject, DataRow dataRow) {
		Map<Class, Map<String, DataRow>> perCampaignCache = importCachePerCampaign.get(campRow.getName());
		if (null == perCampaignCache) {
			perCampaignCache = new HashMap<Class, Map<String, DataRow>>();
			importCachePerCampaign.put(campRow.getName(), perCampaignCache);
		}
		Map<String, DataRow> perClassCache = perCampaignCache.get(xmlObject.getClass());
		if (null == perClassCache) {
			perClassCache = new HashMap<String, DataRow>();
			perCampaignCache.put(xmlObject.getClass(), perClassCache);
		}
		String objName = (String)getProperty(xmlObject, "name");
		perClassCache.put(objName, dataRow);
		onRollbackRemovals.add(new Object[]{perClassCache, dataRow});
	}

	/**
	 * Imports with default options: no company or department override, no approvals and no launch.
	 */
	public static List<CampaignRow> importFromXML(InputStream xml) {
		return importFromXML(xml, new ImportOptions());
	}

	/**
	 * Creates a fresh instance, so the caches and the root object belong to this call alone.
	 */
	public static List<CampaignRow> importFromXML(InputStream xml, ImportOptions options) {
		CampaignImportExport imp = new CampaignImportExport();
		return imp.readAndImportFromXML(xml, options);
	}

	/**
	 * A document that cannot be parsed is logged and recorded in the options' errors, and an empty
	 * list is returned without touching the database.
	 */
	private List<CampaignRow> readAndImportFromXML(InputStream xml, ImportOptions options) {
		try {
			this.xmlobj = JAXB.unmarshal(xml, SolriTraConnect.class);
		} catch(DataBindingException se) {
			Debug.RP.printException(se, "Error while parsing xml input, invalid file?");
			options.addError("Invalid file, error while parsing xml input: " + se.getMessage());
			return Collections.emptyList();
		}
		return importIntoDB(options);
	}

	/**
	 * Imports the root's campaigns in document order. Each campaign commits on its own, so
	 * campaigns imported before a failure stay in the database and in the returned list. After
	 * each import the messages are validated, and only a campaign that passes validation goes on
	 * to approval and launch.
	 */
	private List<CampaignRow> importIntoDB(ImportOptions options) {
		importOptions = options;
		List<CampaignRow> campaigns = new ArrayList<CampaignRow>();
		for (Campaign c : xmlobj.getCampaign()) {

			CampaignRow campRow = null;
			try {
				info(String.format("Campaign '%s': Importing ...", c.getName()));
				campRow = convertToDBCampaign(c);
				if (null != campRow) {
					campaigns.add(campRow);
					info(String.format("Campaign '%s': Import successful, ID: %d", c.getName(), campRow.getID()));
				}

				// Content approval runs before the audience-calculation check, so with that check
				// enabled a campaign can still get its content approved while launch approval and
				// set-to-launch are skipped.
				if (validateMessageItems(campRow, importOptions.isForceValidLinks())) {
					if (options.isApproveContent()) {
						approveContent(campRow, options.getApproveContentUser());
					}
					if (options.isApproveLaunch() || options.isLaunch()) {
						if (AudienceCalculation.getInstance().getBoolean()) {
							warn(String.format("Campaign '%s': Audience Calculation Check parameter is ENABLED, skipping approve launch and set-to-launch. Please disable the parameter or approve and launch manually!", c.getName()));
							continue; //skip approve and launch when audience calculation check is enabled
						}
					}
					if (options.isApproveLaunch()) {
						approveLaunch(campRow, options.getApproveLaunchUser());
					}
					if (options.isLaunch()) {
						setToLaunch(campRow);
					}
				}
			} catch (CancelProcessingException ce) {
				// Department problems raise this exception. They stop the whole run, and the
				// campaigns imported so far are returned.
				return campaigns;
			} catch (Throwable t) {
				String text = String.format("Campaign '%s': Import failed, error: %s", c.getName(), t.getMessage());
				options.addError(text);
				error(text, t);
				Debug.CE.printException(t, "Error while importing campaign '" + c.getName() + "'");
				return campaigns;
			}

		}
		importOptions = null;
		return campaigns;
	}

	/**
	 * Reloads the campaign as a business object and validates the message of each interaction that
	 * has one. The result is true only if no message failed. A null row, or a campaign with no
	 * messages, counts as success.
	 */
	private static boolean validateMessageItems(CampaignRow campRow, boolean forceValidLinks) {
		boolean campaignValidationSuccess = true;
		if (null != campRow) {
			info(String.format("Campaign '%s': Re-parsing and validating message items ...", campRow.getName()));
			com.soltedex.connect.common.bl.conversation.Campaign camp =
					com.soltedex.connect.common.bl.conversation.Campaign.loadCampaign(campRow);
			boolean validationFailed = false;
			InteractionList interList = camp.getInteractions();
			for (int i = 0; i < interList.size(); i++) {
				com.soltedex.connect.common.bl.conversation.Interaction inter =
						(com.soltedex.connect.common.bl.conversation.Interaction) interList.elementAt(i);
				Message mesg = inter.getMessage();
				if (null != mesg) {
					validationFailed = messageHasErrors(camp.getCampaignRow(), inter, mesg, forceValidLinks);
					// The failure flag is reset for every message, but the campaign result keeps
					// any earlier failure through the &=.
					campaignValidationSuccess &= !validationFailed;

					if (!validationFailed) {
						info(String.format("Campaign '%s', Message '%s': Validation successful.", campRow.getName(), mesg.getName()));
					}
				}
			}
		}
		return campaignValidationSuccess;
	}

	/**
	 * Approves content for all interactions as the user with the given login. A
	 * BusinessObjectException is logged and not rethrown, so the import carries on.
	 */
	private static void approveContent(CampaignRow campRow, String userName) {
		try {
			info(String.format("Campaign '%s': Approving content with user name '%s'...", campRow.getName(), userName));
			com.soltedex.connect.common.bl.conversation.Campaign camp =
					com.soltedex.connect.common.bl.conversation.Campaign.loadCampaign(campRow);

			InteractionList interList = camp.getInteractions();
			long userId = UserTable.getInstance().getRowByLogin(userName).getID();
			interList.approve(0, userId, "aContent");
			interList.update();

			info(String.format("Campaign '%s': Content Approval successful.", campRow.getName()));
		} catch (BusinessObjectException boe) {
			error(String.format("Campaign '%s': Content approval failed!", campRow.getName()), boe);
		}
	}

	/**
	 * Same as approveContent, but approves launch with the "aLaunch" step.
	 */
	private static void approveLaunch(CampaignRow campRow, String userName) {
		try {
			info(String.format("Campaign '%s': Approving launch with user name '%s'...", campRow.getName(), userName));
			com.soltedex.connect.common.bl.conversation.Campaign camp =
					com.soltedex.connect.common.bl.conversation.Campaign.loadCampaign(campRow);

			InteractionList interList = camp.getInteractions();
			long userId = UserTable.getInstance().getRowByLogin(userName).getID();
			interList.approve(0, userId, "aLaunch");
			interList.update();

			info(String.format("Campaign '%s': Launch Approval successful.", campRow.getName()));
		} catch (BusinessObjectException boe) {
			error(String.format("Campaign '%s': Launch approval failed!", campRow.getName()), boe);
		}
	}

	/**
	 * Schedules every interaction to roll out now and saves. It then launches each interaction
	 * under a LockDown. Locks are built in the same index order as the interactions, so
	 * lockList.elementAt(i) belongs to interList.elementAt(i). Each interaction that reaches
	 * ready-for-launch or launched sets the campaign status to 2 and locks. Failures are logged
	 * only.
	 */
	private static void setToLaunch(CampaignRow campRow) {
		try {
			info(String.format("Campaign '%s': Preparing for launch...", campRow.getName()));
			com.soltedex.connect.common.bl.conversation.Campaign camp =
					com.soltedex.connect.common.bl.conversation.Campaign.loadCampaign(campRow);
			InteractionList interList = camp.getInteractions();
			interList.setRollOutNow(true);
			interList.isScheduledCorrectly(interList);
			interList.setEffectiveDate(new Date());
			interList.setScheduleChosed(true);
			interList.update();

			BusinessObjectList lockList = new BusinessObjectList();
			for (int i = 0; i < interList.size(); i++) {
				com.soltedex.connect.common.bl.conversation.Interaction inter =
						(com.soltedex.connect.common.bl.conversation.Interaction) interList.elementAt(i);
				LockDown lock = new LockDown(inter);
				lockList.addObjectToList(lock);
			}

			if (interList != null) {
				interList.isAllowedToLaunch();
				for (int i = 0; i < interList.size(); i++) {
					com.soltedex.connect.common.bl.conversation.Interaction inter =
							(com.soltedex.connect.common.bl.conversation.Interaction) interList.elementAt(i);
					LockDown lock = (LockDown) lockList.elementAt(i);
					// The status is read after launch(), so only interactions that this call moved
					// into a launchable state lock and update the campaign.
					inter.launch();
					if (inter.getStatus() == InteractionRow.READY_FOR_LAUNCH
							|| inter.getStatus() == InteractionRow.LAUNCHED) {
						camp.setStatus(2);
						lock.Locked();
						camp.update();
					}
				}
			}
			lockList.update();
			interList.update();
		info(String.format("Campaign '%s': Set-to-launch successful.", campRow.getName()));
		} catch (BusinessObjectException boe) {
			error(String.format("Campaign '%s': Set-to-launch failed!", campRow.getName()), boe);
		}
	}

	/**
	 * Returns true when validation threw a BusinessObjectException, which is logged. Content URLs
	 * are always checked. Links, images and merge tags inside bodies are parsed and checked only
	 * for messages that are not dynamic. Whatever happens, once the checks finish without
	 * throwing, the interaction's validation flags are updated and saved.
	 */
	private static boolean messageHasErrors(CampaignRow campRow, com.soltedex.connect.common.bl.conversation.Interaction inter, Message mesg, boolean forceValidLinks) {
		boolean validationFailed = false;
		try {
			MessageValidator mv = new MessageValidator(campRow, inter, mesg, Locale.getDefault());
			mv.validateContentUrls(new MessageUrls(mesg));

			if (!mesg.isDynamic()) {
				MessageHandler mh = new MessageHandler(mesg.getID());
				VArray bodies = mesg.getBodies();
				for (int i = 0; i < bodies.size(); i++) {
					com.soltedex.connect.common.bl.conversation.MessageBody body =
							(com.soltedex.connect.common.bl.conversation.MessageBody)bodies.elementAt(i);
					body.parseMsgItems(mh);
					body.validateLinks(mh);
					body.validateImages(mh);
					body.validateMergeTags(mh);
					// With forceValidLinks, every link and image whose status is neither 1 nor 2
					// is set to 2 and saved. Those already at 1 or 2 are left alone.
					if (forceValidLinks) {
						VArray links = body.getAllLinks();
						Link obj = null;
						for (int j = 0; j < links.size(); j++) {
							obj = (Link) links.elementAt(j);
							if (obj.getItemStatus(body) != 1
									&& obj.getItemStatus(body) != 2) {
								obj.setMessageItemStatus(body, 2);
								obj.update();
							}
						}

						VArray images = body.getAllImages();
						MessageMergeTag imageTag = null;
						for (int j = 0; j < images.size(); j++) {
							imageTag = (MessageMergeTag) images.elementAt(j);
							if (imageTag.getStatus() != 1
									&& imageTag.getStatus() != 2) {
								imageTag.setStatus(2);
								imageTag.update();
							}
						}
					}
				}
			}
			// These flags come from the message's bad-link and bad-merge-tag counts after parsing,
			// so forced statuses are included in the counts.
			inter.setLinksValidated(mesg.getBadLinkCount() == 0);
			inter.setMergeTagsValidated(mesg.getBadMergeTagCount() == 0);
			inter.setUrlsValidated(true);
			inter.update();
		} catch (BusinessObjectException boe) {
			// A failure here marks only this message as failed. validateMessageItems still goes on
			// to the other interactions.
			error(String.format("Campaign '%s', Message %s: Validation failed!", campRow.getName(), mesg.getName()), boe);
			validationFailed = true;
		}
		return validationFailed;
	}

	/**
	 * All log output goes to the Debug.IE channel, which main enables, with a level prefix.
	 */
	private static void info(String text) {
		Debug.IE.println("INFO: " + text);
	}

	private static void warn(String text) {
		Debug.IE.println("WARNING: " + text);
	}

	private static void error(String text) {
		error(text, null);
	}

	/**
	 * Prints the text and, when a throwable is given, prints the throwable on the next line.
	 */
	private static void error(String text, Throwable e) {
		Debug.IE.println("ERROR: " + text);
		if (null != e) {
			Debug.IE.println(e);
		}
	}

	/**
	 * Converts each campaign, which also fills the root's shared lists, and then writes the whole
	 * root to the file in one JAXB marshal.
	 */
	private void writeToFile(File file, CampaignRow... campaigns) {
		for (CampaignRow campRow : campaigns) {
			info(String.format("Campaign '%s': Exporting ...", campRow.getName()));
			addToExport(convertToXmlCampaign(campRow));
			info(String.format("Campaign '%s': Export successful, ID %d.", campRow.getName(), campRow.getID()));
		}
		JAXB.marshal(this.xmlobj, file);
	}

	/**
	 * Uses a fresh instance, so objects from an earlier export never leak into this file.
	 */
	public static void exportToXML(File file, CampaignRow... campaigns) {
		CampaignImportExport exp = new CampaignImportExport();
		exp.writeToFile(file, campaigns);
	}

	/**
	 * Must run before any table access. Any failure prints the stack trace and ends the JVM with
	 * status 1.
	 */
	public static void initConnectRuntime() {
		try {
			Config.init();
			// the messages of the campaigns read their senders for the runtime's user
			CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));
		} catch (Exception x) {
			x.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * The first argument picks export, validate or import, compared without regard to case. A
	 * handler returns true when it printed usage or rejected its options, and main then returns
	 * without an exit code. Otherwise, and also for an unknown operation, the JVM exits with 0
	 * unless testing mode is set.
	 */
	public static void main(String[] rawArgs) throws FileNotFoundException {
		Debug.IE.setEnabled(true);
		printProgramInfo();
		initConnectRuntime();
		DataTable.setDefaultProcess("IMP");

		// Quoted campaign names may arrive split at spaces, so the arguments are rejoined before
		// parsing. An unpaired quote prints usage.
		String[] args;
		try {
			args = mergeDoubleQuotes(rawArgs);
		} catch (IllegalArgumentException e) {
			printUsage();
			return;
		}

		if (null == args || args.length == 0) {
			printUsage();
			return;
		}
		String operation = args[0];
		if ("export".equalsIgnoreCase(operation)) {
			if (doExport(args)) {
				return;
			}
		} else if ("validate".equalsIgnoreCase(operation)) {
			if (doValidate(args)) {
				return;
			}
		} else if ("import".equalsIgnoreCase(operation)) {
			if (doImport(args)) {
				return;
			}
		}
		if (!TESTING) {
			System.exit(0);
		}
	}

	/**
	 * Returns true when usage was printed or the options were rejected. Names that match no
	 * campaign are logged and skipped, and the file is written with whatever campaigns were found,
	 * possibly none.
	 */
	private static boolean doExport(String[] args) {
		if (args.length < 2) {
			printUsage();
			return true;
		}
		ExportOptions options = buildExportOptions(args);
		if (null == options) {
			return true;
		}
		List<CampaignRow> campaigns = new ArrayList<CampaignRow>();
		if (options.isForAll()) {
			campaigns = CampaignTable.getInstance().getRows().toList();
		} else {
			fillCampaignNamesFromStdinIfNeeded(options);
			for (int i = 0; i < options.getCampaignNames().size(); i++) {
				String campaignName = options.getCampaignNames().get(i);
				VArray<CampaignRow> campRows = findCampaignsByIdOrName(campaignName);

				if (null == campRows || campRows.size() == 0) {
					error("Campaign with ID/name '" + campaignName + "' cannot be found in database!");
				} else {
					campaigns.addAll(campRows.toList());
				}
			}
		}
		exportToXML(new File(options.getFilename()), campaigns.toArray(new CampaignRow[0]));
		info("Successfully exported " + campaigns.size() + " campaign(s) to \"" + new File(options.getFilename()).getAbsolutePath() + "\".");
		return false;
	}

	/**
	 * A numeric argument is tried as an ID first, and the name lookup follows only if no row has
	 * that ID. For example, "123" with no campaign 123 is then searched as a name, while "Spring
	 * Sale" goes straight to the name lookup.
	 */
	private static VArray<CampaignRow> findCampaignsByIdOrName(String campaignName) {
		CampaignRow campRow = null;
		Long campaignId = null;
		try {
			campaignId = Long.valueOf(campaignName);
		} catch (NumberFormatException ne) {
			//not a long
		}
		if (null != campaignId) {
			campRow = (CampaignRow)CampaignTable.getInstance().getRow(campaignId);
		}
		VArray<CampaignRow> campRows;
		if (null == campRow) {
			campRows = (VArray<CampaignRow>) CampaignTable.getInstance().getRowsByName_TE(campaignName);
		} else {
			campRows = new VArray();
			campRows.addElement(campRow);
		}
		return campRows;
	}

	/**
	 * Reads names from standard input only when none were given on the command line. Reading stops
	 * at end of input or at the first blank line, and a read error just ends the list.
	 */
	private static void fillCampaignNamesFromStdinIfNeeded(ExportOptions options) {
		if (options.getCampaignNames().size() == 0) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			try {
				String s;
				while (null != (s = reader.readLine()) && s.trim().length() != 0) {
					options.getCampaignNames().add(s);
				}
			} catch (IOException ie) {
				//ignore errors, just no params read from stdin :-)
			}
		}
	}

	/**
	 * Same selection rules as doExport, including stdin names and -all. It then validates each
	 * selected campaign, and forceValidLinks may change link and image statuses in the database.
	 */
	private static boolean doValidate(String[] args) {
		if (args.length < 2) {
			printUsage();
			return true;
		}
		ValidateOptions options = buildValidateOptions(args);
		if (null == options) {
			return true;
		}
		List<CampaignRow> campaigns = new ArrayList<CampaignRow>();
		if (options.isForAll()) {
			campaigns = CampaignTable.getInstance().getRows().toList();
		} else {
			fillCampaignNamesFromStdinIfNeeded(options);
			for (int i = 0; i < options.getCampaignNames().size(); i++) {
				String campaignName = options.getCampaignNames().get(i);
				VArray<CampaignRow> campRows = findCampaignsByIdOrName(campaignName);

				if (null == campRows || campRows.size() == 0) {
					error("Campaign with ID/name '" + campaignName + "' cannot be found in database!");
				} else {
					campaigns.addAll(campRows.toList());
				}
			}
		}
		for (CampaignRow campRow : campaigns) {
			validateMessageItems(campRow, options.isForceValidLinks());
		}
		info("Successfully validated " + campaigns.size() + " campaign(s).");
		return false;
	}

	/**
	 * Returns true when usage was printed or the options were rejected. The count logged
	 * afterwards covers only campaigns that committed. Any errors gathered in the options are not
	 * printed here.
	 */
	private static boolean doImport(String[] args) throws FileNotFoundException {
		if (args.length < 2) {
			printUsage();
			return true;
		}
		ImportOptions options = buildImportOptions(args);
		if (null == options) {
			return true;
		}
		List<CampaignRow> campaigns = importFromXML(new FileInputStream(options.getFilename()), options);
		info("Successfully imported " + campaigns.size() + " campaign(s) from \"" + new File(options.getFilename()).getAbsolutePath() + "\".");
		return false;
	}

	/**
	 * Rejoins tokens between double quotes with single spaces. For example, ["\"Spring", "Sale\"",
	 * "x"] becomes ["Spring Sale", "x"], and "\"A\"" becomes "A". Null and blank tokens are
	 * dropped and each token is trimmed. A quote left open at the end throws
	 * IllegalArgumentException, and a null array returns null.
	 */
	static String[] mergeDoubleQuotes(String[] a) {
		if (null == a) {
			return null;
		}
		List<String> l = new ArrayList<String>();
		boolean merging = false;
		for (String s : a) {
			if (null != s) {
				s = s.trim();
				if (s.isEmpty()) {
					continue;
				}
				if (!merging && s.startsWith("\"")) {
					s = s.substring(1);
					merging = !s.endsWith("\"");
					l.add(merging ? s : s.substring(0, s.length() - 1));
				} else if (merging) {
					// A closing quote ends merging. The token, minus the quote, is still appended
					// to the open argument.
					if (s.endsWith("\"")) {
						merging = false;
						s = s.substring(0, s.length() - 1);
					}
					if (l.size() == 0) {
						l.add(s);
					} else {
						l.set(l.size() - 1, l.get(l.size() - 1) + " " + s);
					}
				} else {
					l.add(s);
				}
			}
		}
		if (merging) {
			throw new IllegalArgumentException("Un-paired double quote!");
		}
		return l.toArray(new String[0]);
	}

	/**
	 * Prints help for export, import and validate to standard output.
	 */
	private static void printUsage() {
		PrintStream w = System.out;
		w.println("\t");
		w.println("Export individual campaigns identified by name or ID:\n");
		w.println("\tcampaigntool.sh export <output_xml_file> [\"<campaign name/ID 1>\" \"<campaign name/ID 2>\" ...]\n");
		w.println("Export all campaigns:\n");
		w.println("\tcampaigntool.sh export <output_xml_file> -all");
		w.println("\t");
		w.println("\t");
		w.println("Import:\n");
		w.println("\tcampaigntool.sh import <input_xml_file> [<import_options>]\n");
		w.println("\nImport options:\n");
		w.println("\t-company_id=NNN\t\t:changes the Company ID field to NNN of all campaigns imported from xml file. Please note that Company with ID NNN must be created before invoking the import.");
		w.println("\t");
		w.println("\t-department=AAA\t\t:specify the Department ID or Department Name which will be set on all campaigns that will be imported from xml file.");
		w.println("\t");
		w.println("\t-approvecontent=AAA\t\t:specify the User name that will approve content.");
		w.println("\t");
		w.println("\t-approvelaunch=AAA\t\t:specify the User name that will approve launch.");
		w.println("\t");
		w.println("\t-launch\t\t:If present, campaigns will be marked READY for launch. For this to work, Content and Launch need to be approved. Check the other import options for approvals.");
		w.println("\t");
		w.println("\t-forcevalidlinks\t\t:If present, invalid links and invalid images will be marked as unverifiable.");
		w.println("\t");
		w.println("\t");
		w.println("Validate individual campaigns identified by name or ID:\n");
		w.println("\tcampaigntool.sh validate [\"<campaign name/ID 1>\" \"<campaign name/ID 2>\" ...] [-forcevalidlinks]\n");
		w.println("\nValidate all campaigns:\n");
		w.println("\tcampaigntool.sh validate -all [-forcevalidlinks]");
		w.println("\t");
		w.println("\nValidate options:\n");
		w.println("\t-forcevalidlinks\t\t:If present, invalid links and invalid images will be marked as unverifiable.");
		w.println("\t");
	}

	private static void printProgramInfo() {
		PrintStream w = System.out;
		w.println("Campaign Import Export Tool (" + Version.version + ")");
		w.println("------------------------------------------------------------------------------------------------");
	}

	/**
	 * Any argument after the operation other than -all or one starting with -forcevalidlinks is
	 * taken as a campaign name.
	 */
	private static ValidateOptions buildValidateOptions(String[] args) {
		boolean forAllOptionPresent = false;
		boolean forceValidLinks = false;
		List<String> campaignNames = new ArrayList<String>();
		for (int i = 1; i < args.length; i++) {
			if ("-all".equalsIgnoreCase(args[i])) {
				forAllOptionPresent = true;
			} else if (args[i].startsWith("-forcevalidlinks")) {
				forceValidLinks = true;
			} else if (null != args[i] && args[i].trim().length() > 0) {
				campaignNames.add(args[i]);
			}
		}
		ValidateOptions options = new ValidateOptions();
		options.setFilename(null);
		options.setForAll(forAllOptionPresent);
		options.getCampaignNames().addAll(campaignNames);
		options.setForceValidLinks(forceValidLinks);
		return options;
	}

	/**
	 * The first argument not starting with "-" is the output file, and -all selects every
	 * campaign. Every other non-blank argument, including later file-like words or unknown
	 * options, becomes a campaign name. Returns null after logging when the file is missing or is
	 * a directory.
	 */
	private static ExportOptions buildExportOptions(String[] args) {
		String filename = null;
		boolean exportAllOptionPresent = false;
		List<String> campaignNames = new ArrayList<String>();
		for (int i = 1; i < args.length; i++) {
			if (null == filename && !args[i].startsWith("-")) {
				filename = args[i];
			} else if ("-all".equalsIgnoreCase(args[i])) {
				exportAllOptionPresent = true;
			} else if (null != args[i] && args[i].trim().length() > 0) {
				campaignNames.add(args[i]);
			}
		}

		if (null == filename || filename.trim().length()==0) {
			error("Please provide a valid filename to export to!");
			return null;
		}

		File file = new File(filename);
		if (file.isDirectory()) {
			error(String.format("File '%s' is a folder, cannot write to it!", filename));
			return null;
		}
		ExportOptions options = new ExportOptions();
		options.setFilename(filename);
		options.setForAll(exportAllOptionPresent);
		options.getCampaignNames().addAll(campaignNames);
		return options;
	}

	/**
	 * Each option is read only once, and a repeated option is ignored. The value is the text after
	 * the last "=". For example, "-company_id=12" gives 12, while "-approvecontent=" splits into
	 * one part and is rejected. Afterwards the file, company, department, users and the launch
	 * prerequisites are checked against the database, and any failure logs and returns null.
	 */
	private static ImportOptions buildImportOptions(String[] args) {
		String filename = null;
		boolean companyIdOptionPresent = false;
		Long companyIdToReplace = null;
		boolean departmentOptionPresent = false;
		Long departmentId = null;
		String departmentOption = null;
		boolean approvecontentOptionPresent = false;
		String approvecontentUser = null;
		boolean approvelaunchOptionPresent = false;
		String approvelaunchUser = null;
		boolean launchOptionPresent = false;
		boolean forceValidLinks = false;


		for (int i = 1; i < args.length; i++) {
			// Only the first argument that does not start with "-" is the file. Later such
			// arguments match no branch and are ignored.
			if (null == filename && !args[i].startsWith("-")) {
				filename = args[i];
			} else if (!companyIdOptionPresent && args[i].startsWith("-company_id=")) {
				companyIdOptionPresent = true;
				String[] parts = args[i].split("=");
				try {
					companyIdToReplace = Long.valueOf(parts[parts.length-1]);
				} catch (NumberFormatException e) {
					error(String.format("Invalid import option '%s', Company ID needs to be a number!", args[i]));
					return null;
				}
			} else if (!departmentOptionPresent && args[i].startsWith("-department=")) {
				departmentOptionPresent = true;
				String[] parts = args[i].split("=");
				departmentOption = parts[parts.length-1];
			} else if (!approvecontentOptionPresent && args[i].startsWith("-approvecontent")) {
				approvecontentOptionPresent = true;
				String[] parts = args[i].split("=");
				approvecontentUser = parts[parts.length-1];
				if (parts.length < 2 || approvecontentUser == null || approvecontentUser.trim().length() == 0) {
					error(String.format("Please provide a valid approve content user name!"));
					return null;
				}
			} else if (!approvelaunchOptionPresent && args[i].startsWith("-approvelaunch")) {
				approvelaunchOptionPresent = true;
				String[] parts = args[i].split("=");
				approvelaunchUser = parts[parts.length-1];
				if (parts.length < 2 || approvelaunchUser == null || approvelaunchUser.trim().length() == 0) {
					error(String.format("Please provide a valid approve launch user name!"));
					return null;
				}
			} else if (!launchOptionPresent && args[i].startsWith("-launch")) {
				// -launch is accepted here, but the checks below reject it unless both approval
				// users are also given.
				launchOptionPresent = true;
			} else if (args[i].startsWith("-forcevalidlinks")) {
				forceValidLinks = true;
			}

		}

		if (null == filename || filename.trim().length()==0) {
			error("Please provide a valid xml file to import from!");
			return null;
		}

		File f = new File(filename);
		if (!f.exists()) {
			try {
				error(String.format("Filename '%s' does not exist!", f.getCanonicalPath()));
			} catch (IOException e) {
				error("File " + filename, e);
			}
			return null;
		}

		// A company override must already exist, since every imported row will be assigned to it.
		if (companyIdOptionPresent && null != companyIdToReplace) {
			if (CompanyTable.getInstance().getRow(companyIdToReplace) == null) {
				error(String.format("Company with ID '%d' cannot be found in database!! Please create it and try again.", companyIdToReplace));
				return null;
			}
		}

		DepartmentRow departRow = null;
		// A department can be given as an ID or as a name. The ID is tried first, then the name
		// within the overriding company, which is why the company option is required.
		if (departmentOptionPresent) {
			if (!companyIdOptionPresent) {
				error("Department import option is only valid if company_id option is present. Please supply company_id command line argument and try again." );
				return null;
			}
			try {
				departmentId = Long.valueOf(departmentOption);
				departRow = (DepartmentRow) DepartmentTable.getInstance().getRow(departmentId);
			} catch (NumberFormatException e) {
				//not a long
			}
			if (null == departRow) {
				departRow = (DepartmentRow) DepartmentTable.getInstance().getRowByName(departmentOption, companyIdToReplace);
			}
			if (null == departRow) {
				error(String.format("Department with ID/Name '%s' cannot be found in database!", departmentOption));
				return null;
			}
		} else if (null != companyIdToReplace) {
			// With a company override but no department option, the company's department named
			// "Default" is used if there is one.
			departRow = (DepartmentRow) DepartmentTable.getInstance().getRowByName("Default", companyIdToReplace);
		}

		// A department found by ID must belong to the overriding company.
		if (null != companyIdToReplace && null != departRow && departRow.getCompanyID() != companyIdToReplace) {
			error(String.format("Department with ID '%d' does not match the selected company (ID: %d)", departmentId, companyIdToReplace));
			return null;
		}

		if (approvecontentOptionPresent) {
			UserRow approveUser = UserTable.getInstance().getRowByLogin(approvecontentUser);
			if (null == approveUser) {
				error(String.format("Approve Content user name '%s' cannot be found in database!", approvecontentUser));
				return null;
			}
			// A user from a different company is reported, but the options are still built.
			if (companyIdOptionPresent && approveUser.getCompanyID() != companyIdToReplace) {
				error(String.format("Approve Content user name '%s' does not match the company id %d!", approvecontentUser, companyIdToReplace));
			}
		}
		if (approvelaunchOptionPresent) {
			UserRow approveUser = UserTable.getInstance().getRowByLogin(approvelaunchUser);
			if (null == approveUser) {
				error(String.format("Approve Launch user name '%s' cannot be found in database!", approvelaunchUser));
				return null;
			}
			if (companyIdOptionPresent && approveUser.getCompanyID() != companyIdToReplace) {
				error(String.format("Approve Launch user name '%s' does not match the company id %d!", approvelaunchUser, companyIdToReplace));
			}
		}
		if (launchOptionPresent && (null == approvecontentUser || null == approvelaunchUser)) {
			error("Launch option found but approve options are not specified. Please provide approvals user names and try again!");
			return null;
		}

		// The department's ID is stored even when it came from a name lookup or the "Default"
		// fallback.
		if (null != departRow) {
			departmentId = departRow.getID();
		}
		ImportOptions options = new ImportOptions();
		options.setFilename(filename);
		options.setCompanyId(companyIdToReplace);
		options.setDepartmentId(departmentId);
		options.setApproveContentUser(approvecontentUser);
		options.setApproveLaunchUser(approvelaunchUser);
		options.setLaunch(launchOptionPresent);
		options.setForceValidLinks(forceValidLinks);
		return options;
	}

	/**
	 * Makes main return instead of ending the JVM.
	 */
	public static void setTestingMode() {
		TESTING = true;
	}

	/**
	 * Export settings: output file, explicit campaign names, or -all.
	 */
	static class ExportOptions {
		private String filename;
		private List<String> campaignNames = new ArrayList<String>();
		private boolean forAll;

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public List<String> getCampaignNames() {
			return campaignNames;
		}

		public boolean isForAll() {
			return forAll;
		}

		public void setForAll(boolean forAll) {
			this.forAll = forAll;
		}
	}

	/**
	 * Adds the -forcevalidlinks flag. The filename is unused for validation and is set to null.
	 */
	static class ValidateOptions extends ExportOptions {

		private boolean forceValidLinks;

		public boolean isForceValidLinks() {
			return forceValidLinks;
		}

		public void setForceValidLinks(boolean forceValidLinks) {
			this.forceValidLinks = forceValidLinks;
		}
	}

	/**
	 * Settings of one import run. Approval flags are derived from whether a user name is set, and
	 * errors gathers messages for the caller.
	 */
	public static class ImportOptions {
		private String filename;
		private Long companyId;
		private Long departmentId;
		private String approveContentUser;
		private String approveLaunchUser;
		private boolean launch;
		private boolean forceValidLinks;

		/**
		 * Filled during the run by parse failures, department errors and campaign failures, and
		 * readable by the caller through getErrors.
		 */
		private List<String> errors = new ArrayList<String>();

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public Long getCompanyId() {
			return companyId;
		}

		public void setCompanyId(Long companyId) {
			this.companyId = companyId;
		}

		public Long getDepartmentId() {
			return departmentId;
		}

		public void setDepartmentId(Long departmentId) {
			this.departmentId = departmentId;
		}

		public String getApproveContentUser() {
			return approveContentUser;
		}

		public void setApproveContentUser(String approveContentUser) {
			this.approveContentUser = approveContentUser;
		}

		public String getApproveLaunchUser() {
			return approveLaunchUser;
		}

		public void setApproveLaunchUser(String approveLaunchUser) {
			this.approveLaunchUser = approveLaunchUser;
		}

		public boolean isLaunch() {
			return launch;
		}

		public void setLaunch(boolean launch) {
			this.launch = launch;
		}

		/**
		 * True whenever an approval user name is set. No separate flag is stored.
		 */
		public boolean isApproveContent() {
			return null != approveContentUser;
		}

		public boolean isApproveLaunch() {
			return null != approveLaunchUser;
		}

		public boolean isForceValidLinks() {
			return forceValidLinks;
		}

		public void setForceValidLinks(boolean forceValidLinks) {
			this.forceValidLinks = forceValidLinks;
		}

		public void addError(String s) {
			errors.add(s);
		}

		public List<String> getErrors() {
			return errors;
		}
	}

	/**
	 * Unchecked signal that aborts the current campaign and also stops importIntoDB from importing
	 * any further campaigns.
	 */
	static class CancelProcessingException extends RuntimeException {
		public CancelProcessingException(String message) {
			super(message);
		}

		public CancelProcessingException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
