#!/usr/bin/env python3
"""Stand-in for the app's web backend, which can't be had here: a small server on 127.0.0.1 that
answers every path the app calls from data.json and the request, keeps what the app posts while
it runs, and serves the pictures and sounds in files/.

    python3 stubs/backend/server.py PORT

Beside the app's paths it has two of its own: POST /web_post/place_call.php (form fields doc_id,
ptn_id) places a patient's video call to a doctor, as the patient app would, and POST /reset
reloads data.json; GET /state shows all the data as it stands.
"""
import json, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
lock = threading.Lock()
db = {}


def load():
    with open(os.path.join(HERE, 'data.json')) as f:
        db.clear()
        db.update(json.load(f))


def doctor(doc_id):
    return next((d for d in db['doctors'] if d['doc_id'] == doc_id), None)


def patient(ptn_id):
    return next(p for p in db['patients'] if p['ptn_id'] == ptn_id)


def cases_of(doc_id):
    return [c for c in db['cases'] if c['doc_id'] == doc_id]


def unread(cases):
    ids = {c['case_id'] for c in cases}
    return sum(1 for m in db['messages'] if m['case_id'] in ids and m['sender'] == 'patient' and m['is_read'] == '0')


def reviews_of(doc_id):
    return sorted((r for r in db['reviews'] if r['doc_id'] == doc_id), key=lambda r: r['review_date'], reverse=True)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def url(self, name):
        return 'http://%s/files/%s' % (self.headers['Host'], name) if name else ''

    def do_GET(self):
        self.handle_request({})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode()
        self.handle_request({k: v[0] for k, v in parse_qs(body).items()})

    def handle_request(self, form):
        u = urlparse(self.path)
        name = u.path.rsplit('/', 1)[-1]
        if u.path.startswith('/files/'):
            path = os.path.join(HERE, 'files', os.path.basename(u.path))
            if not os.path.isfile(path):
                return self.reply('not found', 404)
            with open(path, 'rb') as f:
                return self.reply(f.read(), 200, 'image/png' if path.endswith('.png') else 'audio/wav')
        args = {k: v[0] for k, v in parse_qs(u.query).items()}
        args.update(form)
        for key in ('Key', 'doctor', 'passwordrequest', 'doctorrequest'):
            if args.get(key):
                args.update(json.loads(args[key]))
        with lock:
            if name == 'reset':
                load()
                return self.reply('1')
            if name == 'state':
                return self.reply(json.dumps(db))
            route = getattr(self, 'r_' + name.replace('.php', ''), None)
            if route is None:
                return self.reply('not found', 404)
            answer = route(args)
        self.reply(answer if isinstance(answer, str) else json.dumps(answer))

    def reply(self, body, code=200, kind='text/html; charset=utf-8'):
        body = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    # sign-in
    def r_login(self, a):
        d = next((d for d in db['doctors'] if d['doc_email'] == a.get('email') and d['password'] == a.get('password')), None)
        if d is None:
            return '0'
        ratings = [float(r['rating']) for r in reviews_of(d['doc_id'])]
        return {'doc_name': d['doc_name'], 'doc_id': d['doc_id'], 'pic': self.url(d['pic']),
                'total_reviews': str(len(ratings)), 'total_patients': str(len({c['ptn_id'] for c in cases_of(d['doc_id'])})),
                'avg_rating': '%.1f' % (sum(ratings) / len(ratings)) if ratings else '0',
                'covid_status': d['covid_status'], 'doc_status': d['doc_status']}

    def r_forget_password_doctor(self, a):
        if any(d['doc_email'] == a['doc_email'] for d in db['doctors']):
            return 'Your password has been sent to %s' % a['doc_email']
        return 'No doctor is registered with %s' % a['doc_email']

    def r_are_u_doc_post(self, a):
        db['requests'].append({k: a[k] for k in ('doctorname', 'doctoremail', 'doctorphone', 'doctorcity', 'doctormsg')})
        return '1'

    # doctor's flags
    def set_flags(self, a, keys):
        d = doctor(a['doc_id'])
        if d is None:
            return '0'
        d.update({k: a[k] for k in keys if k in a})
        return '1'

    def r_status(self, a):
        return self.set_flags(a, ['doc_status'])

    def r_covid_status(self, a):
        return self.set_flags(a, ['covid_status'])

    def r_sms_notification_status(self, a):
        return self.set_flags(a, ['IsSmsNotiOn', 'IsNoPublic', 'IsEmailPublic'])

    r_is_phone_public = r_is_email_public = r_sms_notification_status

    def r_update_profile_doctor(self, a):
        return self.set_flags(a, ['doc_name', 'doc_email', 'doc_phone', 'doc_city', 'doc_spec'])

    def r_get_doctor_profile(self, a):
        d = doctor(a['doc_id'])
        return {k: d[k] for k in ('doc_name', 'doc_email', 'doc_phone', 'doc_city', 'doc_spec')}

    # patients, cases and chat
    def r_list_of_patients_by_doc_id(self, a):
        cases = cases_of(a['doc_id'])
        rows = []
        for ptn_id in sorted({c['ptn_id'] for c in cases}):
            p = patient(ptn_id)
            rows.append({'ptn_name': p['ptn_name'], 'email': p['email'], 'ptn_pic': self.url(p['ptn_pic']),
                         'ptn_unique_ptn_id': ptn_id, 'ptn_phone': p['ptn_phone'],
                         'total_ptn': str(len({c['ptn_id'] for c in cases})),
                         'total_open_case': str(sum(c['status'] == '0' for c in cases)),
                         'total_close_case': str(sum(c['status'] == '1' for c in cases)),
                         'no_of_new_messages': str(unread([c for c in cases if c['ptn_id'] == ptn_id]))})
        return {'List_of_patients': rows}

    def r_open_cases_by_ptn_id(self, a):
        rows = []
        for c in cases_of(a['docid']):
            if c['ptn_id'] == a['ptn_id']:
                d, p = doctor(c['doc_id']), patient(c['ptn_id'])
                rows.append({'open_cases_id': c['case_id'], 'doc_name': d['doc_name'], 'doc_id': d['doc_id'],
                             'doc_image': self.url(d['pic']), 'doc_phone': d['doc_phone'], 'pic': self.url(c['pic']),
                             'spec': d['doc_spec'], 'ptn_unique_ptn_id': p['ptn_id'], 'open_cases_general_query': c['query'],
                             'caseid_status': c['status'], 'new_messages_count': str(unread([c])), 'ptn_name': p['ptn_name']})
        return {'open_cases': rows}

    def r_close_case(self, a):
        for c in db['cases']:
            if c['case_id'] == a['open_cases_id']:
                c['status'] = '1'
                return '1'
        return '0'

    def r_chat_by_case_id(self, a):
        rows = []
        for m in db['messages']:
            if m['case_id'] == a['caseid']:
                rows.append({'sender': m['sender'], 'message': m['message'], 'img_url': self.url(m['img']),
                             'audio_url': self.url(m['audio']), 'msg_date': m['msg_date'], 'msg_isRead': m['is_read']})
                if m['sender'] == 'patient':
                    m['is_read'] = '1'
        return {'chat': rows}

    def r_send_message(self, a):
        db['messages'].append({'case_id': a['caseid'], 'sender': 'doctor', 'message': a['message'], 'img': '', 'audio': '',
                               'msg_date': time.strftime('%Y-%m-%d %H:%M'), 'is_read': '0'})
        return '1'

    def r_delete_chat_image(self, a):
        kept = [m for m in db['messages'] if not (m['img'] and a['img_url'].endswith('/' + m['img']))]
        removed = len(db['messages']) - len(kept)
        db['messages'] = kept
        return '1' if removed else '0'

    def r_get_no_of_new_messages(self, a):
        return str(unread(cases_of(a['doc_id'])))

    # announcements, reviews, calls
    def r_anouncement(self, a):
        rows = sorted(db['announcements'], key=lambda n: (n['annouce_date'], int(n['anc_id'])), reverse=True)
        return {'anounncement': rows}

    def r_doc_reviews(self, a):
        return {'reviews': [dict(r, ptn_name=patient(r['ptn_id'])['ptn_name']) for r in reviews_of(a['doc_id'])]}

    def r_video_consult_by_doc_id(self, a):
        return {'video_consult': [{'patient_name': patient(v['ptn_id'])['ptn_name'], 'consult_time': v['consult_time']}
                                  for v in db['consultations'] if v['doc_id'] == a['doc_id']]}

    def r_place_call(self, a):
        n = len(db['calls']) + 1
        db['calls'].append({'notification_id': str(n), 'doc_id': a['doc_id'], 'ptn_id': a['ptn_id'],
                            'consult_time': time.strftime('%Y-%m-%d %H:%M'), 'chat_room': 'room-%d' % n})
        return str(n)

    def r_receive_call_by_doc_id(self, a):
        d = doctor(a['doc_id'])
        rows = []
        for c in db['calls']:
            if c['doc_id'] == a['doc_id'] and int(c['notification_id']) > int(a['last_confernce_id_']):
                p = patient(c['ptn_id'])
                rows.append({'chat_room': 'http://%s/room/%s' % (self.headers['Host'], c['chat_room']),
                             'patient_name': p['ptn_name'], 'doc_name': d['doc_name'], 'patient_id': p['ptn_id'],
                             'consult_time': c['consult_time'], 'notification_id': c['notification_id'],
                             'ptn_pic': self.url(p['ptn_pic']), 'notification_id_': c['notification_id']})
        return {'video_consult': rows}


if __name__ == '__main__':
    load()
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('backend stand-in on http://127.0.0.1:%d/' % server.server_port, flush=True)
    server.serve_forever()
