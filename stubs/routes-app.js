// Backend stand-in: the app's plain REST API (data/api AuthApi and DeliveryApi, appchofer/util/PdfViewer.kt):
// login, work schedule, deliveries, ETA, legacy status PATCH and proof upload, proof files and shipment PDFs.
'use strict';
const st = require('./state');
const { S, fail, need } = st;

const fullName = (u) => [u.firstName, u.lastName].filter(Boolean).join(' ') || u.username;
const driverOf = (user) => user.driverId || st.fail(403, 'USER_NOT_DRIVER', 'El usuario no es chofer');
// An operation of the caller's, or the app's error codes for a missing or foreign one.
function ownOp(user, id) {
  const op = st.opById(id) || fail(404, 'DELIVERY_NOT_FOUND', 'La operación no existe');
  if (op.dto.driverId !== driverOf(user)) fail(403, 'DRIVER_NOT_ASSIGNED', 'La operación no está asignada a este chofer');
  return op;
}

// Great-circle minutes at 30 km/h between two {lat,lng}.
function minutes(a, b) {
  const r = (x) => (x * Math.PI) / 180, dLat = r(b.lat - a.lat), dLng = r(b.lng - a.lng);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(r(a.lat)) * Math.cos(r(b.lat)) * Math.sin(dLng / 2) ** 2;
  return (2 * 6371 * Math.asin(Math.sqrt(h)) / 30) * 60;
}

