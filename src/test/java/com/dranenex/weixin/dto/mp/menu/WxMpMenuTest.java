/*
 * Builds a menu of a click button and a parent button holding one view button, and checks
 * WxMpMenu.toJson against an exact JSON string.
 */
package com.dranenex.weixin.dto.mp.menu;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class WxMpMenuTest {

	@Test
	public void toJsonWritesButtonsAndSubButtons() {
		WxMpMenuButton click = new WxMpMenuButton();
		click.setType("click");
		click.setName("今日歌曲");
		click.setKey("V1001_TODAY_MUSIC");
		WxMpMenuButton view = new WxMpMenuButton();
		view.setType("view");
		view.setName("搜索");
		view.setUrl("http://www.soso.com/");
		WxMpMenuButton parent = new WxMpMenuButton();
		parent.setName("菜单");
		parent.setSub_button(Arrays.asList(view));
		WxMpMenu menu = new WxMpMenu();
		menu.setButton(Arrays.asList(click, parent));

		// The match depends on the order of the keys and on unset fields, such as the parent's
		// type, being left out of the output.
		assertEquals("{\"button\":[{\"type\":\"click\",\"name\":\"今日歌曲\",\"key\":\"V1001_TODAY_MUSIC\"},"
				+ "{\"name\":\"菜单\",\"sub_button\":[{\"type\":\"view\",\"name\":\"搜索\",\"url\":\"http://www.soso.com/\"}]}]}", menu.toJson());
	}
}
