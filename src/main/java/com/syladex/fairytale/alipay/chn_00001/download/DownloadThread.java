/*
 * Downloads one byte range of a URL on its own thread and writes it into a file at matching
 * offsets, so a partial file can be resumed. It sends a GET with a Range header and NTLM
 * credentials, then copies the 206 response body in 1 KB reads. It keeps a running byte count and
 * a done flag, which a poller reads through getDownloadSize and isFinished.
 */
package com.syladex.fairytale.alipay.chn_00001.download;

import com.syladex.fairytale.alipay.chn_00001.net.NTLMSchemeFactory;
import com.syladex.fairytale.alipay.chn_00001.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadThread extends Thread {
	private String url;
	private File file;
	private int startPosition;
	private int endPosition;
	private boolean finished = false;
	/**
	 * Offset in the file where the next read is written.
	 */
	private int curPosition;
	private int downloadSize = 0;

	public DownloadThread(String url, File file, int startPosition,
			int endPosition) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	@Override
	public void run() {
		super.run();

		InputStream is = null;
		curPosition = startPosition;

		try {
			byte buffer[] = new byte[1024];
			int len;

			DefaultHttpClient client = new DefaultHttpClient();
			client.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
			client.getCredentialsProvider().setCredentials(
					new AuthScope(Util.HOST_NAME,
							AuthScope.ANY_PORT),
					new NTCredentials(Util.USERNAME, Util.PASSWORD,
							Util.HOST_NAME,
							Util.HOST_NAME));

			HttpGet get = new HttpGet(url);

			// Resume from the already downloaded part of the file
			get.addHeader("Range", "bytes=" + startPosition + "-" + endPosition);

			HttpResponse response = client.execute(get);

			// Any other status leaves is null, so the first read throws; the catch ends the run
			// with finished still false.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}

			RandomAccessFile raf = new RandomAccessFile(file, "rw");

			// Writes start at startPosition, leaving earlier bytes of the file as they are.
			raf.seek(startPosition);

			BufferedInputStream bis = new BufferedInputStream(is);
			
			// Thread.interrupted is tested before every read and clears the flag, so an interrupt
			// from stopTimer ends the loop before the next read.
			while ((curPosition < endPosition)
					&& !Thread.interrupted()
					&& (len = bis.read(buffer)) != -1) {
				
				raf.write(buffer, 0, len);

				curPosition += len;

				// Counts only bytes up to endPosition inclusive. From 900 with end 1000, a
				// 1024-byte read moves curPosition to 1924 and adds 1024 - 924 + 1 = 101.
				if (curPosition > endPosition) {
					downloadSize += len - (curPosition - endPosition) + 1;
				} else {
					downloadSize += len;
				}
			}

			client.getConnectionManager().shutdown();

			// Set only once the range is written to its end. An interrupt or an early end of
			// stream leaves it false.
			finished = curPosition >= endPosition;

			bis.close();
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
}
