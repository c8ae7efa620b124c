/* Stand-in for VelreLia: keeps VelreLia's state in memory and does the small real work of each
 * call (map calibration, datum shift, grids, lists, tracks, moving map). No window, no map art. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include "ozi.h"

#define RAD (M_PI / 180)
#define NTRK 100

int vz_running = 1, vz_timeout, vz_flags[F_N], vz_mmmode;
VzList vz_wpts, vz_feats, vz_comms;
static char msg[600], files[F_N][4096];

static struct
{
	char path[4096], datum[64], *data;
	long len;
	int np, w, h;
	double x[16], y[16], lat[16], lon[16], clat, clon;
} map;

typedef struct { double lat, lon, alt, days; int seg; } TP;
static struct { TP *p; int n, type, width, color, hidden, nosave; char desc[256]; } trk[NTRK + 1];

static struct { int have; double lat, lon, elev, odo[3]; int down[3]; } mm = { 0, 0, 0, -777 };

static const char *err(const char *fmt, const char *s)
{
	snprintf(msg, sizeof msg, fmt, s);
	return msg;
}

const char *vz_exepath(void)
{
	Dl_info i;
	return dladdr((void *)vz_exepath, &i) && i.dli_fname ? i.dli_fname : "libOziAPI.so";
}

/* ---- datums: name, a, 1/f, shift to WGS 84 ---- */
static const struct { const char *name; double a, rf, dx, dy, dz; } datums[] = {
	{ "WGS 84", 6378137, 298.257223563, 0, 0, 0 },
	{ "WGS84", 6378137, 298.257223563, 0, 0, 0 },
	{ "Ord Srvy Grt Britn", 6377563.396, 299.3249646, 375, -111, 431 },
};

static int datum(const char *name)
{
	for (int i = 0; i < 3; i++)
		if (!strcasecmp(name, datums[i].name))
			return i;
	return -1;
}

/* abridged Molodensky from ellipsoid a,f by dx,dy,dz to a+da,f+df */
static void molodensky(double *lat, double *lon, double a, double f, double da, double df,
		double dx, double dy, double dz)
{
	double p = *lat * RAD, l = *lon * RAD, sp = sin(p), cp = cos(p), sl = sin(l), cl = cos(l);
	double e2 = 2 * f - f * f, w = 1 - e2 * sp * sp;
	double rn = a / sqrt(w), rm = a * (1 - e2) / pow(w, 1.5);
	*lat += (-dx * sp * cl - dy * sp * sl + dz * cp + (a * df + f * da) * 2 * sp * cp) / rm / RAD;
	*lon += (-dx * sl + dy * cl) / (rn * cp) / RAD;
}

/* datum d to WGS 84 */
static void towgs(int d, double *lat, double *lon)
{
	double a = datums[d].a, f = 1 / datums[d].rf;
	molodensky(lat, lon, a, f, datums[0].a - a, 1 / datums[0].rf - f, datums[d].dx, datums[d].dy, datums[d].dz);
}

const char *vz_shift(double *lat, double *lon, const char *from, const char *to)
{
	int i = datum(from), j = datum(to);
	if (i < 0)
		return err("Unknown datum '%s'", from);
	if (j < 0)
		return err("Unknown datum '%s'", to);
	if (i == j)
		return NULL;
	towgs(i, lat, lon);
	/* WGS 84 to datum j: the inverse of towgs, found by iteration */
	double la = *lat, lo = *lon;
	for (int k = 0; k < 5; k++)
	{
		double x = la, y = lo;
		towgs(j, &x, &y);
		la += *lat - x, lo += *lon - y;
	}
	*lat = la, *lon = lo;
	return NULL;
}

/* ---- transverse Mercator (Ordnance Survey formulas) ---- */
typedef struct { double a, b, k0, lat0, lon0, e0, n0; } TM;

static double arc(const TM *t, double p)
{
	double n = (t->a - t->b) / (t->a + t->b), n2 = n * n, n3 = n2 * n, d = p - t->lat0, s = p + t->lat0;
	return t->b * t->k0 * ((1 + n + 1.25 * n2 + 1.25 * n3) * d - (3 * n + 3 * n2 + 2.625 * n3) * sin(d) * cos(s)
			+ 1.875 * (n2 + n3) * sin(2 * d) * cos(2 * s) - 35.0 / 24 * n3 * sin(3 * d) * cos(3 * s));
}

