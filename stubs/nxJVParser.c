/*
 * Stand-in for the native parser library nxJVParser, which is not part of this repository.
 * It implements the natives of eu.zenladex.utils.serialize.internal.PreParser: command trees are
 * written as "flatAscii" text and parsed back into trees built through ICmdCreator.singleton.
 *
 * The text holds one block per command, properties first, as ICommand.asString prints them:
 *   .name("value") {
 *     propname, TYPE, value, value ...
 *     .sub() {
 *     }
 *   }
 * TYPE is a name of IProperty.TYPE; strings are quoted with \\ \" \n \r escapes, or null; booleans
 * are 1 or 0. A top command without a name writes only its contents. Parsing gives a command
 * without a name that holds what was read.
 */
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <limits.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "eu/zenladex/utils/serialize/"
#define DEFAULT_FORMAT "flatAscii"

/* IProperty.TYPE names: the five scalar kinds, then their vectors in the same order */
enum { DOUBLE, INT, STRING, BOOL, LONG, NKINDS };
static const char *TYPES[] = { "DOUBLE", "INT", "STRING", "BOOL", "LONG", "VDOUBLE", "VINT", "VSTRING", "VBOOL", "VLONG" };
static const char *CREATORS[] = { "newDoubleProperty", "newIntegerProperty", "newStringProperty",
        "newBoolProperty", "newLongProperty" };
static const char *SIGS[] = { "D", "I", "Ljava/lang/String;", "Z", "J" };
static const char *BOXES[] = { "java/lang/Double", "java/lang/Integer", "java/lang/String", "java/lang/Boolean",
        "java/lang/Long" };
static const char *ARRAYS[] = { "[D", "[I", "[Ljava/lang/String;", "[Z", "[J" };

/* ErrorReport.report(message), unless a Java exception is already on its way */
static void report(JNIEnv *env, const char *fmt, ...)
{
    char msg[1024];
    va_list ap;
    if ((*env)->ExceptionCheck(env))
        return;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass cls = (*env)->FindClass(env, "eu/zenladex/utils/ErrorReport");
    jmethodID mid = cls ? (*env)->GetStaticMethodID(env, cls, "report", "(Ljava/lang/String;)V") : NULL;
    jstring s = mid ? (*env)->NewStringUTF(env, msg) : NULL;
    if (s)
        (*env)->CallStaticVoidMethod(env, cls, mid, s);
}

/* format null means the default; any other format than the default is refused */
static int known_format(JNIEnv *env, jstring format)
{
    if (format == NULL)
        return 1;
    const char *f = (*env)->GetStringUTFChars(env, format, NULL);
    int ok = strcmp(f, DEFAULT_FORMAT) == 0;
    if (!ok)
        report(env, "nxJVParser: unknown format \"%s\"", f);
    (*env)->ReleaseStringUTFChars(env, format, f);
    return ok;
}

static jobject call(JNIEnv *env, jobject obj, const char *cls, const char *name, const char *sig)
{
    jclass c = (*env)->FindClass(env, cls);
    jobject r = (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, c, name, sig));
    (*env)->DeleteLocalRef(env, c);
    return r;
}

/* ---------------------------------------------------------------- writing */

static int write_string(JNIEnv *env, FILE *f, jstring s)
{
    if (s == NULL)
        return fputs("null", f) >= 0;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    fputc('"', f);
    for (const char *p = c; *p; p++) {
        switch (*p) {
        case '\\': fputs("\\\\", f); break;
        case '"': fputs("\\\"", f); break;
        case '\n': fputs("\\n", f); break;
        case '\r': fputs("\\r", f); break;
        default: fputc(*p, f);
        }
    }
    (*env)->ReleaseStringUTFChars(env, s, c);
    return fputc('"', f) != EOF;
}

/* the scalar of the given kind held by a boxed value */
static int write_scalar(JNIEnv *env, FILE *f, int kind, jobject v)
{
    jclass box = (*env)->FindClass(env, BOXES[kind]);
    int ok = v == NULL ? kind == STRING : (*env)->IsInstanceOf(env, v, box);
    if (ok) {
        char sig[32];
        snprintf(sig, sizeof sig, "()%s", SIGS[kind]);
        jmethodID m = kind == STRING ? NULL : (*env)->GetMethodID(env, box, kind == BOOL ? "booleanValue"
                : kind == DOUBLE ? "doubleValue" : kind == INT ? "intValue" : "longValue", sig);
        switch (kind) {
        case DOUBLE: fprintf(f, "%.17g", (*env)->CallDoubleMethod(env, v, m)); break;
        case INT: fprintf(f, "%d", (int)(*env)->CallIntMethod(env, v, m)); break;
        case LONG: fprintf(f, "%lld", (long long)(*env)->CallLongMethod(env, v, m)); break;
        case BOOL: fputc((*env)->CallBooleanMethod(env, v, m) ? '1' : '0', f); break;
        default: ok = write_string(env, f, v);
        }
    }
    (*env)->DeleteLocalRef(env, box);
    return ok;
}

