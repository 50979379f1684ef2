/*
 * Runs FfmpegAvCodecUtil's static wrappers against the native library. The decode and encode
 * helpers call find, alloc_context and open, then decode or encode, so every test uses the same
 * call order. A small generated PPM is decoded and its bytes are compared with getPixels and
 * convertRgbFrameToPpm. Round trips encode the decoded PPM frame as PNG, and an initialised 16x16
 * yuv420p frame as MPEG-4, then decode each one back. Error cases cover a corrupt packet, a freed
 * frame and a size larger than the data. Log output is checked by running main in a child JVM.
 */
package org.gardenor.ffmpeg.libavcodec;

import static org.gardenor.ffmpeg.libavcodec.FfmpegAvCodecUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import javax.baja.gx.Size;

import org.gardenor.ffmpeg.enums.BCodecIdEnum;
import org.gardenor.ffmpeg.enums.BFfmpegLogLevel;
import org.gardenor.ffmpeg.enums.BPixelFormatEnum;
import org.junit.Test;

public class FfmpegAvCodecUtilTest
{
	private static final int WIDTH = 3;
	private static final int HEIGHT = 2;
	private static final byte[] CORRUPT_PNG = "P6 is no PNG".getBytes();

	private static byte[] ppm()
	{
		// With WIDTH 3 and HEIGHT 2, the header "P6\n3 2\n255\n" is 11 bytes and the body is 18
		// bytes, so the file is 29 bytes long.
		byte[] header = ("P6\n" + WIDTH + " " + HEIGHT + "\n255\n").getBytes();
		byte[] ppm = Arrays.copyOf(header, header.length + WIDTH * HEIGHT * 3);
		for(int i = header.length; i < ppm.length; ++i)
		{
			ppm[i] = (byte) (i * 37);
		}
		return ppm;
	}

	/** Decodes data as one packet into frame, draining the decoder where it held the picture back. */
	private static FfmpegAVCodecContext decode(BCodecIdEnum codecId, byte[] data, FfmpegAVFrame frame)
	{
		FfmpegAVCodec codec = avcodec_find_decoder(codecId);
		FfmpegAVCodecContext context = avcodec_alloc_context(codec);
		assertEquals(0, avcodec_open(context, codec));
		FfmpegAVPacket packet = av_packet_alloc();
		boolean[] frameFinished = new boolean[1];
		// The decoder must consume the whole buffer, so the returned count has to equal
		// data.length.
		assertEquals(data.length, avcodec_decode_video(context, frame, packet, frameFinished, data, data.length));
		if(!frameFinished[0])
		{
			// The return value of this call is not checked; only frameFinished, asserted next,
			// decides the outcome.
			avcodec_decode_video(context, frame, packet, frameFinished, data, 0);
		}
		assertTrue(frameFinished[0]);
		// The packet is freed through its raw handle. The context is left open so the caller can
		// read its dimensions.
		av_packet_free(packet.getNativeHandle());
		return context;
	}

	private static byte[] encode(BCodecIdEnum codecId, BPixelFormatEnum pixFmt, FfmpegAVFrame frame, int width, int height)
	{
		FfmpegAVCodec codec = avcodec_find_encoder(codecId);
		FfmpegAVCodecContext context = avcodec_alloc_context(codec);
		ffmpegSetEndodeOptions(context, pixFmt, 1, 25);
		avcodec_set_dimensions(context, width, height);
		assertEquals(0, avcodec_open(context, codec));
		// This 65536-byte buffer is the encoder's upper bound. The result is trimmed to the
		// returned size, which must be positive.
		byte[] bitBuffer = new byte[64 * 1024];
		int size = avcodec_encode_video(context, bitBuffer, bitBuffer.length, frame);
		assertTrue(size > 0);
		avcodec_close(context);
		av_free(context);
		return Arrays.copyOf(bitBuffer, size);
	}

