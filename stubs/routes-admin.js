// Backend stand-in: the back office side, under /admin/ on the http port only (what the real back office would do,
// for tests): enrollment invitations and approvals, alerts, route reassignment, operation reset/cancel/reprogram,
// a late v1 state answer, user changes, what the server received, and a reset of the whole state to the seed.
'use strict';
const crypto = require('crypto');
const st = require('./state');
const { S, fail, need } = st;

const publicUser = ({ password, ...u }) => u;
const userOf = (key) => st.userBy(key) || fail(404, 'USER_NOT_FOUND', `Usuario ${key} no encontrado`);
const opOf = (id) => st.opById(id) || fail(404, 'DELIVERY_NOT_FOUND', `Operación ${id} no encontrada`);
const view = (o) => ({ ...st.dto(o), revision: String(o.$.revision), administrativeRevision: String(o.$.adminRevision),
  statusProtocolVersion: o.$.protocol, proofReceiptId: o.$.proofReceiptId, stateDelay: o.$.stateDelay || 0 });

module.exports = (route) => {
  const admin = (spec, handler) => route(spec, handler, { admin: true });

  admin('GET /admin/health', () => ({ ok: true, pid: process.pid, time: st.now() }));
  admin('POST /admin/reset', () => { st.reset(); return { ok: true }; });
  admin('GET /admin/received', () => S.received);
  admin('GET /admin/operations', () => S.ops.map(view));
  admin('GET /admin/users', () => S.users.map(publicUser));

  admin('POST /admin/enrollment/invitations', (ctx) => {
    const key = ctx.body.company || S.companies[0].host;
    const c = S.companies.find((x) => x.host === key || x.instanceId === key || x.apiUrl === key) || fail(404, 'COMPANY_NOT_FOUND', `Empresa ${key} no encontrada`);
    const user = userOf(ctx.body.username || c.defaultUsername);
    need(user.driverId, 422, 'USER_NOT_DRIVER', 'El usuario no es chofer');
    const invitation = crypto.randomBytes(32).toString('base64url');
    const expiresAt = new Date(Date.now() + (ctx.body.ttlSeconds || 86400) * 1000).toISOString();
    S.invitations[invitation] = { invitation, instanceId: c.instanceId, userId: user.id, expiresAt, requestId: null };
    const qr = JSON.stringify({ v: 1, instanceId: c.instanceId, apiUrl: c.apiUrl, invitation });
    return { invitation, qr, instanceId: c.instanceId, apiUrl: c.apiUrl, userId: user.id, expiresAt };
  });
  admin('GET /admin/enrollment/requests', () => Object.values(S.enrollments).map(({ secretHash, ...e }) => e));
  admin('POST /admin/enrollment/requests/:id/:action', (ctx) => {
    const e = S.enrollments[ctx.params.id] || fail(404, 'REQUEST_NOT_FOUND', 'Solicitud no encontrada');
    const to = { approve: 'APPROVED', reject: 'REJECTED', revoke: 'REVOKED' }[ctx.params.action] || fail(404, 'NOT_FOUND', 'Acción desconocida');
    if (to === 'APPROVED') {
      need(e.status === 'PENDING', 409, 'REQUEST_NOT_PENDING', `La solicitud está ${e.status}`);
      if (ctx.body.username) e.userId = userOf(ctx.body.username).id;
      if (ctx.body.sessionSeconds) e.sessionSeconds = Number(ctx.body.sessionSeconds);
    }
    e.status = to;
    if (to !== 'APPROVED' && S.sessions[e.sessionId]) S.sessions[e.sessionId].revoked = true;
    const { secretHash, ...out } = e;
    return out;
  });

  admin('POST /admin/alerts', (ctx) => {
    const b = ctx.body, user = userOf(b.user || b.username || b.userId), op = b.entityId ? st.opById(b.entityId) : null;
    const payload = { ...(op ? st.eventBase(op) : {}), id: st.uuid(), entityId: b.entityId || null, entityType: b.entityType || (op ? 'delivery' : null),
      message: b.message || 'Alerta operativa', type: b.type || 'operational_alert', severity: b.severity || 'INFO', status: b.status || null, at: st.now() };
    st.emit(user.id, 'operational_alert', payload);
    S.received.alerts.push({ userId: user.id, ...payload });
    return payload;
  });

  admin('POST /admin/routes/:routeId/assign', (ctx) => {
    const user = userOf(ctx.body.driver || ctx.body.username || ctx.body.driverId), { routeId } = ctx.params;
    need(user.driverId, 422, 'USER_NOT_DRIVER', 'El usuario no es chofer');
    const ops = S.ops.filter((o) => o.dto.routeId === routeId);
    need(ops.length, 404, 'ROUTE_NOT_FOUND', 'Ruta sin operaciones');
    const previous = new Set(ops.map((o) => o.dto.driverId).filter((d) => d !== user.driverId));
    for (const o of ops) {
      o.dto.driverId = user.driverId;
      if (o.dto.shipment) o.dto.shipment.driverId = user.driverId;
      o.$.revision += 1;
      o.$.updatedAt = st.now();
    }
    st.emit(user.id, 'route_assigned', { ...st.eventBase(ops[0]), routeId, at: st.now() });
    previous.forEach((d) => st.emitToDriver(d, 'operational_alert', { id: st.uuid(), entityId: null, entityType: 'route', type: 'route_unassigned',
      severity: 'WARNING', message: 'Una ruta se reasignó a otro chofer. Actualiza Mis operaciones.', status: null, at: st.now() }));
    return { routeId, driverId: user.driverId, operations: ops.map((o) => o.dto.id) };
  });

  admin('POST /admin/operations/:id/:action', (ctx) => {
    const op = opOf(ctx.params.id), b = ctx.body, action = ctx.params.action;
    if (action === 'reset') {
      st.setStatus([op], b.status || 'ASIGNADO', { admin: true, notify: false });
      Object.assign(op.$, { proof: null, proofReceiptId: null, proofClientId: null, evidenceInvalidated: true, resetVersion: st.uuid() });
      st.emitToDriver(op.dto.driverId, 'operation_reset_by_admin', { ...st.eventBase(op), status: op.dto.estatus });
    } else if (action === 'cancel') {
      st.setStatus([op], 'CANCELADA', { admin: true, notify: false });
      st.emitToDriver(op.dto.driverId, 'delivery_cancelled', { ...st.eventBase(op), status: 'CANCELADA' });
    } else if (action === 'reprogram') {
      st.setStatus([op], 'REPROGRAMADO', { admin: true, notify: false });
      st.emitToDriver(op.dto.driverId, 'delivery_reprogrammed', { ...st.eventBase(op), status: 'REPROGRAMADO', comment: b.comment || null });
    } else if (action === 'state-delay') {
      op.$.stateDelay = Number(b.millis) || 0;
    } else if (action === 'status') {
      need(typeof b.status === 'string' && b.status, 400, 'STATUS_REQUIRED', 'Falta el estatus');
      st.setStatus([op], b.status, { admin: true });
    } else fail(404, 'NOT_FOUND', 'Acción desconocida');
    return view(op);
  });

  admin('PATCH /admin/users/:id', (ctx) => {
    const user = userOf(ctx.params.id);
    for (const k of ['active', 'trackingAllowed', 'trackingRequiredEnabled', 'timezone', 'weeklySchedule', 'password']) if (k in ctx.body) user[k] = ctx.body[k];
    if (!user.active) st.disconnectUser(user.id);
    return publicUser(user);
  });
  admin('POST /admin/users/:id/deactivate', (ctx) => {
    const user = userOf(ctx.params.id);
    user.active = false;
    st.disconnectUser(user.id);
    return publicUser(user);
  });
};