/* the elements of a primitive (or String) array of the given kind */
static int write_vector(JNIEnv *env, FILE *f, int kind, jarray v)
{
    jclass arr = (*env)->FindClass(env, ARRAYS[kind]);
    int ok = v && (*env)->IsInstanceOf(env, v, arr);
    jsize n = ok ? (*env)->GetArrayLength(env, v) : 0;
    for (jsize i = 0; i < n && ok; i++) {
        fputs(", ", f);
        switch (kind) {
        case DOUBLE: { jdouble d; (*env)->GetDoubleArrayRegion(env, v, i, 1, &d); fprintf(f, "%.17g", d); break; }
        case INT: { jint d; (*env)->GetIntArrayRegion(env, v, i, 1, &d); fprintf(f, "%d", (int)d); break; }
        case LONG: { jlong d; (*env)->GetLongArrayRegion(env, v, i, 1, &d); fprintf(f, "%lld", (long long)d); break; }
        case BOOL: { jboolean d; (*env)->GetBooleanArrayRegion(env, v, i, 1, &d); fputc(d ? '1' : '0', f); break; }
        default: {
            jobject s = (*env)->GetObjectArrayElement(env, v, i);
            ok = write_string(env, f, s);
            (*env)->DeleteLocalRef(env, s);
        }
        }
    }
    (*env)->DeleteLocalRef(env, arr);
    return ok;
}

static int write_property(JNIEnv *env, FILE *f, jobject prop, int indent)
{
    jobject type = call(env, prop, PKG "IProperty", "getType", "()L" PKG "IProperty$TYPE;");
    jstring tname = type ? call(env, type, "java/lang/Enum", "name", "()Ljava/lang/String;") : NULL;
    jstring name = call(env, prop, PKG "IProperty", "getName", "()Ljava/lang/String;");
    jobject value = call(env, prop, PKG "IProperty", "getValue", "()Ljava/lang/Object;");
    int t = -1;
    if (tname && name) {
        const char *tn = (*env)->GetStringUTFChars(env, tname, NULL);
        for (int i = 0; i < 2 * NKINDS; i++)
            if (strcmp(tn, TYPES[i]) == 0)
                t = i;
        (*env)->ReleaseStringUTFChars(env, tname, tn);
    }
    if (t < 0)
        return 0;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    fprintf(f, "%*s%s, %s", indent, "", n, TYPES[t]);
    (*env)->ReleaseStringUTFChars(env, name, n);
    int ok = t < NKINDS ? fputs(", ", f) >= 0 && write_scalar(env, f, t, value) : write_vector(env, f, t - NKINDS, value);
    return fputc('\n', f) != EOF && ok;
}

static int write_command(JNIEnv *env, FILE *f, jobject cmd, int indent, int top);

/* calls write_property or write_command on every element of an Iterable */
static int write_all(JNIEnv *env, FILE *f, jobject iterable, int indent, int properties)
{
    jobject it = iterable ? call(env, iterable, "java/lang/Iterable", "iterator", "()Ljava/util/Iterator;") : NULL;
    jclass c = (*env)->FindClass(env, "java/util/Iterator");
    jmethodID hasNext = (*env)->GetMethodID(env, c, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, c, "next", "()Ljava/lang/Object;");
    int ok = it != NULL;
    while (ok && (*env)->CallBooleanMethod(env, it, hasNext) && (*env)->PushLocalFrame(env, 16) == 0) {
        jobject e = (*env)->CallObjectMethod(env, it, next);
        ok = e && (properties ? write_property(env, f, e, indent) : write_command(env, f, e, indent, 0));
        (*env)->PopLocalFrame(env, NULL);
    }
    return ok && !(*env)->ExceptionCheck(env);
}