	private static void assertSize(int width, int height, Size size)
	{
		// Size holds doubles, so a delta of 0 asks for an exact match.
		assertEquals(width, size.width, 0);
		assertEquals(height, size.height, 0);
	}

	@Test
	public void everyEnumValueHasFfmpegsId()
	{
		// ffmpeg's AV_CODEC_ID_* and AV_PIX_FMT_* values
		assertEquals(27, getFfmpegNativeID(BCodecIdEnum.ffmpeg_h264));
		assertEquals(12, getFfmpegNativeID(BCodecIdEnum.ffmpeg_mpeg4));
		assertEquals(7, getFfmpegNativeID(BCodecIdEnum.ffmpeg_mjpeg));
		assertEquals(61, getFfmpegNativeID(BCodecIdEnum.ffmpeg_png));
		assertEquals(62, getFfmpegNativeID(BCodecIdEnum.ffmpeg_ppm));
		assertEquals(0, getFfmpegNativeID(BPixelFormatEnum.ffmpeg_yuv420p));
		assertEquals(12, getFfmpegNativeID(BPixelFormatEnum.ffmpeg_yuvj420p));
		assertEquals(2, getFfmpegNativeID(BPixelFormatEnum.ffmpeg_rgb24));
	}

	@Test
	public void aDecodedPpmComesBackThroughGetPixelsAndConvertRgbFrameToPpm()
	{
		av_register_all();
		byte[] ppm = ppm();
		FfmpegAVFrame frame = avcodec_alloc_frame();
		FfmpegAVCodecContext context = decode(BCodecIdEnum.ffmpeg_ppm, ppm, frame);
		assertSize(WIDTH, HEIGHT, avcodec_get_dimensions(context));

		int[] pixels = getPixels(frame, WIDTH, HEIGHT, null);
		// 29 - 18 = 11, which is where the first pixel's red byte sits.
		int body = ppm.length - WIDTH * HEIGHT * 3;
		for(int i = 0; i < pixels.length; ++i)
		{
			// Packs R, G and B as 0xRRGGBB, masking off the sign. For i = 0, the bytes 407, 444
			// and 481 truncate to 0x97, 0xBC and 0xE1, so pixels[0] must be 0xFF97BCE1, with alpha
			// always 0xff.
			int rgb = ((ppm[body + 3 * i] & 0xff) << 16) | ((ppm[body + 3 * i + 1] & 0xff) << 8) | (ppm[body + 3 * i + 2] & 0xff);
			assertEquals(0xff000000 | rgb, pixels[i]);
		}
		assertArrayEquals(ppm, convertRgbFrameToPpm(frame, WIDTH, HEIGHT, null));
		// Buffers passed back from a smaller frame give way to ones of this frame's size.
		assertArrayEquals(pixels, getPixels(frame, WIDTH, HEIGHT, new int[pixels.length - 1]));
		assertArrayEquals(ppm, convertRgbFrameToPpm(frame, WIDTH, HEIGHT, new byte[ppm.length - 1]));
	}

	@Test
	public void encodedPicturesDecodeAgainToTheSameSize()
	{
		FfmpegAVFrame rgbFrame = avcodec_alloc_frame();
		decode(BCodecIdEnum.ffmpeg_ppm, ppm(), rgbFrame);
		byte[] png = encode(BCodecIdEnum.ffmpeg_png, BPixelFormatEnum.ffmpeg_rgb24, rgbFrame, WIDTH, HEIGHT);
		// For the PNG round trip only the decoded size is compared, not the pixels.
		assertSize(WIDTH, HEIGHT, avcodec_get_dimensions(decode(BCodecIdEnum.ffmpeg_png, png, avcodec_alloc_frame())));

		FfmpegAVFrame black = allocateAndInitFormattedFrame(16, 16, BPixelFormatEnum.ffmpeg_yuv420p);
		byte[] mpeg4 = encode(BCodecIdEnum.ffmpeg_mpeg4, BPixelFormatEnum.ffmpeg_yuv420p, black, 16, 16);
		FfmpegAVFrame decoded = avcodec_alloc_frame();
		assertSize(16, 16, avcodec_get_dimensions(decode(BCodecIdEnum.ffmpeg_mpeg4, mpeg4, decoded)));
		for(int pixel : getPixels(decoded, 16, 16, null))
		{
			// The mask 0xf8f8f8 lets each channel stay below 8, not exactly 0, while alpha must be
			// 0xff.
			assertTrue(Integer.toHexString(pixel), (pixel & 0xff000000) == 0xff000000 && (pixel & 0xf8f8f8) == 0);
		}
	}

