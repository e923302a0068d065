/*
 * Serializable bean for one menu button; type decides which of key and url matters, and sub_button
 * nests child buttons of the same class, so a menu forms a tree.
 */
package com.dranenex.weixin.dto.mp.menu;

import java.io.Serializable;
import java.util.List;

/**
 * 公众号菜单按钮（字段名即微信的 JSON 名）
 */
public class WxMpMenuButton implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 按钮类型，如 click、view
	 */
	private String type;

	private String name;

	/**
	 * click 类型的 key
	 */
	private String key;

	/**
	 * view 类型的网页链接
	 */
	private String url;

	/**
	 * 二级菜单
	 */
	private List<WxMpMenuButton> sub_button;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Null until set, so a button built without children returns null here rather than an empty
	 * list.
	 */
	public List<WxMpMenuButton> getSub_button() {
		return sub_button;
	}

	public void setSub_button(List<WxMpMenuButton> sub_button) {
		this.sub_button = sub_button;
	}
}
