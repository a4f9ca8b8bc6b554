/*
 * amr.cpp - native half of com.zenlatix.codec.Amrcodec (library "amr", libamr.so).
 *
 * AMR-NB encoding and decoding through opencore-amrnb, with an optional SoundTouch
 * pitch/tempo effect applied to the 8000 Hz mono samples before they are encoded.
 * Frames are in storage form: one header byte ((mode << 3) | 4) followed by the payload.
 *
 * State is global: one encoder (with its SoundTouch and leftover samples) and one decoder,
 * each guarded by a mutex. Re-initialising frees the previous instance.
 */
#include <jni.h>
#include <string.h>
#include <mutex>
#include <vector>
#include <soundtouch/SoundTouch.h>

extern "C" {
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>
}

#define SAMPLE_RATE   8000
#define FRAME_SAMPLES 160
#define MAX_FRAME     32

/* payload bytes per frame, by the mode in bits 3-6 of the header byte */
static const int payload_sizes[16] = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

static std::mutex enc_lock;
static void *encoder = NULL;
static int enc_mode = MR515;
static soundtouch::SoundTouch *touch = NULL;
static std::vector<short> pending;   /* samples waiting for a whole frame */

static std::mutex dec_lock;
static void *decoder = NULL;

static void free_touch()
{
	delete touch;
	touch = NULL;
}

/* Moves every sample SoundTouch has ready onto the end of pending. */
static void drain_touch()
{
	float buf[1024];
	unsigned int n;
	while ((n = touch->receiveSamples(buf, 1024)) > 0) {
		for (unsigned int i = 0; i < n; i++) {
			float v = buf[i] * 32768.0f;
			if (v > 32767.0f) v = 32767.0f;
			if (v < -32768.0f) v = -32768.0f;
			pending.push_back((short) v);
		}
	}
}

static void put_touch(const short *in, int count)
{
	float buf[1024];
	while (count > 0) {
		int n = count < 1024 ? count : 1024;
		for (int i = 0; i < n; i++)
			buf[i] = in[i] / 32768.0f;
		touch->putSamples(buf, n);
		in += n;
		count -= n;
	}
}

