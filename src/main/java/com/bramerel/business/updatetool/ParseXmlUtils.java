/*
 * Reads a version-description XML stream into a map of string fields for the update checkers. Only
 * direct element children of the root are examined: versionCode, versionName and important are
 * copied as text, downLoadUrl is stored under the key "Url", and the item texts inside description
 * are joined into one string. Other elements are ignored. Parse or I/O failures print a stack
 * trace and return whatever map has been built, which may be empty, so callers get a map rather
 * than an exception.
 */
package com.bramerel.business.updatetool;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * @ClassName:         ParseXmlUtils
 * @Description:       用于解析Xml文件的工具类
 */
public class ParseXmlUtils {
	
	/**
	 * 解析xml,获得文件的版本号并存入map集合中
	 * @param in        xml文件的输入流
	 * @return          返回HashMap集合，其中包含版本号，版本名，下载地址以及版本描述
	 */
	public static HashMap<String, String> parseXml(InputStream in) {
		HashMap<String,String> mHashmap = new HashMap<String,String>();
		Element mRoot = null;

		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		// With DOCTYPE disallowed, a document that declares one fails with SAXException, which
		// leaves the returned map empty.
		try {
			// 禁止DOCTYPE，防止外部实体注入
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时按默认设置继续
		}

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			mRoot = db.parse(in).getDocumentElement();

			// Child nodes include whitespace text nodes, which is why only ELEMENT_NODE entries
			// are handled below; deeper elements with the same names are never read here.
			NodeList mNodeList = mRoot.getChildNodes();
			for (int j = 0; j < mNodeList.getLength(); j++) {
				Node mNode = mNodeList.item(j);
				if (mNode.getNodeType() == Node.ELEMENT_NODE) {
					Element node =  (Element) mNode;
					// If a tag appears twice, the later value overwrites the earlier one in the
					// map.
					if("versionCode".equals(node.getNodeName())) {
						mHashmap.put("versionCode", node.getTextContent());
					} else if ("versionName".equals(node.getNodeName())) {
						mHashmap.put("versionName", node.getTextContent());
					} else if ("important".equals(node.getNodeName())) {
						mHashmap.put("important", node.getTextContent());
					} else if ("downLoadUrl".equals(node.getNodeName())) {
						// Callers read the download address under "Url", not under the XML tag
						// name.
						mHashmap.put("Url", node.getTextContent());
					} else if ("description".equals(node.getNodeName())) {
						String des = "";
						// getElementsByTagName matches item elements at any depth below
						// description, in document order.
						NodeList n = node.getElementsByTagName("item");
						int length = n.getLength();
						Log.e("version+node", length + "");
						for (int i = 0; i < length; i++) {
							Element element = (Element) n.item(i);
							Log.e("version", element.getTextContent());
							// Each item is prefixed with a newline, so items "A" and "B" give
							// "\nA\nB"; a description with no items stores "".
							des = des + "\n" + element.getTextContent();
						}
						mHashmap.put("description", des);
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
		// Reached only after a caught exception, returning a partly filled or empty map.
		return mHashmap;
	}
}
