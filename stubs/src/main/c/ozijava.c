/* Stand-in for VelreLia: the JNI glue of com.velrelia.OziAPI (libOziAPIJava), turning Java
 * objects into calls of the stand-in in ozi.c and its results back into Java objects. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>
#include "ozi.h"

#define J(t, n, ...) JNIEXPORT t JNICALL Java_com_velrelia_OziAPI_##n(JNIEnv *env, jclass cl, ##__VA_ARGS__)
#define E (*env)
#define CK(x) if (thr(env, x)) return
#define SIG_GRIDREF "(Lcom/velrelia/Grid;Ljava/lang/String;Ljava/lang/String;DDLjava/lang/String;Lcom/velrelia/UserGridDef;)Lcom/velrelia/GridRef;"

/* click, double click, object click, moving map, odometer 1, odometer 2 */
static jobject cbs[6];

static int thr(JNIEnv *env, const char *e)
{
	if (e && !E->ExceptionCheck(env))
		E->ThrowNew(env, E->FindClass(env, "com/velrelia/OziException"), e);
	return e != NULL;
}

static char *str(JNIEnv *env, jstring s, char *b, int n)
{
	b[0] = 0;
	if (s)
	{
		const char *u = E->GetStringUTFChars(env, s, NULL);
		snprintf(b, n, "%s", u);
		E->ReleaseStringUTFChars(env, s, u);
	}
	return b;
}

static jstring js(JNIEnv *env, const char *s)
{
	return E->NewStringUTF(env, s);
}

static jobject obj(JNIEnv *env, jobject o, const char *f, const char *sig)
{
	return E->GetObjectField(env, o, E->GetFieldID(env, E->GetObjectClass(env, o), f, sig));
}

static double dbl(JNIEnv *env, jobject o, const char *f)
{
	return E->GetDoubleField(env, o, E->GetFieldID(env, E->GetObjectClass(env, o), f, "D"));
}

static char *fstr(JNIEnv *env, jobject o, const char *f, char *b, int n)
{
	return str(env, obj(env, o, f, "Ljava/lang/String;"), b, n);
}

static int isa(JNIEnv *env, jobject o, const char *cls)
{
	return E->IsInstanceOf(env, o, E->FindClass(env, cls));
}

static jvalue call(JNIEnv *env, jobject o, const char *m, const char *sig, ...)
{
	va_list a;
	jvalue r = { 0 };
	va_start(a, sig);
	jmethodID id = E->GetMethodID(env, E->GetObjectClass(env, o), m, sig);
	char t = strchr(sig, ')')[1];
	if (t == 'V') E->CallVoidMethodV(env, o, id, a);
	else if (t == 'I') r.i = E->CallIntMethodV(env, o, id, a);
	else if (t == 'J') r.j = E->CallLongMethodV(env, o, id, a);
	else r.l = E->CallObjectMethodV(env, o, id, a);
	va_end(a);
	return r;
}

static int none(JNIEnv *env, jobject o)
{
	return o ? 0 : thr(env, "Missing argument");
}

static int gridcode(JNIEnv *env, jobject g)
{
	char n[32];
	str(env, call(env, g, "name", "()Ljava/lang/String;").l, n, sizeof n);
	return !strcmp(n, "UTM") ? G_UTM : !strcmp(n, "TM_USER") ? G_USER
			: !strcmp(n, "BNG") || !strcmp(n, "OSGB") ? G_BNG : G_OTHER;
}

static double *user(JNIEnv *env, jobject d, double *u)
{
	const char *f[] = { "lat0", "lon0", "k0", "x0", "y0" };
	if (!d)
		return NULL;
	for (int i = 0; i < 5; i++)
		u[i] = dbl(env, d, f[i]);
	return u;
}

/* reads a LatLon or GridRef; 1 when it threw */
static int pos(JNIEnv *env, jobject p, VzPos *v)
{
	memset(v, 0, sizeof *v);
	v->grid = -1;
	if (none(env, p))
		return 1;
	fstr(env, p, "datum", v->datum, sizeof v->datum);
	if (isa(env, p, "com/velrelia/LatLon"))
		v->lat = dbl(env, p, "lat"), v->lon = dbl(env, p, "lon");
	else
	{
		v->grid = gridcode(env, obj(env, p, "grid", "Lcom/velrelia/Grid;"));
		fstr(env, p, "zone", v->zone, sizeof v->zone);
		v->e = dbl(env, p, "easting"), v->n = dbl(env, p, "northing");
		if (isa(env, p, "com/velrelia/UTMGridRef"))
			fstr(env, p, "hemisphere", v->hemi, sizeof v->hemi);
		if (isa(env, p, "com/velrelia/UserGridRef"))
			user(env, obj(env, p, "userGridDef", "Lcom/velrelia/UserGridDef;"), v->user);
	}
	return 0;
}

