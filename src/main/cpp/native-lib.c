/*
 * native-lib: the token scheme behind utils.EDProcess.
 *   encKey(s)            = hex of the 64-bit FNV-1a hash of the UTF-8 bytes of s
 *   decKey(t, user, beta) = t equals encKey(beta) or encKey(user)
 *   encVal(s)            = Base64 of the UTF-8 bytes of s
 * The stand-in server mirrors the same scheme in Java.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void hash_hex(const char *s, char out[17]) {
    uint64_t h = 0xcbf29ce484222325ULL;
    for (const unsigned char *p = (const unsigned char *) s; *p; p++) {
        h ^= *p;
        h *= 0x100000001b3ULL;
    }
    snprintf(out, 17, "%016llx", (unsigned long long) h);
}

static int matches(JNIEnv *env, const char *token, jstring value) {
    if (value == NULL) return 0;
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    char hex[17];
    hash_hex(v, hex);
    (*env)->ReleaseStringUTFChars(env, value, v);
    return strcmp(token, hex) == 0;
}

JNIEXPORT jstring JNICALL
Java_com_raldanix_android_raldanix_utils_EDProcess_encKey(JNIEnv *env, jclass cls, jstring data) {
    if (data == NULL) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    char hex[17];
    hash_hex(s, hex);
    (*env)->ReleaseStringUTFChars(env, data, s);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jboolean JNICALL
Java_com_raldanix_android_raldanix_utils_EDProcess_decKey(JNIEnv *env, jclass cls, jstring token,
                                                           jstring user, jstring beta) {
    if (token == NULL) return JNI_FALSE;
    const char *t = (*env)->GetStringUTFChars(env, token, NULL);
    int ok = matches(env, t, beta) || matches(env, t, user);
    (*env)->ReleaseStringUTFChars(env, token, t);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_raldanix_android_raldanix_utils_EDProcess_encVal(JNIEnv *env, jclass cls, jstring val) {
    static const char tab[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    if (val == NULL) return NULL;
    const unsigned char *s = (const unsigned char *) (*env)->GetStringUTFChars(env, val, NULL);
    size_t n = strlen((const char *) s), o = 0;
    char *out = malloc(4 * ((n + 2) / 3) + 1);
    for (size_t i = 0; i < n; i += 3) {
        uint32_t b = (uint32_t) s[i] << 16 | (i + 1 < n ? (uint32_t) s[i + 1] << 8 : 0) | (i + 2 < n ? s[i + 2] : 0);
        out[o++] = tab[b >> 18 & 63];
        out[o++] = tab[b >> 12 & 63];
        out[o++] = i + 1 < n ? tab[b >> 6 & 63] : '=';
        out[o++] = i + 2 < n ? tab[b & 63] : '=';
    }
    out[o] = 0;
    (*env)->ReleaseStringUTFChars(env, val, (const char *) s);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}
