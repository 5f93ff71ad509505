/* Stand-in for the game's native library "game" (the engine's and game's native code, not
 * rebuilt here): prints each call from Java with its argument on one line. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_vallaren_Grove_Grove_nativePaySuccess(JNIEnv *env, jclass cls, jint orderID)
{
	printf("nativePaySuccess %d\n", orderID);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_vallaren_Grove_Grove_nativePayFaile(JNIEnv *env, jclass cls, jint orderID)
{
	printf("nativePayFaile %d\n", orderID);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_vallaren_Grove_Grove_nativeGetChannelID(JNIEnv *env, jclass cls, jstring channelID)
{
	const char *text = (*env)->GetStringUTFChars(env, channelID, NULL);
	printf("nativeGetChannelID %s\n", text);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, channelID, text);
}
