/*
 * Enrollment screen state as an immutable value: by default it starts busy with no company,
 * pending view or error, and its other flags false.
 */
package com.sylevio.feature.auth.viewmodel

import com.sylevio.domain.repository.EnrollmentCompany
import com.sylevio.domain.repository.EnrollmentView

data class EnrollmentUiState(
    val busy: Boolean = true,
    val company: EnrollmentCompany? = null,
    val pending: EnrollmentView? = null,
    val error: String? = null,
    val showing: Boolean = false,
    val entering: Boolean = false,
    val accessCompleted: Boolean = false,
)
