/* Stand-in for Android's <android/log.h>, so that gobind's JNI glue builds for a desktop JVM:
 * the log levels the glue uses, and __android_log_print writing to stderr. */
#ifndef STUB_ANDROID_LOG_H
#define STUB_ANDROID_LOG_H
#include <stdio.h>

enum { ANDROID_LOG_INFO = 4, ANDROID_LOG_FATAL = 7 };

#define __android_log_print(prio, tag, ...) \
  (fprintf(stderr, "%d %s: ", (prio), (tag)), fprintf(stderr, __VA_ARGS__), fputc('\n', stderr))
#endif
