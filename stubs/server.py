#!/usr/bin/env python3
"""Stand-in for the transit server and the news feed that the app talks to, which can't be had.

It builds each region's timetable database from stubs/data/<region>.json when it starts and serves,
on 127.0.0.1:80 and, over TLS with the certificate in stubs/tls, on 127.0.0.1:443 (the app's URLs
carry no port):
  GET  /<region>/api/<lang>/cp-mob-app?op=gr   the regions with their colours and last update
  GET  /<region>/api/<lang>/cp-mob-app?op=gs   a region's database, zipped (curtm, newtm, key, sign)
  GET  /<region>/api/<lang>/cp-mob-app?op=sms  the SMS tickets of every region
  GET  /<region>/api/<lang>/cp-mob-app?op=rp   the route planner: direct rides with walks to and from
  GET  /<region>/rss/dokumenty                 the region's news as RSS 2.0
  POST /<region>/publish                       publishes the region's database anew, with a new update
Keys and signatures are not checked. JSON goes out as UTF-8 text, accented letters unescaped.
"""
import datetime
import io
import json
import math
import os
import sqlite3
import ssl
import sys
import tempfile
import threading
import time
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
SCHEMA = """
CREATE TABLE municipalities (id INTEGER PRIMARY KEY, name TEXT, id_region INTEGER);
CREATE TABLE stops (id INTEGER PRIMARY KEY, name TEXT, comment TEXT, latitude TEXT, longitude TEXT,
  favorite INTEGER DEFAULT 0, id_region INTEGER, id_municipality INTEGER);
CREATE TABLE pickup_points (id INTEGER PRIMARY KEY, id_stop INTEGER, name TEXT, latitude TEXT, longitude TEXT);
CREATE TABLE zone_pickup_point (id INTEGER PRIMARY KEY, id_zone INTEGER, id_pickup_point INTEGER);
CREATE TABLE poi_categories (id INTEGER PRIMARY KEY, code TEXT, name TEXT);
CREATE TABLE pois (id INTEGER PRIMARY KEY, name TEXT, id_poi_category INTEGER, id_region INTEGER);
CREATE TABLE poi_stop (id_poi INTEGER, id_stop INTEGER);
CREATE TABLE lines (id INTEGER PRIMARY KEY, code TEXT, type TEXT, color TEXT, background TEXT, border TEXT,
  border_type TEXT, favorite INTEGER DEFAULT 0);
CREATE TABLE line_direction (id INTEGER PRIMARY KEY, id_line INTEGER, terminuses TEXT);
CREATE TABLE line_variant (id INTEGER PRIMARY KEY, id_line_direction INTEGER);
CREATE TABLE line_variant_comments (id INTEGER PRIMARY KEY, id_line_variant INTEGER, symbol TEXT, comment TEXT);
CREATE TABLE line_stops (id INTEGER PRIMARY KEY, id_line_direction INTEGER, id_pickup_point INTEGER);
CREATE TABLE lines_municipalities (id INTEGER PRIMARY KEY, id_line INTEGER, id_municipality INTEGER);
CREATE TABLE timetable (id INTEGER PRIMARY KEY, id_pickup_point INTEGER, id_zone_pickup_point INTEGER,
  id_line_variant INTEGER, departure INTEGER, id_calendar TEXT);
CREATE TABLE calendar (id INTEGER PRIMARY KEY, date TEXT, type TEXT, id_region INTEGER);
"""
TEXTS = {'sk': {'start': 'Východisko', 'end': 'Cieľ', 'none': 'Spojenie sa nenašlo.'},
         'en': {'start': 'Start', 'end': 'Destination', 'none': 'No connection was found.'}}
WALK_SPEEDS = [60, 80, 100]      # metres a minute for rch 0, 1, 2
WALK_LIMITS = [1500, 500]        # the longest walk in metres for ptyp 0, 1
ROUTES = 5                       # routes in one answer


def runs(spec):
    """'300-1380/15,1400-1430/30' gives the start minutes 300, 315, ... 1380, 1400, 1430."""
    starts = []
    for part in spec.split(','):
        span, step = part.split('/')
        first, last = (int(x) for x in span.split('-'))
        starts += range(first, last + 1, int(step))
    return starts