static void tmfwd(const TM *t, double lat, double lon, double *e, double *n)
{
	double p = lat * RAD, s = sin(p), c = cos(p), tn = tan(p), t2 = tn * tn, t4 = t2 * t2;
	double e2 = 1 - t->b * t->b / (t->a * t->a), w = 1 - e2 * s * s;
	double nu = t->a * t->k0 / sqrt(w), rho = t->a * t->k0 * (1 - e2) / pow(w, 1.5), eta2 = nu / rho - 1;
	double c3 = c * c * c, c5 = c3 * c * c, dl = (lon - t->lon0) * RAD;
	double II = nu / 2 * s * c, III = nu / 24 * s * c3 * (5 - t2 + 9 * eta2), IIIA = nu / 720 * s * c5 * (61 - 58 * t2 + t4);
	double IV = nu * c, V = nu / 6 * c3 * (nu / rho - t2), VI = nu / 120 * c5 * (5 - 18 * t2 + t4 + 14 * eta2 - 58 * t2 * eta2);
	double l2 = dl * dl;
	*n = arc(t, p) + t->n0 + l2 * (II + l2 * (III + l2 * IIIA));
	*e = t->e0 + dl * (IV + l2 * (V + l2 * VI));
}

static void tminv(const TM *t, double e, double n, double *lat, double *lon)
{
	double p = t->lat0, m = 0;
	do
	{
		p += (n - t->n0 - m) / (t->a * t->k0);
		m = arc(t, p);
	}
	while (fabs(n - t->n0 - m) >= 1e-5);
	double s = sin(p), tn = tan(p), t2 = tn * tn, t4 = t2 * t2, sc = 1 / cos(p);
	double e2 = 1 - t->b * t->b / (t->a * t->a), w = 1 - e2 * s * s;
	double nu = t->a * t->k0 / sqrt(w), rho = t->a * t->k0 * (1 - e2) / pow(w, 1.5), eta2 = nu / rho - 1;
	double nu3 = nu * nu * nu, nu5 = nu3 * nu * nu, de = e - t->e0, d2 = de * de;
	double VII = tn / (2 * rho * nu), VIII = tn / (24 * rho * nu3) * (5 + 3 * t2 + eta2 - 9 * t2 * eta2);
	double IX = tn / (720 * rho * nu5) * (61 + 90 * t2 + 45 * t4);
	double X = sc / nu, XI = sc / (6 * nu3) * (nu / rho + 2 * t2), XII = sc / (120 * nu5) * (5 + 28 * t2 + 24 * t4);
	double XIIA = sc / (5040 * nu5 * nu * nu) * (61 + 662 * t2 + 1320 * t4 + 720 * t4 * t2);
	*lat = (p - d2 * (VII - d2 * (VIII - d2 * IX))) / RAD;
	*lon = t->lon0 + de * (X - d2 * (XI - d2 * (XII - d2 * XIIA))) / RAD;
	for (int k = 0; k < 3; k++) /* make it the exact inverse of tmfwd */
	{
		double fe, fn;
		tmfwd(t, *lat, *lon, &fe, &fn);
		*lat += (n - fn) / (t->a * t->k0) / RAD, *lon += (e - fe) / (t->a * t->k0 * cos(*lat * RAD)) / RAD;
	}
}

/* the TM of a grid; datum index for UTM and user grids, zone and hemisphere for UTM */
static const char *tmof(TM *t, int grid, int d, const char *zone, const char *hemi, const double *user)
{
	double a = datums[d].a;
	*t = (TM){ a, a * (1 - 1 / datums[d].rf), 0.9996, 0, 0, 500000, 0 };
	if (grid == G_BNG)
		*t = (TM){ 6377563.396, 6356256.909, 0.9996012717, 49 * RAD, -2, 400000, -100000 };
	else if (grid == G_USER)
	{
		if (!user)
			return "No user grid definition";
		t->lat0 = user[0] * RAD, t->lon0 = user[1], t->k0 = user[2], t->e0 = user[3], t->n0 = user[4];
	}
	else if (grid == G_UTM)
	{
		int z = atoi(zone);
		if (z < 1 || z > 60)
			return err("Invalid UTM zone '%s'", zone);
		t->lon0 = z * 6 - 183;
		t->n0 = (hemi[0] == 'S' || hemi[0] == 's') ? 1e7 : 0;
	}
	else
		return "Grid not supported";
	return NULL;
}

