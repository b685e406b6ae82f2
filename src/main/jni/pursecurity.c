/*
 * Native library of PurSecurityIF: encryptByMD5 joins its eight values in order and returns
 * PayUtil.md5 of the result.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_pelvera_juhepay_secur_PurSecurityIF_encryptByMD5(JNIEnv *env,
		jclass clazz, jstring comNo, jstring orderNo, jstring stDate, jstring lmtDate,
		jstring plnNo, jstring perNo, jstring corpNo, jstring rowPin) {
	jstring values[] = { comNo, orderNo, stDate, lmtDate, plnNo, perNo, corpNo, rowPin };
	jclass builderClass = (*env)->FindClass(env, "java/lang/StringBuilder");
	jobject builder = (*env)->NewObject(env, builderClass,
			(*env)->GetMethodID(env, builderClass, "<init>", "()V"));
	jmethodID append = (*env)->GetMethodID(env, builderClass, "append",
			"(Ljava/lang/String;)Ljava/lang/StringBuilder;");
	for (int i = 0; i < 8; i++) {
		(*env)->CallObjectMethod(env, builder, append, values[i]);
	}
	jobject joined = (*env)->CallObjectMethod(env, builder,
			(*env)->GetMethodID(env, builderClass, "toString", "()Ljava/lang/String;"));
	jclass payUtil = (*env)->FindClass(env, "com/pelvera/juhepay/util/PayUtil");
	if (payUtil == NULL) {
		return NULL;
	}
	jmethodID md5 = (*env)->GetStaticMethodID(env, payUtil, "md5",
			"(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, payUtil, md5, joined);
}
