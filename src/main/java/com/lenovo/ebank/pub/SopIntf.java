/*
 * Keeps a pool of named single values and of detail tables stored column by column, and converts
 * it to and from fixed-width GBK packets laid out by definitions from sopmap.properties. toPkt
 * writes the HEAD fields, then for each map a six-byte name followed by that map's fields. fromPkt
 * reads HEAD, then name-and-fields sections until the bytes run out. exec chains these steps: pool
 * to request, tpCall over a length-prefixed socket, clear, reply into the pool, then a TPU_RETCODE
 * check. The map argument of put and the getters is not used, so each name holds one value across
 * all maps, and failures go through fail into errcode and errmsg.
 */
package com.lenovo.ebank.pub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/** SOP 接口：数据池、定长 GBK 报文和与 SOP 主机的通信
  * 非明细的注册点只按名称保存，明细的列按明细名保存；map 的定义见 sopmap.properties
  */
public class SopIntf
{
	// 交易成功的返回码
	static final String RET_OK = "AAAAAAA";
	// 本地的错误码
	static final String ERR_MAP = "SOP0001";    // 未定义的 map 或报文中没有要求的 map
	static final String ERR_SIZE = "SOP0002";   // 缓冲区不足
	static final String ERR_PKT = "SOP0003";    // 报文为空、过短或格式错
	static final String ERR_COMM = "SOP0004";   // 与 SOP 主机通信失败

	static final int MAP_NAME_LEN = 6;
	static final int ROWS_LEN = 4;
	/**
	 * Size of both buffers exec allocates, so a reply longer than this makes tpCall return -2.
	 */
	static final int BUF_LEN = 32768;
	static final Charset GBK = Charset.forName("GBK");
	/**
	 * Both are loaded once when the class initializes; a read failure is logged and leaves the
	 * Properties empty, so define then finds no definitions.
	 */
	static final Properties MAPS = load("/sopmap.properties");
	static final Properties CONF = load("/sop.properties");

	/**
	 * Written only through fail and never reset on success, so they mean something only after a
	 * failed call.
	 */
	public String errcode = "";
	public String errmsg = "";

	// 注册点：名称 -> String 或 byte[]
	private HashMap<String,Object> fields = new HashMap<String,Object>();
	// 明细：明细名 -> (列名 -> 各行的值)
	private HashMap<String,HashMap<String,String[]>> details = new HashMap<String,HashMap<String,String[]>>();

	/* 域的定义；明细的 cols 为其各列 */
	static class Field
	{
		String name;
		/**
		 * Byte width in the packet, left at 0 for a detail.
		 */
		int len;
		byte[] attrib;
		/**
		 * Non-null only for a detail whose map.detail definition exists; a bare name without one
		 * gets null cols and len 0, so it is handled as a zero-width single field.
		 */
		Field[] cols;
	}

	public void put(String map, String name, String value)
	{
		// Replaces any earlier value of the name, whichever map it was put under.
		fields.put(name, value);
	}

	public void put(String map, String name, byte[] value)
	{
		fields.put(name, value);
	}

	public void put(String map, String detail, String name, String[] values)
	{
		// Creates the detail's column table on its first column; columns may differ in length, and
		// getSize takes the longest.
		details.computeIfAbsent(detail, k -> new HashMap<String,String[]>()).put(name, values);
	}

	public String getStr(String map, String name)
	{
		Object value = fields.get(name);
		// byte[] values are decoded as GBK; an absent name gives "".
		if (value instanceof byte[])
			return new String((byte[]) value, GBK);
		return value == null ? "" : (String) value;
	}

	// 明细的行数：各列中最多的行
	public int getSize(String map, String detail)
	{
		// Example: columns of 3 and 2 rows give 3, and an unknown detail gives 0.
		int size = 0;
		HashMap<String,String[]> cols = details.get(detail);
		if (cols != null)
			for (String[] col : cols.values())
				size = Math.max(size, col.length);
		return size;
	}

	// 明细一列的值，共 getSize 行，没有值的行为 ""
	public String[] getStrs(String map, String detail, String name)
	{
		// Example: with 3 rows, a column never put gives three "" entries, and a 2-row column gets
		// "" in its third slot.
		String[] strs = new String[getSize(map, detail)];
		HashMap<String,String[]> cols = details.get(detail);
		String[] col = cols == null ? null : cols.get(name);
		for (int i = 0; i < strs.length; i++)
			strs[i] = col == null || i >= col.length || col[i] == null ? "" : col[i];
		return strs;
	}

	// 域的打印属性 {行, 列, 模式}，没有时为 null
	public byte[] getAttrib(String map, String detail, String name)
	{
		// Detail columns are defined under the key map.detail, such as O02041.F02041, and single
		// fields under the map itself.
		Field[] fs = define(detail == null ? map : map + "." + detail);
		if (fs != null)
			for (Field f : fs)
				if (f.name.equals(name))
					return f.attrib;
		return null;
	}

	public void clear()
	{
		fields.clear();
		details.clear();
	}

