/*
 * native-lib: the JNI library behind Keys' three native methods.
 * Those methods hide the app's keys (server public key, in-app billing public key, ad unit key)
 * from a reader of the Java code. No key is put in their place here: each method returns null.
 * With no in-app billing key, no purchase signature verifies, so the purchase check stays in force.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dalnolin_linktodo_application_Keys_getPublicKey(JNIEnv *env, jclass clazz)
{
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_dalnolin_linktodo_application_Keys_getInAppPublicKey(JNIEnv *env, jclass clazz)
{
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_dalnolin_linktodo_application_Keys_getAdMobKey(JNIEnv *env, jclass clazz)
{
    return NULL;
}
