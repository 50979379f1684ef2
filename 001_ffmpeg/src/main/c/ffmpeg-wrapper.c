/*
 * ffmpeg-wrapper: the natives of org.gardenor.ffmpeg.libavcodec.FfmpegAvCodecUtil, each the old
 * ffmpeg call that it is named after, done with ffmpeg 5's own API.
 * A handle is the pointer as a jlong; 0 is NULL.
 */
#include <stdint.h>
#include <stdio.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/imgutils.h>
#include <libavutil/pixdesc.h>
#include <libswscale/swscale.h>

#include "org_gardenor_ffmpeg_libavcodec_FfmpegAvCodecUtil.h"

#define FN(name) Java_org_gardenor_ffmpeg_libavcodec_FfmpegAvCodecUtil_##name
#define PTR(handle) ((void *)(intptr_t)(handle))
#define HANDLE(ptr) ((jlong)(intptr_t)(ptr))

JNIEXPORT void JNICALL FN(av_1log_1set_1level)(JNIEnv *env, jclass cls, jint level)
{
	av_log_set_level(level);
}

JNIEXPORT void JNICALL FN(av_1register_1all)(JNIEnv *env, jclass cls)
{
	/* from ffmpeg 5 on everything is registered already */
#if LIBAVFORMAT_VERSION_MAJOR < 59
	av_register_all();
#endif
}

JNIEXPORT jint JNICALL FN(getFfmpegCodecID0)(JNIEnv *env, jclass cls, jstring codecName)
{
	const char *name = (*env)->GetStringUTFChars(env, codecName, NULL);
	if (name == NULL)
		return AV_CODEC_ID_NONE;
	const AVCodecDescriptor *descriptor = avcodec_descriptor_get_by_name(name);
	(*env)->ReleaseStringUTFChars(env, codecName, name);
	return descriptor ? descriptor->id : AV_CODEC_ID_NONE;
}

JNIEXPORT jint JNICALL FN(getFfmpegPixelFormat0)(JNIEnv *env, jclass cls, jstring pixFmtName)
{
	const char *name = (*env)->GetStringUTFChars(env, pixFmtName, NULL);
	if (name == NULL)
		return AV_PIX_FMT_NONE;
	enum AVPixelFormat pixFmt = av_get_pix_fmt(name);
	(*env)->ReleaseStringUTFChars(env, pixFmtName, name);
	return pixFmt;
}

JNIEXPORT jlong JNICALL FN(avcodec_1find_1decoder)(JNIEnv *env, jclass cls, jint codecId)
{
	return HANDLE(avcodec_find_decoder(codecId));
}

JNIEXPORT jlong JNICALL FN(avcodec_1find_1encoder)(JNIEnv *env, jclass cls, jint codecId)
{
	return HANDLE(avcodec_find_encoder(codecId));
}

JNIEXPORT jlong JNICALL FN(avcodec_1alloc_1context0)(JNIEnv *env, jclass cls, jlong codec)
{
	return HANDLE(avcodec_alloc_context3(PTR(codec)));
}

JNIEXPORT jlong JNICALL FN(avcodec_1alloc_1frame0)(JNIEnv *env, jclass cls)
{
	return HANDLE(av_frame_alloc());
}

JNIEXPORT jlong JNICALL FN(av_1packet_1alloc0)(JNIEnv *env, jclass cls)
{
	return HANDLE(av_packet_alloc());
}

JNIEXPORT void JNICALL FN(av_1packet_1free)(JNIEnv *env, jclass cls, jlong packet)
{
	AVPacket *avPacket = PTR(packet);
	av_packet_free(&avPacket);
}

JNIEXPORT void JNICALL FN(av_1free)(JNIEnv *env, jclass cls, jlong handle)
{
	av_free(PTR(handle));
}

JNIEXPORT jint JNICALL FN(avcodec_1open)(JNIEnv *env, jclass cls, jlong context, jlong codec)
{
	return avcodec_open2(PTR(context), PTR(codec), NULL);
}

JNIEXPORT jint JNICALL FN(avcodec_1close)(JNIEnv *env, jclass cls, jlong context)
{
	return avcodec_close(PTR(context));
}

JNIEXPORT void JNICALL FN(avcodec_1set_1dimensions)(JNIEnv *env, jclass cls, jlong context, jint width, jint height)
{
	AVCodecContext *avContext = PTR(context);
	avContext->width = width;
	avContext->height = height;
}

JNIEXPORT void JNICALL FN(avcodec_1get_1dimensions)(JNIEnv *env, jclass cls, jlong context, jintArray dimensions)
{
	AVCodecContext *avContext = PTR(context);
	jint size[2] = { avContext->width, avContext->height };
	(*env)->SetIntArrayRegion(env, dimensions, 0, 2, size);
}

JNIEXPORT void JNICALL FN(ffmpegSetEndodeOptions)(JNIEnv *env, jclass cls, jlong context, jint pixFmt, jint timeBaseNum, jint timeBaseDen)
{
	AVCodecContext *avContext = PTR(context);
	avContext->pix_fmt = pixFmt;
	avContext->time_base = (AVRational) { timeBaseNum, timeBaseDen };
}

/*
 * The first packetSize bytes of packetData as one packet to the decoder, and a picture received
 * into the frame. An empty packet drains the decoder.
 */
