/*
 * Wraps a multipart upload body so that, as writeTo streams it, every chunk passes through a
 * counting stream. That stream reports bytes sent against the entity's total length and stops the
 * upload when the writing thread is interrupted. The listener is read once, when writeTo starts,
 * so setting it after writing has begun does not affect that transfer.
 */
package com.lge.lgcloud.sdk.updown.upload.data;

import com.lge.lgcloud.sdk.updown.exception.XCCancelException;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class XCProgressMultipartEntity extends MultipartEntity{

	public interface XCProgressListener{
		public void transferred(long transferred, long total);
	}
	
	/**
	 * Only write(byte[], int, int) is overridden; FilterOutputStream sends write(byte[]) through
	 * it, so whole-array writes are counted too.
	 */
	public static class XCCountingOutputStream extends FilterOutputStream{

		private final XCProgressListener listener;
		private long transferred;
		private long contentLength;
		private long lastNotifyTime;
		
		public XCCountingOutputStream(final OutputStream out, long length, XCProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			this.contentLength = length;
			this.lastNotifyTime = 0;
		}
		
		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			// The check runs before the chunk is forwarded, so a cancelled upload stops at a chunk
			// boundary with XCCancelException and that chunk is never written.
			if( Thread.currentThread().isInterrupted() )
				throw new XCCancelException("Thread Interrupt");
			out.write(buffer, offset, count);
			transferred += count;
			long current = System.currentTimeMillis();
			// notify at most every 200 ms, and always once the whole content is written
			if(listener != null && (current - lastNotifyTime > 200 || transferred == contentLength)){
				lastNotifyTime = current;
				listener.transferred(transferred, contentLength);
			}
		}
		
	}

	
	private XCProgressListener mListener;
	
	public XCProgressMultipartEntity(final XCProgressListener listener) {
		super();
		this.mListener = listener;
	}

	/**
	 * The constructors that take a mode leave the listener null, so no progress is reported unless
	 * setProgressListener is called.
	 */
	public XCProgressMultipartEntity(final HttpMultipartMode mode) {
		super(mode);
	}

	public XCProgressMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset) {
		super(mode, boundary, charset);
	}
	
	public void setProgressListener(XCProgressListener listener) {
		this.mListener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new XCCountingOutputStream(outstream, this.getContentLength(), mListener));
		
	}

}
