/*
 * Copies a file over a loopback socket with TransferTcp: send runs on its own thread as the
 * sender, while main accepts the connection and writes what arrives.
 */
package com.lenovo.ebank.transfer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** TransferTcp 文件传送样例：在本机回环上把源文件发送给接收端，写入目标文件
  * 用法：TransferSample 源文件 目标文件
  */
public class TransferSample {

	public static void main(String[] args) throws Exception {
		// Port 0 lets the system pick a free port, and the socket is already listening before the
		// sender thread connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread sender = new Thread(() -> send(server.getLocalPort(), args[0]));
			sender.start();
			// 接收端：逐块接收，直到收到文件结束的短帧
			int[] iFinishFlag = new int[1];
			try (Socket sock = server.accept();
				 RandomAccessFile fileWrite = new RandomAccessFile(args[1], "rw")) {
				// Only iRevBufferFile holds the flag array, so the loop ends when it sets
				// iFinishFlag[0] non-zero; a negative result aborts with IOException.
				while (iFinishFlag[0] == 0) {
					if (TransferTcp.iRevBufferFile(sock.getInputStream(), fileWrite, 0, 0, iFinishFlag) < 0)
						throw new IOException("receive failed");
				}
			}
			// Waits so the sender has finished before the size is reported.
			sender.join();
			System.out.println("received " + new File(args[1]).length() + " bytes into " + args[1]);
		}
	}

	// 发送端：block 1..n，n = 文件长度 / 16000 + 1
	static void send(int port, String source) {
		try (Socket sock = new Socket(InetAddress.getLoopbackAddress(), port);
			 RandomAccessFile fileRead = new RandomAccessFile(source, "r")) {
			// Example: 24500 bytes give 2 blocks, and 16000 bytes also give 2, one more than the
			// data fills.
			long ulBlockNum = fileRead.length() / TransferTcp.TRANSFER_BUFFER_SIZE + 1;
			for (long ulReblockID = 1; ulReblockID <= ulBlockNum; ulReblockID++) {
				if (TransferTcp.iSendBufferFile(sock.getOutputStream(), fileRead, 0, ulReblockID, ulBlockNum, 0) < 0) {
					System.out.println("send failed at block " + ulReblockID);
					return;
				}
			}
			System.out.println("sent " + fileRead.length() + " bytes in " + ulBlockNum + " blocks from " + source);
		}
		catch (IOException e) {
			System.out.println("send failed: " + e);
		}
	}
}
