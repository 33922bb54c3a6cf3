/*
 * Assembles print jobs in one shared Parcel and sends them to the service. PrintTask.execute locks
 * on the task class, calls start to obtain a fresh buffer headed by the version int, applies the
 * task's steps in order, lets onBuild add content, sends the buffer with request 257 and releases
 * it. Each write method first checks that a buffer exists, then appends an int opcode followed by
 * its payload, so writes are valid only between start and releaseBuffer. The service's reply comes
 * back through PrintTask.onResult as one int.
 */
package com.printer.core;

import android.os.Parcel;

import com.zalratec.sdk.core.callback.ResultCallback;
import com.zalratec.sdk.core.exception.ServiceUnavailableException;
import com.zalratec.sdk.core.service.ServiceClient;
import com.printer.util.StringBytes;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds print buffers
 *
 */
public class PrinterBuilder {
	
	private static PrinterBuilder instance = new PrinterBuilder();
	
	protected Parcel buffer = null;
	protected int version = 2; // written at the start of every buffer
	
	protected PrinterBuilder() {
		
	}
	
	// called before buffer handling
	protected void start() {
		// Obtaining a new buffer releases any previous one, so starting again discards unsent
		// content.
		obtainBuffer();
		buffer.writeInt(version);
	}
	
	protected Parcel obtainBuffer() {
		releaseBuffer();
		buffer = Parcel.obtain();
		return buffer;
	}
	
	protected void releaseBuffer() {
		// Safe to call repeatedly; the field is nulled so checkConnected fails until the next
		// start.
		if(buffer != null) {
			buffer.recycle();
		}
		buffer = null;
	}
	
	static public PrinterBuilder getInstance() {
		return instance;
	}
	
	/**
	 * Configures font
	 * @param fontConfig
	 */
	public void writeConfig(FontConfig fontConfig) throws PrinterNotReadyException {
		checkConnected();
		// Opcode 1, followed by the seven config bytes written by FontConfig.writeTo.
		buffer.writeInt(1);
		fontConfig.writeTo(buffer);
	}
	
	/**
	 * Writes text to the buffer
	 * @param text
	 */
	public void writeText(String text) throws PrinterNotReadyException{
		checkConnected();
		buffer.writeInt(2);
		// Opcode 2, followed by the text as a byte array.
		buffer.writeByteArray(encodeText(text));
	}

	
	/**
	 * Writes aligned text
	 * @param align - alignment of text: left, right, center
	 * @param text - text to print
	 */
	public void writeAlignedText(Alignment align, String text) throws PrinterNotReadyException{
		checkConnected();
		// Opcode 19 carries the text bytes first and the alignment int last.
		buffer.writeInt(19);
		buffer.writeByteArray(encodeText(text));
		// RIGHT maps to 2, CENTER to 1, and LEFT or a null alignment to 0.
		if(align == Alignment.RIGHT)
			buffer.writeInt(2);
		else
			if(align == Alignment.CENTER)
				buffer.writeInt(1);
			else
				buffer.writeInt(0);
	}	

	/**
	 * Writes a boolean flag
	 * @param recycle - flag value
	 */
	public void writeFlag(boolean recycle) throws PrinterNotReadyException {
		checkConnected();
		// Opcode 17 carries a single byte: 1 for true, 0 for false.
		buffer.writeInt(17);
		buffer.writeByte((byte) (recycle? 1:0));
	}
	
	protected void checkConnected() throws PrinterNotReadyException{
		// A null buffer means start has not been called or the buffer was already released.
		if(buffer == null)
			throw new PrinterNotReadyException();
	}

	private byte[] encodeText(String text) {
		return StringBytes.encode(text);
	}
	
	public static class FontConfig {
		public static final DotSize dot5x7 = DotSize.DOT5x7;
		public static final DotSize dot7x7 = DotSize.DOT7x7;
		public static final DotSize dot16x8 = DotSize.DOT16x8;
		public static final DotSize dot24x12 = DotSize.DOT24x12;
		public static final DotSize dot24x8 = DotSize.DOT24x8;
		public static final DotSize dot32x12 = DotSize.DOT32x12;
		
