/*
 * Starts SopHost once for the class on the port from sop.properties, runs SopSample entry points
 * with System.out captured, and checks their printed lines; the last test calls exec directly
 * against the same host.
 */
package com.lenovo.ebank.pub;

import static org.junit.Assert.*;

import com.lenovo.ebank.stub.SopHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// 对 stubs/ 中的 SOP 主机替身运行样例
public class SopSampleTest
{
	private static ServerSocket host;

	@BeforeClass
	public static void startHost() throws Exception
	{
		host = SopHost.start();
	}

	@AfterClass
	public static void stopHost() throws Exception
	{
		// Closing the socket ends the serve loop of SopHost.
		host.close();
	}

	private static String run(Runnable sample) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream saved = System.out;
		// System.out is restored in finally, so a failing sample cannot leave it redirected, and
		// UTF-8 on both sides keeps the Chinese text comparable.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			sample.run();
		}
		finally
		{
			System.setOut(saved);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void mainPrintsSample1Rows() throws Exception
	{
		String out = run(() -> SopSample.main(new String[0]));
		assertTrue(out, out.contains("BISHUU:GERZWM:F1504=2-张三-2"));
		assertTrue(out, out.contains("Row[1]:KEHUZH:ZHANGH:ZHHUYE:KAIHRQ=6226620101000000026-31000100100002-500.00-20040601"));
	}

	@Test
	public void sample4PrintsPrintPositions() throws Exception
	{
		String out = run(SopSample::sample4);
		assertTrue(out, out.contains("KEHZWM:KEHHAO=张三-1000000233"));
		assertTrue(out, out.contains("KEHZWM print attri[ROW:COL:MOD]=5-12-1"));
	}

	@Test
	public void tpCallSamplesReadRows() throws Exception
	{
		for (Runnable sample : new Runnable[] { SopSample::sample0, SopSample::sampleMulInputObj })
		{
			String out = run(sample);
			assertTrue(out, out.contains("Row[1]:KEHUZH:ZHANGH:ZHHUYE:KAIHRQ=6226620101000000059-42010200100002-120.50-20040210"));
		}
	}

	@Test
	public void execRefusedForUnknownKey()
	{
		SopIntf sop = new SopIntf();
		sop.put("O15041", "KEHUZH", "6226620101000099999");
		// SopHost replies ERR0002 when a known transaction matches none of its data lines, and
		// exec copies that code into errcode.
		assertFalse(sop.exec("O15041"));
		assertEquals("ERR0002", sop.errcode);
	}
}
