/*
 * An exception with a fixed Spanish message saying the request is gone and a new QR is needed.
 */
package com.sylevio.data.enrollment

internal class EnrollmentUnavailable :
    Exception("La solicitud ya no está disponible. Solicita un nuevo QR.")
