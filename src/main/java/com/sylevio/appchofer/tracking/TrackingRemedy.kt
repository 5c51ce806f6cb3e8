/*
 * Categories of remedy that each TrackingRequirement points to.
 */
package com.sylevio.appchofer.tracking

enum class TrackingRemedy { APP_PERMISSIONS, LOCATION, NOTIFICATIONS, BATTERY, APP_DETAILS }