	public int convertPoolToSop(byte[] buf, int len, String map)
	{
		// Unlike the two methods below, this bounds the packet by len instead of the whole buffer.
		return toPkt(buf, len, new String[] { map });
	}

	public int convertPoolToPkt(byte[] buf, String[] maps)
	{
		return toPkt(buf, buf.length, maps);
	}

	public int convertPoolToPktServer(byte[] buf, String[] maps)
	{
		return toPkt(buf, buf.length, maps);
	}

	public boolean convertSopToPool(byte[] buf, int len)
	{
		return fromPkt(buf, len, null) == 0;
	}

	public int convertPktToPool(byte[] buf, int len)
	{
		return fromPkt(buf, len, null);
	}

	public int convertPktToPoolServer(byte[] buf, int len, String map)
	{
		return fromPkt(buf, len, map);
	}

	/** 执行交易：发送 map 的请求，应答读入清空后的数据池
	  * 应答的 TPU_RETCODE 为 AAAAAAA 时成功，否则 errcode、errmsg 为失败原因
	  */
	public boolean exec(String map)
	{
		byte[] sendbuf = new byte[BUF_LEN];
		byte[] recvbuf = new byte[BUF_LEN];
		int sendlen = convertPoolToSop(sendbuf, sendbuf.length, map);
		if (sendlen < 0)
			return false;
		int recvlen = tpCall(sendbuf, sendlen, recvbuf, recvbuf.length);
		// This runs before recvlen is checked, so the pool is empty even after a failed call and
		// the request values are gone.
		clear();
		if (recvlen < 0)
		{
			// recvlen is -1 after an I/O error and -2 for a bad reply length.
			fail(ERR_COMM, "与SOP主机通信失败[" + recvlen + "]");
			return false;
		}
		if (!convertSopToPool(recvbuf, recvlen))
			return false;
		// getStr gives "" when the reply lacks TPU_RETCODE, and that counts as failure.
		if (getStr(null, "TPU_RETCODE").equals(RET_OK))
			return true;
		fail(getStr(null, "TPU_RETCODE"), getStr(null, "TPU_RETMSG"));
		return false;
	}

	/** 与 SOP 主机通信：请求和应答都带 4 字节的长度前缀
	  * 返回应答的长度，失败为负数
	  */
	public static int tpCall(byte[] sendbuf, int sendlen, byte[] recvbuf, int recvlen)
	{
		try (Socket sock = new Socket(CONF.getProperty("host"), Integer.parseInt(CONF.getProperty("port"))))
		{
			// The timeout is in milliseconds; an expired read throws SocketTimeoutException, which
			// is an IOException, so the result is -1.
			sock.setSoTimeout(Integer.parseInt(CONF.getProperty("timeout")));
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			out.writeInt(sendlen);
			out.write(sendbuf, 0, sendlen);
			out.flush();
			DataInputStream in = new DataInputStream(sock.getInputStream());
			int len = in.readInt();
			// A negative length or one larger than the caller's buffer is rejected before any body
			// bytes are read.
			if (len < 0 || len > recvlen)
			{
				Logger.HTLogv(1, new Exception(), "应答长度[" + len + "]不对, 接收缓冲区[" + recvlen + "]");
				return -2;
			}
			// Blocks until exactly len bytes arrive; an early close throws EOFException and gives
			// -1.
			in.readFully(recvbuf, 0, len);
			return len;
		}
		catch (IOException e)
		{
			Logger.HTLogv(1, new Exception(), "SOP主机通信失败: " + e);
			return -1;
		}
	}

	/* 写报文：系统头，再依次为各 map 的名称和域；返回报文长度，失败为 -1 */
	private int toPkt(byte[] buf, int len, String[] maps)
	{
		// The wrap limit makes any write past min(len, buf.length) throw BufferOverflowException,
		// which is caught below.
		ByteBuffer out = ByteBuffer.wrap(buf, 0, Math.min(len, buf.length));
		try
		{
			// HEAD goes first even when maps is empty, so an empty list yields just the header
			// length.
			putFields(out, define("HEAD"));
			for (String map : maps)
			{
				Field[] fs = define(map);
				if (fs == null)
					return fail(ERR_MAP, "未定义的map[" + map + "]");
				// A name shorter than six bytes is padded with spaces, and a longer one is cut.
				putText(out, map.getBytes(GBK), MAP_NAME_LEN);
				putFields(out, fs);
			}
		}
		catch (BufferOverflowException e)
		{
			return fail(ERR_SIZE, "缓冲区长度[" + len + "]不足");
		}
		return out.position();
	}

