/*
 * libmylibc: the blend that ColorGrid.compute fills the empty pixels with.
 */
#include <jni.h>

/*
 * Fills intArray, the empty pixels between a pixel of color1 and one of color2, with the even
 * blend from color1 to color2: each of A, R, G and B steps linearly, the first pixel one step
 * from color1, the last one step from color2. Returns how many pixels were filled.
 */
JNIEXPORT jint JNICALL Java_com_FenriTo_MyLibC_myfunc(JNIEnv *env, jclass cls,
		jintArray intArray, jint color1, jint color2)
{
	jsize n = (*env)->GetArrayLength(env, intArray);
	jint *pixels = (*env)->GetIntArrayElements(env, intArray, NULL);
	jsize i;
	int shift;

	for (i = 0; i < n; i++) {
		unsigned int pixel = 0;
		for (shift = 0; shift < 32; shift += 8) {
			int c1 = ((unsigned int) color1 >> shift) & 0xFF;
			int c2 = ((unsigned int) color2 >> shift) & 0xFF;
			pixel |= (unsigned int) (c1 + (c2 - c1) * (i + 1) / (n + 1)) << shift;
		}
		pixels[i] = (jint) pixel;
	}
	(*env)->ReleaseIntArrayElements(env, intArray, pixels, 0);
	return n;
}
