/*
 * Builds a fresh XStream on each call, so annotations and aliases registered by one caller do not
 * carry over to another.
 */
package com.dranenex.weixin.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

import java.io.Writer;

/**
 * 【微信】 XML 工具类
 */
public class WxXmlUtils {

	/**
	 * 获取用于微信 XML 的 XStream：下划线不转义、忽略未知元素、不换行
	 */
	public static XStream getXStream() {
		XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")) {
			@Override
			public HierarchicalStreamWriter createWriter(Writer out) {
				return new CompactWriter(out, getNameCoder());
			}
		});
		xstream.ignoreUnknownElements();
		// Only classes under com.dranenex.weixin may be created when reading XML.
		xstream.allowTypesByWildcard(new String[] { "com.dranenex.weixin.**" });
		return xstream;
	}
}