JNIEXPORT jint JNICALL FN(avcodec_1decode_1video)(JNIEnv *env, jclass cls, jlong context, jlong frame,
		jlong packet, jbooleanArray frameFinished, jbyteArray packetData, jint packetSize)
{
	AVCodecContext *avContext = PTR(context);
	AVPacket *avPacket = PTR(packet);
	jboolean finished = JNI_FALSE;
	int ret;

	av_packet_unref(avPacket);
	if (packetSize > 0)
	{
		ret = av_new_packet(avPacket, packetSize);
		if (ret < 0)
			return ret;
		(*env)->GetByteArrayRegion(env, packetData, 0, packetSize, (jbyte *) avPacket->data);
		if ((*env)->ExceptionCheck(env))
		{
			av_packet_unref(avPacket);
			return AVERROR(EINVAL);
		}
	}

	ret = avcodec_send_packet(avContext, packetSize > 0 ? avPacket : NULL);
	av_packet_unref(avPacket);
	/* once draining, a further empty packet only asks for the pictures still held */
	if (ret < 0 && !(packetSize <= 0 && ret == AVERROR_EOF))
		return ret;

	ret = avcodec_receive_frame(avContext, PTR(frame));
	if (ret == 0)
		finished = JNI_TRUE;
	else if (ret != AVERROR(EAGAIN) && ret != AVERROR_EOF)
		return ret;

	(*env)->SetBooleanArrayRegion(env, frameFinished, 0, 1, &finished);
	return packetSize;
}

/*
 * The frame to the encoder and a packet received into bitBuffer: its size, 0 where the encoder
 * has no packet yet.
 */
JNIEXPORT jint JNICALL FN(avcodec_1encode_1video)(JNIEnv *env, jclass cls, jlong context,
		jbyteArray bitBuffer, jint bitBufferSize, jlong frame)
{
	AVCodecContext *avContext = PTR(context);
	AVPacket *avPacket = av_packet_alloc();
	int ret;

	if (avPacket == NULL)
		return AVERROR(ENOMEM);

	ret = avcodec_send_frame(avContext, PTR(frame));
	if (ret >= 0)
		ret = avcodec_receive_packet(avContext, avPacket);

	if (ret == AVERROR(EAGAIN))
		ret = 0;
	else if (ret >= 0)
	{
		if (avPacket->size > bitBufferSize)
			ret = AVERROR_BUFFER_TOO_SMALL;
		else
		{
			(*env)->SetByteArrayRegion(env, bitBuffer, 0, avPacket->size, (jbyte *) avPacket->data);
			ret = avPacket->size;
		}
	}

	av_packet_free(&avPacket);
	return ret;
}

JNIEXPORT jint JNICALL FN(avpicture_1get_1size)(JNIEnv *env, jclass cls, jint pixFmt, jint width, jint height)
{
	return av_image_get_buffer_size(pixFmt, width, height, 1);
}

/* A new frame of that size and format, its picture buffers allocated and black. */
JNIEXPORT jlong JNICALL FN(allocateAndInitFormattedFrame)(JNIEnv *env, jclass cls, jint width, jint height, jint pixFmt)
{
	AVFrame *avFrame = av_frame_alloc();
	ptrdiff_t linesizes[4];

	if (avFrame == NULL)
		return 0;
	avFrame->width = width;
	avFrame->height = height;
	avFrame->format = pixFmt;
	if (av_frame_get_buffer(avFrame, 0) < 0)
	{
		av_frame_free(&avFrame);
		return 0;
	}
	for (int i = 0; i < 4; ++i)
		linesizes[i] = avFrame->linesize[i];
	av_image_fill_black(avFrame->data, linesizes, pixFmt, avFrame->color_range, width, height);
	return HANDLE(avFrame);
}

/* The frame's picture, whatever its format, as width x height ints 0xAARRGGBB. */
JNIEXPORT void JNICALL FN(getPixels)(JNIEnv *env, jclass cls, jlong frame, jint width, jint height, jintArray pixelBuffer)
{
	AVFrame *avFrame = PTR(frame);
	struct SwsContext *sws = sws_getContext(avFrame->width, avFrame->height, avFrame->format,
			width, height, AV_PIX_FMT_RGB32, SWS_BILINEAR, NULL, NULL, NULL);
	uint32_t *pixels = av_malloc_array((size_t) width * height, sizeof(uint32_t));

	if (sws != NULL && pixels != NULL)
	{
		uint8_t *dst[4] = { (uint8_t *) pixels };
		int dstLinesizes[4] = { width * 4 };
		sws_scale(sws, (const uint8_t * const *) avFrame->data, avFrame->linesize, 0, avFrame->height, dst, dstLinesizes);
		(*env)->SetIntArrayRegion(env, pixelBuffer, 0, width * height, (jint *) pixels);
	}
	av_free(pixels);
	sws_freeContext(sws);
}

/* A binary PPM of the frame's rgb24 picture: the header, then its rows read by its linesize. */
JNIEXPORT void JNICALL FN(convertRgbFrameToPpm)(JNIEnv *env, jclass cls, jlong frame, jint width, jint height, jbyteArray ppmBytes)
{
	AVFrame *avFrame = PTR(frame);
	char header[64];
	int headerLen = snprintf(header, sizeof(header), "P6\n%d %d\n255\n", width, height);

	(*env)->SetByteArrayRegion(env, ppmBytes, 0, headerLen, (jbyte *) header);
	for (int y = 0; y < height && !(*env)->ExceptionCheck(env); ++y)
	{
		(*env)->SetByteArrayRegion(env, ppmBytes, headerLen + y * width * 3, width * 3,
				(jbyte *) (avFrame->data[0] + y * avFrame->linesize[0]));
	}
}
