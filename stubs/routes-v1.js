// Backend stand-in: the app's versioned protocols. GPS v1 (data/gps: capabilities, source registration, uploads with
// the acks GpsAckParser checks), operations v1 (data/status: capabilities, state, status and proof commands, receipt
// lookup, receiptId and payloadHash as the app computes them) and enrollment with device sessions (data/enrollment).
'use strict';
const crypto = require('crypto');
const st = require('./state');
const { S, fail, need, isUuid, isDec } = st;

const iso = (ms) => new Date(ms).toISOString();
const DAY = 86400000;
const SECRET_RE = /^[A-Za-z0-9_-]{43}$/;
const isUuid4 = (v) => isUuid(v) && v[14] === '4' && '89ab'.includes(v[19]);
const bitsToDouble = (hex) => Buffer.from(hex, 'hex').readDoubleBE(0);
const trackingAllowed = (u) => !!u.active && u.trackingAllowed !== false;

// Whether a moment falls inside the user's weekly schedule (start inclusive, end exclusive, in the user's zone).
function withinSchedule(user, ms) {
  if (!user.weeklySchedule) return true;
  let parts;
  try {
    parts = Object.fromEntries(new Intl.DateTimeFormat('en-US', { timeZone: user.timezone || 'America/Mexico_City', weekday: 'long',
      hour: '2-digit', minute: '2-digit', hourCycle: 'h23' }).formatToParts(new Date(ms)).map((p) => [p.type, p.value]));
  } catch { return true; }
  const day = user.weeklySchedule[parts.weekday.toLowerCase()], hhmm = `${parts.hour}:${parts.minute}`;
  return !!(day && day.enabled && day.start <= hhmm && hhmm < day.end);
}

// The canonical text the app hashed (payloadHash): the routing keys, then the wire's members in order, without the
// client id member. Works on the raw text so numbers keep the app's (Moshi's) spelling.
function canonicalOf(raw, kind, type, id, clientKey, wire) {
  const member = `"${clientKey}":${JSON.stringify(wire[clientKey])}`;
  const body = raw.includes(`${member},`) ? raw.replace(`${member},`, '') : raw.replace(`,${member}`, '').replace(member, '');
  const head = `{"version":1,"commandKind":"${kind}","operationType":"${type}","operationId":"${id}"`;
  return head + (body.trim() === '{}' ? '}' : `,${body.trim().slice(1)}`);
}

