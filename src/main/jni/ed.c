/*
 * Native library "ed" behind de.miralor.applike.utils.DeviceUtils.
 *
 * registerToken(Context, String challenge) signs the register challenge the backend hands out
 * (GET /api/mobile-anon/user/register-challenge): the token is the lower-case hex SHA-256 of
 * ED_REGISTER_SECRET ":" challenge. The backend knows the same secret and checks the token against the
 * challenge it issued when the device is created (POST /api/mobile-anon/user/create).
 *
 * getNumberAccounts() counts the user accounts (Android users) set up on the device: the numbered
 * folders under /data/system/users, at least 1 (the running user) when they cannot be read.
 */
#include <ctype.h>
#include <dirent.h>
#include <stdint.h>
#include <string.h>
#include <jni.h>

#include "ed.h"

static const char ED_REGISTER_SECRET[] = "ed-register-secret-1";

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

typedef struct {
    uint32_t h[8];
    uint8_t block[64];
    size_t used;
    uint64_t length;
} sha256_ctx;

static void sha256_compress(sha256_ctx *c) {
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    int i;
    for (i = 0; i < 16; i++) {
        w[i] = (uint32_t) c->block[4 * i] << 24 | (uint32_t) c->block[4 * i + 1] << 16
             | (uint32_t) c->block[4 * i + 2] << 8 | c->block[4 * i + 3];
    }
    for (i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3];
    e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1;
        d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
    c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t initial[8] = {
        0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19
    };
    memcpy(c->h, initial, sizeof initial);
    c->used = 0;
    c->length = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *data, size_t n) {
    while (n-- > 0) {
        c->block[c->used++] = *data++;
        c->length += 8;
        if (c->used == 64) {
            sha256_compress(c);
            c->used = 0;
        }
    }
}

static void sha256_final(sha256_ctx *c, uint8_t out[32]) {
    uint64_t length = c->length;
    uint8_t pad = 0x80;
    int i;
    sha256_update(c, &pad, 1);
    pad = 0;
    while (c->used != 56) {
        sha256_update(c, &pad, 1);
    }
    for (i = 7; i >= 0; i--) {
        c->block[c->used++] = (uint8_t) (length >> (8 * i));
    }
    sha256_compress(c);
    for (i = 0; i < 32; i++) {
        out[i] = (uint8_t) (c->h[i / 4] >> (24 - 8 * (i % 4)));
    }
}

void ed_register_token(const char *challenge, char out[65]) {
    static const char hex[] = "0123456789abcdef";
    sha256_ctx c;
    uint8_t digest[32];
    int i;
    sha256_init(&c);
    sha256_update(&c, (const uint8_t *) ED_REGISTER_SECRET, strlen(ED_REGISTER_SECRET));
    sha256_update(&c, (const uint8_t *) ":", 1);
    sha256_update(&c, (const uint8_t *) challenge, strlen(challenge));
    sha256_final(&c, digest);
    for (i = 0; i < 32; i++) {
        out[2 * i] = hex[digest[i] >> 4];
        out[2 * i + 1] = hex[digest[i] & 15];
    }
    out[64] = '\0';
}

int ed_number_accounts(const char *users_dir) {
    DIR *dir = opendir(users_dir);
    struct dirent *entry;
    int count = 0;
    if (dir == NULL) {
        return 1;
    }
    while ((entry = readdir(dir)) != NULL) {
        const char *p = entry->d_name;
        if (*p == '\0') {
            continue;
        }
        while (isdigit((unsigned char) *p)) {
            p++;
        }
        if (*p == '\0' && entry->d_type == DT_DIR) {
            count++;
        }
    }
    closedir(dir);
    return count > 0 ? count : 1;
}

JNIEXPORT jstring JNICALL Java_de_miralor_applike_utils_DeviceUtils_registerToken(JNIEnv *env, jclass cls,
                                                                                   jobject context, jstring challenge) {
    const char *text;
    char token[65];
    (void) cls;
    (void) context;
    if (challenge == NULL) {
        return NULL;
    }
    text = (*env)->GetStringUTFChars(env, challenge, NULL);
    if (text == NULL) {
        return NULL;
    }
    ed_register_token(text, token);
    (*env)->ReleaseStringUTFChars(env, challenge, text);
    return (*env)->NewStringUTF(env, token);
}

JNIEXPORT jint JNICALL Java_de_miralor_applike_utils_DeviceUtils_getNumberAccounts(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    return ed_number_accounts("/data/system/users");
}