	/* 读报文到数据池；map 不为 null 时报文必须有这个 map；成功为 0，失败为 -1 */
	private int fromPkt(byte[] buf, int len, String map)
	{
		// A zero or negative length, or one beyond the buffer, fails before any parsing.
		if (len <= 0 || len > buf.length)
			return fail(ERR_PKT, "报文为空或长度不对[" + len + "]");
		ByteBuffer in = ByteBuffer.wrap(buf, 0, len);
		boolean found = map == null;
		try
		{
			getFields(in, define("HEAD"));
			while (in.hasRemaining())
			{
				String name = getText(in, MAP_NAME_LEN);
				Field[] fs = define(name);
				if (fs == null)
					return fail(ERR_MAP, "未定义的map[" + name + "]");
				getFields(in, fs);
				found = found || name.equals(map);
			}
		}
		catch (RuntimeException e)
		{
			return fail(ERR_PKT, "报文过短或格式错[" + len + "]");
		}
		if (!found)
			return fail(ERR_MAP, "报文中没有map[" + map + "]");
		return 0;
	}

	/* 写各域；明细为行数，然后逐行写各列 */
	private void putFields(ByteBuffer out, Field[] fs)
	{
		for (Field f : fs)
		{
			if (f.cols == null)
			{
				Object value = fields.get(f.name);
				// byte[] values go out raw and anything else as GBK text; an absent name is
				// written as all spaces.
				putText(out, value instanceof byte[] ? (byte[]) value : getStr(null, f.name).getBytes(GBK), f.len);
				continue;
			}
			int size = getSize(null, f.name);
			// The row count is written as left-aligned decimal text, so 3 becomes "3" plus three
			// spaces.
			putText(out, String.valueOf(size).getBytes(GBK), ROWS_LEN);
			// getStrs pads every column to size, so cols[c][i] is never null below.
			String[][] cols = new String[f.cols.length][];
			for (int c = 0; c < cols.length; c++)
				cols[c] = getStrs(null, f.name, f.cols[c].name);
			// Rows are written one after another, each holding all its columns in definition
			// order.
			for (int i = 0; i < size; i++)
				for (int c = 0; c < cols.length; c++)
					putText(out, cols[c][i].getBytes(GBK), f.cols[c].len);
		}
	}

	private void getFields(ByteBuffer in, Field[] fs)
	{
		for (Field f : fs)
		{
			if (f.cols == null)
			{
				// The value is stored as a trimmed String, so a value put as byte[] comes back as
				// text.
				fields.put(f.name, getText(in, f.len));
				continue;
			}
			int size = Integer.parseInt(getText(in, ROWS_LEN));
			String[][] cols = new String[f.cols.length][size];
			for (int i = 0; i < size; i++)
				for (int c = 0; c < cols.length; c++)
					cols[c][i] = getText(in, f.cols[c].len);
			// Only this detail's defined columns are replaced, and any other columns already in
			// the pool stay.
			for (int c = 0; c < cols.length; c++)
				put(null, f.name, f.cols[c].name, cols[c]);
		}
	}

	/* 定长域：左对齐，右补空格 */
	private static void putText(ByteBuffer out, byte[] value, int len)
	{
		// Longer values are cut to len bytes and shorter ones padded with spaces, so "1001" in 6
		// bytes becomes "1001" plus two spaces.
		int n = Math.min(value.length, len);
		out.put(value, 0, n);
		for (; n < len; n++)
			out.put((byte) ' ');
	}

	private static String getText(ByteBuffer in, int len)
	{
		byte[] value = new byte[len];
		in.get(value);
		// Only trailing spaces are removed, so a value that ended in spaces loses them while
		// leading spaces remain.
		return new String(value, GBK).replaceAll(" +$", "");
	}

	private int fail(String code, String msg)
	{
		errcode = code;
		errmsg = msg;
		return -1;
	}

	/* map(或 map.明细)的定义：名称:长度[:行,列,模式]，不带长度的是明细 */
	static Field[] define(String key)
	{
		String def = MAPS.getProperty(key);
		if (def == null)
			return null;
		List<Field> fs = new ArrayList<Field>();
		for (String item : def.trim().split("\\s+"))
		{
			if (item.isEmpty())
				continue;
			String[] part = item.split(":");
			Field f = new Field();
			f.name = part[0];
			// A bare name marks a detail, and its columns are defined under key.name and parsed by
			// this same method.
			if (part.length == 1)
				f.cols = define(key + "." + f.name);
			else
				f.len = Integer.parseInt(part[1]);
			if (part.length > 2)
			{
				// Example: "KEHZWM:n:5,12,1" gives attrib {5, 12, 1}, and each number must fit in
				// a byte.
				String[] at = part[2].split(",");
				f.attrib = new byte[] { Byte.parseByte(at[0]), Byte.parseByte(at[1]), Byte.parseByte(at[2]) };
			}
			fs.add(f);
		}
		return fs.toArray(new Field[0]);
	}

	static Properties load(String name)
	{
		Properties p = new Properties();
		try (InputStream in = SopIntf.class.getResourceAsStream(name))
		{
			// The reader uses UTF-8, unlike Properties.load of a raw stream, which assumes
			// ISO-8859-1, so the files can hold Chinese text directly.
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			Logger.HTLogv(1, new Exception(), "读取" + name + "失败: " + e);
		}
		return p;
	}
}
