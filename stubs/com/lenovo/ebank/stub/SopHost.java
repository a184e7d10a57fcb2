package com.lenovo.ebank.stub;

import com.lenovo.ebank.pub.SopIntf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

/** SOP 主机的替身(stand-in)，不是银行的 SOP 主机：让 SopIntf.exec 和 SopSample 在本机运行
  * 监听 sop.properties 的端口，读每个带长度前缀的请求，按数据文件 sophost.txt 应答
  * 数据文件每行为 "请求map 应答map或明细 名称=值 ..."，以 F 开头的是明细
  */
public class SopHost
{
	static final String DATA = "stubs/com/lenovo/ebank/stub/sophost.txt";

	private List<String[]> lines = new ArrayList<String[]>();

	SopHost(String data) throws IOException
	{
		for (String line : Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				lines.add(line.trim().split("\\s+"));
	}

	public static void main(String[] args) throws IOException
	{
		SopHost host = new SopHost(args.length > 0 ? args[0] : DATA);
		ServerSocket server = listen();
		System.out.println("SOP host stand-in on port " + server.getLocalPort());
		host.serve(server);
	}

	// 在后台线程中启动，关闭返回的 ServerSocket 即停止
	public static ServerSocket start() throws IOException
	{
		SopHost host = new SopHost(DATA);
		ServerSocket server = listen();
		Thread thread = new Thread(() -> host.serve(server));
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	static ServerSocket listen() throws IOException
	{
		Properties conf = new Properties();
		try (InputStream in = SopHost.class.getResourceAsStream("/sop.properties"))
		{
			conf.load(in);
		}
		return new ServerSocket(Integer.parseInt(conf.getProperty("port")), 50, InetAddress.getLoopbackAddress());
	}

	void serve(ServerSocket server)
	{
		while (!server.isClosed())
		{
			try (Socket sock = server.accept())
			{
				DataInputStream in = new DataInputStream(sock.getInputStream());
				byte[] request = new byte[in.readInt()];
				in.readFully(request);
				byte[] reply = new byte[32768];
				int len = answer(request, reply);
				DataOutputStream out = new DataOutputStream(sock.getOutputStream());
				out.writeInt(len);
				out.write(reply, 0, Math.max(len, 0));
				out.flush();
			}
			catch (IOException e)
			{
				if (!server.isClosed())
					System.err.println("SOP host stand-in: " + e);
			}
		}
	}

	/* 应答：请求 map 各行所列的应答 map，注册点取第一个匹配的行，明细的各行为所有匹配的行 */
	int answer(byte[] buf, byte[] reply)
	{
		SopIntf request = new SopIntf();
		SopIntf answer = new SopIntf();
		String map = null;
		for (String[] line : lines)
			if (map == null && request.convertPktToPoolServer(buf, buf.length, line[0]) == 0)
				map = line[0];

		List<String> maps = new ArrayList<String>();
		List<String> filled = new ArrayList<String>();
		LinkedHashMap<String,List<String[]>> details = new LinkedHashMap<String,List<String[]>>();
		for (String[] line : lines)
		{
			boolean detail = line[1].startsWith("F");
			if (!line[0].equals(map))
				continue;
			if (!detail && !maps.contains(line[1]))
				maps.add(line[1]);
			if (!matches(request, line))
				continue;
			if (detail)
				details.computeIfAbsent(line[1], k -> new ArrayList<String[]>()).add(line);
			else if (!filled.contains(line[1]))
			{
				filled.add(line[1]);
				for (int i = 2; i < line.length; i++)
				{
					String[] item = line[i].split("=", 2);
					answer.put(line[1], item[0], item[1]);
				}
			}
		}
		for (String detail : details.keySet())
			putRows(answer, detail, details.get(detail));

		String code = "AAAAAAA", msg = "";
		if (map == null)
		{
			code = "ERR0001";
			msg = "没有此交易";
		}
		else if (filled.isEmpty() && details.isEmpty())
		{
			code = "ERR0002";
			msg = "没有符合条件的记录";
		}
		answer.put(null, "TPU_RETCODE", code);
		answer.put(null, "TPU_RETMSG", msg);
		return answer.convertPoolToPktServer(reply, msg.isEmpty() ? maps.toArray(new String[0]) : new String[0]);
	}

	// 请求中有非空值的名称都须与行中的值相同
	static boolean matches(SopIntf request, String[] line)
	{
		for (int i = 2; i < line.length; i++)
		{
			String[] item = line[i].split("=", 2);
			String value = request.getStr(null, item[0]);
			if (!value.trim().isEmpty() && !value.equals(item[1]))
				return false;
		}
		return true;
	}

	static void putRows(SopIntf answer, String detail, List<String[]> rows)
	{
		LinkedHashMap<String,String[]> cols = new LinkedHashMap<String,String[]>();
		for (int r = 0; r < rows.size(); r++)
			for (int i = 2; i < rows.get(r).length; i++)
			{
				String[] item = rows.get(r)[i].split("=", 2);
				cols.computeIfAbsent(item[0], k -> new String[rows.size()])[r] = item[1];
			}
		for (String name : cols.keySet())
			answer.put(null, detail, name, cols.get(name));
	}
}