static int write_command(JNIEnv *env, FILE *f, jobject cmd, int indent, int top)
{
    if (cmd == NULL)
        return 0;
    jstring name = call(env, cmd, PKG "ICommand", "getName", "()Ljava/lang/String;");
    int block = !top || name != NULL, ok = 1;
    if (block) {
        const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
        fprintf(f, "%*s.%s(", indent, "", n ? n : "");
        if (n)
            (*env)->ReleaseStringUTFChars(env, name, n);
        jstring value = call(env, cmd, PKG "ICommand", "getValue", "()Ljava/lang/String;");
        if (value)
            ok = write_string(env, f, value);
        fputs(") {\n", f);
    }
    int inner = block ? indent + 2 : indent;
    ok = ok && write_all(env, f, call(env, cmd, PKG "ICommand", "getProperties", "()Ljava/lang/Iterable;"), inner, 1)
            && write_all(env, f, call(env, cmd, PKG "ICommand", "getAllSubCmd", "()Ljava/lang/Iterable;"), inner, 0);
    if (block)
        fprintf(f, "%*s}\n", indent, "");
    return ok;
}

/* writes the commands of cmds (an ICommand[]) or the single command cmd on the file */
static jboolean save(JNIEnv *env, jobject cmd, jobjectArray cmds, jstring fileName, jstring format)
{
    if (fileName == NULL || !known_format(env, format))
        return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *f = fopen(path, "w");
    int ok = f != NULL;
    if (!ok)
        report(env, "nxJVParser: cannot write %s: %s", path, strerror(errno));
    else if (cmds == NULL)
        ok = write_command(env, f, cmd, 0, 1);
    else
        for (jsize i = 0; ok && i < (*env)->GetArrayLength(env, cmds); i++)
            ok = write_command(env, f, (*env)->GetObjectArrayElement(env, cmds, i), 0, 1);
    if (f && fclose(f) != 0)
        ok = 0;
    if (f && !ok) {
        report(env, "nxJVParser: cannot save on %s", path);
        remove(path);
    }
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_eu_zenladex_utils_serialize_internal_PreParser_saveonfile(JNIEnv *env, jclass cls,
        jobject cmd, jstring fileName, jstring format)
{
    return save(env, cmd, NULL, fileName, format);
}

JNIEXPORT jboolean JNICALL Java_eu_zenladex_utils_serialize_internal_PreParser_vsaveonfile(JNIEnv *env, jclass cls,
        jobjectArray cmds, jstring fileName, jstring format)
{
    return cmds ? save(env, NULL, cmds, fileName, format) : JNI_FALSE;
}

/* ---------------------------------------------------------------- parsing */

typedef struct {
    JNIEnv *env;
    jobject creator;            /* ICmdCreator.singleton */
    const char *s;              /* the text, NUL-terminated */
    size_t pos;
    int line;
    const char *error;          /* what went wrong, at line */
} Parser;

typedef struct {
    double d;
    long long l;
    char *s;                    /* a string, NULL for null */
} Value;

static int fail(Parser *p, const char *what)
{
    if (!p->error)
        p->error = what;
    return 0;
}

static char peek(Parser *p)
{
    while (isspace((unsigned char)p->s[p->pos]))
        if (p->s[p->pos++] == '\n')
            p->line++;
    return p->s[p->pos];
}

static int expect(Parser *p, char c, const char *what)
{
    if (peek(p) != c)
        return fail(p, what);
    p->pos++;
    return 1;
}

/* a name runs to the next blank or punctuation; the result is malloc'ed */
static char *token(Parser *p)
{
    peek(p);
    size_t start = p->pos;
    while (p->s[p->pos] && !isspace((unsigned char)p->s[p->pos]) && !strchr(",(){}\"", p->s[p->pos]))
        p->pos++;
    char *t = malloc(p->pos - start + 1);
    if (t) {
        memcpy(t, p->s + start, p->pos - start);
        t[p->pos - start] = 0;
    }
    return t;
}

/* a quoted string into *out (malloc'ed), or null (*out NULL) */
static int parse_string(Parser *p, char **out)
{
    *out = NULL;
    if (peek(p) == 'n' && strncmp(p->s + p->pos, "null", 4) == 0) {
        p->pos += 4;
        return 1;
    }
    if (!expect(p, '"', "a string expected"))
        return 0;
    char *r = malloc(strlen(p->s + p->pos) + 1);
    size_t n = 0;
    if (!r)
        return fail(p, "out of memory");
    for (char c; (c = p->s[p->pos]) != '"'; p->pos++) {
        if (c == 0 || c == '\n') {
            free(r);
            return fail(p, "unterminated string");
        }
        if (c == '\\') {
            c = p->s[++p->pos];
            if (c == 'n')
                c = '\n';
            else if (c == 'r')
                c = '\r';
            else if (c != '\\' && c != '"') {
                free(r);
                return fail(p, "bad escape in string");
            }
        }
        r[n++] = c;
    }
    p->pos++;
    r[n] = 0;
    *out = r;
    return 1;
}

static int parse_value(Parser *p, int kind, Value *v)
{
    if (kind == STRING)
        return parse_string(p, &v->s);
    peek(p);
    const char *start = p->s + p->pos;
    char *end;
    errno = 0;
    if (kind == DOUBLE)
        v->d = strtod(start, &end);
    else
        v->l = strtoll(start, &end, 10);
    if (end == start || errno == ERANGE || (kind == INT && (v->l < INT_MIN || v->l > INT_MAX))
            || (kind == BOOL && v->l != 0 && v->l != 1))
        return fail(p, "bad value");
    p->pos += end - start;
    return 1;
}

/* the Java property built from values through the creator, or NULL */
static jobject make_property(Parser *p, int type, jstring name, Value *vals, int n)
{
    JNIEnv *env = p->env;
    int kind = type % NKINDS;
    char sig[96];
    snprintf(sig, sizeof sig, "(Ljava/lang/String;%s%s)L" PKG "IProperty;", type < NKINDS ? "" : "[", SIGS[kind]);
    jclass c = (*env)->GetObjectClass(env, p->creator);
    jmethodID m = (*env)->GetMethodID(env, c, CREATORS[kind], sig);
    jvalue args[2];
    args[0].l = name;
    if (type < NKINDS) {
        switch (kind) {
        case DOUBLE: args[1].d = vals[0].d; break;
        case INT: args[1].i = (jint)vals[0].l; break;
        case LONG: args[1].j = vals[0].l; break;
        case BOOL: args[1].z = vals[0].l ? JNI_TRUE : JNI_FALSE; break;
        default: args[1].l = vals[0].s ? (*env)->NewStringUTF(env, vals[0].s) : NULL;
        }
    } else {
        jarray a = NULL;
        switch (kind) {
        case DOUBLE: a = (*env)->NewDoubleArray(env, n); break;
        case INT: a = (*env)->NewIntArray(env, n); break;
        case LONG: a = (*env)->NewLongArray(env, n); break;
        case BOOL: a = (*env)->NewBooleanArray(env, n); break;
        default: a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
        }
        for (int i = 0; a && i < n; i++) {
            switch (kind) {
            case DOUBLE: { jdouble d = vals[i].d; (*env)->SetDoubleArrayRegion(env, a, i, 1, &d); break; }
            case INT: { jint d = (jint)vals[i].l; (*env)->SetIntArrayRegion(env, a, i, 1, &d); break; }
            case LONG: { jlong d = vals[i].l; (*env)->SetLongArrayRegion(env, a, i, 1, &d); break; }
            case BOOL: { jboolean d = vals[i].l ? JNI_TRUE : JNI_FALSE; (*env)->SetBooleanArrayRegion(env, a, i, 1, &d); break; }
            default: {
                jstring e = vals[i].s ? (*env)->NewStringUTF(env, vals[i].s) : NULL;
                (*env)->SetObjectArrayElement(env, a, i, e);
                (*env)->DeleteLocalRef(env, e);
            }
            }
        }
        args[1].l = a;
    }
    return (*env)->ExceptionCheck(env) ? NULL : (*env)->CallObjectMethodA(env, p->creator, m, args);
}

/* name, TYPE, values: added to cmd */
static int parse_property(Parser *p, jobject cmd)
{
    JNIEnv *env = p->env;
    char *name = token(p), *tname = NULL;
    int type = -1, n = 0, cap = 8, ok;
    Value *vals = malloc(cap * sizeof(Value));
    ok = name && vals && *name ? expect(p, ',', "',' expected after a property name") : fail(p, "a property or command expected");
    if (ok && (tname = token(p)) != NULL)
        for (int i = 0; i < 2 * NKINDS; i++)
            if (strcmp(tname, TYPES[i]) == 0)
                type = i;
    if (ok && type < 0)
        ok = fail(p, "unknown property type");
    while (ok && peek(p) == ',' && (type >= NKINDS || n == 0)) {
        p->pos++;
        if (n == cap) {
            Value *more = realloc(vals, (cap *= 2) * sizeof(Value));
            if (!more) {
                ok = fail(p, "out of memory");
                break;
            }
            vals = more;
        }
        memset(&vals[n], 0, sizeof(Value));
        ok = parse_value(p, type % NKINDS, &vals[n]);
        n += ok;
    }
    if (ok && type < NKINDS && n != 1)
        ok = fail(p, "a property of a single type takes one value");
    if (ok) {
        jstring jname = (*env)->NewStringUTF(env, name);
        jobject prop = make_property(p, type, jname, vals, n);
        if (prop)
            (*env)->CallVoidMethod(env, cmd, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cmd),
                    "addProperty", "(L" PKG "IProperty;)V"), prop);
        ok = prop && !(*env)->ExceptionCheck(env);
    }
    for (int i = 0; vals && i < n; i++)
        free(vals[i].s);
    free(vals);
    free(name);
    free(tname);
    return ok;
}

