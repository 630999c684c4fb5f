/*
 * Turns an XML push message into an activity launch. handleMessage parses the string into a DOM,
 * and parseMessage reads the first msg element's action, para and title attributes. Six actions
 * launch RingToneMelnodexActivity with these as extras, and any other action is only logged.
 */
package com.melnodex.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PushConfigParser
{
	private Context context;
	
	public PushConfigParser(Context context)
	{
		this.context = context;
	}
	
	public void handleMessage(String message)
	{
		Document resultDoc = null;
		try
		{	
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Entity references are kept as nodes in the tree instead of being replaced by their
			// text.
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			StringReader sr = new StringReader(message);
			InputSource source = new InputSource(sr);
			// Parse failures print a stack trace and leave resultDoc null, so a malformed message
			// is dropped.
			resultDoc = docBuilder.parse(source);	
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			resultDoc = null;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			resultDoc = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			resultDoc = null;
		}
		if (resultDoc != null)
		{
			Element root = resultDoc.getDocumentElement();
			if (root == null)
			{
				AppLog.debug("PushConfigUtils", "push task failed to parse XML message!");
			}
			else
			{	
				AppLog.debug("PushConfigUtils", "push task 2");
				this.parseMessage(root);
			}
		}
	}
	
	private void parseMessage(Element root)
	{
		AppLog.debug("PushConfigUtils", "==========parseMsg ");
		// getElementsByTagName searches all descendants in document order, so only the first msg
		// anywhere under the root is used.
		NodeList msgnodelist = root.getElementsByTagName("msg");
		if (msgnodelist != null && msgnodelist.getLength() > 0) 
		{
			Node msgnode = msgnodelist.item(0);
			AppLog.debug("PushConfigUtils", "push task 3");
			NamedNodeMap attr = msgnode.getAttributes();
			String action = DeviceInfo.getStringAttr(attr, "action");
			// Matching ignores case: action="Play" is accepted and passed on as written, "Play".
			if (action.equalsIgnoreCase("search") 
					|| action.equalsIgnoreCase("music_album")
					|| action.equalsIgnoreCase("play") 
					|| action.equalsIgnoreCase("update") 
					|| action.equalsIgnoreCase("ad") 
					|| action.equalsIgnoreCase("webview")) 
			{
				AppLog.debug("PushConfigUtils", "push task, action = " + action);
				String para = DeviceInfo.getStringAttr(attr, "para");
				String title = DeviceInfo.getStringAttr(attr, "title");
				Intent intent = new Intent(context, RingToneMelnodexActivity.class);
				// NEW_TASK lets a non-activity context start the activity. CLEAR_TOP with
				// SINGLE_TOP hands the intent to an existing instance instead of stacking another
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("action", action);
				// para and title are added only when non-empty, so the activity sees a missing
				// extra rather than an empty string.
				if (para != null && para.length() > 0)
				{
					intent.putExtra("para", para);
				}
				if (!TextUtils.isEmpty(title)) {
					intent.putExtra("title", title);
				}
				context.startActivity(intent);
			} 
			else
			{
				AppLog.warn("PushConfigUtils", "push task, not support action = " + action);
			}
		}
	}
}
