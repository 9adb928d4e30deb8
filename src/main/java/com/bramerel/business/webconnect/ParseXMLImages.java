/*
 * Turns a downloaded XML document into a map of settings plus an image list, or returns null if
 * parsing fails. Only direct children of the root element are read. <second>, <url>, <imgFile> and
 * <supered> become "second", "rootUrl", "imgFile" and "subtitle". <gather> becomes "imglist", a
 * list of maps holding "url" and "size". A repeated tag overwrites the value stored for the
 * earlier one.
 */
package com.bramerel.business.webconnect;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseXMLImages {
	public static HashMap<String,Object> parseXml(InputStream in) {
		
		HashMap<String,Object> mHashmap = new HashMap<String,Object>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// reject DTDs so downloaded XML cannot pull in external entities
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Runs only when the parser does not support that feature; entity expansion is
			// switched off instead.
			dbf.setExpandEntityReferences(false);
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);
			Element root = doc.getDocumentElement();
			NodeList childNodes = root.getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childNode = childNodes.item(j);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childNode;
					if ("second".equals(childElement.getNodeName())) {
						// getFirstChild is null for an empty element, so <second/> throws a
						// NullPointerException that none of the catches below handle, and it
						// leaves this method.
						mHashmap.put("second", childElement.getFirstChild()
								.getNodeValue());
					}else if(childElement.getNodeName().equals("url")){
						mHashmap.put("rootUrl", childElement.getFirstChild().getNodeValue());
					}else if(childElement.getNodeName().equals("imgFile")){
						mHashmap.put("imgFile", childElement.getFirstChild().getNodeValue());
					}else if(childElement.getNodeName().equals("supered")){
						// getTextContent joins the text of every descendant and gives an empty
						// string for an empty element.
						mHashmap.put("subtitle", childElement.getTextContent());
					}else if ("gather".equals(childElement.getNodeName())) {
						NodeList imgNodes = childElement.getChildNodes();
						ArrayList<HashMap<String,Object>> img_list = new ArrayList<HashMap<String,Object>>();
						for (int i=0;i<imgNodes.getLength();i++) {
							Node imgnode = imgNodes.item(i);
							if(imgnode.getNodeType() == Node.ELEMENT_NODE){
								Element childele = (Element)imgnode;
								// Every element child of <gather> counts, whatever its tag; the
								// text of its first child is the image path.
								String img_url = childele.getFirstChild().getNodeValue();
								String size = "0";
								try{
									 // getAttribute returns an empty string when size is absent,
									 // which DownloadImage treats as an unknown length.
									 size = childele.getAttribute("size");
								}catch(Exception e){
									
								}
								// Leaves out entries whose size is "-2"; any other value,
								// including "0" and "", is kept.
								if(!size.equals("-2")){
									HashMap<String,Object> hashMap = new HashMap<String,Object>();
									hashMap.put("url", img_url);
									hashMap.put("size",size);
									img_list.add(hashMap);
									// i counts text nodes too, so the numbers in these log tags
									// can skip values.
									Log.e("image"+i, img_url+""+size);
								}
							}
						}
						mHashmap.put("imglist", img_list);
						Log.e("gather",""+img_list.size());
					}
				}
			}
			return mHashmap;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
