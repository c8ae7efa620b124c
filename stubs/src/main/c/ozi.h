/* Stand-in for VelreLia: the state and work of libOziAPI, called by the JNI glue in ozijava.c. */
#ifndef OZI_H
#define OZI_H

enum { G_UTM, G_USER, G_BNG, G_OTHER };
enum { F_MAP, F_WPT, F_RTE, F_PNT, F_N };

/* a position as given: lat/lon (grid < 0) or a grid reference */
typedef struct
{
	char datum[64], zone[16], hemi[4];
	double lat, lon, e, n, user[5]; /* user grid: lat0 lon0 k0 x0 y0 */
	int grid;
} VzPos;

typedef struct { int num; char name[256], desc[512]; double lat, lon; } VzItem;
typedef struct { VzItem *v; int n; } VzList;
extern VzList vz_wpts, vz_feats, vz_comms;

extern int vz_running, vz_timeout, vz_flags[F_N];
const char *vz_exepath(void);
void vz_reset(void);

const char *vz_shift(double *lat, double *lon, const char *from, const char *to);
const char *vz_tolatlon(const VzPos *p, const char *datum, double *lat, double *lon);
const char *vz_togrid(const VzPos *p, int grid, const char *datum, const double *user,
		char *zone, char *hemi, double *e, double *n);

const char *vz_loadmap(const char *file);
const char *vz_savemap(const char *file);
const char *vz_mappath(void);
const char *vz_mapdatum(void);
const char *vz_pixel(const VzPos *p, double *x, double *y);
const char *vz_onmap(const VzPos *p, int *on);
const char *vz_center(const VzPos *p, int mark, int find);
const char *vz_savemapimage(const char *file);

const char *vz_add(VzList *l, const char *name, const char *desc, const VzPos *p, int *num);
const char *vz_number(VzList *l, const char *name, int *num);
const char *vz_delete(VzList *l, int num);
const char *vz_move(VzList *l, int num, const VzPos *p);
void vz_clear(VzList *l);
const char *vz_loadwpt(const char *file);
const char *vz_loadfile(int kind, const char *file);
void vz_clearfile(int kind);

enum { T_TYPE, T_WIDTH, T_COLOR, T_SHOW, T_SAVE }; /* track -1: all */
const char *vz_trkpoint(int t, int newseg, const VzPos *p, double alt, double days);
const char *vz_trkclear(int t);
const char *vz_trkset(int t, int what, int val);
const char *vz_trkdesc(int t, const char *desc);
const char *vz_trkload(int t, const char *file);
const char *vz_trksave(int t, const char *file);

/* moving map; vz_nmea sets *fix when a new position came in */
typedef struct { double lat, lon, track, dist, speed, elev; } VzFix;
extern int vz_mmmode;
const char *vz_nmea(const char *s, VzFix *f, int *fix);
double vz_odo(int i, int op, double val); /* op: 0 read, 1 reset, 2 set, 3 up, 4 down */
const char *vz_nav(char *name, char *desc, double *dist, double *bearing);

#endif
