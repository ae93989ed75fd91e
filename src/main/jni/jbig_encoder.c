/*
 * Native part of com.renvirel.printerSDK.utils.JbigNative (library jbig_encoder): codes packed
 * raster rows (leftmost pixel in bit 0x80, 1 = black) as a JBIG (ITU-T T.82) bi-level image entity
 * with the encoder of JBIG-KIT (Debian's libjbig-dev). Returns null on bad arguments or failure.
 */
#include <jni.h>
#include <jbig.h>
#include <stdlib.h>
#include <string.h>

struct output {
    unsigned char *data;
    size_t length;
    size_t capacity;
    int failed;
};

/* JBIG-KIT hands the coded entity over in pieces; they are appended to one growing buffer. */
static void collect(unsigned char *start, size_t length, void *file) {
    struct output *out = file;
    if (out->failed) return;
    if (out->length + length > out->capacity) {
        size_t capacity = (out->length + length) * 2;
        unsigned char *grown = realloc(out->data, capacity);
        if (grown == NULL) {
            out->failed = 1;
            return;
        }
        out->data = grown;
        out->capacity = capacity;
    }
    memcpy(out->data + out->length, start, length);
    out->length += length;
}

JNIEXPORT jbyteArray JNICALL Java_com_renvirel_printerSDK_utils_JbigNative_encode(
        JNIEnv *env, jclass cls, jbyteArray rasterData, jint widthDots, jint height, jint bytesPerLine) {
    (void) cls;
    /* JBIG-KIT takes rows of exactly (width + 7) / 8 bytes. */
    jint stride = (widthDots + 7) / 8;
    if (rasterData == NULL || widthDots <= 0 || height <= 0 || bytesPerLine < stride
            || (*env)->GetArrayLength(env, rasterData) < (jlong) bytesPerLine * height) {
        return NULL;
    }
    unsigned char *image = malloc((size_t) stride * height);
    if (image == NULL) return NULL;
    for (jint y = 0; y < height; y++) {
        (*env)->GetByteArrayRegion(env, rasterData, y * bytesPerLine, stride, (jbyte *) image + (size_t) y * stride);
    }

    struct output out = {NULL, 0, 0, 0};
    struct jbg_enc_state state;
    unsigned char *planes[1] = {image};
    jbg_enc_init(&state, (unsigned long) widthDots, (unsigned long) height, 1, planes, collect, &out);
    jbg_enc_out(&state);
    jbg_enc_free(&state);
    free(image);

    jbyteArray result = NULL;
    if (!out.failed && out.length > 0) {
        result = (*env)->NewByteArray(env, (jsize) out.length);
        if (result != NULL) {
            (*env)->SetByteArrayRegion(env, result, 0, (jsize) out.length, (jbyte *) out.data);
        }
    }
    free(out.data);
    return result;
}