const char *vz_tolatlon(const VzPos *p, const char *to, double *lat, double *lon)
{
	const char *from = p->datum, *e;
	*lat = p->lat, *lon = p->lon;
	if (p->grid >= 0)
	{
		TM t;
		double de = p->e, dn = p->n;
		if (p->grid == G_BNG)
		{
			const char *z = p->zone;
			int l1 = (z[0] & ~32) - 'A', l2 = l1 >= 0 && z[1] ? (z[1] & ~32) - 'A' : -1;
			if (strlen(z) != 2 || l1 < 0 || l1 > 25 || l2 < 0 || l2 > 25 || l1 == 8 || l2 == 8)
				return err("Invalid BNG square '%s'", z);
			l1 -= l1 > 7, l2 -= l2 > 7;
			int e100 = ((l1 - 2) % 5) * 5 + l2 % 5, n100 = 19 - l1 / 5 * 5 - l2 / 5;
			if (e100 < 0 || e100 > 6 || n100 < 0 || n100 > 12)
				return err("Invalid BNG square '%s'", z);
			de += e100 * 1e5, dn += n100 * 1e5;
			from = "Ord Srvy Grt Britn";
		}
		int d = datum(from);
		if (d < 0)
			return err("Unknown datum '%s'", from);
		if ((e = tmof(&t, p->grid, d, p->zone, p->hemi, p->user)))
			return e;
		tminv(&t, de, dn, lat, lon);
	}
	return vz_shift(lat, lon, from, to);
}

const char *vz_togrid(const VzPos *p, int grid, const char *gd, const double *user,
		char *zone, char *hemi, double *e, double *n)
{
	double lat, lon;
	const char *er;
	TM t;
	if (grid == G_BNG)
		gd = "Ord Srvy Grt Britn";
	if ((er = vz_tolatlon(p, gd, &lat, &lon)))
		return er;
	sprintf(zone, "%d", lon >= 180 ? 60 : (int)floor((lon + 180) / 6) % 60 + 1);
	strcpy(hemi, lat < 0 ? "S" : "N");
	if ((er = tmof(&t, grid, datum(gd), zone, hemi, user)))
		return er;
	tmfwd(&t, lat, lon, e, n);
	*e = round(*e * 1e6) / 1e6, *n = round(*n * 1e6) / 1e6;
	if (grid == G_USER)
		zone[0] = 0;
	if (grid == G_BNG)
	{
		if (*e < 0 || *e >= 700000 || *n < 0 || *n >= 1300000)
			return "Position is outside the British National Grid";
		int e100 = *e / 1e5, n100 = *n / 1e5;
		int l1 = (19 - n100) - (19 - n100) % 5 + (e100 + 10) / 5, l2 = (19 - n100) * 5 % 25 + e100 % 5;
		sprintf(zone, "%c%c", 'A' + l1 + (l1 > 7), 'A' + l2 + (l2 > 7));
		*e -= e100 * 1e5, *n -= n100 * 1e5;
	}
	return NULL;
}

/* ---- files ---- */
static char *readall(const char *file, long *len)
{
	FILE *f = fopen(file, "rb");
	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	long n = ftell(f);
	char *b = malloc(n + 1);
	rewind(f);
	n = fread(b, 1, n, f);
	b[n] = 0;
	fclose(f);
	if (len)
		*len = n;
	return b;
}

/* next line of the text *s into buf, without the line end; 0 at the end */
static int line(char **s, char *buf, int max)
{
	if (!**s)
		return 0;
	int n = strcspn(*s, "\r\n");
	snprintf(buf, max, "%.*s", n, *s);
	*s += n;
	if (**s == '\r')
		(*s)++;
	if (**s == '\n')
		(*s)++;
	return 1;
}

/* field i (from 0) of a comma separated line, trimmed */
static char *field(const char *l, int i, char *buf)
{
	while (i-- > 0 && (l = strchr(l, ',')))
		l++;
	buf[0] = 0;
	if (l)
	{
		l += strspn(l, " \t");
		int n = strcspn(l, ",");
		while (n > 0 && l[n - 1] == ' ')
			n--;
		sprintf(buf, "%.*s", n < 511 ? n : 511, l);
	}
	return buf;
}

