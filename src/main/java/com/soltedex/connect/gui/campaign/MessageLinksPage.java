/*
 * Builds the HTML summary lines for a window that reports how many links, merge tags and images in
 * a message are valid. openLinksWindow loads the campaign and message into the injected
 * MessageLinksData and then opens the window, and close resets that data before closing. Each
 * no-argument get...SummaryText sums good and bad counts over the bodies held in MessageLinksData,
 * and the tag summary also adds subject and sender tags. It then hands the totals to its
 * two-argument overload, which picks singular or plural wording and wraps each count in a span
 * styled by class.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.content.MergeTag;
import com.soltedex.connect.jsf.WindowPage;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("MessageLinksPage")
@Scope(ScopeType.EVENT)
public class MessageLinksPage  extends WindowPage  {
	
	/**
	 * Fragments concatenated by the summary builders: summaryGoodTag and summaryBadTag open a span
	 * with the tableText or tableTextRed class, and summarySuffixTag closes either one.
	 */
	private String summaryBadTextSingle = "invalid link";
	private String summaryBadTextMulti = "invalid links";
	private String summaryGoodTextSingle = "valid link";
	private String summaryGoodTextMulti = "valid links";
	private String summaryAllGood = "All links are valid";
	private String summaryNoLink = "No link is included";
	private String summarySuffixTag = "</span>";
	private String summaryGoodTag = "<span class=tableText>";
	private String summaryBadTag = "<span class=tableTextRed>";
	
	private String summaryBadTagSingle = "invalid tag";
	private String summaryBadTagMulti = "invalid tags";
	private String summaryGoodTagSingle = "valid tag";
	private String summaryGoodTagMulti = "valid tags";
	private String summaryAllGoodTag = "All tags are valid";
	private String summaryNoTag = "No tag is included";
	
	private String summaryBadImageSingle = "invalid image";
	private String summaryBadImageMulti = "invalid images";
	private String summaryGoodImageSingle = "valid image";
	private String summaryGoodImageMulti = "valid images";
	private String summaryAllGoodImage = "All images are valid";
	private String summaryNoImage = "No image is included";

	

	/**
	 * Seam creates MessageLinksData on first use when none exists, and required=true makes
	 * injection fail if it cannot be supplied.
	 */
	@In(value = "MessageLinksData", required = true, create =true)
	private MessageLinksData messageLinksData;

	public void openLinksWindow(Campaign campaign, Message message) {
		// The message is loaded into the shared data before open(), so the window renders this
		// message rather than one left from an earlier call.
		messageLinksData.editLinks(campaign, message);
		open();
	}

	public void close(ActionEvent evt) {
		close();
	}

	@Override
	public void close()
	{
		// The loaded message is cleared before the window closes, so the next openLinksWindow
		// starts from empty data; close(ActionEvent) also ends up here.
		messageLinksData.reset();
		super.close();
	}
	
	public void recheckLinks(ActionEvent evt)
	{}
	
	public void validateAllLinks(ActionEvent evt)
	{}

	
	public String getSummaryText()
	{
		int good=0;
		int bad=0;
		MessageBody body;
		VArray messageBodies = messageLinksData.getMessageBodies();
		// With no message loaded the page gets null instead of a summary line.
		if(messageBodies==null)
			return null;
		for(int i=0; i<messageBodies.size(); i++)
		{
			body = (MessageBody)messageBodies.elementAt(i);
			good +=body.getGoodLinkCount();
			bad += body.getBadLinkCount();
		}
		return getSummaryText(bad, good);
	}

	/**
	 * Zero counts give plain text with no span. With no bad links the whole line is one styled
	 * "All links are valid" span, whatever good is. Otherwise, for example, bad=2 and good=1 yield
	 * <span class=tableTextRed>2 invalid links</span>, <span class=tableText>1 valid link</span>;
	 * good=0 also takes the singular form, giving "0 valid link".
	 */
	public String getSummaryText(int bad, int good)
	{
		if(good==0 && bad==0)
		{
			return summaryNoLink;
		}		
		String res = "";
		if(bad==0)
			res = summaryGoodTag + " " + summaryAllGood + summarySuffixTag;
		else
		{
			res = summaryBadTag + bad + " ";
			if(bad<=1)
				res += summaryBadTextSingle;
			else
				res += summaryBadTextMulti;
			res += summarySuffixTag + ", " + summaryGoodTag + good + " ";
			if(good<=1)
				res += summaryGoodTextSingle;
			else
				res += summaryGoodTextMulti;
			res += summarySuffixTag;
		}
		return res;
	}
	
	public String getMergeTagSummaryText()
	{
		int good=0;
		int bad=0;
		MessageBody body;
		VArray messageBodies = messageLinksData.getMessageBodies();
		// When no bodies are loaded this returns null, even if subject or sender tags exist.
		if(messageBodies==null)
			return null;
		for(int i=0; i<messageBodies.size(); i++)
		{
			body = (MessageBody)messageBodies.elementAt(i);
			good +=body.getGoodMergeTagCount();
			bad += body.getBadMergeTagCount();
		}
		// Subject and sender tags are added to the per-body tag counts, so the line covers the
		// whole message.
		good += getGoodSubjectMergeTagCount() + getGoodSenderMergeTagCount();
		bad += getBadSubjectMergeTagCount() + getBadSenderMergeTagCount();
		return getMergeTagSummaryText(bad, good);
	}

	/**
	 * Same layout as the link summary with tag wording; for example, bad=1 and good=3 give a red
	 * "1 invalid tag" span followed by a "3 valid tags" span.
	 */
	public String getMergeTagSummaryText(int bad, int good)
	{
		if(good==0 && bad==0)
		{
			return summaryNoTag;
		}		
		String res = "";
		if(bad==0)
			res = summaryGoodTag + " " + summaryAllGoodTag + summarySuffixTag;
		else
		{
			res = summaryBadTag + bad + " ";
			if(bad<=1)
				res += summaryBadTagSingle;
			else
				res += summaryBadTagMulti;
			res += summarySuffixTag + ", " + summaryGoodTag + good + " ";
			if(good<=1)
				res += summaryGoodTagSingle;
			else
				res += summaryGoodTagMulti;
			res += summarySuffixTag;
		}
		return res;
	}

	/**
	 * A tag counts as good when getStatus() is true and as bad when it is false, so each good/bad
	 * pair of these counters splits its list exactly; a null list counts as zero.
	 */
	private int getBadSubjectMergeTagCount()
	{
		int bad = 0;
		MergeTag tag;
		VArray subjectMergeTags = messageLinksData.getSubjectMergeTags();
		if(subjectMergeTags==null)
			return 0;
		for(int i=0; i<subjectMergeTags.size(); i++)
		{
			tag = (MergeTag)subjectMergeTags.elementAt(i);
			if(tag.getStatus()==false)
				bad++;
		}
		return bad;
	}
	private int getGoodSubjectMergeTagCount()
	{
		int good=0;
		MergeTag tag;
		VArray subjectMergeTags = messageLinksData.getSubjectMergeTags();
		if(subjectMergeTags==null)
			return 0;
		for(int i=0; i<subjectMergeTags.size(); i++)
		{
			tag = (MergeTag)subjectMergeTags.elementAt(i);
			if(tag.getStatus()==true)
				good ++;
		}
		return good;
	}

	private int getBadSenderMergeTagCount()
	{
		int bad = 0;
		MergeTag tag;
		VArray senderMergeTags = messageLinksData.getSenderMergeTags();
		if(senderMergeTags==null)
			return 0;
		for(int i=0; i<senderMergeTags.size(); i++)
		{
			tag = (MergeTag)senderMergeTags.elementAt(i);
			if(tag.getStatus()==false)
				bad++;
		}
		return bad;
	}
	private int getGoodSenderMergeTagCount()
	{
		int good=0;
		MergeTag tag;
		VArray senderMergeTags = messageLinksData.getSenderMergeTags();
		if(senderMergeTags==null)
			return 0;
		for(int i=0; i<senderMergeTags.size(); i++)
		{
			tag = (MergeTag)senderMergeTags.elementAt(i);
			if(tag.getStatus()==true)
				good ++;
		}
		return good;
	}
	public String getImageSummaryText()
	{
		int good=0;
		int bad=0;
		MessageBody body;
		VArray messageBodies = messageLinksData.getMessageBodies();
		if(messageBodies==null)
			return null;
		for(int i=0; i<messageBodies.size(); i++)
		{
			body = (MessageBody)messageBodies.elementAt(i);
			good +=body.getGoodImageCount();
			bad += body.getBadImageCount();
		}
		return getImageSummaryText(bad, good);
	}

	/**
	 * Same rules as the link summary with image wording, so no images at all gives the unstyled
	 * "No image is included".
	 */
	public String getImageSummaryText(int bad, int good)
	{
		if(good==0 && bad==0)
		{
			return summaryNoImage;
		}		
		String res = "";
		if(bad==0)
			res = summaryGoodTag + " " + summaryAllGoodImage + summarySuffixTag;
		else
		{
			res = summaryBadTag + bad + " ";
			if(bad<=1)
				res += summaryBadImageSingle;
			else
				res += summaryBadImageMulti;
			res += summarySuffixTag + ", " + summaryGoodTag + good + " ";
			if(good<=1)
				res += summaryGoodImageSingle;
			else
				res += summaryGoodImageMulti;
			res += summarySuffixTag;
		}
		return res;
	}
}