	@Test
	public void sizes()
	{
		assertEquals(WIDTH * HEIGHT * 3, avpicture_get_size(BPixelFormatEnum.ffmpeg_rgb24, WIDTH, HEIGHT));
		// For yuv420p at 4x4, 16 luma bytes plus two 2x2 chroma planes of 4 bytes give 24.
		assertEquals(24, avpicture_get_size(BPixelFormatEnum.ffmpeg_yuv420p, 4, 4));
		// computePpmLength(3, 2) must give the 29 bytes of the header plus the body.
		assertEquals(ppm().length, computePpmLength(WIDTH, HEIGHT));
	}

	@Test
	public void aCorruptPacketGivesANegativeResult()
	{
		FfmpegAVCodec codec = avcodec_find_decoder(BCodecIdEnum.ffmpeg_png);
		FfmpegAVCodecContext context = avcodec_alloc_context(codec);
		assertEquals(0, avcodec_open(context, codec));
		boolean[] frameFinished = new boolean[1];
		// The bytes do not open with the PNG signature, so decoding returns a negative value and
		// no frame is marked finished.
		assertTrue(avcodec_decode_video(context, avcodec_alloc_frame(), av_packet_alloc(), frameFinished, CORRUPT_PNG, CORRUPT_PNG.length) < 0);
		assertFalse(frameFinished[0]);
	}

	@Test
	public void aFreedWrapperIsRefusedAndAFreeTwiceIsHarmless()
	{
		FfmpegAVFrame frame = avcodec_alloc_frame();
		av_free(frame);
		// Freeing the same wrapper a second time must not throw, and getPixels must then refuse
		// the frame.
		av_free(frame);
		assertThrows(IllegalArgumentException.class, () -> getPixels(frame, 1, 1, null));
	}

	@Test
	public void aPacketSizeBeyondThePacketDataIsRefused()
	{
		FfmpegAVCodec codec = avcodec_find_decoder(BCodecIdEnum.ffmpeg_ppm);
		FfmpegAVCodecContext context = avcodec_alloc_context(codec);
		assertThrows(IllegalArgumentException.class,
				() -> avcodec_decode_video(context, avcodec_alloc_frame(), av_packet_alloc(), new boolean[1], new byte[4], 5));
	}

	/** Decodes a corrupt packet at the log level named in args[0]: run by the test below in a JVM of its own. */
	public static void main(String[] args)
	{
		setLogLevel(BFfmpegLogLevel.make(args[0]));
		new FfmpegAvCodecUtilTest().aCorruptPacketGivesANegativeResult();
	}

	private static String ffmpegOutputAt(String level) throws Exception
	{
		// The child JVM gets the same class path, library path and niagara.home, so it loads the
		// same natives. Stderr is merged in, so ffmpeg's log lines land in the captured output.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Dniagara.home=" + System.getProperty("niagara.home"),
				FfmpegAvCodecUtilTest.class.getName(), level).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String output = new String(process.getInputStream().readAllBytes());
		// The output is the assertion message, so a non-zero exit shows what the child printed.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void quietSilencesFfmpegAndDebugShowsItsMessages() throws Exception
	{
		// Each level gets its own fresh JVM, so the level set in one run cannot carry over into
		// the other.
		assertFalse(ffmpegOutputAt("quiet").contains("Invalid PNG signature"));
		assertTrue(ffmpegOutputAt("debug").contains("Invalid PNG signature"));
	}
}
