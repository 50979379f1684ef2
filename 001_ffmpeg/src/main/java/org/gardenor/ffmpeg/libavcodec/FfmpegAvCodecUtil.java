/*
 * Wraps native ffmpeg calls for Java callers. Each public method checks its wrapper arguments,
 * throwing NullPointerException for a null wrapper and IllegalArgumentException for one whose
 * isNull() is true, then unwraps the long native handles and calls a same-named private native
 * overload. Codec and pixel-format enums become native int ids through a table that the static
 * initializer fills once by asking native code for the id of each tag. A wrapper freed through
 * av_free has its handle reset to zero, so later checks treat it as unallocated.
 */
package org.gardenor.ffmpeg.libavcodec;

import java.util.Hashtable;

import javax.baja.gx.Size;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.Type;

import org.gardenor.ffmpeg.Ffmpeg;
import org.gardenor.ffmpeg.FfmpegNativeStruct;
import org.gardenor.ffmpeg.enums.BCodecIdEnum;
import org.gardenor.ffmpeg.enums.BFfmpegLogLevel;
import org.gardenor.ffmpeg.enums.BPixelFormatEnum;

public class FfmpegAvCodecUtil  extends Ffmpeg {
	
	/**
	 * Passes the enum's ordinal straight to native code without the id table, so BFfmpegLogLevel
	 * ordinals must already equal the native log level numbers.
	 */
	public static void setLogLevel(BFfmpegLogLevel level) {
		av_log_set_level(level.getOrdinal());
	}
	
	public  native static void av_log_set_level(int level);
	public  native static void av_register_all();
	///////////////////////
	// avcodec.h
	///////////////////////

	public static FfmpegAVCodecContext avcodec_alloc_context(FfmpegAVCodec ffmpegCodec)
	{
		// The null check, then the isNull() check, is the same guard pair used by every method
		// below that takes a wrapper.
		if(ffmpegCodec == null)
		{
			throw new NullPointerException(
					"The given ffmpegCodec cannot be null");
		}
		else if(ffmpegCodec.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given ffmpegCodec.isNull() = true. Please pass a fully allocated value for the ffmpegCodec.");
		}
		
		// The returned handle is wrapped with no isNull() check here, so callers test the new
		// context themselves.
		long nativeHandle = avcodec_alloc_context0(ffmpegCodec.getNativeHandle());
		return new FfmpegAVCodecContext(nativeHandle);
	}
	
	public static FfmpegAVFrame avcodec_alloc_frame()
	{
		long nativeHandle = avcodec_alloc_frame0();
		return new FfmpegAVFrame(nativeHandle);
	}
	
	public static FfmpegAVPacket av_packet_alloc()
	{
		long nativeHandle = av_packet_alloc0();
		return new FfmpegAVPacket(nativeHandle);
	}
	
