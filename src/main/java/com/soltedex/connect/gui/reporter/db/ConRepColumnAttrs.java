/*
 * Defines the columns of the campaign report table, registered in this sequence. Each entry pairs
 * a label looked up in the browser locale with a field name of the row DataObject and a number.
 * Many field names match fields derived in ConversationDataObject.addCalcFields and
 * CampaignDataObject.addCalcFields; the rest are not produced by those methods.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlPage;
import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.lib.Localizer;

public class ConRepColumnAttrs extends TableColumnAttrbs
{
	/**
	 * The columns are built in the constructor, after the base class has been given the page.
	 */
	public ConRepColumnAttrs( HtmlPage page )
	{
		super( page );

		createColumns();
	}

	private void createColumns()
	{
		// The status column reads the decoded campaign_status text that CampaignDataObject adds;
		// it is the only column that takes 4.
		addColumn(I18n.get("reports.view.label.status", Localizer.getBrowserLocale()),"campaign_status",  4);
		// The third argument follows the field family: total_ counts take 1, percent_ and
		// clicks_per_ ratios take 3, and the value, average and attrition fields take 2.
		addColumn(I18n.get("reports.view.label.total.emails.sent", Localizer.getBrowserLocale()), "total_msgs_sent",  1);
		addColumn(I18n.get("reports.view.label.total.sms.sent", Localizer.getBrowserLocale()), "total_sms_sent", 1);
		addColumn(I18n.get("reports.view.label.total.emails.bounced", Localizer.getBrowserLocale()),"total_bounces", 1);
		addColumn(I18n.get("reports.view.label.total.sms.bounced", Localizer.getBrowserLocale()),"total_sms_bounced", 1);
		// The percent fields hold the fraction from addPercentegeField, not a number times 100: 5
		// bounces out of 200 sent gives 0.025.
		addColumn(I18n.get("reports.view.label.percent.emails.bounced", Localizer.getBrowserLocale()),"percent_bounces", 3);
		addColumn(I18n.get("reports.view.label.percent.sms.bounced", Localizer.getBrowserLocale()),"percent_sms_bounces", 3);
		addColumn(I18n.get("reports.view.label.total.emails.undelivered", Localizer.getBrowserLocale()), "total_undelivered", 1);
		addColumn(I18n.get("reports.view.label.total.sms.undelivered", Localizer.getBrowserLocale()), "total_sms_undelivered", 1);
		// percent_undelivered divides by undelivered plus sent, not by sent alone: 10 undelivered
		// with 190 sent gives 0.05.
		addColumn(I18n.get("reports.view.label.percent.emails.undelivered", Localizer.getBrowserLocale()),"percent_undelivered", 3);
		addColumn(I18n.get("reports.view.label.percent.sms.undelivered", Localizer.getBrowserLocale()),"percent_sms_undelivered", 3);
		// The delivered counts are derived as sent minus bounced, with a floor of 0.
		addColumn(I18n.get("reports.view.label.total.emails.delivered", Localizer.getBrowserLocale()), "total_msgs_delivered", 1);
		addColumn(I18n.get("reports.view.label.total.sms.delivered", Localizer.getBrowserLocale()), "total_sms_delivered", 1);
		addColumn(I18n.get("reports.view.label.total.emails.clicked", Localizer.getBrowserLocale()),"total_msgs_clicked"   , 1);
		addColumn(I18n.get("reports.view.label.percent.emails.clicked", Localizer.getBrowserLocale()), "percent_message_clicked"  , 3);
		addColumn(I18n.get("reports.view.label.total.html.emails.opened", Localizer.getBrowserLocale()), "total_msgs_read"  , 1 );
		addColumn(I18n.get("reports.view.label.percent.html.emails.opened", Localizer.getBrowserLocale()),"percent_msgs_read" , 3);
		addColumn(I18n.get("reports.view.label.total.links.clicked", Localizer.getBrowserLocale()), "total_links_clicked" , 1);
		// This ratio is not capped at 1: 390 link clicks over 195 delivered gives 2.0.
		addColumn(I18n.get("reports.view.label.clicks.per.emails.delivered", Localizer.getBrowserLocale()),"clicks_per_message_delivered"  ,  3);
		addColumn(I18n.get("reports.view.label.direct.emails.converted", Localizer.getBrowserLocale()),"direct_messages_converted" ,  1);
		addColumn(I18n.get("reports.view.label.percent.direct.emails.converted", Localizer.getBrowserLocale()),"percent_direct_messages_converted"   ,  3);
		addColumn(I18n.get("reports.view.label.referral.emails.converted", Localizer.getBrowserLocale()), "referral_messages_converted" , 1);
		addColumn(I18n.get("reports.view.label.percent.referral.emails.converted", Localizer.getBrowserLocale()),"percent_referral_messages_converted",   3);
		addColumn(I18n.get("reports.view.label.total.emails.converted", Localizer.getBrowserLocale()), "total_messages_converted"  ,1);
		addColumn(I18n.get("reports.view.label.percent.total.emails.converted", Localizer.getBrowserLocale()), "percent_total_messages_converted",  3);
		// total_click_value is not computed by ConversationDataObject; it comes from the row as
		// loaded.
		addColumn(I18n.get("reports.view.label.total.emails.click.value", Localizer.getBrowserLocale()), "total_click_value"   , 2);
		addColumn(I18n.get("reports.view.label.direct.email.conversion.value", Localizer.getBrowserLocale()), "direct_conversion_value", 2);
		addColumn(I18n.get("reports.view.label.referral.email.conversion.value", Localizer.getBrowserLocale()), "referral_conversion_value", 2);
		addColumn(I18n.get("reports.view.label.total.email.conversion.value", Localizer.getBrowserLocale()), "total_conversion_value"   , 2);
		// The average columns fall back to 0.0 when the matching converted count is zero.
		addColumn(I18n.get("reports.view.label.average.email.direct.conversion.value", Localizer.getBrowserLocale()),"average_direct_conversion_value"   , 2);
		addColumn(I18n.get("reports.view.label.average.email.referral.conversion.value", Localizer.getBrowserLocale()) ,"average_referral_conversion_value", 2);
		addColumn(I18n.get("reports.view.label.average.email.total.conversion.value", Localizer.getBrowserLocale()),"average_total_conversion_value"    , 2);
		addColumn(I18n.get("reports.view.label.total.email.unsubscribes", Localizer.getBrowserLocale()),"total_unsubscribes"  , 1);
		addColumn(I18n.get("reports.view.label.total.sms.unsubscribes", Localizer.getBrowserLocale()), "total_sms_unsubscribes", 1);
		addColumn(I18n.get("reports.view.label.email.unsubscribe.rate", Localizer.getBrowserLocale()), "percent_unsubscribe"   , 3);
		addColumn(I18n.get("reports.view.label.sms.unsubscribe.rate", Localizer.getBrowserLocale()), "percent_sms_unsubscribe", 3);
		// projected_attrition is the total conversion rate times the unsubscribes times the
		// average total conversion value.
		addColumn(I18n.get("reports.view.label.projected.attrition.value", Localizer.getBrowserLocale()),"projected_attrition"   , 2);
	}
}