static jobject latlon(JNIEnv *env, const char *datum, double lat, double lon)
{
	jclass c = E->FindClass(env, "com/velrelia/LatLon");
	return E->NewObject(env, c, E->GetMethodID(env, c, "<init>", "(Ljava/lang/String;DD)V"), js(env, datum), lat, lon);
}

static jobject gridref(JNIEnv *env, VzPos *v, jobject grid, const char *datum, jobject ugd)
{
	char zone[16], hemi[4];
	double u[5], e, n;
	if (thr(env, vz_togrid(v, gridcode(env, grid), datum, user(env, ugd, u), zone, hemi, &e, &n)))
		return NULL;
	jclass c = E->FindClass(env, "com/velrelia/GridRef");
	return E->CallStaticObjectMethod(env, c, E->GetStaticMethodID(env, c, "newGridRef", SIG_GRIDREF),
			grid, js(env, datum), js(env, zone), e, n, js(env, hemi), ugd);
}

static void setcb(JNIEnv *env, int i, jobject cb)
{
	if (cbs[i])
		E->DeleteGlobalRef(env, cbs[i]);
	cbs[i] = cb ? E->NewGlobalRef(env, cb) : NULL;
}

/* ---- host ---- */
J(void, setTimeout, jint t) { vz_timeout = t; }
J(jstring, getApiVersion) { return js(env, "VelreLia stand-in API 0.2"); }
J(jstring, getOziVersion) { return js(env, "VelreLia stand-in 0.2"); }
J(jstring, getExePath) { return js(env, vz_exepath()); }
J(void, closeProgram) { vz_running = 0; }
J(jboolean, findOzi) { return vz_running; }
J(void, refreshMap) { }

J(void, shutdown)
{
	vz_reset();
	for (int i = 0; i < 6; i++)
		setcb(env, i, NULL);
}

/* ---- positions ---- */
J(jobject, convertPositionToLatLon, jobject p, jstring d)
{
	VzPos v;
	char datum[64];
	double lat, lon;
	if (pos(env, p, &v) || thr(env, vz_tolatlon(&v, str(env, d, datum, sizeof datum), &lat, &lon)))
		return NULL;
	return latlon(env, datum, lat, lon);
}

J(jobject, convertPositionToDatum, jobject p, jstring d)
{
	return Java_com_velrelia_OziAPI_convertPositionToLatLon(env, cl, p, d);
}

J(jobject, convertPositionToGridRef, jobject p, jobject grid, jstring d, jobject ugd)
{
	VzPos v;
	char datum[64];
	if (pos(env, p, &v) || none(env, grid))
		return NULL;
	return gridref(env, &v, grid, str(env, d, datum, sizeof datum), ugd);
}

J(jobject, getElevation, jobject p)
{
	VzPos v;
	double lat, lon;
	if (pos(env, p, &v) || thr(env, vz_tolatlon(&v, "WGS 84", &lat, &lon)))
		return NULL;
	jclass c = E->FindClass(env, "com/velrelia/Elevation");
	return E->NewObject(env, c, E->GetMethodID(env, c, "<init>",
			"(Lcom/velrelia/Position;DLjava/lang/String;Ljava/lang/String;)V"), p, -777.0, js(env, ""), js(env, ""));
}

/* ---- maps ---- */
J(void, loadMap, jstring f) { char b[4096]; thr(env, vz_loadmap(str(env, f, b, sizeof b))); }
J(void, saveMap, jstring f) { char b[4096]; thr(env, vz_savemap(str(env, f, b, sizeof b))); }
J(void, saveMapImage, jstring f) { char b[4096]; thr(env, vz_savemapimage(str(env, f, b, sizeof b))); }
J(void, saveMapFlag, jboolean f) { vz_flags[F_MAP] = f; }
J(jstring, getMapFilePath) { return js(env, vz_mappath()); }
J(jstring, getMapDatum) { return js(env, vz_mapdatum()); }

J(jobject, getPixelXY, jobject p)
{
	VzPos v;
	double x, y;
	if (pos(env, p, &v) || thr(env, vz_pixel(&v, &x, &y)))
		return NULL;
	jclass c = E->FindClass(env, "java/awt/Point");
	return E->NewObject(env, c, E->GetMethodID(env, c, "<init>", "(II)V"), (jint)lround(x), (jint)lround(y));
}

J(jboolean, isPositionOnMap, jobject p)
{
	VzPos v;
	int on = 0;
	if (!pos(env, p, &v))
		thr(env, vz_onmap(&v, &on));
	return on;
}

