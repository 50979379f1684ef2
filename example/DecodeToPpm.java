import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.gx.Size;

import org.gardenor.ffmpeg.enums.BCodecIdEnum;
import org.gardenor.ffmpeg.libavcodec.FfmpegAVCodec;
import org.gardenor.ffmpeg.libavcodec.FfmpegAVCodecContext;
import org.gardenor.ffmpeg.libavcodec.FfmpegAVFrame;
import org.gardenor.ffmpeg.libavcodec.FfmpegAVPacket;
import org.gardenor.ffmpeg.libavcodec.FfmpegAvCodecUtil;

/**
 * Decodes a picture file as one packet and writes it out as a binary PPM.
 * Usage: DecodeToPpm <codec tag, e.g. ffmpeg_png> <input file> <output.ppm>
 * The picture must decode to rgb24, as a binary PPM or an 8-bit RGB PNG does.
 */
public class DecodeToPpm
{
	public static void main(String[] args) throws Exception
	{
		byte[] data = Files.readAllBytes(Path.of(args[1]));

		FfmpegAVCodec codec = FfmpegAvCodecUtil.avcodec_find_decoder(BCodecIdEnum.make(args[0]));
		FfmpegAVCodecContext context = FfmpegAvCodecUtil.avcodec_alloc_context(codec);
		if(FfmpegAvCodecUtil.avcodec_open(context, codec) < 0)
		{
			throw new IllegalStateException("Could not open the decoder " + args[0]);
		}
		FfmpegAVFrame frame = FfmpegAvCodecUtil.avcodec_alloc_frame();
		FfmpegAVPacket packet = FfmpegAvCodecUtil.av_packet_alloc();

		boolean[] frameFinished = new boolean[1];
		int used = FfmpegAvCodecUtil.avcodec_decode_video(context, frame, packet, frameFinished, data, data.length);
		if(used >= 0 && !frameFinished[0])
		{
			used = FfmpegAvCodecUtil.avcodec_decode_video(context, frame, packet, frameFinished, data, 0);
		}
		if(used < 0 || !frameFinished[0])
		{
			throw new IllegalStateException("No picture decoded from " + args[1] + " (" + used + ")");
		}

		Size size = FfmpegAvCodecUtil.avcodec_get_dimensions(context);
		int width = (int) size.width;
		int height = (int) size.height;
		System.out.println(args[1] + ": " + width + " x " + height);

		Files.write(Path.of(args[2]), FfmpegAvCodecUtil.convertRgbFrameToPpm(frame, width, height, null));

		FfmpegAvCodecUtil.avcodec_close(context);
		FfmpegAvCodecUtil.av_free(context);
		FfmpegAvCodecUtil.av_free(frame);
		FfmpegAvCodecUtil.av_packet_free(packet.getNativeHandle());
	}
}