static double fnum(const char *l, int i)
{
	char b[512];
	return atof(field(l, i, b));
}

const char *vz_loadmap(const char *file)
{
	long len;
	char *d = readall(file, &len), l[1024], *s = d, b[512];
	if (!d)
		return err("Cannot read map file '%s'", file);
	free(map.data);
	memset(&map, 0, sizeof map);
	map.data = d, map.len = len;
	snprintf(map.path, sizeof map.path, "%s", file);
	strcpy(map.datum, "WGS 84");
	for (int i = 1; line(&s, l, sizeof l); i++)
	{
		int k = (int)fnum(l, 1) - 1;
		if (i == 5)
			snprintf(map.datum, sizeof map.datum, "%s", field(l, 0, b));
		else if (!strncmp(l, "MMPXY", 5) && k >= 0 && k < 16)
			map.x[k] = fnum(l, 2), map.y[k] = fnum(l, 3), map.np = k >= map.np ? k + 1 : map.np;
		else if (!strncmp(l, "MMPLL", 5) && k >= 0 && k < 16)
			map.lon[k] = fnum(l, 2), map.lat[k] = fnum(l, 3);
		else if (!strncmp(l, "IWH", 3))
			map.w = fnum(l, 2), map.h = fnum(l, 3);
	}
	return NULL;
}

const char *vz_savemap(const char *file)
{
	FILE *f;
	if (!map.data)
		return "No map loaded";
	if (!(f = fopen(file, "wb")))
		return err("Cannot write '%s'", file);
	fwrite(map.data, 1, map.len, f);
	fclose(f);
	return NULL;
}

const char *vz_mappath(void)
{
	return map.path;
}

const char *vz_mapdatum(void)
{
	return map.data ? map.datum : "WGS 84";
}

/* calibration points with the least and most longitude (i0, i1) and latitude (j0, j1) */
static const char *calib(const VzPos *p, double *lat, double *lon, int *ix)
{
	if (!map.data)
		return "No map loaded";
	int *i0 = ix, *i1 = ix + 1, *j0 = ix + 2, *j1 = ix + 3;
	*i0 = *i1 = *j0 = *j1 = 0;
	for (int k = 1; k < map.np; k++)
	{
		if (map.lon[k] < map.lon[*i0]) *i0 = k;
		if (map.lon[k] > map.lon[*i1]) *i1 = k;
		if (map.lat[k] < map.lat[*j0]) *j0 = k;
		if (map.lat[k] > map.lat[*j1]) *j1 = k;
	}
	if (map.np < 2 || map.lon[*i0] == map.lon[*i1] || map.lat[*j0] == map.lat[*j1])
		return "Map is not calibrated";
	return vz_tolatlon(p, "WGS 84", lat, lon);
}

const char *vz_pixel(const VzPos *p, double *x, double *y)
{
	int i[4];
	double lat, lon;
	const char *e = calib(p, &lat, &lon, i);
	if (e)
		return e;
	*x = map.x[i[0]] + (lon - map.lon[i[0]]) * (map.x[i[1]] - map.x[i[0]]) / (map.lon[i[1]] - map.lon[i[0]]);
	*y = map.y[i[2]] + (lat - map.lat[i[2]]) * (map.y[i[3]] - map.y[i[2]]) / (map.lat[i[3]] - map.lat[i[2]]);
	return NULL;
}

const char *vz_onmap(const VzPos *p, int *on)
{
	int i[4];
	double lat, lon;
	const char *e = calib(p, &lat, &lon, i);
	*on = !e && lon >= map.lon[i[0]] && lon <= map.lon[i[1]] && lat >= map.lat[i[2]] && lat <= map.lat[i[3]];
	return e;
}

const char *vz_center(const VzPos *p, int mark, int find)
{
	int on;
	const char *e = vz_onmap(p, &on);
	if (!e && find && !on)
		e = "No map at this position";
	if (!e)
		e = vz_tolatlon(p, "WGS 84", &map.clat, &map.clon);
	return e;
}