// A one-page PDF with the given lines (Helvetica, ASCII only), with a correct xref table.
function pdf(lines) {
  const esc = (s) => String(s).normalize('NFD').replace(/[\u0300-\u036f]/g, '').replace(/[^\x20-\x7e]/g, '?').replace(/[\\()]/g, '\\$&');
  const text = lines.map((l, i) => `BT /F1 12 Tf 50 ${760 - i * 18} Td (${esc(l)}) Tj ET`).join('\n');
  const objs = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>',
    `<< /Length ${Buffer.byteLength(text, 'latin1')} >>\nstream\n${text}\nendstream`,
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>'];
  let out = '%PDF-1.4\n';
  const offsets = objs.map((o, i) => { const at = out.length; out += `${i + 1} 0 obj\n${o}\nendobj\n`; return at; });
  const xref = out.length;
  out += `xref\n0 ${objs.length + 1}\n0000000000 65535 f \n${offsets.map((o) => `${String(o).padStart(10, '0')} 00000 n \n`).join('')}`;
  out += `trailer\n<< /Size ${objs.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}
function sendPdf(user, match, title) {
  const op = st.S.ops.find((o) => o.dto.driverId === user.driverId && match(o)) || fail(404, 'DOCUMENT_NOT_FOUND', 'No hay PDF disponible');
  const d = op.dto, o = d.orders || {}, name = `${d.displayFolio || d.id.slice(0, 10)}.pdf`;
  const lines = [title, `Folio: ${d.displayFolio || ''}`, `Cliente: ${o.customers?.nombre || ''}`, `Direccion: ${o.addresses?.direccion || ''}`,
    `Estatus: ${d.estatus}`, ...(d.shipmentItems || []).map((i) => `${i.quantity} ${i.unit || ''} ${i.productName || ''}`)];
  return { $raw: pdf(lines), headers: { 'Content-Type': 'application/pdf', 'Content-Disposition': `attachment; filename="${name}"` } };
}

module.exports = (route, { auth }) => {
  route('POST /api/auth/login', (ctx) => {
    const name = String(ctx.body.username || '').trim().toLowerCase();
    const user = S.users.find((u) => u.username.toLowerCase() === name);
    if (!user || typeof ctx.body.password !== 'string' || user.password !== ctx.body.password) fail(401, 'INVALID_CREDENTIALS', 'Usuario o contraseña incorrectos');
    if (!user.active) fail(403, 'USER_INACTIVE', 'Usuario inactivo');
    const iat = Math.floor(Date.now() / 1000);
    const token = st.signJwt({ sub: user.id, username: user.username, role: user.role, iat, exp: iat + S.config.legacyTokenHours * 3600 });
    return { token, role: user.role, branchId: user.branchId || null, username: user.username, displayName: fullName(user),
      firstName: user.firstName || null, lastName: user.lastName || null, name: fullName(user), loginKey: user.username, canViewWarehouse: false };
  });

  route('GET /api/my/work-schedule', (ctx) => {
    const u = auth(ctx, { allowInactive: true });
    return { userId: u.id, driverId: u.driverId || null, isUserActive: !!u.active, trackingRequiredEnabled: u.trackingRequiredEnabled !== false,
      timezone: u.timezone || null, weeklySchedule: u.weeklySchedule || null, reason: u.active ? null : 'USER_INACTIVE' };
  });

  route('GET /api/my/deliveries', (ctx) => {
    const driverId = driverOf(auth(ctx));
    return S.ops.filter((o) => o.dto.driverId === driverId).map(st.dto);
  });
  route('GET /api/deliveries/:id', (ctx) => st.dto(ownOp(auth(ctx), ctx.params.id)));

  route('GET /api/routes/eta/order/:orderId', (ctx) => {
    const user = auth(ctx);
    const op = S.ops.find((o) => o.dto.orderId === ctx.params.orderId && o.dto.driverId === driverOf(user)) || fail(404, 'ORDER_NOT_FOUND', 'Pedido no encontrado');
    const here = S.gps.last[user.id], at = (o) => o.dto.orders?.addresses;
    if (!here || at(op)?.lat == null || !['EN_RUTA', 'LLEGANDO'].includes(op.dto.estatus)) {
      return { etaVisible: false, etaMinutes: null, etaAt: null, estimatedTotalRouteTimeMinutes: null };
    }
    // Legs from the last position through the route's open stops, in creation order.
    const stops = S.ops.filter((o) => o.dto.driverId === user.driverId && o.dto.routeId === op.dto.routeId && !st.isClosed(o) && at(o)?.lat != null)
      .sort((a, b) => String(a.dto.createdAt).localeCompare(String(b.dto.createdAt)));
    let pos = here, total = 0, eta = minutes(here, at(op));
    for (const o of stops) { total += minutes(pos, at(o)); pos = at(o); if (o === op) eta = total; }
    return { etaVisible: true, etaMinutes: Math.round(eta), etaAt: new Date(Date.now() + eta * 60000).toISOString(),
      estimatedTotalRouteTimeMinutes: Math.round(Math.max(total, eta)) };
  });

  route('PATCH /api/deliveries/:id/status', (ctx) => {
    const user = auth(ctx), op = ownOp(user, ctx.params.id);
    const { estatus, ...semantic } = ctx.body;
    need(typeof estatus === 'string' && estatus.trim(), 400, 'STATUS_REQUIRED', 'Falta el estatus');
    if (op.dto.estatus !== estatus) {
      const refusal = st.refuseStatus(user, op, estatus, semantic);
      if (refusal) fail(refusal[0] === 'DELIVERY_ALREADY_CLOSED' ? 409 : 422, ...refusal);
      st.recordStatus(user, op, estatus, semantic, 'PATCH');
      st.setStatus([op], estatus);
    }
    const d = op.dto;
    return { id: d.id, estatus: d.estatus, operationType: st.opType(op), type: d.type || st.opType(op), pickupId: d.pickupId || null,
      purchaseId: d.purchaseId || null, purchaseOrderId: d.purchaseOrderId || null };
  });

  route('POST /api/deliveries/:id/proof', async (ctx) => {
    const user = auth(ctx), op = ownOp(user, ctx.params.id);
    const { fields, files } = await st.multipart(ctx.req);
    need(!fields.deliveryId || fields.deliveryId === op.dto.id || fields.deliveryId === st.opId(op), 400, 'DELIVERY_MISMATCH', 'La evidencia no corresponde');
    if (fields.driverId && fields.driverId !== user.driverId) fail(403, 'TOKEN_USER_MISMATCH', 'El chofer no corresponde a la sesión');
    need(String(fields.receiverName || '').trim(), 400, 'RECEIVER_REQUIRED', 'Falta quien recibe');
    const signature = files.find((f) => f.field === 'signature' && f.data.length);
    need(signature, 400, 'SIGNATURE_REQUIRED', 'Falta la firma');
    if (fields.clientProofId && fields.clientProofId === op.$.proofClientId) return { ok: true, duplicate: true };
    if (st.isClosed(op) && (!['ENTREGADO', 'PARCIAL'].includes(op.dto.estatus) || op.$.proof)) fail(409, 'DELIVERY_ALREADY_CLOSED', 'La operación ya está cerrada');
    const stored = files.filter((f) => f.data.length).map((f) => {
      const id = st.uuid();
      S.files[id] = f;
      return { id, field: f.field, filename: f.filename, mimeType: f.mimeType, sizeBytes: f.data.length, sha256: st.sha256(f.data) };
    });
    const num = (v) => (v === undefined || v === '' || Number.isNaN(Number(v)) ? null : Number(v));
    const photo = stored.find((f) => f.field === 'photos'), sig = stored.find((f) => f.field === 'signature');
    Object.assign(op.$, { proofClientId: fields.clientProofId || null, proofReceiptId: null, evidenceInvalidated: false, updatedAt: st.now(),
      proof: { receiverName: fields.receiverName.trim(), photoUrl: photo ? `proof-files/${photo.id}` : null, signatureUrl: `proof-files/${sig.id}`,
        notes: fields.notes || null, timestamp: fields.timestamp || st.now(), lat: num(fields.gpsLat), lng: num(fields.gpsLng) } });
    S.received.proofs.push({ at: st.now(), via: 'legacy', userId: user.id, deliveryId: op.dto.id, operationType: st.opType(op), operationId: st.opId(op), fields, files: stored });
    return { ok: true };
  });

  route('GET /api/proof-files/:id', (ctx) => {
    auth(ctx);
    const f = S.files[ctx.params.id] || fail(404, 'NOT_FOUND', 'Archivo no encontrado');
    return { $raw: f.data, headers: { 'Content-Type': f.mimeType || 'application/octet-stream' } };
  });

  const doc = (spec, title, match) => route(spec, (ctx) => sendPdf(auth(ctx), (o) => match(o, ctx.params), title));
  doc('GET /api/private-files/orders/:orderId/document', 'Documento comercial', (o, p) => o.dto.orderId === p.orderId && st.opType(o) === 'DELIVERY');
  doc('GET /api/private-files/purchases/:purchaseId/document', 'Orden de compra', (o, p) => (o.dto.purchaseId || o.dto.orderId) === p.purchaseId && st.opType(o) === 'PICKUP');
  doc('GET /api/deliveries/:id/shipping-document\\.pdf', 'Documento de embarque', (o, p) => (o.dto.id === p.id || o.dto.orderId === p.id) && st.opType(o) === 'DELIVERY');
  doc('GET /api/purchases/:purchaseId/pickups/:pickupId/shipment-pdf', 'Embarque de recoleccion',
    (o, p) => (o.dto.purchaseId || o.dto.orderId) === p.purchaseId && st.opId(o) === p.pickupId && st.opType(o) === 'PICKUP');
};
