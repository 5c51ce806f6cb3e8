// Backend stand-in for the driver app's servers, on this machine only: the app's own API on http://127.0.0.1:18886/api/
// and the company hosts https://tenant-a.example/api/ and https://tenant-b.example/api/ (port 443), REST and socket.io
// (namespace /logistics) on the same ports, plus an admin side under /admin/ on the http port. Entry point.
// Env: STUB_HTTP_PORT (18886), STUB_HTTPS_PORT (443, 0 = off), STUB_TLS_DIR (run/tls), STUB_HOST (127.0.0.1).
'use strict';
const fs = require('fs');
const http = require('http');
const https = require('https');
const path = require('path');
const { execFileSync } = require('child_process');
const { Server } = require('socket.io');
const st = require('./state');

const HOST = process.env.STUB_HOST || '127.0.0.1';
const HTTP_PORT = Number(process.env.STUB_HTTP_PORT || 18886);
const HTTPS_PORT = Number(process.env.STUB_HTTPS_PORT ?? 443);
const TLS_DIR = process.env.STUB_TLS_DIR || path.join(__dirname, 'run', 'tls');
const { S, fail } = st;

// ---- routing -------------------------------------------------------------------------------------------------
const routes = [];
function route(spec, handler, opts = {}) {
  const [method, pattern] = spec.split(' ');
  const names = [];
  const re = new RegExp(`^${pattern.replace(/:(\w+)/g, (_, n) => { names.push(n); return '([^/]+)'; })}$`);
  routes.push({ method, re, names, handler, opts });
}
[require('./routes-app'), require('./routes-v1'), require('./routes-admin')].forEach((r) => r(route, { auth, company }));

// The company a request reaches, from its Host (only on the TLS port).
function company(req) {
  if (!req.socket.encrypted) return null;
  const host = String(req.headers.host || '').replace(/:\d+$/, '').toLowerCase();
  return S.companies.find((c) => c.host === host) || null;
}

// The caller of a request or socket: a password-login JWT, or a device-session JWT valid for this company.
function principal(token, comp) {
  const claims = st.verifyJwt(token);
  if (!claims) fail(401, 'UNAUTHORIZED', 'Sesión inválida o vencida');
  if (claims.sessionKind) {
    const session = S.sessions[claims.deviceSessionId], enrollment = S.enrollments[claims.deviceEnrollmentId];
    if (!session || session.revoked || !enrollment || enrollment.status !== 'APPROVED' || !comp || claims.aud !== comp.apiUrl ||
      Date.parse(session.expiresAt) <= Date.now()) fail(401, 'UNAUTHORIZED', 'Sesión de dispositivo no válida');
  }
  const user = S.users.find((u) => u.id === claims.sub);
  if (!user) fail(401, 'UNAUTHORIZED', 'Usuario desconocido');
  return { user, claims };
}
function auth(ctx, { allowInactive = false } = {}) {
  const m = /^Bearer\s+(\S+)$/i.exec(ctx.req.headers.authorization || '');
  if (!m) fail(401, 'UNAUTHORIZED', 'Falta el token');
  const p = principal(m[1], ctx.company);
  if (!p.user.active && !allowInactive) fail(403, 'USER_INACTIVE', 'Usuario inactivo');
  return p.user;
}

function readBody(req, limit) {
  return new Promise((resolve, reject) => {
    const chunks = []; let size = 0;
    req.on('data', (c) => { size += c.length; if (size > limit) { reject(new st.HttpError(413, 'PAYLOAD_TOO_LARGE')); req.destroy(); } else chunks.push(c); });
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://stand-in');
  const send = (status, body, headers = {}) => {
    const buf = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body));
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': buf.length, ...headers });
    res.end(buf);
  };
  try {
    const comp = company(req);
    const found = routes.map((r) => ({ r, m: r.re.exec(url.pathname) })).filter((x) => x.m);
    const hit = found.find((x) => x.r.method === req.method);
    if (!hit) fail(found.length ? 405 : 404, found.length ? 'METHOD_NOT_ALLOWED' : 'NOT_FOUND', `${req.method} ${url.pathname}`);
    if (hit.r.opts.admin && req.socket.encrypted) fail(404, 'NOT_FOUND');
    const ctx = { req, res, url, company: comp, params: {} };
    hit.r.names.forEach((n, i) => { ctx.params[n] = decodeURIComponent(hit.m[i + 1]); });
    if (!/multipart\//i.test(req.headers['content-type'] || '') && req.method !== 'GET') {
      ctx.raw = (await readBody(req, hit.r.opts.limit || 1 << 20)).toString('utf8');
      if (ctx.raw.trim()) { try { ctx.body = JSON.parse(ctx.raw); } catch { fail(400, 'INVALID_JSON', 'Cuerpo JSON no válido'); } }
    }
    ctx.body = ctx.body ?? {};
    const out = await hit.r.handler(ctx);
    if (out && out.$raw) send(out.status || 200, out.$raw, out.headers);
    else if (out && out.$status) send(out.$status, out.body);
    else send(200, out ?? {});
  } catch (e) {
    if (!(e instanceof st.HttpError)) console.error(e);
    const status = e instanceof st.HttpError ? e.status : 500;
    if (!res.headersSent) send(status, { code: e.code || 'INTERNAL', message: e.message, ...(e.extra || {}) });
  }
}

// ---- socket.io: namespace /logistics, auth.token checked, one room per user --------------------------------
const ios = [];
function attachSockets(server) {
  const io = new Server(server, { serveClient: false, cors: { origin: false } });
  io.of('/logistics').use((socket, next) => {
    try {
      const { user } = principal(socket.handshake.auth && socket.handshake.auth.token, company(socket.request));
      if (!user.active) fail(403, 'USER_INACTIVE');
      socket.data.userId = user.id;
      socket.join(`user:${user.id}`);
      next();
    } catch (e) { next(new Error(e.code || 'UNAUTHORIZED')); }
  });
  ios.push(io);
}
st.listeners.push((userId, event, payload) => ios.forEach((io) => io.of('/logistics').to(`user:${userId}`).emit(event, payload)));
st.disconnectUser = (userId) => ios.forEach((io) => io.of('/logistics').in(`user:${userId}`).disconnectSockets(true));

// ---- start ------------------------------------------------------------------------------------------------
st.reset();
const plain = http.createServer(handle);
attachSockets(plain);
plain.listen(HTTP_PORT, HOST, () => console.log(`stand-in http://${HOST}:${HTTP_PORT}`));
if (HTTPS_PORT) {
  const key = path.join(TLS_DIR, 'key.pem'), cert = path.join(TLS_DIR, 'cert.pem');
  if (!fs.existsSync(key) || !fs.existsSync(cert)) execFileSync('sh', [path.join(__dirname, 'prepare.sh')], { stdio: 'inherit' });
  const secure = https.createServer({ key: fs.readFileSync(key), cert: fs.readFileSync(cert) }, handle);
  attachSockets(secure);
  secure.listen(HTTPS_PORT, HOST, () => console.log(`stand-in https://${HOST}:${HTTPS_PORT} (${S.companies.map((c) => c.host).join(', ')})`));
}