	/**
	 * frameFinished must have at least one element so the native call has a slot for its flag.
	 * packetSize may not exceed packetData.length: a 100-byte array with packetSize 120 throws
	 * before any native code runs.
	 */
	public static int avcodec_decode_video(FfmpegAVCodecContext avCodecContext,
			FfmpegAVFrame avFrame, 
			FfmpegAVPacket avPacket, 
			boolean[] frameFinished,
			byte[] packetData,
			int packetSize)
	{
		if(avCodecContext == null)
		{
			throw new NullPointerException(
					"The given avCodecContext cannot be null");
		}
		else if(avCodecContext.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avCodecContext.isNull() = true. " +
					"Please pass a fully allocated value for the avCodecContext");
		}
		if(avFrame == null)
		{
			throw new NullPointerException(
					"The given avFrame cannot be null");
		}
		else if(avFrame.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avFrame.isNull() = true. " +
					"Please pass a fully allocated value for the avFrame");
		}
		if(avPacket == null)
		{
			throw new NullPointerException(
					"The given avPacket cannot be null");
		}
		else if(avPacket.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avPacket.isNull() = true. " +
					"Please pass a fully allocated value for the avPacket");
		}
		
		if(packetData == null)
		{
			throw new NullPointerException(
					"The given packetData cannot be null.");
		}
		else if(packetData.length < packetSize)
		{
			throw new IllegalArgumentException(
					"Unsafe: The length of the given packetData(" + packetData.length + ") " +
					"is less than the given packetSize(" + packetSize + ").");
		}
		
		if(frameFinished == null)
		{
			throw new NullPointerException(
					"The given frameFinished cannot be null.");
		}
		else if(frameFinished.length < 1)
		{
			throw new IllegalArgumentException(
					"Unsafe: The length of the given frameFinished(" + frameFinished.length + ") " +
					"is less than 1.");
		}
		
		// Overload resolution picks the private native method because the first three arguments
		// are now long handles.
		return avcodec_decode_video(avCodecContext.getNativeHandle(),
				avFrame.getNativeHandle(), 
				avPacket.getNativeHandle(), 
				frameFinished, 
				packetData, 
				packetSize);
	}
	
	/**
	 * bitBufferSize must not exceed bitBuffer.length; the native int result is returned unchanged.
	 */
	public static int avcodec_encode_video(FfmpegAVCodecContext avCodecContext,
			byte[] bitBuffer,
			int bitBufferSize,
			FfmpegAVFrame avFrame)
	{
		if(avCodecContext == null)
		{
			throw new NullPointerException(
					"The given avCodecContext cannot be null");
		}
		else if(avCodecContext.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avCodecContext.isNull() = true. " +
					"Please pass a fully allocated value for the avCodecContext");
		}
		
		if(bitBuffer == null)
		{
			throw new NullPointerException(
					"The given bitBuffer cannot be null.");
		}
		else if(bitBuffer.length < bitBufferSize)
		{
			throw new IllegalArgumentException(
					"Unsafe: The length of the given bitBuffer(" + bitBuffer.length + ") " +
					"is less than the given bitBufferSize(" + bitBufferSize + ").");
		}
		
		if(avFrame == null)
		{
			throw new NullPointerException(
					"The given avFrame cannot be null");
		}
		else if(avFrame.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avFrame.isNull() = true. " +
					"Please pass a fully allocated value for the avFrame");
		}
		
		return avcodec_encode_video(avCodecContext.getNativeHandle(),
				bitBuffer,
				bitBufferSize,
				avFrame.getNativeHandle());
	}
	
	/**
	 * A codec enum with no table entry throws IllegalArgumentException inside getFfmpegNativeID.
	 * The found handle is wrapped unchecked, and avcodec_alloc_context and avcodec_open reject a
	 * wrapper whose isNull() is true, so test it before passing it on.
	 */
	public static FfmpegAVCodec avcodec_find_decoder(BCodecIdEnum codecId)
	{
		if(codecId == null)
		{
			throw new NullPointerException(
					"The given codecId cannot be null.");
		}
		
		int iCodecId = getFfmpegNativeID(codecId);
		long nativeHandle = avcodec_find_decoder(iCodecId);
		return new FfmpegAVCodec(nativeHandle);
	}
	
	/**
	 * Unlike its neighbours it has no guard, and the native int result is not returned.
	 */
	public static void avcodec_close(FfmpegAVCodecContext context) {
		 avcodec_close(context.getNativeHandle());
	}
	
	/**
	 * Mirrors avcodec_find_decoder but asks native code for an encoder.
	 */
	public static FfmpegAVCodec avcodec_find_encoder(BCodecIdEnum codecId)
	{
		if(codecId == null)
		{
			throw new NullPointerException(
					"The given codecId cannot be null.");
		}
		
		int iCodecId = getFfmpegNativeID(codecId);
		long nativeHandle = avcodec_find_encoder(iCodecId);
		return new FfmpegAVCodec(nativeHandle);
	}
	
	public static Size avcodec_get_dimensions(FfmpegAVCodecContext codecContext) 
	
	{
		if(codecContext == null)
		{
			throw new NullPointerException(
					"The given codecContext cannot be null");
		}
		else if(codecContext.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given codecContext.isNull() = true. " +
					"Please pass a fully allocated value for the codecContext");
		}
	
		// Native code fills this two-slot array; slot 0 is read as width and slot 1 as height.
		int[] dimensions = new int[2];
		
		avcodec_get_dimensions(codecContext.getNativeHandle(),
				dimensions);
		
		return new Size(dimensions[0], dimensions[1]);
	}
	
	/**
	 * Both wrappers must be allocated; the native status int is passed back as is.
	 */
	public static int avcodec_open(FfmpegAVCodecContext ffmpegContext, 
			FfmpegAVCodec ffmpegCodec)
	{
		  if(ffmpegContext == null)
	      {
	            throw new NullPointerException(
	                        "The given ffmpegContext cannot be null");
	      }
	      else if(ffmpegContext.isNull())
	      {
	            throw new IllegalArgumentException(
	                        "Unsupported: The given ffmpegContext.isNull() = true. " +
	                        "Please pass a fully allocated value for the ffmpegContext.");
	      }
		  
		  if(ffmpegCodec == null)
	      {
	            throw new NullPointerException(
	                        "The given ffmpegCodec cannot be null");
	      }
	      else if(ffmpegCodec.isNull())
	      {
	            throw new IllegalArgumentException(
	                        "Unsupported: The given ffmpegCodec.isNull() = true. " +
	                        "Please pass a fully allocated value for the ffmpegCodec.");
	      }
	      
	      return avcodec_open(ffmpegContext.getNativeHandle(),
	    		             ffmpegCodec.getNativeHandle());
	}
	
	/**
	 * width and height go to native code unchecked.
	 */
	public static void avcodec_set_dimensions(FfmpegAVCodecContext avCodecContext, int width, int height)
	{
		if(avCodecContext == null)
		{
			throw new NullPointerException(
					"The given avCodecContext cannot be null");
		}
		else if(avCodecContext.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avCodecContext.isNull() = true. " +
					"Please pass a fully allocated value for the avCodecContext.");
		}

		avcodec_set_dimensions(avCodecContext.getNativeHandle(),	width, height);
	}
	
	
	////////////////////
	// avutil.h 
	////////////////////
	
	public static void av_free(FfmpegNativeStruct ffmpegStructObj)
	{
		// Returns quietly for a null wrapper or one already zeroed by an earlier call, so freeing
		// the same wrapper twice does nothing the second time.
		if((ffmpegStructObj == null) ||
			(ffmpegStructObj.isNull()))
		{
			return;
		}
		
		av_free(ffmpegStructObj.getNativeHandle());
		
		// reset it to 0 so we don't "double free."  Can't "double free" a 0!  
		ffmpegStructObj.setNativeHandle(0L);
	}
	
	/**
	 * A null pixelFormat throws NullPointerException from getFfmpegNativeID.
	 */
	public static int avpicture_get_size(BPixelFormatEnum pixelFormat, int width, int height)
	{
		int iFmtId = getFfmpegNativeID(pixelFormat);
		
		return avpicture_get_size(iFmtId, width, height);
	}
	
	/**
	 * Header length plus three bytes per pixel. For 640 by 480 the header "P6\n640 480\n255\n" is
	 * 3 + 8 + 4 = 15 characters and the body 640 * 3 * 480 = 921600, giving 921615.
	 */
	public static int computePpmLength(int width, int height) {
		String ppmHeader = "P6\n" + width + " " + height + "\n" + 255 + "\n";
		int ppmHeaderLen = ppmHeader.length();
		int ppmBodyLen = (width * 3) * height;
		int ppmLen = ppmBodyLen + ppmHeaderLen;
		
		return ppmLen;
	}

	
	/**
	 * The result may be a new array rather than the one passed in, so callers must use the
	 * returned reference.
	 */
	public static int[] getPixels(FfmpegAVFrame avFrame, 
			int width, 
			int height,
			int[] pixelBuffer) {
		
		if(avFrame == null)
		{
			throw new NullPointerException(
					"The given avFrame cannot be null");
		}
		else if(avFrame.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avFrame.isNull() = true. " +
					"Please pass a fully allocated value for the avFrame");
		}
		
		if(pixelBuffer == null || pixelBuffer.length < width * height)
		{
			// A null or too small buffer is allocated anew, one int per pixel; passing the previous
			// result back in reuses it across frames.
			pixelBuffer = new int[width * height];
		}
		
		getPixels(avFrame.getNativeHandle(), 
				width,
				height,
				pixelBuffer);

		return pixelBuffer;
	}
	
	private native static void getPixels(long avFrameHandle, int width, int height, int[] pixelBuffer);
	
	/**
	 * Same reuse rule as getPixels, sized by computePpmLength; use the returned array, not the
	 * argument.
	 */
	public static byte[] convertRgbFrameToPpm(FfmpegAVFrame avRgbFrame,
			int width,
			int height,
			byte[] ppmBytes) 
	{
		if(avRgbFrame == null)
		{
			throw new NullPointerException(
					"The given avFrame cannot be null");
		}
		else if(avRgbFrame.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avFrame.isNull() = true. " +
					"Please pass a fully allocated value for the avFrame");
		}

		int ppmLen = computePpmLength(width, height);
		if(ppmBytes == null || ppmBytes.length < ppmLen)
		{
			// As with getPixels, a supplied array that is long enough is reused; a new one gets the
			// full PPM length, header included.
			ppmBytes = new byte[ppmLen];
		}

		convertRgbFrameToPpm(avRgbFrame.getNativeHandle(),
				width,
				height,
				ppmBytes);

		return ppmBytes;
	}
	
	/**
	 * The pixel format is mapped to its native id first; the new frame's handle is wrapped without
	 * a check.
	 */
	public static FfmpegAVFrame allocateAndInitFormattedFrame(
			int width, 
			int height, 
			BPixelFormatEnum pixFmt)
	{
		return new FfmpegAVFrame(allocateAndInitFormattedFrame(width, height, getFfmpegNativeID(pixFmt)));
	}
	
	private native static long allocateAndInitFormattedFrame(int width, 
			int height, 
			int pixFmtId);
	
	private native static void convertRgbFrameToPpm(long avRgbFrameHandle,
			int width,
			int height,
			byte[] ppmBytes);
	
	/**
	 * Typed overloads limit lookups to the two enum types whose tags the static initializer loads.
	 */
	public static int getFfmpegNativeID(BCodecIdEnum codecId) {
		if(codecId == null)
		{
			throw new NullPointerException(
			"The given codecId cannot be null.");
		}
		
		return getFfmpegNativeID0(codecId);
	}

	public static int getFfmpegNativeID(BPixelFormatEnum pixelFormatEnum) {
		if(pixelFormatEnum == null)
		{
			throw new NullPointerException(
			"The given pixelFormatEnum cannot be null.");
		}
		
		return getFfmpegNativeID0(pixelFormatEnum);
	}
	
	/**
	 * A missing entry throws IllegalArgumentException instead of yielding a default id.
	 */
	private static int getFfmpegNativeID0(BFrozenEnum frozenEnum)
	{
		BInteger biNativeId = bajaEnumToNativeEnumTable.get(frozenEnum);
		
		if(biNativeId == null) {
			throw new IllegalArgumentException("Native enum id not found for Baja Ffmpeg Enum: " + frozenEnum);
		}
		
		return biNativeId.getInt();
	}
	
	/**
	 * The time base is given as a numerator and denominator, such as 1 and 25 for a unit of 1/25
	 * second; pixFmt is mapped to its native id first, and null throws NullPointerException.
	 */
	public static void ffmpegSetEndodeOptions(FfmpegAVCodecContext avCodecContext,
			BPixelFormatEnum pixFmt, 
			int timeBaseNum, 
			int timeBaseDen
			)
			{
		if(avCodecContext == null)
		{
			throw new NullPointerException(
					"The given avCodecContext cannot be null");
		}
		else if(avCodecContext.isNull())
		{
			throw new IllegalArgumentException(
					"Unsupported: The given avCodecContext.isNull() = true. " +
					"Please pass a fully allocated value for the avCodecContext.");
		}

		ffmpegSetEndodeOptions(avCodecContext.getNativeHandle(),	
				getFfmpegNativeID(pixFmt),
				timeBaseNum,
				timeBaseDen);
			}
	
	private native static void ffmpegSetEndodeOptions(long avCodecContextHandle,
			int pixFmtId,
			int timeBaseNum, 
			int timeBaseDen);
	
	private native static void avcodec_get_dimensions(
			long codecContextHandle,
			int[] dimensions);
	
	private native static int avpicture_get_size(int pixFmtId, int width, int height);
	
	private native static int getFfmpegCodecID0(String codecName);

	private native static int getFfmpegPixelFormat0(String pixFmtName);
	
	private native static void avcodec_set_dimensions(long codecContextHandle, int width, int height);

	/**
	 * These synchronized static natives lock on the class object, so context, frame and packet
	 * allocation, open and close run one thread at a time; find, decode, encode and free are not
	 * serialized.
	 */
	private synchronized native static long avcodec_alloc_context0(long ffmpegCodecHandle);
	public  synchronized native static long avcodec_alloc_frame0();
	public  synchronized native static long av_packet_alloc0();
	private   native static long avcodec_find_decoder(int codecId);
	private   native static long avcodec_find_encoder(int codecId);
	private synchronized native static int avcodec_open(long avCodecContextHandle, long avCodecHandle);
	private synchronized native static int avcodec_close(long avCodecContextHandle);
	private native static void av_free(long nativeHandle);
	public  native static void av_packet_free(long avPacketHandle);
	private   native static int avcodec_decode_video(long avCodecContextHandle,
			long avFrameHandle,
			long avPacketHandle,
			boolean[] frameFinished,
			byte[] packetData,
			int packetSize);	
	private native static int avcodec_encode_video(long avCodecContextHandle,
			byte[] bitBuffer,
			int bitBufferSize,
			long avFrameHandle);	
	
	/**
	 * Static initializers run in source order, so this table must be created before the static
	 * block below fills it. Hashtable also rejects null keys and values.
	 */
	private static Hashtable<BFrozenEnum, BInteger> bajaEnumToNativeEnumTable = new Hashtable<BFrozenEnum, BInteger>();

	
	static {
		// Both loads call native lookups during class initialization; if those natives are not
		// linked yet, UnsatisfiedLinkError makes initialization of this class fail.
		loadNativeIds(BCodecIdEnum.TYPE);
		loadNativeIds(BPixelFormatEnum.TYPE);
	}
    
	/**
	 * For each ordinal in the enum type's range it takes the tag, strips a fixed prefix, asks
	 * native code for the id matching the remaining name, and stores that id under the enum
	 * instance.
	 */
	private static void loadNativeIds(Type typeFromOrgBajaFfmpegEnums) {
		BFrozenEnum fromOrgBajaFfmpegEnums = (BFrozenEnum) typeFromOrgBajaFfmpegEnums.getInstance();
		BEnumRange orgBajaFfmpegEnumRange = fromOrgBajaFfmpegEnums.getRange();
    	
    	int[] ordinals = orgBajaFfmpegEnumRange.getOrdinals();
    	
    	for(int i = 0; i < ordinals.length; ++i) {
    		int ordinal = ordinals[i];
    		String tag = orgBajaFfmpegEnumRange.getTag(ordinal);
    		// A tag shorter than 7 characters makes substring throw
    		// StringIndexOutOfBoundsException and aborts the load.
    		String nativeTag = tag.substring(7);		// drop the 7-character tag prefix
    		
    		int ffmpegNativeId;
    		
       		// The type is compared by identity to choose between the codec name lookup and the
       		// pixel format name lookup; any other type throws.
       		if(typeFromOrgBajaFfmpegEnums == BCodecIdEnum.TYPE) {
    			ffmpegNativeId = getFfmpegCodecID0(nativeTag);
    		}
       		else if(typeFromOrgBajaFfmpegEnums == BPixelFormatEnum.TYPE) {
       			ffmpegNativeId = getFfmpegPixelFormat0(nativeTag);
       		}
    		else {
    			throw new IllegalArgumentException("Unrecognized org.gardenor.ffmpeg.enums TYPE: " + typeFromOrgBajaFfmpegEnums.getDisplayName(null));
    		}

    		// The key is the instance the range returns for that tag, the same kind of object
    		// getFfmpegNativeID0 later looks up; a repeated tag would overwrite the earlier entry.
    		BFrozenEnum orgBajaFfmpegEnum = (BFrozenEnum) orgBajaFfmpegEnumRange.get(tag);
    		bajaEnumToNativeEnumTable.put(orgBajaFfmpegEnum, BInteger.make(ffmpegNativeId));
    	}
	}
}