static jobject new_command(Parser *p, jobject parent, const char *name, const char *value)
{
    JNIEnv *env = p->env;
    jclass c = (*env)->GetObjectClass(env, p->creator);
    jmethodID m = (*env)->GetMethodID(env, c, "newCommand",
            "(L" PKG "ICommand;Ljava/lang/String;Ljava/lang/String;)L" PKG "ICommand;");
    jstring n = name && *name ? (*env)->NewStringUTF(env, name) : NULL;
    jstring v = value ? (*env)->NewStringUTF(env, value) : NULL;
    return (*env)->ExceptionCheck(env) ? NULL : (*env)->CallObjectMethod(env, p->creator, m, parent, n, v);
}

static int parse_body(Parser *p, jobject cmd, int nested);

/* .name("value") { body }: a sub-command of cmd */
static int parse_command(Parser *p, jobject cmd)
{
    p->pos++;
    char *name = token(p), *value = NULL;
    int ok = name && expect(p, '(', "'(' expected after a command name")
            && (peek(p) == ')' || parse_string(p, &value)) && expect(p, ')', "')' expected")
            && expect(p, '{', "'{' expected");
    jobject sub = ok ? new_command(p, cmd, name, value) : NULL;
    free(name);
    free(value);
    return sub && parse_body(p, sub, 1) && expect(p, '}', "'}' expected");
}