J(jstring, findBestMap, jobject p, jboolean up, jstring d)
{
	VzPos v;
	int on = 0;
	if (pos(env, p, &v))
		return NULL;
	vz_onmap(&v, &on);
	return js(env, on ? vz_mappath() : "");
}

J(void, findMapAtPosition, jobject p) { VzPos v; if (!pos(env, p, &v)) thr(env, vz_center(&v, 0, 1)); }
J(void, centerMapAtPosition, jobject p) { VzPos v; if (!pos(env, p, &v)) thr(env, vz_center(&v, 0, 0)); }
J(void, centerMapAtPositionWithMark, jobject p) { VzPos v; if (!pos(env, p, &v)) thr(env, vz_center(&v, 1, 0)); }

/* ---- clicks: kept, never called (no map window) ---- */
J(void, mapSingleClickOn, jobject cb) { setcb(env, 0, cb); }
J(void, mapSingleClickOff) { setcb(env, 0, NULL); }
J(void, mapDoubleClickOn, jobject cb) { setcb(env, 1, cb); }
J(void, mapDoubleClickOff) { setcb(env, 1, NULL); }
J(void, objectClickOn, jobject cb) { setcb(env, 2, cb); }
J(void, objectClickOff) { setcb(env, 2, NULL); }

/* ---- waypoints, map features, map comments: add also sets the object's number ---- */
static jint add(JNIEnv *env, VzList *l, jobject o, const char *descfield)
{
	VzPos v;
	char name[256], desc[512] = "";
	int num = -1;
	if (none(env, o) || pos(env, obj(env, o, "position", "Lcom/velrelia/Position;"), &v))
		return -1;
	if (descfield)
		fstr(env, o, descfield, desc, sizeof desc);
	if (!thr(env, vz_add(l, fstr(env, o, "name", name, sizeof name), desc, &v, &num)))
		E->SetIntField(env, o, E->GetFieldID(env, E->GetObjectClass(env, o), "number", "I"), num);
	return num;
}

static void move(JNIEnv *env, VzList *l, int num, jobject p)
{
	VzPos v;
	if (!pos(env, p, &v))
		thr(env, vz_move(l, num, &v));
}

J(jint, addWaypoint, jobject w) { return add(env, &vz_wpts, w, "description"); }
J(jint, getWaypointNumberFromName, jstring s)
{
	char n[256];
	int num = -1;
	thr(env, vz_number(&vz_wpts, str(env, s, n, sizeof n), &num));
	return num;
}
J(void, deleteWaypoint__Ljava_lang_String_2, jstring s)
{
	char n[256];
	int num;
	CK(vz_number(&vz_wpts, str(env, s, n, sizeof n), &num));
	vz_delete(&vz_wpts, num);
}
J(void, deleteWaypoint__I, jint n) { thr(env, vz_delete(&vz_wpts, n)); }
J(void, clearWaypoints) { vz_clear(&vz_wpts); }
J(void, loadWaypointfile, jstring f) { char b[4096]; thr(env, vz_loadwpt(str(env, f, b, sizeof b))); }
J(void, saveWaypointFlag, jboolean f) { vz_flags[F_WPT] = f; }
J(void, repositionWaypoint, jint n, jobject p) { move(env, &vz_wpts, n, p); }

J(void, clearMapFeatures) { vz_clear(&vz_feats); }
J(jint, addMapFeature, jobject o) { return add(env, &vz_feats, o, "description"); }
J(void, deleteMapFeature, jint n) { thr(env, vz_delete(&vz_feats, n)); }
J(void, repositionMapFeature, jint n, jobject p) { move(env, &vz_feats, n, p); }

J(void, clearMapComments) { vz_clear(&vz_comms); }
J(jint, addMapComment, jobject o) { return add(env, &vz_comms, o, NULL); }
J(void, deleteMapComment, jint n) { thr(env, vz_delete(&vz_comms, n)); }
J(void, repositionMapComment, jint n, jobject p) { move(env, &vz_comms, n, p); }

/* ---- routes, points, events ---- */
J(void, clearRoutes) { vz_clearfile(F_RTE); }
J(void, saveRouteFlag, jboolean f) { vz_flags[F_RTE] = f; }
J(void, loadRouteFile, jstring f) { char b[4096]; thr(env, vz_loadfile(F_RTE, str(env, f, b, sizeof b))); }
J(void, clearPoints) { vz_clearfile(F_PNT); }
J(void, savePointFlag, jboolean f) { vz_flags[F_PNT] = f; }
J(void, loadPointFile, jint i, jstring f) { char b[4096]; thr(env, vz_loadfile(F_PNT, str(env, f, b, sizeof b))); }
J(void, clearEvents) { }