		public static final ScaleSize scale1x1 = ScaleSize.SC1x1;
		public static final ScaleSize scale1x2 = ScaleSize.SC1x2;
		public static final ScaleSize scale1x3 = ScaleSize.SC1x3;
		public static final ScaleSize scale2x1 = ScaleSize.SC2x1;
		public static final ScaleSize scale2x1sp = ScaleSize.SC2x1SP;
		public static final ScaleSize scale2x2 = ScaleSize.SC2x2;
		public static final ScaleSize scale2x3 = ScaleSize.SC2x3;
		public static final ScaleSize scale3x1 = ScaleSize.SC3x1;
		public static final ScaleSize scale3x2 = ScaleSize.SC3x2;
		public static final ScaleSize scale3x3 = ScaleSize.SC3x3;
		
		public static final DotMatrixSize dotMatrix16x16 = DotMatrixSize.DOT16x16;
		public static final DotMatrixSize dotMatrix24x24 = DotMatrixSize.DOT24x24;
		public static final DotMatrixSize dotMatrix24x16 = DotMatrixSize.DOT24x16;
		public static final DotMatrixSize dotMatrix32x24 = DotMatrixSize.DOT32x24;
		
		public static final ScaleSizeSmall smallScale1x1 = ScaleSizeSmall.SC1x1;
		public static final ScaleSizeSmall smallScale1x2 = ScaleSizeSmall.SC1x2;
		public static final ScaleSizeSmall smallScale1x3 = ScaleSizeSmall.SC1x3;
		public static final ScaleSizeSmall smallScale2x1 = ScaleSizeSmall.SC2x1;
		public static final ScaleSizeSmall smallScale2x2 = ScaleSizeSmall.SC2x2;
		public static final ScaleSizeSmall smallScale2x3 = ScaleSizeSmall.SC2x3;
		public static final ScaleSizeSmall smallScale3x1 = ScaleSizeSmall.SC3x1;
		public static final ScaleSizeSmall smallScale3x2 = ScaleSizeSmall.SC3x2;
		public static final ScaleSizeSmall smallScale3x3 = ScaleSizeSmall.SC3x3;

		public static final BasicScaleSize basicScale1x1 = BasicScaleSize.SC1x1;
		public static final BasicScaleSize basicScale2x2 = BasicScaleSize.SC2x2;
		public static final BasicScaleSize basicScale3x3 = BasicScaleSize.SC3x3;
		
		public enum ScaleSize {
			SC1x1(1), SC2x1(2), SC2x1SP(3), SC1x2(4), 
			SC2x2(5), SC1x3(6), SC2x3(7), SC3x1(8),
			/**
			 * Codes run 1 to 10 with SC2x1SP at 3; the second semicolon is an empty declaration
			 * after the constant list.
			 */
			SC3x2(9), SC3x3(10); ;
			private int code;
			
			ScaleSize(int code){
				this.code = code;
			}
			
			int getCode() {
				return code;
			}
		}

		public enum BasicScaleSize {
			SC1x1(1), SC2x2(2), SC3x3(3);
			
			private int code;

			private BasicScaleSize(int code) {
				this.code = code;
			}
			
			int getCode() {
				return code;
			}
		}

		public enum DotSize {
			DOT5x7 (1), DOT7x7(2), DOT16x8(3), 
			DOT24x12(4), DOT24x8(5), DOT32x12(6);

			private int code;

			DotSize(int code){
				this.code = code;
			}

			int getCode() {
				return code;
			}

		}
		
		public enum ScaleSizeSmall {
			/**
			 * Uses the same codes as ScaleSize for the same names, but has no code 3.
			 */
			SC1x1(1), SC2x1(2), SC1x2(4), SC2x2(5), SC1x3(6), SC2x3(7), 
			SC3x1(8), SC3x2(9), SC3x3(10);
			
			private int code;
			
			ScaleSizeSmall(int code){
				this.code = code;
			}
			
			int getCode() {
				return code;
			}
		}

		public enum DotMatrixSize {
			DOT16x16(1), DOT24x24(2), DOT24x16(3), DOT32x24(4);

			private int code;

