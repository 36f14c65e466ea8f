/*
 * Stand-in for the native matrix library nxJVMatrix, which is not part of this repository.
 * It implements the native methods of eu.zenladex.utils.matrix.Matrix and Delaunay and hands
 * the numerical work to GSL (sorting, LU solve, correlations) and qhull (Delaunay triangulation).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <gsl/gsl_errno.h>
#include <gsl/gsl_sort.h>
#include <gsl/gsl_permute.h>
#include <gsl/gsl_permutation.h>
#include <gsl/gsl_linalg.h>
#include <gsl/gsl_statistics_double.h>
#include <libqhull_r/qhull_ra.h>

/* Delaunay status codes, as Delaunay.setStatus maps them */
enum { DONE = 1, NO_POINTS = 2, DUPLICATED_POINTS = 3, SINGULAR = 4, OUT_OF_MEMORY = 5 };

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    /* GSL errors come back as return codes instead of aborting the JVM */
    gsl_set_error_handler_off();
    return JNI_VERSION_1_6;
}

JNIEXPORT jboolean JNICALL Java_eu_zenladex_utils_matrix_Matrix_sort(JNIEnv *env, jclass cls, jdoubleArray v)
{
    jdouble *d = (*env)->GetDoubleArrayElements(env, v, NULL);
    gsl_sort(d, 1, (*env)->GetArrayLength(env, v));
    (*env)->ReleaseDoubleArrayElements(env, v, d, 0);
    return JNI_TRUE;
}

/* Sorts v in place; index[k] receives the original position of the k-th sorted value. */
JNIEXPORT jboolean JNICALL Java_eu_zenladex_utils_matrix_Matrix_isort(JNIEnv *env, jclass cls, jdoubleArray v, jintArray index)
{
    jsize n = (*env)->GetArrayLength(env, v);
    if ((*env)->GetArrayLength(env, index) != n)
        return JNI_FALSE;
    if (n == 0)
        return JNI_TRUE;
    size_t *p = malloc(n * sizeof(size_t));
    jint *idx = malloc(n * sizeof(jint));
    if (!p || !idx) {
        free(p); free(idx);
        return JNI_FALSE;
    }
    jdouble *d = (*env)->GetDoubleArrayElements(env, v, NULL);
    gsl_sort_index(p, d, 1, n);
    gsl_permute(p, d, 1, n);
    (*env)->ReleaseDoubleArrayElements(env, v, d, 0);
    for (jsize k = 0; k < n; k++)
        idx[k] = (jint)p[k];
    (*env)->SetIntArrayRegion(env, index, 0, n, idx);
    free(p); free(idx);
    return JNI_TRUE;
}

/* Applies the permutation of isort to v (forward, inverse false) or undoes it (inverse true). */
static jboolean apply(JNIEnv *env, jdoubleArray v, jintArray index, int inverse)
{
    jsize n = (*env)->GetArrayLength(env, v);
    if ((*env)->GetArrayLength(env, index) != n)
        return JNI_FALSE;
    if (n == 0)
        return JNI_TRUE;
    gsl_permutation *perm = gsl_permutation_alloc(n);
    if (!perm)
        return JNI_FALSE;
    jint *idx = (*env)->GetIntArrayElements(env, index, NULL);
    for (jsize k = 0; k < n; k++)
        perm->data[k] = idx[k] < 0 ? (size_t)n : (size_t)idx[k];
    (*env)->ReleaseIntArrayElements(env, index, idx, JNI_ABORT);
    jboolean ok = gsl_permutation_valid(perm) == GSL_SUCCESS;
    if (ok) {
        jdouble *d = (*env)->GetDoubleArrayElements(env, v, NULL);
        if (inverse)
            gsl_permute_inverse(perm->data, d, 1, n);
        else
            gsl_permute(perm->data, d, 1, n);
        (*env)->ReleaseDoubleArrayElements(env, v, d, 0);
    }
    gsl_permutation_free(perm);
    return ok;
}

/* v[k] becomes v[index[k]]: the isort permutation applied to another vector */
JNIEXPORT jboolean JNICALL Java_eu_zenladex_utils_matrix_Matrix_order(JNIEnv *env, jclass cls, jdoubleArray v, jintArray index)
{
    return apply(env, v, index, 0);
}

/* v[index[k]] becomes v[k]: undoes the isort permutation */
JNIEXPORT jboolean JNICALL Java_eu_zenladex_utils_matrix_Matrix_permute(JNIEnv *env, jclass cls, jdoubleArray v, jintArray index)
{
    return apply(env, v, index, 1);
}

/* Solves A X = B for X; A is LN x LN, X and B are LN x CL, all row-major. X is written only on success. */
JNIEXPORT jboolean JNICALL Java_eu_zenladex_utils_matrix_Matrix_linSolve(JNIEnv *env, jclass cls, jint ln, jint cl,
        jdoubleArray x, jdoubleArray a, jdoubleArray b)
{
    if (ln < 1 || cl < 1 || (*env)->GetArrayLength(env, a) < ln * ln
            || (*env)->GetArrayLength(env, x) < ln * cl || (*env)->GetArrayLength(env, b) < ln * cl)
        return JNI_FALSE;
    double *lu = malloc(sizeof(double) * ln * ln);
    double *bb = malloc(sizeof(double) * ln * cl);
    double *xx = malloc(sizeof(double) * ln * cl);
    gsl_permutation *perm = gsl_permutation_alloc(ln);
    int status = (lu && bb && xx && perm) ? GSL_SUCCESS : GSL_ENOMEM;
    if (status == GSL_SUCCESS) {
        int signum;
        (*env)->GetDoubleArrayRegion(env, a, 0, ln * ln, lu);
        (*env)->GetDoubleArrayRegion(env, b, 0, ln * cl, bb);
        gsl_matrix_view m = gsl_matrix_view_array(lu, ln, ln);
        status = gsl_linalg_LU_decomp(&m.matrix, perm, &signum);
        for (jint c = 0; c < cl && status == GSL_SUCCESS; c++) {
            gsl_vector_view bc = gsl_vector_view_array_with_stride(bb + c, cl, ln);
            gsl_vector_view xc = gsl_vector_view_array_with_stride(xx + c, cl, ln);
            status = gsl_linalg_LU_solve(&m.matrix, perm, &bc.vector, &xc.vector);
        }
        if (status == GSL_SUCCESS)
            (*env)->SetDoubleArrayRegion(env, x, 0, ln * cl, xx);
    }
    free(lu); free(bb); free(xx);
    if (perm)
        gsl_permutation_free(perm);
    return status == GSL_SUCCESS;
}

