/*
 * Checks that TransferSample copies files byte for byte at two sizes, and that
 * TransferTcp.iRevBufferFile fails without truncating the file when the last frame is cut short.
 */
package com.lenovo.ebank.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransferSampleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 24500 字节以短帧结束；16000 字节是 block 的整数倍，以空帧结束
	@Test
	public void filesArriveEqual() throws Exception {
		for (int size : new int[] { 24500, 16000 }) {
			byte[] data = new byte[size];
			// Seeding with the size makes each run use the same data.
			new Random(size).nextBytes(data);
			File source = tmp.newFile();
			File target = tmp.newFile();
			Files.write(source.toPath(), data);
			TransferSample.main(new String[] { source.getPath(), target.getPath() });
			assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		}
	}

	// 最后一块的帧在传送中断开：已收到的数据不被截掉，接收失败
	@Test
	public void brokenLastFrameKeepsReceivedData() throws Exception {
		// Describes block 2 of 2 carrying 500 data bytes and writes it into a full-size frame
		// buffer.
		TransferTcp.TRANSFER_DATA stSend = new TransferTcp.TRANSFER_DATA();
		stSend.ulLen = 500;
		stSend.ulStblockID = 2;
		stSend.ulBlockNum = 2;
		byte[] frame = new byte[TransferTcp.g_ulReadLen];
		TransferTcp.vPutData2Buffer(frame, stSend, 500);
		// Delivers only the first 100 bytes of the frame, then turns end of stream into an
		// IOException, as a reset connection would.
		InputStream cut = new FilterInputStream(new ByteArrayInputStream(frame, 0, 100)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n < 0)
					throw new IOException("Connection reset");
				return n;
			}
		};
		int[] iFinishFlag = new int[1];
		try (RandomAccessFile fileWrite = new RandomAccessFile(tmp.newFile(), "rw")) {
			// Fills the file with one full block, as if block 1 had arrived; the last assertion
			// shows this length is kept.
			fileWrite.write(new byte[TransferTcp.TRANSFER_BUFFER_SIZE]);
			assertEquals(-1, TransferTcp.iRevBufferFile(cut, fileWrite, 0, 0, iFinishFlag));
			assertEquals(0, iFinishFlag[0]);
			assertEquals(TransferTcp.TRANSFER_BUFFER_SIZE, fileWrite.length());
		}
	}
}