			DotMatrixSize(int code){
				this.code = code;
			}

			int getCode() {
				return code;
			}
		}
		
		private ScaleSize charWidthScale = null;
		private ScaleSizeSmall smallScale = null;
		private DotSize dotSize = null;
		private DotMatrixSize dotMatrix = null;
		/**
		 * -1 marks these as unset; the byte cast in writeTo turns it into 0xFF.
		 */
		private int spacing = -1;
		private int lineSpacing = -1;
		private BasicScaleSize barcodeScale = null;
		
		public void setCharWidthScale(ScaleSize charWidthScale) {
			this.charWidthScale = charWidthScale;
		}
		
		public void setSmallScale(ScaleSizeSmall smallScale) {
			this.smallScale = smallScale;
		}
		
		private void writeTo(Parcel config) {
			// Fixed order of seven bytes: dot size, char width scale, dot matrix, small scale,
			// spacing, line spacing, barcode scale; any unset enum is written as 0.
			byte b[] = new byte[]{
					(byte) (dotSize == null? 0:dotSize.getCode()), 
					(byte) (charWidthScale == null? 0:charWidthScale.getCode()),
					(byte) (dotMatrix == null? 0:dotMatrix.getCode()),
					(byte) (smallScale == null? 0:smallScale.getCode()),
					(byte) spacing,
					(byte) lineSpacing,
					(byte) (barcodeScale == null? 0:barcodeScale.getCode())
					};
			config.writeByteArray(b);
		}
	}
	
	/**
	 * Print task: builds a buffer and sends it to the service
	 */
	public abstract static class PrintTask extends ResultCallback {
		
		private static Thread workerThread = null;
		private List<PrintStep> steps = new ArrayList<PrintStep>();
		
		public abstract void onBuild(PrinterBuilder printer) throws Exception;
		public abstract void onIntResult(int errorCode);
		
		public final void execute() throws ServiceUnavailableException {
			// The lock on the class lets only one task build at a time, since all tasks share the
			// single builder and its buffer.
			synchronized(PrintTask.class) {
				if(!isRunning()) {
					PrinterBuilder printer = PrinterBuilder.getInstance();
					printer.start();
					
					// Service failures propagate unchanged; a missing buffer ends the task quietly
					// with nothing sent and no onIntResult; any other exception from a step or
					// onBuild is wrapped in RuntimeException.
					try {
						for(PrintStep step: steps) {
							step.apply(printer);
						}
						// Steps are applied before onBuild, so onBuild's content follows theirs in
						// the buffer.
						onBuild(printer);
						sendResult(printer);
					}catch(ServiceUnavailableException e) {
						throw e;
					} catch(PrinterNotReadyException e) {
						// no buffer: nothing is sent
					} catch(Exception e) {
						throw new RuntimeException(e);
					} finally {
						// Runs on every path, including after a send, so the shared buffer never
						// outlives one execute call.
						printer.releaseBuffer();
					}
				}
			}
		}
		
		private void sendResult(PrinterBuilder builder) throws ServiceUnavailableException {
			// The observer is added before sending so the reply can reach onResult, which removes
			// it again; a send that fails removes it at once.
			ServiceClient.getInstance().addObserver(this);
			try {
				ServiceClient.getInstance().send(257, builder.buffer, this);
			} catch (ServiceUnavailableException e) {
				ServiceClient.getInstance().removeObserver(this);
				throw e;
			}
		}
		
		private boolean isRunning() {
			// Counts as running only while workerThread is set and alive; execute builds nothing
			// in that case.
			return workerThread != null && workerThread.isAlive();
		}

		@Override
		public final int getCode() {
			return 513;
		}

		@Override
		protected final void onResult(Parcel t) {
			// The observer is dropped before the reply is parsed, so each sent task gets at most
			// one delivery.
			ServiceClient.getInstance().removeObserver(this);
			int result = t.readInt();
			// 233 is reported as success
			onIntResult(result == 233? 0:result);
		}
	}

	public static interface PrintStep {
		public void apply(PrinterBuilder printer) throws Exception;
	}
	
	public static enum Alignment {
		LEFT, RIGHT, CENTER
	}

	
}
