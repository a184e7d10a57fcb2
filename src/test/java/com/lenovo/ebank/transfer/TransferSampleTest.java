package com.lenovo.ebank.transfer;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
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
			new Random(size).nextBytes(data);
			File source = tmp.newFile();
			File target = tmp.newFile();
			Files.write(source.toPath(), data);
			TransferSample.main(new String[] { source.getPath(), target.getPath() });
			assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		}
	}
}