def metres(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


class Region:
    def __init__(self, code, meta):
        self.code, self.meta = code, dict(meta)
        with open(os.path.join(DATA, code + '.json'), encoding='utf-8') as f:
            self.data = json.load(f)
        self.stops = {s[0]: s for s in self.data['stops']}
        self.trips = []   # (line, calendar, variant, [(stop id, pickup point, minute of service day)])
        for line in self.data['lines']:
            for d, order in enumerate((line['stops'], line['stops'][::-1])):
                offsets = line['minutes'] if d == 0 else [line['minutes'][-1] - m for m in line['minutes'][::-1]]
                for calendar, spec in line['runs'].items():
                    for start in runs(spec):
                        variant = 2 if 'variant' in line and start >= line['variant']['from'] else 1
                        stops = [(s, s * 10 + d + 1, start + o) for s, o in zip(order, offsets)]
                        self.trips.append((line, d, calendar, variant, stops))
        self.lock = threading.Lock()
        self.build()

    def build(self):
        fd, path = tempfile.mkstemp(suffix='.s3db')
        os.close(fd)
        os.unlink(path)
        db = sqlite3.connect(path)
        db.executescript(SCHEMA)
        data = self.data
        db.executemany('INSERT INTO municipalities VALUES (?, ?, 1)', data['municipalities'])
        db.executemany('INSERT INTO poi_categories VALUES (?, ?, ?)', data['poi_categories'])
        db.executemany('INSERT INTO pois VALUES (?, ?, ?, 1)', data['pois'])
        municipality = dict(data['municipalities'])
        for sid, name, mid, lat, lng, pois in data['stops']:
            db.execute('INSERT INTO stops (id, name, comment, latitude, longitude, id_region, id_municipality) '
                       'VALUES (?, ?, ?, ?, ?, 1, ?)', (sid, name, municipality[mid], '%.6f' % lat, '%.6f' % lng, mid))
            db.executemany('INSERT INTO poi_stop VALUES (?, ?)', [(p, sid) for p in pois])
            for side in (1, 2):
                db.execute('INSERT INTO pickup_points VALUES (?, ?, ?, ?, ?)',
                           (sid * 10 + side, sid, name, '%.6f' % lat, '%.6f' % lng))
                db.execute('INSERT INTO zone_pickup_point VALUES (?, 1, ?)', (sid * 10 + side, sid * 10 + side))
        for line in data['lines']:
            db.execute('INSERT INTO lines (id, code, type, color, background, border, border_type) VALUES (?, ?, ?, ?, ?, ?, ?)',
                       [line[k] for k in ('id', 'code', 'type', 'color', 'background', 'border', 'border_type')])
            for mid in sorted({self.stops[s][2] for s in line['stops']}):
                db.execute('INSERT INTO lines_municipalities (id_line, id_municipality) VALUES (?, ?)', (line['id'], mid))
            for d, order in enumerate((line['stops'], line['stops'][::-1])):
                ld = line['id'] * 10 + d + 1
                db.execute('INSERT INTO line_direction VALUES (?, ?, ?)', (ld, line['id'], self.stops[order[-1]][1]))
                db.executemany('INSERT INTO line_stops (id_line_direction, id_pickup_point) VALUES (?, ?)',
                               [(ld, s * 10 + d + 1) for s in order])
                db.execute('INSERT INTO line_variant VALUES (?, ?)', (ld * 10 + 1, ld))
                if 'variant' in line:
                    db.execute('INSERT INTO line_variant VALUES (?, ?)', (ld * 10 + 2, ld))
                    db.execute('INSERT INTO line_variant_comments (id_line_variant, symbol, comment) VALUES (?, ?, ?)',
                               (ld * 10 + 2, line['variant']['symbol'], line['variant']['comment']))
        for line, d, calendar, variant, stops in self.trips:
            ld = line['id'] * 10 + d + 1
            db.executemany('INSERT INTO timetable (id_pickup_point, id_zone_pickup_point, id_line_variant, departure, id_calendar) '
                           'VALUES (?, ?, ?, ?, ?)', [(pp, pp, ld * 10 + variant, minute % 1440, calendar) for _, pp, minute in stops])
        today = self.day = datetime.date.today()
        for row in data['calendar']:
            day = today + datetime.timedelta(days=row['days_from_today'])
            db.execute('INSERT INTO calendar (date, type, id_region) VALUES (?, ?, 1)', (day.strftime('%Y%m%d'), row['type']))
        db.commit()
        db.close()
        out = io.BytesIO()
        with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
            z.write(path, 'imhd_%s.s3db' % self.code)
        os.unlink(path)
        self.zip = out.getvalue()
        self.meta['update_size'] = len(self.zip)

    def publish(self):
        with self.lock:
            now = int(time.strftime('%Y%m%d%H%M%S'))
            self.meta['update'] = max(now, int(self.meta['update']) + 1)
            self.build()

    def pattern(self, day):
        """The calendar id of every line on that day, from the calendar rows' "default id|line|line" form."""
        types = [row['type'] for row in self.data['calendar']
                 if datetime.date.today() + datetime.timedelta(days=row['days_from_today']) == day]
        split = (types[0] if types else 'c').split()
        own = {code: part.split('|')[0] for part in split[1:] for code in part.split('|')[1:]}
        return lambda code: own.get(code, split[0])

    def ends(self, spec, limit):
        """A planner end as [(stop id, walking metres)]: z<id>, z<id-metres,id-metres...> or g<lat>,<lng>."""
        if spec.startswith('z'):
            ends = []
            for part in spec[1:].split(','):
                sid, _, walk = part.partition('-')
                ends.append((int(sid), int(walk or 0)))
            if not all(s in self.stops for s, _ in ends):
                raise ValueError(spec)
            return ends
        if spec.startswith('g'):
            lat, lng = (float(x) for x in spec[1:].split(','))
            lats = [s[3] for s in self.stops.values()]
            lngs = [s[4] for s in self.stops.values()]
            if not (min(lats) - .1 <= lat <= max(lats) + .1 and min(lngs) - .1 <= lng <= max(lngs) + .1):
                raise ValueError(spec)
            near = ((sid, round(metres(lat, lng, s[3], s[4]))) for sid, s in self.stops.items())
            return [(sid, m) for sid, m in near if m <= limit]
        raise ValueError(spec)

    def plan(self, q, lang):
        speed = WALK_SPEEDS[int(q.get('rch', 1))]
        limit = WALK_LIMITS[int(q.get('ptyp', 0))]
        starts, finishes = self.ends(q['str'], limit), self.ends(q['dst'], limit)
        when = datetime.datetime.fromtimestamp(int(q['date']))
        arrive_by = q.get('odpr', '0') == '1'
        low_floor = q.get('nizkopodlazne') == 'true'
        texts = TEXTS.get(lang, TEXTS['sk'])
        found = []
        for shift in (-1, 0, 1):
            day = when.date() + datetime.timedelta(days=shift)
            midnight = datetime.datetime.combine(day, datetime.time())
            calendar = self.pattern(day)
            for line, d, cal, variant, stops in self.trips:
                if cal != calendar(line['code']) or (low_floor and not line['lowfloor']):
                    continue
                for i, (s1, _, t1) in enumerate(stops):
                    for s0, w0 in starts:
                        if s0 != s1:
                            continue
                        for j in range(i + 1, len(stops)):
                            for s2, w2 in finishes:
                                if stops[j][0] == s2:
                                    walk0, walk2 = math.ceil(w0 / speed), math.ceil(w2 / speed)
                                    begin = midnight + datetime.timedelta(minutes=t1 - walk0)
                                    end = midnight + datetime.timedelta(minutes=stops[j][2] + walk2)
                                    found.append((begin, end, line, d, stops[i:j + 1], midnight, w0, w2))
        if arrive_by:
            found = sorted((r for r in found if r[1] <= when), key=lambda r: (r[1], r[0]))[-ROUTES:]
        else:
            found = sorted((r for r in found if r[0] >= when), key=lambda r: (r[0], r[1]))[:ROUTES]
        if not found:
            return {'data': {'result': 2}, 'errors': [texts['none']]}
        answer = {'data': {'result': 0}}
        for n, (begin, end, line, d, ride, midnight, w0, w2) in enumerate(found, 1):
            at = lambda minute: midnight + datetime.timedelta(minutes=minute)
            stop = lambda sid: self.stops[sid][1]
            parts = []
            if w0:
                parts.append(self.walk(begin, at(ride[0][2]), texts['start'], stop(ride[0][0])))
            parts.append({
                '0': [{'1': stop(s), '2': m % 1440, '3': '0', '4': '100'} for s, _, m in ride[1:-1]],
                '1': line['code'], '2': at(ride[0][2]).strftime('%d.%m.%Y'), '3': ride[0][2] % 1440,
                '4': at(ride[-1][2]).strftime('%d.%m.%Y'), '5': ride[-1][2] % 1440,
                '6': stop(ride[0][0]), '7': stop(ride[-1][0]), '8': 1, '9': 1, '10': '100', '11': '100',
                '12': self.stops[(line['stops'] if d == 0 else line['stops'][::-1])[-1]][1],
                '13': 'true' if line['lowfloor'] else 'false', '14': 'false'})
            if w2:
                parts.append(self.walk(at(ride[-1][2]), end, stop(ride[-1][0]), texts['end']))
            total = int((end - begin).total_seconds() // 60)
            answer[str(n)] = {'0': parts, '1': 1, '2': begin.strftime('%d.%m.%Y'), '3': begin.hour * 60 + begin.minute,
                              '4': end.strftime('%d.%m.%Y'), '5': end.hour * 60 + end.minute,
                              '6': total // 60, '7': total % 60, '8': [line['code']], '9': '0,90', '10': []}
        return answer

    @staticmethod
    def walk(begin, end, src, dst):
        return {'2': begin.strftime('%d.%m.%Y'), '3': begin.hour * 60 + begin.minute,
                '4': end.strftime('%d.%m.%Y'), '5': end.hour * 60 + end.minute,
                '6': src, '7': dst, '12': '', '13': 'false', '14': 'true'}

    def rss(self):
        items = ''.join('<item><title>%s</title><description>%s</description><link>%s</link></item>'
                        % (escape(i['title']), escape(i['description']), escape(i['link'])) for i in self.data['news'])
        return ('<?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel><title>%s</title>'
                '<link>http://news.example/%s/</link><description>%s</description>%s</channel></rss>'
                % (escape(self.meta['name']), self.code, escape(self.meta['name']), items))


class Handler(BaseHTTPRequestHandler):
    regions = {}

    def send(self, body, kind='application/json; charset=utf-8', status=200):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        parts = url.path.strip('/').split('/')
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        region = self.regions.get(parts[0].lower()) if parts[0] else None
        if len(parts) == 3 and parts[1:] == ['rss', 'dokumenty'] and region:
            return self.send(region.rss(), 'application/rss+xml; charset=utf-8')
        if len(parts) != 4 or parts[1] != 'api' or parts[3] != 'cp-mob-app':
            return self.send('', 'text/plain', 404)
        op, lang = q.get('op'), parts[2]
        if op == 'gr':   # a city's numeric code is the key of its entry, not one of its fields
            return self.send({'1': {str(r.meta['city_code']): {k: v for k, v in dict(r.meta, code=code).items() if k != 'city_code'}
                                    for code, r in self.regions.items()},
                              '2': {'time': int(time.time())}})
        if op == 'sms':
            return self.send({'1': {str(r.meta['city_code']): [
                {'1': {'sk': t['sk'], 'en': t['en']}, '2': t['to'], '3': t['text'], '4': t['price']}
                for t in r.data['sms']] for r in self.regions.values()}})
        if op == 'gs':
            if region is None:
                return self.send({'errors': '[3]'})
            with region.lock:
                if region.day != datetime.date.today():
                    region.build()   # the calendar rows count days from today
                if q.get('newtm') != str(region.meta['update']):
                    return self.send({'errors': '[4]'})
                return self.send(region.zip, 'application/zip')
        if op == 'rp' and region:
            try:
                return self.send(region.plan(q, lang))
            except (KeyError, ValueError, IndexError):
                return self.send({'data': {'result': 1}})
        return self.send('', 'text/plain', 404)

    def do_POST(self):
        parts = self.path.strip('/').split('/')
        region = self.regions.get(parts[0].lower())
        if len(parts) != 2 or parts[1] != 'publish' or region is None:
            return self.send('', 'text/plain', 404)
        region.publish()
        self.send({'update': region.meta['update']})

    def log_message(self, *args):
        pass


def main():
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 80
    with open(os.path.join(DATA, 'regions.json'), encoding='utf-8') as f:
        Handler.regions = {code: Region(code, meta) for code, meta in json.load(f).items()}
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    tls = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    certs = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'tls')
    context.load_cert_chain(os.path.join(certs, 'cert.pem'), os.path.join(certs, 'key.pem'))
    tls.socket = context.wrap_socket(tls.socket, server_side=True)
    threading.Thread(target=tls.serve_forever, daemon=True).start()
    print('stub server on 127.0.0.1:%d and 127.0.0.1:443' % port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
