// Backend stand-in: the in-memory state of the app's backend (users, operations, receipts, sessions), seeded from
// seed.json, plus the small helpers the routes share (JWT, UUIDs, hashes, errors, the DeliveryApiDto view, events).
'use strict';
const crypto = require('crypto');
const fs = require('fs');
const Busboy = require('busboy');
const path = require('path');

const SEED = path.join(__dirname, 'seed.json');
const FINAL = new Set(['ENTREGADO', 'PARCIAL', 'NO_ENTREGADO', 'REPROGRAMADO', 'CANCELADA', 'CANCELADO', 'COMPLETADO',
  'MATERIAL_REVISADO_OK', 'MATERIAL_INCOMPLETO', 'NO_RECOLECTADO']);
const DRIVER_STATUSES = new Set(['EN_RUTA', 'LLEGANDO', 'ENTREGADO', 'PARCIAL', 'NO_ENTREGADO', 'REPROGRAMADO']);
const UUID_RE = /^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$/;
const DEC_RE = /^(0|[1-9][0-9]*)$/;

class HttpError extends Error {
  constructor(status, code, message, extra) { super(message || code); Object.assign(this, { status, code, extra }); }
}
const fail = (status, code, message, extra) => { throw new HttpError(status, code, message, extra); };
const need = (cond, status, code, message) => { if (!cond) fail(status, code, message); };

const S = {}; // the whole state; reset() refills it
const listeners = []; // (userId, event, payload) => void, registered by the socket layer

function reset() {
  const seed = JSON.parse(fs.readFileSync(SEED, 'utf8'));
  for (const k of Object.keys(S)) delete S[k];
  Object.assign(S, {
    config: seed,
    users: seed.users.map((u) => ({ ...u })),
    vehicles: Object.fromEntries(seed.vehicles.map((v) => [v.id, v])),
    companies: seed.companies.map((c) => ({ ...c, apiUrl: `https://${c.host}/api/` })),
    ops: seed.operations.map((raw) => {
      const { statusProtocolVersion = 1, ...dto } = JSON.parse(JSON.stringify(raw));
      return { dto, $: { revision: 1, adminRevision: 0, protocol: statusProtocolVersion, proof: null, proofReceiptId: null,
        proofClientId: null, updatedAt: now() } };
    }),
    files: {}, // stored proof files by id
    received: { statuses: [], proofs: [], locations: [], alerts: [] },
    receipts: {}, // operations v1: key -> { hash, http, ack }
    gps: { sources: {}, generation: {}, registrations: {}, bindings: {}, receipts: {}, revision: {}, latest: {}, last: {} },
    invitations: {}, enrollments: {}, sessions: {}, sessionCommands: {},
  });
}

const now = () => new Date().toISOString();
const uuid = () => crypto.randomUUID();
const sha256 = (b) => crypto.createHash('sha256').update(b).digest('hex');
const b64u = (b) => Buffer.from(b).toString('base64url');
const isUuid = (v) => typeof v === 'string' && UUID_RE.test(v);
const isDec = (v) => typeof v === 'string' && DEC_RE.test(v);

// Name-based UUID v5 (SHA-1), as OperationReceiptIdentity.v5 computes it.
function uuidV5(name, ns = '6ba7b811-9dad-11d1-80b4-00c04fd430c8') {
  const h = crypto.createHash('sha1').update(Buffer.from(ns.replace(/-/g, ''), 'hex')).update(name, 'utf8').digest();
  h[6] = (h[6] & 0x0f) | 0x50; h[8] = (h[8] & 0x3f) | 0x80;
  const x = h.subarray(0, 16).toString('hex');
  return `${x.slice(0, 8)}-${x.slice(8, 12)}-${x.slice(12, 16)}-${x.slice(16, 20)}-${x.slice(20)}`;
}
const receiptId = (owner, kind, type, opId, client) =>
  uuidV5(`["ssil-operation-command-receipt",1,"${owner}","${kind}","${type}","${opId}","${client}"]`);