static unsigned crc(unsigned c, const unsigned char *b, long n)
{
	c = ~c;
	while (n--)
	{
		c ^= *b++;
		for (int k = 0; k < 8; k++)
			c = c >> 1 ^ (0xEDB88320 & -(c & 1));
	}
	return ~c;
}

static void be32(unsigned char *b, unsigned v)
{
	b[0] = v >> 24, b[1] = v >> 16, b[2] = v >> 8, b[3] = v;
}

static void chunk(FILE *f, const char *type, unsigned char *d, long n)
{
	unsigned char b[4];
	be32(b, n);
	fwrite(b, 1, 4, f);
	memcpy(d - 4, type, 4);
	be32(b, crc(0, d - 4, n + 4));
	fwrite(d - 4, 1, n + 4, f);
	fwrite(b, 1, 4, f);
}

/* a white 1-bit grey PNG of the map's image size, stored (uncompressed) deflate */
const char *vz_savemapimage(const char *file)
{
	if (!map.data)
		return "No map loaded";
	int w = map.w, h = map.h, rb;
	for (int k = 0; k < map.np; k++)
	{
		if (!map.w && map.x[k] >= w) w = map.x[k] + 1;
		if (!map.h && map.y[k] >= h) h = map.y[k] + 1;
	}
	if (w <= 0 || h <= 0)
		return "Map image size unknown";
	rb = (w + 7) / 8 + 1;
	long raw = (long)rb * h, nb = raw / 65535 + 1, n = 2 + raw + nb * 5 + 4;
	unsigned char *d = malloc(n + 8), *q = d + 4, *r = malloc(raw), hdr[17];
	unsigned a = 1, b = 0;
	FILE *f = fopen(file, "wb");
	if (!f)
		return free(d), free(r), err("Cannot write '%s'", file);
	memset(r, 0xFF, raw);
	for (long y = 0; y < h; y++)
		r[y * rb] = 0;
	*q++ = 0x78, *q++ = 1;
	for (long o = 0; o < raw; o += 65535)
	{
		long m = raw - o < 65535 ? raw - o : 65535;
		*q++ = o + m >= raw, *q++ = m, *q++ = m >> 8, *q++ = ~m, *q++ = ~m >> 8;
		memcpy(q, r + o, m), q += m;
	}
	for (long k = 0; k < raw; k++)
		a = (a + r[k]) % 65521, b = (b + a) % 65521;
	be32(q, b << 16 | a), q += 4;
	fwrite("\x89PNG\r\n\x1a\n", 1, 8, f);
	be32(hdr + 4, w), be32(hdr + 8, h);
	memcpy(hdr + 12, "\1\0\0\0\0", 5);
	chunk(f, "IHDR", hdr + 4, 13);
	chunk(f, "IDAT", d + 4, q - d - 4);
	chunk(f, "IEND", hdr + 4, 0);
	fclose(f);
	free(d), free(r);
	return NULL;
}

/* ---- numbered lists ---- */
static VzItem *find(VzList *l, int num)
{
	for (int i = 0; i < l->n; i++)
		if (l->v[i].num == num)
			return &l->v[i];
	return NULL;
}

const char *vz_add(VzList *l, const char *name, const char *desc, const VzPos *p, int *num)
{
	VzItem it = { 1 };
	const char *e = vz_tolatlon(p, "WGS 84", &it.lat, &it.lon);
	if (e)
		return e;
	for (int i = 0; i < l->n; i++)
		if (l->v[i].num >= it.num)
			it.num = l->v[i].num + 1;
	snprintf(it.name, sizeof it.name, "%s", name);
	snprintf(it.desc, sizeof it.desc, "%s", desc);
	l->v = realloc(l->v, (l->n + 1) * sizeof it);
	l->v[l->n++] = it;
	*num = it.num;
	return NULL;
}

const char *vz_number(VzList *l, const char *name, int *num)
{
	for (int i = 0; i < l->n; i++)
		if (!strcmp(l->v[i].name, name))
			return *num = l->v[i].num, NULL;
	return err("No such name '%s'", name);
}

const char *vz_delete(VzList *l, int num)
{
	VzItem *it = find(l, num);
	if (!it)
		return "No such number";
	memmove(it, it + 1, (l->v + --l->n - it) * sizeof *it);
	return NULL;
}