/* properties and commands up to a closing brace (nested) or the end of the text */
static int parse_body(Parser *p, jobject cmd, int nested)
{
    for (;;) {
        char c = peek(p);
        if (c == 0)
            return nested ? fail(p, "'}' missing") : 1;
        if (c == '}')
            return nested ? 1 : fail(p, "unexpected '}'");
        if ((*p->env)->PushLocalFrame(p->env, 16) < 0)
            return 0;
        int ok = c == '.' ? parse_command(p, cmd) : parse_property(p, cmd);
        (*p->env)->PopLocalFrame(p->env, NULL);
        if (!ok)
            return 0;
    }
}

/* the command holding what the text describes, or NULL after a report */
static jobject parse(JNIEnv *env, const char *text, const char *where)
{
    Parser p = { env, NULL, text, 0, 1, NULL };
    jclass c = (*env)->FindClass(env, PKG "ICmdCreator");
    jfieldID fid = c ? (*env)->GetStaticFieldID(env, c, "singleton", "L" PKG "ICmdCreator;") : NULL;
    p.creator = fid ? (*env)->GetStaticObjectField(env, c, fid) : NULL;
    jobject root = p.creator ? new_command(&p, NULL, NULL, NULL) : NULL;
    if (root && parse_body(&p, root, 0))
        return root;
    if (p.error)
        report(env, "nxJVParser: %s, line %d of %s", p.error, p.line, where);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_eu_zenladex_utils_serialize_internal_PreParser_loadfromstring(JNIEnv *env, jclass cls,
        jstring str)
{
    if (str == NULL)
        return NULL;
    const char *text = (*env)->GetStringUTFChars(env, str, NULL);
    jobject r = parse(env, text, "the string");
    (*env)->ReleaseStringUTFChars(env, str, text);
    return r;
}

JNIEXPORT jobject JNICALL Java_eu_zenladex_utils_serialize_internal_PreParser_loadfromfile(JNIEnv *env, jclass cls,
        jstring fileName, jstring format)
{
    if (fileName == NULL || !known_format(env, format))
        return NULL;
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *f = fopen(path, "rb");
    char *text = NULL;
    size_t n = 0, cap = 0;
    jobject r = NULL;
    for (size_t got = 1; f && got > 0; n += got) {
        char *more = n + 4096 + 1 > cap ? realloc(text, cap = 2 * cap + 4096 + 1) : text;
        if (!more) {
            free(text);
            text = NULL;
            break;
        }
        text = more;
        got = fread(text + n, 1, 4096, f);
    }
    if (f == NULL || text == NULL || ferror(f)) {
        report(env, "nxJVParser: cannot read %s: %s", path, strerror(errno));
    } else {
        text[n] = 0;
        r = parse(env, text, path);
    }
    if (f)
        fclose(f);
    free(text);
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    return r;
}
