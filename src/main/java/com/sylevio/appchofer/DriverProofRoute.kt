/*
 * Builds the proof screen for one delivery: the id comes from the back stack entry's arguments, a
 * ProofViewModel is created for it over a repository wrapping the graph's delivery repository, and
 * finishing pops back.
 */
package com.sylevio.appchofer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.feature.proof.repository.ProofFeatureRepository
import com.sylevio.feature.proof.ui.ProofScreen
import com.sylevio.feature.proof.viewmodel.ProofViewModel

internal class DriverProofRoute(
    private val graph: DriverAppGraph,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        // scope requerido pela assinatura do NavGraphBuilder;
        // esta rota não precisa dele.
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing bundle or argument yields an empty id, never null.
        val deliveryId = backStackEntry.arguments?.getString("deliveryId").orEmpty()
        // The factory runs only when no ProofViewModel exists yet for the current owner, so later
        // recompositions get the first model back.
        val model: ProofViewModel = viewModel(factory = ProofViewModel.factory(
            deliveryId = deliveryId,
            repository = ProofFeatureRepository(graph.deliveryRepository),
        ))
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        ProofScreen(proofViewModel = model, onFinished = onBack)
    }
}