// HS256 JWT; the app only reads the claims, the server checks the signature and exp.
function signJwt(claims) {
  const body = `${b64u(JSON.stringify({ alg: 'HS256', typ: 'JWT' }))}.${b64u(JSON.stringify(claims))}`;
  return `${body}.${crypto.createHmac('sha256', S.config.jwtSecret).update(body).digest('base64url')}`;
}
function verifyJwt(token) {
  const parts = String(token || '').split('.');
  if (parts.length !== 3) return null;
  const sig = crypto.createHmac('sha256', S.config.jwtSecret).update(`${parts[0]}.${parts[1]}`).digest();
  const got = Buffer.from(parts[2], 'base64url');
  if (got.length !== sig.length || !crypto.timingSafeEqual(got, sig)) return null;
  try {
    const claims = JSON.parse(Buffer.from(parts[1], 'base64url').toString('utf8'));
    return typeof claims.exp === 'number' && claims.exp > Date.now() / 1000 ? claims : null;
  } catch { return null; }
}

const userBy = (key) => S.users.find((u) => u.id === key || u.username === key || (key && u.driverId === key));
const opType = (op) => (op.dto.operationType === 'PICKUP' || op.dto.type === 'PICKUP' || op.dto.pickupId ? 'PICKUP' : 'DELIVERY');
const opId = (op) => (opType(op) === 'PICKUP' ? op.dto.pickupId || op.dto.id : op.dto.id);
const opById = (id) => S.ops.find((o) => o.dto.id === id || o.dto.pickupId === id);
const opByKey = (type, id) => S.ops.find((o) => opType(o) === type && opId(o) === id);
const isClosed = (op) => FINAL.has(op.dto.estatus);
// The operations a command on `op` moves together: its logistics group, or itself.
const groupOf = (op) => {
  const g = op.dto.logisticsGroup && op.dto.logisticsGroup.id;
  return g ? S.ops.filter((o) => o.dto.logisticsGroup && o.dto.logisticsGroup.id === g) : [op];
};
const sortOps = (ops) => [...ops].sort((a, b) => (opType(a) + opId(a) < opType(b) + opId(b) ? -1 : 1));

// The DeliveryApiDto the app parses: the seed's static part plus the live fields.
function dto(op) {
  const d = op.dto, $ = op.$, driver = S.users.find((u) => u.driverId && u.driverId === d.driverId);
  return {
    ...d,
    isActiveStop: d.estatus === 'EN_RUTA' || d.estatus === 'LLEGANDO',
    drivers: driver ? { id: driver.driverId, nombre: `${driver.firstName} ${driver.lastName}`, telefono: driver.phone || null } : null,
    vehicles: S.vehicles[d.vehicleId] || null,
    proof: $.proof,
    isClosed: isClosed(op),
    evidenceCurrent: $.proof ? !$.evidenceInvalidated : null,
    evidenceInvalidated: $.evidenceInvalidated || null,
    resetVersion: $.resetVersion || null,
    lastAdminInterventionAt: $.lastAdminInterventionAt || null,
    operationVersion: String($.revision),
    updatedAt: $.updatedAt,
  };
}

// The common fields of the realtime events (DefaultNotificationRepository reads them).
function eventBase(op) {
  const d = op.dto, pickup = opType(op) === 'PICKUP';
  return { deliveryId: d.id, operationId: opId(op), pickupId: pickup ? opId(op) : null, operationType: opType(op),
    type: opType(op), displayFolio: d.displayFolio || null, deliveryLabel: d.deliveryLabel || null,
    partialDeliveryIndex: d.isPartialDelivery || d.partialDeliveryIndex > 1 ? d.partialDeliveryIndex : null, customerName: d.orders?.customers?.nombre || null,
    routeId: d.routeId || null, at: now() };
}
// Null fields are left out: the app reads payloads with JSONObject.optString, which turns a JSON null into "null".
const emit = (userId, event, payload) => {
  const clean = Object.fromEntries(Object.entries(payload).filter(([, v]) => v !== null && v !== undefined));
  listeners.forEach((l) => l(userId, event, clean));
};
const emitToDriver = (driverId, event, payload) => { const u = userBy(driverId); if (u) emit(u.id, event, payload); };