const char *vz_move(VzList *l, int num, const VzPos *p)
{
	VzItem *it = find(l, num);
	return it ? vz_tolatlon(p, "WGS 84", &it->lat, &it->lon) : "No such number";
}

void vz_clear(VzList *l)
{
	free(l->v);
	l->v = NULL, l->n = 0;
}

const char *vz_loadwpt(const char *file)
{
	char *d = readall(file, NULL), *s = d, l[2048], b[512], desc[512];
	const char *e = NULL;
	if (!d)
		return err("Cannot read waypoint file '%s'", file);
	VzPos p = { "WGS 84", .grid = -1 };
	int num;
	for (int i = 1; !e && line(&s, l, sizeof l); i++)
	{
		if (i == 2)
			snprintf(p.datum, sizeof p.datum, "%s", field(l, 0, b));
		if (i < 5 || !*field(l, 1, b))
			continue;
		p.lat = fnum(l, 2), p.lon = fnum(l, 3);
		e = vz_add(&vz_wpts, b, field(l, 10, desc), &p, &num);
	}
	free(d);
	return e;
}

const char *vz_loadfile(int kind, const char *file)
{
	FILE *f = fopen(file, "r");
	if (!f)
		return err("Cannot read '%s'", file);
	fclose(f);
	snprintf(files[kind], sizeof files[kind], "%s", file);
	return NULL;
}

void vz_clearfile(int kind)
{
	files[kind][0] = 0;
}

/* ---- tracks ---- */
#define TRK(t) if (t < 1 || t > NTRK) return "Invalid track number"

const char *vz_trkpoint(int t, int newseg, const VzPos *p, double alt, double days)
{
	TRK(t);
	TP q = { 0, 0, alt, days, newseg || !trk[t].n };
	const char *e = vz_tolatlon(p, "WGS 84", &q.lat, &q.lon);
	if (e)
		return e;
	trk[t].p = realloc(trk[t].p, (trk[t].n + 1) * sizeof q);
	trk[t].p[trk[t].n++] = q;
	return NULL;
}

const char *vz_trkclear(int t)
{
	if (t == -1)
	{
		for (int i = 1; i <= NTRK; i++)
			vz_trkclear(i);
		return NULL;
	}
	TRK(t);
	free(trk[t].p);
	trk[t].p = NULL, trk[t].n = 0;
	return NULL;
}

const char *vz_trkset(int t, int what, int val)
{
	if (t == -1 && what == T_SHOW)
	{
		for (int i = 1; i <= NTRK; i++)
			trk[i].hidden = !val;
		return NULL;
	}
	TRK(t);
	if (what == T_TYPE) trk[t].type = val;
	if (what == T_WIDTH) trk[t].width = val;
	if (what == T_COLOR) trk[t].color = val;
	if (what == T_SHOW) trk[t].hidden = !val;
	if (what == T_SAVE) trk[t].nosave = !val;
	return NULL;
}

const char *vz_trkdesc(int t, const char *desc)
{
	TRK(t);
	snprintf(trk[t].desc, sizeof trk[t].desc, "%s", desc);
	return NULL;
}

const char *vz_trkload(int t, const char *file)
{
	TRK(t);
	char *d = readall(file, NULL), *s = d, l[1024], b[512];
	if (!d)
		return err("Cannot read track file '%s'", file);
	VzPos p = { "WGS 84", .grid = -1 };
	const char *e = vz_trkclear(t);
	for (int i = 1; !e && line(&s, l, sizeof l); i++)
		if (i == 2)
			snprintf(p.datum, sizeof p.datum, "%s", field(l, 0, b));
		else if (i == 5)
			vz_trkdesc(t, field(l, 3, b));
		else if (i > 6 && *field(l, 1, b))
		{
			p.lat = fnum(l, 0), p.lon = fnum(l, 1);
			e = vz_trkpoint(t, fnum(l, 2) == 1, &p, fnum(l, 3), fnum(l, 4));
		}
	free(d);
	return e;
}

