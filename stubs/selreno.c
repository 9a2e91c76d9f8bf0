/* Stand-in for libselreno, the game's native engine and renderer, which is not rebuilt here:
   only the JNI function that MainActivity calls. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_dev_selreno_client_MainActivity_nativeOnDestroy(JNIEnv *env, jclass cls) {
    printf("libselreno stand-in: native side told of the destroy\n");
    fflush(stdout);
}
