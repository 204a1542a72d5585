/*
 * A plain stand-in for the game's native engine, libflappy2048, which is not in this repository
 * and is not rebuilt. It holds the one native method that Java calls and writes what it receives,
 * "<productId> <transactionResult>", to the Android log under the tag "flappy2048".
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_vellevel_googleplayiab_KWGooglePlayIAB_purchaseProductResponseJNI(
		JNIEnv *env, jobject self, jstring productId, jstring transactionResult) {
	const char *id = (*env)->GetStringUTFChars(env, productId, NULL);
	const char *result = (*env)->GetStringUTFChars(env, transactionResult, NULL);
	char line[512];
	snprintf(line, sizeof line, "%s %s", id, result);
	(*env)->ReleaseStringUTFChars(env, productId, id);
	(*env)->ReleaseStringUTFChars(env, transactionResult, result);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "flappy2048"), (*env)->NewStringUTF(env, line));
}
