/*
 * Checks SopIntf against the sopmap.properties definitions on the test classpath: a request with a
 * detail table survives a packet round trip, a reply header keeps its code and message, print
 * attributes are read from definitions, and each error path sets the expected errcode.
 */
package com.lenovo.ebank.pub;

import static org.junit.Assert.*;

import org.junit.Test;

public class SopIntfTest
{
	// sample6 的请求：系统域、注册点和 F02041 明细
	private static SopIntf request()
	{
		SopIntf sop = new SopIntf();
		sop.put(null, "PDSBNO", "1001");
		sop.put(null, "PDUSID", "900062");
		sop.put("O02041", "PDTRMD", "1");
		// These raw bytes go into the packet unchanged and are not checked after reading.
		sop.put("O02041", "PDOFF1", new byte[] { (byte) 0xff, (byte) 0xff });
		sop.put("O02041", "ZHJHAO", "420102198001011234");
		sop.put("O02041", "F02041", "KEHHAO", new String[] { "12345", "23456", "34567" });
		sop.put("O02041", "F02041", "ZHJHAO", new String[] { "000000", "999999", "888888" });
		return sop;
	}

	@Test
	public void requestRoundTrip()
	{
		byte[] buffer = new byte[8192];
		int res = request().convertPoolToPkt(buffer, new String[] { "O02041" });
		assertTrue(res > 0);

		SopIntf sop = new SopIntf();
		// Passes only because the packet contains an O02041 section.
		assertEquals(0, sop.convertPktToPoolServer(buffer, res, "O02041"));
		assertEquals("1001", sop.getStr(null, "PDSBNO"));
		assertEquals("900062", sop.getStr(null, "PDUSID"));
		assertEquals("1", sop.getStr("O02041", "PDTRMD"));
		assertEquals("420102198001011234", sop.getStr("O02041", "ZHJHAO"));
		// A field never put is sent as spaces and reads back as "".
		assertEquals("", sop.getStr("O02041", "QISHBS"));
		assertEquals(3, sop.getSize("O02041", "F02041"));
		assertArrayEquals(new String[] { "12345", "23456", "34567" }, sop.getStrs("O02041", "F02041", "KEHHAO"));
		assertArrayEquals(new String[] { "000000", "999999", "888888" }, sop.getStrs("O02041", "F02041", "ZHJHAO"));
		// A column never put reads back as one "" per row.
		assertArrayEquals(new String[] { "", "", "" }, sop.getStrs("O02041", "F02041", "HUOWMS"));
	}

	@Test
	public void replyRoundTripKeepsErrorCode()
	{
		SopIntf sop = new SopIntf();
		sop.put(null, "TPU_RETCODE", "ERR0003");
		sop.put(null, "TPU_RETMSG", "客户不存在");
		byte[] buffer = new byte[8192];
		int res = sop.convertPoolToPktServer(buffer, new String[] { "O01101" });
		assertTrue(res > 0);

		sop = new SopIntf();
		// No map is required here, so the header alone must carry the code and message.
		assertEquals(0, sop.convertPktToPool(buffer, res));
		assertEquals("ERR0003", sop.getStr(null, "TPU_RETCODE"));
		assertEquals("客户不存在", sop.getStr(null, "TPU_RETMSG"));
	}

	@Test
	public void printAttrib()
	{
		SopIntf sop = new SopIntf();
		assertArrayEquals(new byte[] { 5, 12, 1 }, sop.getAttrib("O01033", null, "KEHZWM"));
		assertNull(sop.getAttrib("O01032", null, "GUIYLS"));
	}

	@Test
	public void errors()
	{
		SopIntf sop = new SopIntf();
		// 空报文，同 sample2
		assertFalse(sop.convertSopToPool(new byte[10240], 0));
		assertEquals(SopIntf.ERR_PKT, sop.errcode);

		byte[] buffer = new byte[8192];
		int res = request().convertPoolToPkt(buffer, new String[] { "O02041" });
		// One byte short makes the last field underflow.
		assertEquals(-1, sop.convertPktToPool(buffer, res - 1));
		assertEquals(SopIntf.ERR_PKT, sop.errcode);
		// The packet holds O02041, not O15041.
		assertEquals(-1, sop.convertPktToPoolServer(buffer, res, "O15041"));
		assertEquals(SopIntf.ERR_MAP, sop.errcode);

		assertTrue(sop.convertPoolToSop(buffer, buffer.length, "O99999") < 0);
		assertEquals(SopIntf.ERR_MAP, sop.errcode);
		sop = request();
		// 100 bytes cannot hold the header plus the O02041 fields.
		assertTrue(sop.convertPoolToSop(buffer, 100, "O02041") < 0);
		assertEquals(SopIntf.ERR_SIZE, sop.errcode);

		// 报文中系统头之后的 map 名未定义
		int head = sop.convertPoolToPkt(new byte[8192], new String[0]);
		System.arraycopy("O99999".getBytes(), 0, buffer, head, 6);
		assertEquals(-1, sop.convertPktToPool(buffer, res));
		assertEquals(SopIntf.ERR_MAP, sop.errcode);
	}
}