/* ---- tracks ---- */
J(void, clearAllTracks) { vz_trkclear(-1); }
J(void, clearTrack, jint t) { thr(env, vz_trkclear(t)); }
J(void, showAllTracks) { vz_trkset(-1, T_SHOW, 1); }
J(void, hideAllTracks) { vz_trkset(-1, T_SHOW, 0); }
J(void, showTrack, jint t) { thr(env, vz_trkset(t, T_SHOW, 1)); }
J(void, hideTrack, jint t) { thr(env, vz_trkset(t, T_SHOW, 0)); }
J(void, setTrackWidth, jint t, jint w) { thr(env, vz_trkset(t, T_WIDTH, w)); }
J(void, setTrackColor, jint t, jint c) { thr(env, vz_trkset(t, T_COLOR, c)); }
J(void, saveTrackFlag, jint t, jboolean f) { thr(env, vz_trkset(t, T_SAVE, f)); }
J(void, setTrackDescription, jint t, jstring d) { char b[256]; thr(env, vz_trkdesc(t, str(env, d, b, sizeof b))); }
J(void, loadTrackFile, jint t, jstring f) { char b[4096]; thr(env, vz_trkload(t, str(env, f, b, sizeof b))); }
J(void, saveTrackFile, jint t, jstring f) { char b[4096]; thr(env, vz_trksave(t, str(env, f, b, sizeof b))); }

J(void, setTrackType, jint t, jobject type)
{
	if (!none(env, type))
		thr(env, vz_trkset(t, T_TYPE, call(env, type, "getInteger", "()I").i));
}

J(void, addTrackPoint, jint t, jboolean seg, jobject tp)
{
	VzPos v;
	if (none(env, tp) || pos(env, obj(env, tp, "position", "Lcom/velrelia/Position;"), &v))
		return;
	jlong ms = call(env, obj(env, tp, "date", "Ljava/util/Calendar;"), "getTimeInMillis", "()J").j;
	thr(env, vz_trkpoint(t, seg, &v, dbl(env, tp, "altitude"), ms / 86400000.0 + 25569));
}

/* ---- moving map, odometers, navigation ---- */
J(void, startMovingMapSerial) { vz_mmmode = 1; }
J(void, startMovingMapAPI) { vz_mmmode = 2; }
J(void, stopMovingMap) { vz_mmmode = 0; }
J(void, sendMovingMapPositionOn, jobject cb) { setcb(env, 3, cb); }
J(void, sendMovingMapPositionOff) { setcb(env, 3, NULL); }

J(void, sendMovingMapString, jstring s)
{
	char b[1024];
	VzFix f;
	int fix;
	CK(vz_nmea(str(env, s, b, sizeof b), &f, &fix));
	if (fix && cbs[3])
		call(env, cbs[3], "movingMapCallback", "(Lcom/velrelia/LatLon;DDDD)V",
				latlon(env, "WGS 84", f.lat, f.lon), f.track, f.dist, f.speed, f.elev);
	for (int i = 1; fix && i <= 2; i++)
		if (cbs[3 + i] && !E->ExceptionCheck(env))
			call(env, cbs[3 + i], "oedometerCallback", "(D)V", vz_odo(i, 0, 0));
}

static void odo(JNIEnv *env, int i, int op, double val)
{
	double r = vz_odo(i, op, val);
	if (op < 3 && cbs[3 + i])
		call(env, cbs[3 + i], "oedometerCallback", "(D)V", r);
}

#define ODO(i) \
	J(void, oedometer##i##On, jobject cb) { setcb(env, 3 + i, cb); } \
	J(void, oedometer##i##Off) { setcb(env, 3 + i, NULL); } \
	J(void, oedometer##i##Reset) { odo(env, i, 1, 0); } \
	J(void, oedometer##i##Set, jdouble v) { odo(env, i, 2, v); } \
	J(void, oedometer##i##Up) { odo(env, i, 3, 0); } \
	J(void, oedometer##i##Down) { odo(env, i, 4, 0); }
ODO(1)
ODO(2)

J(jobject, GPSToNavigationWaypoint)
{
	char name[256], desc[512];
	double d, b;
	CK(vz_nav(name, desc, &d, &b)) NULL;
	jclass c = E->FindClass(env, "com/velrelia/NavigationData");
	return E->NewObject(env, c, E->GetMethodID(env, c, "<init>", "(Ljava/lang/String;Ljava/lang/String;DD)V"),
			js(env, name), js(env, desc), d, b);
}