module.exports = (route, { auth }) => {
  // ---- GPS v1 --------------------------------------------------------------------------------------------
  route('GET /api/drivers/location/capabilities', (ctx) => {
    const u = auth(ctx), src = S.gps.sources[u.id];
    return { gps: { enabled: true, durableReceipts: true, sourceFencing: true, legacyRoomIdentity: true, contractVersions: [1],
      uploadPath: '/api/drivers/location/v1', sourcePath: '/api/drivers/location/v1/sources', queuePolicy: 'LATEST_ONLY_WITH_PROTECTED_LEGACY',
      activeSource: src ? { installationId: src.installationId, bootCount: src.bootCount, generation: src.generation } : null,
      trackingPolicy: { evaluatedAt: st.now(), allowed: trackingAllowed(u) } } };
  });

  route('POST /api/drivers/location/v1/sources', (ctx) => {
    const u = auth(ctx), b = ctx.body;
    need(isUuid(b.registrationId) && isUuid(b.installationId) && ['ACTIVATE', 'HISTORY_ONLY'].includes(b.mode) &&
      ['bootCount', 'minElapsedNanos', 'requestedAtMillis', 'expectedActiveGeneration'].every((k) => isDec(b[k])), 422, 'SOURCE_REQUEST_INVALID');
    const key = JSON.stringify([u.id, b.installationId, b.bootCount, b.minElapsedNanos, b.requestedAtMillis, b.expectedActiveGeneration, b.mode]);
    const prior = S.gps.registrations[b.registrationId];
    if (prior) { if (prior.key !== key) fail(409, 'REGISTRATION_CONFLICT'); return prior.ack; }
    const active = S.gps.sources[u.id];
    if (b.mode === 'ACTIVATE' && b.expectedActiveGeneration !== (active ? active.generation : '0')) fail(409, 'SOURCE_GENERATION_MISMATCH');
    const generation = String((S.gps.generation[u.id] || 0) + 1), t = Date.now();
    S.gps.generation[u.id] = Number(generation);
    const ack = { contractVersion: 1, registrationId: b.registrationId, installationId: b.installationId, bootCount: b.bootCount,
      minElapsedNanos: b.minElapsedNanos, mode: b.mode, bindingId: st.uuid(), generation, registeredAt: iso(t), retainUntil: iso(t + 91 * DAY) };
    S.gps.bindings[ack.bindingId] = { userId: u.id, ...ack };
    if (b.mode === 'ACTIVATE') S.gps.sources[u.id] = { installationId: b.installationId, bootCount: b.bootCount, generation, bindingId: ack.bindingId };
    S.gps.registrations[b.registrationId] = { key, ack };
    return ack;
  });

  route('POST /api/drivers/location/v1', (ctx) => {
    const u = auth(ctx), w = ctx.body, legacy = w.identityVersion === 0, m = w.measurement || {}, o = w.original || {};
    need(w.contractVersion === 1 && (legacy ? w.origin === 'ROOM15' && /^c0:[0-9a-f]{64}$/.test(w.clientLocationId) && Date.parse(o.timestampIso) > 0
      : w.identityVersion === 1 && /^c1:[0-9a-f]{64}$/.test(w.clientLocationId) && /^m1:[0-9a-f]{64}$/.test(w.measurementId) &&
        isUuid(m.installationId) && ['bootCount', 'timeMillis', 'elapsedRealtimeNanos'].every((k) => isDec(m[k])) &&
        /^[0-9a-f]{16}$/.test(m.latitudeBits) && /^[0-9a-f]{16}$/.test(m.longitudeBits)), 422, 'LOCATION_ENVELOPE_INVALID');
    if (w.ownerUserId !== u.id) fail(422, 'OWNER_MISMATCH');
    if (w.driverId !== u.driverId) fail(422, 'DRIVER_MISMATCH');
    const { transport, ...content } = w, key = `${u.id}|${w.clientLocationId}`, prior = S.gps.receipts[key];
    if (prior) {
      if (prior.body !== JSON.stringify(content)) fail(409, 'PAYLOAD_CONFLICT');
      return { ...prior.ack, duplicate: true, outcome: 'DUPLICATE_REPLAY', promotionAppliedThisRequest: false };
    }
    let outcome = 'NEW_APPLIED', reason = null;
    const stale = (r) => { outcome = 'STALE_ACCEPTED_NOT_PROMOTED'; reason = r; };
    if (legacy) stale('LEGACY_NO_MONOTONIC_TIME');
    else {
      const binding = S.gps.bindings[transport && transport.sourceBindingId], active = S.gps.sources[u.id], latest = S.gps.latest[u.id];
      if (!binding || binding.userId !== u.id || binding.installationId !== m.installationId || binding.bootCount !== m.bootCount) {
        fail(409, 'SOURCE_REGISTRATION_REQUIRED');
      }
      const op = w.operationType === 'DELIVERY' ? st.opById(w.deliveryId) : w.operationType === 'PICKUP' ? st.opByKey('PICKUP', w.pickupId) : null;
      const sameSource = latest && latest.installationId === m.installationId && latest.bootCount === m.bootCount;
      if (!trackingAllowed(u)) [outcome, reason] = ['REJECTED', 'TRACKING_DISABLED'];
      else if (!withinSchedule(u, Number(m.timeMillis))) [outcome, reason] = ['OUTSIDE_SCHEDULE', 'OUTSIDE_SCHEDULE'];
      else if (binding.mode === 'ACTIVATE' && (!active || active.bindingId !== binding.bindingId)) [outcome, reason] = ['REJECTED', 'SOURCE_SUPERSEDED'];
      else if (binding.mode !== 'ACTIVATE') stale('INACTIVE_SOURCE');
      else if (BigInt(m.elapsedRealtimeNanos) < BigInt(binding.minElapsedNanos)) stale('PRE_ACTIVATION_SAMPLE');
      else if (op && st.isClosed(op)) stale('CLOSED_CONTEXT');
      else if (latest && (sameSource ? BigInt(m.elapsedRealtimeNanos) <= BigInt(latest.elapsed) : Number(m.timeMillis) <= latest.timeMillis)) stale('OLDER_ORDER_KEY');
    }
    const accepted = outcome === 'NEW_APPLIED' || outcome === 'STALE_ACCEPTED_NOT_PROMOTED', promoted = outcome === 'NEW_APPLIED';
    const measuredAt = legacy ? Date.parse(o.timestampIso) : Number(m.timeMillis);
    const at = legacy ? { lat: o.latitude, lng: o.longitude } : { lat: bitsToDouble(m.latitudeBits), lng: bitsToDouble(m.longitudeBits) };
    if (promoted) {
      S.gps.latest[u.id] = { installationId: m.installationId, bootCount: m.bootCount, elapsed: m.elapsedRealtimeNanos, timeMillis: measuredAt };
      S.gps.last[u.id] = at;
    }
    const t = Date.now();
    const ack = { contractVersion: 1, identityVersion: legacy ? 0 : 1, clientLocationId: w.clientLocationId, receiptStatus: 'COMMITTED',
      pendingDisposition: 'RETIRE', receiptId: st.uuid(), measurementAt: iso(measuredAt), receivedAt: iso(t), receiptRetainUntil: iso(t + 9 * DAY),
      accepted, wasPromotedAsCurrent: promoted, duplicate: false, pauseTracking: !accepted, outcome, originalOutcome: outcome, reason,
      promotionAppliedThisRequest: promoted,
      code: { NEW_APPLIED: 'LOCATION_APPLIED', STALE_ACCEPTED_NOT_PROMOTED: 'LOCATION_STALE', REJECTED: 'LOCATION_REJECTED', OUTSIDE_SCHEDULE: 'LOCATION_OUTSIDE_OPERATIONAL_HOURS' }[outcome],
      revision: accepted ? String((S.gps.revision[u.id] = (S.gps.revision[u.id] || 0) + 1)) : null };
    S.gps.receipts[key] = { body: JSON.stringify(content), ack };
    S.received.locations.push({ at: ack.receivedAt, userId: u.id, ...at, outcome, reason, revision: ack.revision, envelope: w });
    return ack;
  });

  // ---- operations v1 -------------------------------------------------------------------------------------
  const rowsOf = (op, field) => st.sortOps(st.groupOf(op)).map((o) => ({ operationType: st.opType(o), operationId: st.opId(o), [field]: String(o.$.revision) }));
  function v1Op(ctx, user, { assigned = true } = {}) {
    const { type, id } = ctx.params;
    need(['DELIVERY', 'PICKUP'].includes(type) && isUuid(id), 400, 'INVALID_OPERATION');
    const op = st.opByKey(type, id);
    if (assigned && !op) fail(404, 'DELIVERY_NOT_FOUND');
    if (assigned && op.dto.driverId !== user.driverId) fail(403, 'DRIVER_NOT_ASSIGNED');
    return op;
  }
  // Receipts are kept per owner, kind, operation and client id; a repeat with the same payload replays the receipt.
  function command(ctx, user, kind, clientId, raw, wire, apply) {
    const { type, id } = ctx.params, hash = st.sha256(canonicalOf(raw, kind, type, id, kind === 'PROOF' ? 'clientProofId' : 'clientCommandId', wire));
    const key = [user.id, kind, type, id, clientId].join('|'), prior = S.receipts[key];
    const head = { protocolVersion: 1, clientCommandId: clientId, operationType: type, operationId: id, receiptId: st.receiptId(user.id, kind, type, id, clientId) };
    if (prior && prior.hash !== hash) return { $status: 409, body: { ...head, result: 'CONFLICT' } };
    if (prior) return { $status: prior.http, body: prior.http === 200 ? { ...prior.ack, result: 'REPLAYED' } : prior.ack };
    const op = st.opByKey(type, id), group = st.groupOf(op), sent = new Map((wire.affectedOperations || []).map((a) => [`${a.operationType}/${a.operationId}`, a.expectedRevision]));
    const stale = wire.expectedRevision !== String(op.$.revision) || sent.size !== group.length ||
      group.some((o) => sent.get(`${st.opType(o)}/${st.opId(o)}`) !== String(o.$.revision));
    let http = 409, ack;
    const result = stale ? 'STALE' : op.$.protocol !== 1 ? 'REJECTED' : apply(op, group, head);
    if (typeof result === 'string') ack = { ...head, result };
    else [http, ack] = [200, { ...head, result: 'APPLIED', ...result }];
    S.receipts[key] = { hash, http, ack };
    return { $status: http, body: ack };
  }

  route('GET /api/operations/v1/capabilities', (ctx) => {
    auth(ctx);
    return { protocolVersion: 1, canonicalVersion: 1, statusSupported: true, enrollmentAutomatic: false, ...S.config.operationsV1 };
  });

  route('GET /api/operations/v1/:type/:id/state', async (ctx) => {
    const op = v1Op(ctx, auth(ctx)), delay = op.$.stateDelay;
    const state = { protocolVersion: 1, operationType: ctx.params.type, operationId: ctx.params.id, status: op.dto.estatus, statusProtocolVersion: op.$.protocol,
      revision: String(op.$.revision),
      affectedOperations: st.sortOps(st.groupOf(op)).map((o) => ({ operationType: st.opType(o), operationId: st.opId(o), status: o.dto.estatus,
        statusProtocolVersion: o.$.protocol, revision: String(o.$.revision), administrativeRevision: String(o.$.adminRevision) })) };
    // A delay set on the admin side holds this answer back once, as a slow connection would.
    op.$.stateDelay = 0;
    if (delay) await new Promise((resolve) => setTimeout(resolve, delay));
    return state;
  });

  route('POST /api/operations/v1/:type/:id/status-commands', (ctx) => {
    const u = auth(ctx), w = ctx.body;
    v1Op(ctx, u);
    need(isUuid4(w.clientCommandId) && isDec(w.expectedRevision) && Array.isArray(w.affectedOperations) && typeof w.estatus === 'string' &&
      w.estatus.trim() && (w.proofReceiptId == null || isUuid(w.proofReceiptId)), 400, 'INVALID_COMMAND');
    const { clientCommandId, expectedRevision, affectedOperations, predecessorCommandId, proofReceiptId, estatus, ...semantic } = w;
    return command(ctx, u, 'STATUS', clientCommandId, ctx.raw, w, (op, group) => {
      if (['ENTREGADO', 'PARCIAL'].includes(estatus) && (!proofReceiptId || proofReceiptId !== op.$.proofReceiptId)) return 'REJECTED';
      if (st.refuseStatus(u, op, estatus, semantic)) return 'REJECTED';
      const previousRevision = String(op.$.revision), changed = op.dto.estatus !== estatus;
      st.recordStatus(u, op, estatus, { ...semantic, clientCommandId, proofReceiptId: proofReceiptId || null }, 'v1');
      st.setStatus(group, estatus, { notify: changed });
      return { applied: { requestedStatus: estatus, previousRevision, revision: String(op.$.revision), changed, status: op.dto.estatus,
        appliedAt: st.now(), affectedOperations: rowsOf(op, 'revision') } };
    });
  });

  route('POST /api/operations/v1/:type/:id/proof-commands', async (ctx) => {
    const u = auth(ctx);
    v1Op(ctx, u);
    const { fields, files: all } = await st.multipart(ctx.req);
    const files = all.filter((f) => f.field !== 'command');
    const raw = fields.command ?? all.find((f) => f.field === 'command')?.data.toString('utf8');
    let w;
    try { w = JSON.parse(raw); } catch { fail(400, 'INVALID_COMMAND'); }
    need(isUuid4(w.clientProofId) && isDec(w.expectedRevision) && Array.isArray(w.affectedOperations) && Array.isArray(w.files) &&
      w.confirmation === true && typeof w.receiverName === 'string' && w.receiverName.trim(), 400, 'INVALID_COMMAND');
    // Each declared file must arrive as its part (photos: photo-<order>, signature: signature-0) with that size and SHA-256.
    const parts = new Map(files.map((f) => [`${f.field}/${f.filename}`, f]));
    const assets = [...w.files].sort((a, b) => (a.role === b.role ? a.order - b.order : a.role < b.role ? -1 : 1)).map((f) => {
      need(['PHOTO', 'SIGNATURE'].includes(f.role) && Number.isInteger(f.order) && /^[0-9a-fA-F]{64}$/.test(f.sha256) &&
        ['image/jpeg', 'image/png', 'image/webp'].includes(f.mimeType), 400, 'PROOF_FILE_INVALID');
      const part = parts.get(`${f.role === 'PHOTO' ? 'photos' : 'signature'}/${f.role.toLowerCase()}-${f.order}`);
      need(part && part.data.length === f.sizeBytes && st.sha256(part.data) === f.sha256.toLowerCase(), 400, 'PROOF_FILE_MISMATCH');
      parts.delete(`${part.field}/${part.filename}`);
      return { role: f.role, order: f.order, sha256: f.sha256.toLowerCase(), sizeBytes: f.sizeBytes, mimeType: f.mimeType, data: part.data };
    });
    need(parts.size === 0, 400, 'PROOF_FILE_UNDECLARED');
    return command(ctx, u, 'PROOF', w.clientProofId, raw, w, (op, group, head) => {
      if (st.isClosed(op)) return 'REJECTED';
      const replaces = op.$.proofReceiptId && op.$.proofReceiptId !== head.receiptId ? op.$.proofReceiptId : null;
      if (replaces) group.forEach((o) => { o.$.revision += 1; });
      const folder = st.sha256(`${head.operationType}:${head.operationId}`), ext = { 'image/jpeg': 'jpg', 'image/png': 'png', 'image/webp': 'webp' };
      const stored = assets.map(({ data, ...a }) => {
        const id = st.uuid();
        S.files[id] = { data, mimeType: a.mimeType };
        return { ...a, id, storageKey: `/PDF/active/proof-v1/${folder}/${a.sha256}.${ext[a.mimeType]}` };
      });
      const manifest = { version: 1, operationType: head.operationType, operationId: head.operationId, expectedRevision: w.expectedRevision,
        affectedOperations: w.affectedOperations, receiverName: w.receiverName, gpsLat: w.gpsLat ?? null, gpsLng: w.gpsLng ?? null,
        notes: w.notes ?? null, timestamp: w.timestamp ?? null, assets: stored.map(({ id, ...a }) => a) };
      manifest.manifestHash = st.sha256(JSON.stringify(manifest));
      const photo = stored.find((a) => a.role === 'PHOTO'), sig = stored.find((a) => a.role === 'SIGNATURE');
      const num = (v) => (v == null ? null : Number(v));
      Object.assign(op.$, { proofReceiptId: head.receiptId, proofClientId: w.clientProofId, evidenceInvalidated: false, updatedAt: st.now(),
        proof: { receiverName: w.receiverName, photoUrl: photo ? `proof-files/${photo.id}` : null, signatureUrl: sig ? `proof-files/${sig.id}` : null,
          notes: w.notes ?? null, timestamp: w.timestamp ?? null, lat: num(w.gpsLat), lng: num(w.gpsLng) } });
      S.received.proofs.push({ at: st.now(), via: 'v1', userId: u.id, deliveryId: op.dto.id, operationType: head.operationType, operationId: head.operationId,
        receiptId: head.receiptId, replacesProofReceiptId: replaces, command: w, files: stored.map(({ storageKey, ...a }) => a) });
      return { proof: { manifest, replacesProofReceiptId: replaces, affectedOperations: rowsOf(op, 'revision'), appliedAt: st.now() } };
    });
  });

  route('POST /api/operations/v1/:type/:id/receipt-lookup', (ctx) => {
    const u = auth(ctx), { type, id } = ctx.params, { commandKind, clientCommandId, payloadHash } = ctx.body;
    v1Op(ctx, u, { assigned: false });
    need(['STATUS', 'PROOF'].includes(commandKind) && isUuid(clientCommandId) && /^[0-9a-f]{64}$/.test(payloadHash || ''), 400, 'INVALID_LOOKUP');
    const base = { protocolVersion: 1, ownerUserId: u.id, operationType: type, operationId: id, commandKind, clientCommandId, payloadHash };
    const prior = S.receipts[[u.id, commandKind, type, id, clientCommandId].join('|')];
    if (!prior) return { ...base, found: false };
    if (prior.hash !== payloadHash) {
      return { ...base, found: true, httpStatus: 409, ack: { protocolVersion: 1, clientCommandId, operationType: type, operationId: id,
        receiptId: st.receiptId(u.id, commandKind, type, id, clientCommandId), result: 'CONFLICT' } };
    }
    return { ...base, found: true, httpStatus: prior.http, ack: prior.ack };
  });

  // ---- enrollment and device sessions (company hosts only) --------------------------------------------------
  const companyOf = (ctx) => ctx.company || fail(404, 'NOT_FOUND');
  function enrollmentReply(e) {
    if (e.status === 'PENDING' && Date.parse(e.expiresAt) <= Date.now()) e.status = 'EXPIRED';
    return { id: e.id, status: e.status, comparisonCode: e.comparisonCode, expiresAt: e.expiresAt, sessionActivationEnabled: e.status === 'APPROVED' };
  }
  function mint(s) {
    const iat = Math.floor(Date.now() / 1000), exp = Math.min(iat + 900, Math.floor(Date.parse(s.expiresAt) / 1000));
    const token = st.signJwt({ sub: s.userId, role: 'CHOFER', sessionKind: 'DRIVER_DEVICE_V1', deviceEnrollmentId: s.enrollmentId, deviceSessionId: s.id,
      instanceId: s.instanceId, iss: s.instanceId, aud: s.apiUrl, iat, exp, generation: s.generation });
    return { token, sessionId: s.id, enrollmentId: s.enrollmentId, instanceId: s.instanceId, generation: s.generation, expiresAt: s.expiresAt,
      accessExpiresAt: iso(exp * 1000), role: 'CHOFER', userId: s.userId };
  }

  route('POST /api/driver-enrollment/claim', (ctx) => {
    const c = companyOf(ctx), { invitation, deviceSecret, deviceLabel } = ctx.body;
    need(SECRET_RE.test(invitation || '') && SECRET_RE.test(deviceSecret || ''), 400, 'INVALID_REQUEST');
    const inv = S.invitations[invitation];
    if (!inv || inv.instanceId !== c.instanceId) fail(404, 'INVITATION_NOT_FOUND');
    if (inv.requestId) {
      const e = S.enrollments[inv.requestId];
      if (e.secretHash !== st.sha256(deviceSecret)) fail(409, 'INVITATION_USED');
      return enrollmentReply(e);
    }
    if (Date.parse(inv.expiresAt) <= Date.now()) fail(409, 'INVITATION_EXPIRED');
    const e = { id: st.uuid(), instanceId: c.instanceId, apiUrl: c.apiUrl, userId: inv.userId, status: 'PENDING',
      comparisonCode: String(crypto.randomInt(0, 1000000)).padStart(6, '0'), expiresAt: iso(Date.now() + DAY), secretHash: st.sha256(deviceSecret),
      deviceLabel: String(deviceLabel || '').slice(0, 100), createdAt: st.now(), sessionId: null };
    S.enrollments[e.id] = e;
    inv.requestId = e.id;
    return enrollmentReply(e);
  });

  route('POST /api/driver-enrollment/:id/status', (ctx) => {
    const c = companyOf(ctx), e = S.enrollments[ctx.params.id];
    if (!e || e.instanceId !== c.instanceId || e.secretHash !== st.sha256(String(ctx.body.deviceSecret || ''))) fail(404, 'REQUEST_NOT_FOUND');
    return enrollmentReply(e);
  });

  route('POST /api/driver-enrollment/:id/session/:op', (ctx) => {
    const c = companyOf(ctx), e = S.enrollments[ctx.params.id], b = ctx.body, op = ctx.params.op;
    need(op === 'activate' || op === 'renew', 404, 'NOT_FOUND');
    if (!e || e.instanceId !== c.instanceId || e.secretHash !== st.sha256(String(b.deviceSecret || ''))) fail(403, 'DEVICE_NOT_RECOGNIZED');
    need(isUuid(b.commandId) && SECRET_RE.test(b.nextRefreshSecret || ''), 400, 'INVALID_REQUEST');
    const done = S.sessionCommands[b.commandId];
    if (done) {
      if (done.enrollmentId !== e.id || done.op !== op || done.nextRefreshSecret !== b.nextRefreshSecret) fail(409, 'COMMAND_CONFLICT');
      const s = S.sessions[done.reply.sessionId];
      // The same answer again; only an access token that ran out meanwhile is minted anew for the same generation.
      if (Date.parse(done.reply.accessExpiresAt) <= Date.now() && s && !s.revoked && s.generation === done.reply.generation) done.reply = mint(s);
      return done.reply;
    }
    const user = S.users.find((x) => x.id === e.userId);
    if (e.status !== 'APPROVED') fail(409, 'ENROLLMENT_NOT_APPROVED');
    if (!user || !user.active) fail(403, 'USER_INACTIVE');
    let s = S.sessions[e.sessionId];
    if (op === 'activate') {
      if (s) fail(409, 'SESSION_EXISTS');
      s = { id: st.uuid(), enrollmentId: e.id, userId: e.userId, instanceId: e.instanceId, apiUrl: e.apiUrl, generation: 0, refreshSecret: b.nextRefreshSecret,
        expiresAt: iso(Date.now() + (e.sessionSeconds || S.config.deviceSessionDays * 86400) * 1000), revoked: false };
      S.sessions[s.id] = s;
      e.sessionId = s.id;
    } else {
      if (!s || s.revoked || Date.parse(s.expiresAt) <= Date.now()) fail(403, 'SESSION_EXPIRED');
      if (b.refreshSecret !== s.refreshSecret) fail(403, 'REFRESH_SECRET_INVALID');
      if (b.generation !== s.generation) fail(409, 'GENERATION_MISMATCH');
      s.generation += 1;
      s.refreshSecret = b.nextRefreshSecret;
    }
    const reply = mint(s);
    S.sessionCommands[b.commandId] = { enrollmentId: e.id, op, nextRefreshSecret: b.nextRefreshSecret, reply };
    return reply;
  });
};
