/*
 * Checks that WxParam.initParam loads its static settings from a given file, then that a null path
 * reloads them from weixin.properties on the class path, replacing the earlier values in the same
 * static state.
 */
package com.dranenex.weixin.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class WxParamTest {

	@Test
	public void initParamReadsFileThenDefaultPath() throws Exception {
		File file = File.createTempFile("weixin", ".properties");
		Files.write(file.toPath(), "mpAppId=wxFromFile\npayMchId=42\n".getBytes());
		WxParam.initParam(file.getPath());
		assertEquals("wxFromFile", WxParam.getMpAppId());
		assertEquals("42", WxParam.getMchId());
		// The temporary file sets neither token flag, so both read false here.
		assertFalse(WxParam.isMpTokenStart());
		assertFalse(WxParam.isMaTokenStart());

		// 不传路径时读取类路径上的 weixin.properties
		WxParam.initParam(null);
		assertEquals("wx1111111111111111", WxParam.getMpAppId());
		assertTrue(WxParam.isMpTokenStart());
		assertTrue(WxParam.isMaTokenStart());
	}
}