extern "C" {

JNIEXPORT jint JNICALL Java_com_zenlatix_codec_Amrcodec_encodeInit(JNIEnv *, jobject, jint mode, jint)
{
	std::lock_guard<std::mutex> g(enc_lock);
	if (encoder)
		Encoder_Interface_exit(encoder);
	free_touch();
	pending.clear();
	encoder = NULL;
	if (mode < MR475 || mode > MR122)
		return -1;
	enc_mode = mode;
	encoder = Encoder_Interface_init(0);
	return encoder ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_zenlatix_codec_Amrcodec_encodeExit(JNIEnv *, jobject)
{
	std::lock_guard<std::mutex> g(enc_lock);
	if (encoder)
		Encoder_Interface_exit(encoder);
	encoder = NULL;
	free_touch();
	pending.clear();
	return 0;
}

JNIEXPORT void JNICALL Java_com_zenlatix_codec_Amrcodec_enableSoundTouch(JNIEnv *, jobject, jint pitch, jfloat tempo)
{
	std::lock_guard<std::mutex> g(enc_lock);
	free_touch();
	if (pitch == 0 && tempo == 0.0f)
		return;   /* the plain voice: no effect */
	touch = new soundtouch::SoundTouch();
	touch->setSampleRate(SAMPLE_RATE);
	touch->setChannels(1);
	touch->setPitchSemiTones((int) pitch);
	touch->setTempoChange(tempo);
}

/*
 * Encodes count samples of raw from offset into output. Unless last is set, only whole frames
 * of count are taken (the caller keeps the rest); samples the effect gives back that do not fill
 * a frame wait here for the next call. With last set, all of count is taken, the effect is
 * flushed and a final partial frame is padded with zeros. Returns {frames, bytes} written.
 */
JNIEXPORT jshortArray JNICALL Java_com_zenlatix_codec_Amrcodec_amrEncode(JNIEnv *env, jobject, jshortArray raw,
		jint offset, jbyteArray output, jint count, jint, jint last)
{
	std::lock_guard<std::mutex> g(enc_lock);
	int frames = 0, bytes = 0;

	if (encoder) {
		jint rawLen = raw ? env->GetArrayLength(raw) : 0;
		int n = last ? count : count / FRAME_SAMPLES * FRAME_SAMPLES;
		if (offset < 0 || offset > rawLen)
			n = 0;
		else if (n > rawLen - offset)
			n = rawLen - offset;
		if (n < 0)
			n = 0;

		if (n > 0) {
			jshort *in = env->GetShortArrayElements(raw, NULL);
			if (touch)
				put_touch(in + offset, n);
			else
				pending.insert(pending.end(), in + offset, in + offset + n);
			env->ReleaseShortArrayElements(raw, in, JNI_ABORT);
		}
		if (touch) {
			if (last)
				touch->flush();
			drain_touch();
		}
		if (last && pending.size() % FRAME_SAMPLES)
			pending.resize((pending.size() / FRAME_SAMPLES + 1) * FRAME_SAMPLES, 0);

		jint outLen = env->GetArrayLength(output);
		int frameBytes = 1 + payload_sizes[enc_mode];
		size_t used = 0;
		unsigned char frame[MAX_FRAME];
		while (pending.size() - used >= FRAME_SAMPLES && bytes + frameBytes <= outLen) {
			int w = Encoder_Interface_Encode(encoder, (enum Mode) enc_mode, &pending[used], frame, 0);
			if (w <= 0 || bytes + w > outLen)
				break;
			env->SetByteArrayRegion(output, bytes, w, (const jbyte *) frame);
			bytes += w;
			frames++;
			used += FRAME_SAMPLES;
		}
		pending.erase(pending.begin(), pending.begin() + used);
		if (last)
			pending.clear();   /* whatever did not fit in output is dropped */
	}

	jshortArray result = env->NewShortArray(2);
	if (result) {
		jshort r[2] = { (jshort) frames, (jshort) bytes };
		env->SetShortArrayRegion(result, 0, 2, r);
	}
	return result;
}

JNIEXPORT jint JNICALL Java_com_zenlatix_codec_Amrcodec_decodeInit(JNIEnv *, jobject)
{
	std::lock_guard<std::mutex> g(dec_lock);
	if (decoder)
		Decoder_Interface_exit(decoder);
	decoder = Decoder_Interface_init();
	return decoder ? 0 : -1;
}

/*
 * Decodes frameCount storage-form frames from the start of inputFrame, 160 samples each, into
 * outputShorts. Stops early at a frame cut short or when outputShorts is full. Returns the
 * number of frames decoded.
 */
JNIEXPORT jint JNICALL Java_com_zenlatix_codec_Amrcodec_amrDecode(JNIEnv *env, jobject, jbyteArray inputFrame,
		jshortArray outputShorts, jint frameCount, jint)
{
	std::lock_guard<std::mutex> g(dec_lock);
	if (!decoder || !inputFrame || !outputShorts)
		return 0;
	jint inLen = env->GetArrayLength(inputFrame);
	jint outLen = env->GetArrayLength(outputShorts);
	jbyte *in = env->GetByteArrayElements(inputFrame, NULL);
	int pos = 0, frames = 0;
	unsigned char frame[MAX_FRAME];
	short pcm[FRAME_SAMPLES];
	while (frames < frameCount && pos < inLen && (frames + 1) * FRAME_SAMPLES <= outLen) {
		int size = 1 + payload_sizes[((unsigned char) in[pos] >> 3) & 0x0f];
		if (pos + size > inLen)
			break;
		memset(frame, 0, sizeof(frame));
		memcpy(frame, in + pos, size);
		Decoder_Interface_Decode(decoder, frame, pcm, 0);
		env->SetShortArrayRegion(outputShorts, frames * FRAME_SAMPLES, FRAME_SAMPLES, pcm);
		pos += size;
		frames++;
	}
	env->ReleaseByteArrayElements(inputFrame, in, JNI_ABORT);
	return frames;
}

}