/* Pearson or Spearman correlation; NaN for another method or vectors of different lengths */
JNIEXPORT jdouble JNICALL Java_eu_zenladex_utils_matrix_Matrix_correlation(JNIEnv *env, jclass cls,
        jdoubleArray va, jdoubleArray vb, jstring method)
{
    jsize n = (*env)->GetArrayLength(env, va);
    if (method == NULL || (*env)->GetArrayLength(env, vb) != n)
        return NAN;
    const char *m = (*env)->GetStringUTFChars(env, method, NULL);
    int pearson = strcmp(m, "Pearson") == 0, spearman = strcmp(m, "Spearman") == 0;
    (*env)->ReleaseStringUTFChars(env, method, m);
    double *a = malloc(sizeof(double) * (4 * n + 1));
    if (!a || !(pearson || spearman)) {
        free(a);
        return NAN;
    }
    double *b = a + n, *work = a + 2 * n;
    (*env)->GetDoubleArrayRegion(env, va, 0, n, a);
    (*env)->GetDoubleArrayRegion(env, vb, 0, n, b);
    double r = pearson ? gsl_stats_correlation(a, 1, b, 1, n) : gsl_stats_spearman(a, 1, b, 1, n, work);
    free(a);
    return r;
}

static int compare_points(const void *p, const void *q)
{
    const double *u = p, *v = q;
    return u[0] < v[0] ? -1 : u[0] > v[0] ? 1 : u[1] < v[1] ? -1 : u[1] > v[1] ? 1 : 0;
}

static int has_duplicates(const double *points, int n)
{
    double *s = malloc(sizeof(double) * 2 * n);
    int dup = 0;
    if (!s)
        return 0;
    memcpy(s, points, sizeof(double) * 2 * n);
    qsort(s, n, 2 * sizeof(double), compare_points);
    for (int i = 1; i < n && !dup; i++)
        dup = compare_points(s + 2 * (i - 1), s + 2 * i) == 0;
    free(s);
    return dup;
}

/* Delaunay triangles as index triples into the points; the status goes to Delaunay.setStatus */
JNIEXPORT jintArray JNICALL Java_eu_zenladex_utils_matrix_Delaunay_triangulate(JNIEnv *env, jobject self,
        jdoubleArray x, jdoubleArray y)
{
    jsize nx = (*env)->GetArrayLength(env, x), ny = (*env)->GetArrayLength(env, y);
    int n = nx < ny ? nx : ny, status = DONE, count = 0;
    coordT *points = malloc(sizeof(coordT) * 2 * (n ? n : 1));
    jint *tria = NULL;
    if (!points) {
        status = OUT_OF_MEMORY;
    } else if (n == 0) {
        status = NO_POINTS;
    } else {
        jdouble *px = (*env)->GetDoubleArrayElements(env, x, NULL);
        jdouble *py = (*env)->GetDoubleArrayElements(env, y, NULL);
        for (int i = 0; i < n; i++) {
            points[2 * i] = px[i];
            points[2 * i + 1] = py[i];
        }
        (*env)->ReleaseDoubleArrayElements(env, x, px, JNI_ABORT);
        (*env)->ReleaseDoubleArrayElements(env, y, py, JNI_ABORT);
        status = has_duplicates(points, n) ? DUPLICATED_POINTS : DONE;
    }
    if (status == DONE) {
        qhT qh_qh, *qh = &qh_qh;
        int curlong, totlong;
        qh_zero(qh, stderr);
        int exitcode = qh_new_qhull(qh, 2, n, points, False, "qhull d Qbb Qc Qz Q12 Qt", NULL, stderr);
        if (exitcode == qh_ERRmem) {
            status = OUT_OF_MEMORY;
        } else if (exitcode) {
            status = SINGULAR;
        } else {
            facetT *facet;
            vertexT *vertex, **vertexp;
            tria = malloc(sizeof(jint) * 3 * (qh->num_facets + 1));
            if (!tria)
                status = OUT_OF_MEMORY;
            else
                FORALLfacets {
                    if (!facet->upperdelaunay) {
                        FOREACHvertex_(facet->vertices)
                            tria[count++] = qh_pointid(qh, vertex->point);
                    }
                }
        }
        qh_freeqhull(qh, !qh_ALL);
        qh_memfreeshort(qh, &curlong, &totlong);
    }
    free(points);
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "setStatus", "(I)V"), status);
    jintArray result = (*env)->NewIntArray(env, count);
    if (result && count)
        (*env)->SetIntArrayRegion(env, result, 0, count, tria);
    free(tria);
    return result;
}