const char *vz_trksave(int t, const char *file)
{
	TRK(t);
	FILE *f = fopen(file, "w");
	char when[64];
	if (!f)
		return err("Cannot write '%s'", file);
	fprintf(f, "VelreLia Track Point File Version 2.1\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
			"0,%d,%d,%s,0,%d,0,0\r\n%d\r\n", trk[t].width ? trk[t].width : 2, trk[t].color,
			trk[t].desc, trk[t].type, trk[t].n);
	for (int i = 0; i < trk[t].n; i++)
	{
		TP *q = &trk[t].p[i];
		time_t s = (time_t)llround((q->days - 25569) * 86400);
		strftime(when, sizeof when, "%d-%b-%y, %H:%M:%S", gmtime(&s));
		fprintf(f, "%.6f,%.6f,%d,%.1f,%.7f,%s\r\n", q->lat, q->lon, q->seg, q->alt, q->days, when);
	}
	fclose(f);
	return NULL;
}

/* ---- moving map, odometers, navigation ---- */
static double dist(double la1, double lo1, double la2, double lo2, double *brg)
{
	double p1 = la1 * RAD, p2 = la2 * RAD, dl = (lo2 - lo1) * RAD;
	double h = pow(sin((p2 - p1) / 2), 2) + cos(p1) * cos(p2) * pow(sin(dl / 2), 2);
	if (brg)
		*brg = fmod(atan2(sin(dl) * cos(p2), cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl)) / RAD + 360, 360);
	return 2 * 6371.0 * asin(sqrt(h));
}

/* ddmm.mmmm and hemisphere letter to degrees */
static double nmeadeg(const char *v, const char *h)
{
	double x = atof(v), d = floor(x / 100);
	d += (x - d * 100) / 60;
	return (*h == 'S' || *h == 'W') ? -d : d;
}

const char *vz_nmea(const char *s, VzFix *f, int *fix)
{
	char v[5][512];
	*fix = 0;
	if (!vz_mmmode)
		return "Moving map is not started";
	if (s[0] != '$' || strlen(s) < 6)
		return err("Bad NMEA string '%s'", s);
	int rmc = !strncmp(s + 3, "RMC", 3), gga = !strncmp(s + 3, "GGA", 3), o = rmc ? 3 : 2;
	if (!rmc && !gga)
		return NULL;
	field(s, o, v[0]), field(s, o + 1, v[1]), field(s, o + 2, v[2]), field(s, o + 3, v[3]);
	if (!*v[0] || !*v[1] || !*v[2] || !*v[3])
		return err("Bad NMEA string '%s'", s);
	if (gga)
	{
		mm.elev = *field(s, 9, v[4]) ? atof(v[4]) : -777;
		return NULL;
	}
	f->lat = nmeadeg(v[0], v[1]), f->lon = nmeadeg(v[2], v[3]);
	f->speed = fnum(s, 7) * 1.852, f->track = fnum(s, 8), f->elev = mm.elev;
	f->dist = mm.have ? dist(mm.lat, mm.lon, f->lat, f->lon, NULL) : 0;
	for (int i = 1; i <= 2; i++)
		mm.odo[i] += mm.down[i] ? -f->dist : f->dist;
	mm.have = 1, mm.lat = f->lat, mm.lon = f->lon, *fix = 1;
	return NULL;
}

double vz_odo(int i, int op, double val)
{
	if (op == 1) mm.odo[i] = 0;
	if (op == 2) mm.odo[i] = val;
	if (op >= 3) mm.down[i] = op == 4;
	return mm.odo[i];
}

const char *vz_nav(char *name, char *desc, double *d, double *brg)
{
	VzItem *w = NULL;
	if (!mm.have)
		return "No moving map position";
	for (int i = 0; i < vz_wpts.n; i++)
		if (!w || vz_wpts.v[i].num < w->num)
			w = &vz_wpts.v[i];
	if (!w)
		return "No waypoint";
	strcpy(name, w->name), strcpy(desc, w->desc);
	*d = dist(mm.lat, mm.lon, w->lat, w->lon, brg);
	return NULL;
}

void vz_reset(void)
{
	free(map.data);
	memset(&map, 0, sizeof map);
	vz_clear(&vz_wpts), vz_clear(&vz_feats), vz_clear(&vz_comms);
	vz_trkclear(-1);
	memset(trk, 0, sizeof trk);
	memset(files, 0, sizeof files);
	memset(&mm, 0, sizeof mm);
	mm.elev = -777;
	vz_mmmode = 0;
}