// Moves the status of `ops` and advances their revisions, as any status change does; returns the ops' new revisions.
function setStatus(ops, status, { admin = false, notify = true } = {}) {
  const at = now();
  for (const op of ops) {
    op.dto.estatus = status;
    op.$.revision += 1;
    op.$.updatedAt = at;
    if (op.dto.shipment) op.dto.shipment.status = status;
    if (admin) { op.$.adminRevision = op.$.revision; op.$.lastAdminInterventionAt = at; }
    else { op.$.evidenceInvalidated = false; op.$.lastAdminInterventionAt = null; op.$.resetVersion = null; }
    if (notify) emitToDriver(op.dto.driverId, 'delivery_status_updated', { ...eventBase(op), status });
  }
}

// The business rules of a driver's status change; returns null or [code, message] (the app's error codes).
function refuseStatus(user, op, status, semantic) {
  if (op.dto.driverId !== user.driverId) return ['DRIVER_NOT_ASSIGNED', 'La operación no está asignada a este chofer'];
  if (isClosed(op)) return ['DELIVERY_ALREADY_CLOSED', 'La operación ya está cerrada'];
  if (!DRIVER_STATUSES.has(status)) return ['STATUS_NOT_ALLOWED', `Estado ${status} no permitido para el chofer`];
  if (status === 'REPROGRAMADO' && !String(semantic.reason || '').trim()) return ['STATUS_NOT_ALLOWED', 'Falta el motivo'];
  const pay = op.dto.payment;
  if ((status === 'ENTREGADO' || status === 'PARCIAL') && pay && pay.requiresCollectionBeforeSignature &&
    semantic.collectPaymentAcknowledged !== true) return ['STATUS_NOT_ALLOWED', 'Falta confirmar el cobro'];
  return null;
}

// Stores what a driver sent with a status change (for the admin read side) and applies collected quantities.
function recordStatus(user, op, status, semantic, via) {
  for (const item of semantic.actualCollectedItems || []) {
    const it = (op.dto.shipmentItems || []).find((i) => (item.pickupItemId && i.pickupItemId === item.pickupItemId) ||
      (item.purchaseOrderItemId && i.purchaseOrderItemId === item.purchaseOrderItemId) || (item.itemKey && i.itemKey === item.itemKey));
    if (it) it.actualCollectedQuantity = item.actualCollectedQuantity;
  }
  S.received.statuses.push({ at: now(), via, userId: user.id, deliveryId: op.dto.id, operationType: opType(op),
    operationId: opId(op), status, ...semantic });
}

// Reads a multipart/form-data request: text fields and files (kept in memory), at most maxTotal file bytes.
function multipart(req, maxTotal = 50 * 1024 * 1024) {
  return new Promise((resolve, reject) => {
    let bb;
    try { bb = Busboy({ headers: req.headers, limits: { fileSize: maxTotal + 1, fieldSize: 1 << 20 } }); }
    catch { return reject(new HttpError(400, 'MULTIPART_REQUIRED', 'Se esperaba multipart/form-data')); }
    const fields = {}, files = [];
    let total = 0, tooBig = false;
    bb.on('field', (name, value) => { fields[name] = value; });
    bb.on('file', (field, stream, info) => {
      const chunks = [];
      stream.on('data', (c) => { total += c.length; if (total > maxTotal) tooBig = true; else chunks.push(c); });
      stream.on('end', () => files.push({ field, filename: info.filename, mimeType: info.mimeType, data: Buffer.concat(chunks) }));
    });
    bb.on('error', () => reject(new HttpError(400, 'MULTIPART_INVALID', 'Multipart no válido')));
    bb.on('close', () => (tooBig ? reject(new HttpError(413, 'PAYLOAD_TOO_LARGE', 'La evidencia supera el límite')) : resolve({ fields, files })));
    req.pipe(bb);
  });
}

module.exports = { multipart, S, reset, listeners, HttpError, fail, need, now, uuid, sha256, b64u, isUuid, isDec, uuidV5, receiptId,
  signJwt, verifyJwt, userBy, opType, opId, opById, opByKey, isClosed, groupOf, sortOps, dto, eventBase, emit,
  emitToDriver, setStatus, refuseStatus, recordStatus, FINAL };
