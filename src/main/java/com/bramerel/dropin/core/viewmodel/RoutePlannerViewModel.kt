/*
 * Drives route planning for one destination. init resets every state and loads the venue's
 * buildings in the background. Choosing a start or a mode calls plan, which asks RouteFinder for a
 * path. The result comes back through onGetRoutePlanningResult, which builds both the map steps
 * and the list of instructions. init must come before any other call, because desPoint is
 * lateinit.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.RealIndoorLatLng
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.route.RouteFinder
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The route of the navigation page: from the start point to the destination with the mode chosen
 * among config.navigationModes, within config.maximumRouteDistance (a longer one counts as no
 * route). Gives the route with its steps on the map (RoutePlannerUIState) and the steps to follow
 * (RouteStartUIState).
 */
internal class RoutePlannerViewModel(
    application: Application,
    private val poiRepository: PoiRepository,
    private val venueRepository: VenueRepository,
    private val config: DIConfig,
) : BaseViewModel(application), RoutePlanning.RoutePlanningResultListener {

    /**
     * This view model is the result listener, so every request made through routeFinder is
     * answered in onGetRoutePlanningResult.
     */
    private val routeFinder = RouteFinder(false, this)

    private val _uiState = MutableStateFlow(RoutePlannerUIState())
    val uiState: StateFlow<RoutePlannerUIState> = _uiState.asStateFlow()

    private val _startState = MutableStateFlow(RouteStartUIState())
    val startState: StateFlow<RouteStartUIState> = _startState.asStateFlow()

    private val _startPoint = MutableStateFlow<DirectPoint?>(null)
    val startPoint: StateFlow<DirectPoint?> = _startPoint.asStateFlow()

    /** The venue's places whose names hold the text typed as the start. */
    private val _startCandidates = MutableStateFlow<List<Poi>>(emptyList())
    val startCandidates: StateFlow<List<Poi>> = _startCandidates.asStateFlow()

    /**
     * Set only by init; plan and the result callback read it, so reaching them before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var desPoint: DirectPoint
    private var venueId = ""
    /** The venue's buildings, which name the floors and buildings of the steps. */
    private var buildings: List<Venue.Building> = emptyList()
    /**
     * Kept so that a newer keystroke, or a chosen start, cancels a search that is still running.
     */
    private var startSearchJob: Job? = null

    fun init(desPoint: DirectPoint, venueId: String) {
        this.desPoint = desPoint
        this.venueId = venueId
        _startPoint.value = null
        _startCandidates.value = emptyList()
        _startState.value = RouteStartUIState()
        // The first configured mode is the default; first() throws if navigationModes is empty.
        _uiState.value = RoutePlannerUIState(
            isIndoorDestination = desPoint.buildingId != null,
            currentVehicle = config.navigationModes.first().mode,
        )
        sendNotLoading()
        viewModelScope.launch {
            // Loaded in the background. A route result that arrives before this finishes labels
            // floors by their raw id and gives empty building names.
            buildings = venueRepository.getVenueDetails(listOf(venueId)).getOrNull()?.firstOrNull()?.buildings.orEmpty()
        }
    }

    fun searchStart(keyword: String) {
        // Cancelling before the blank check means clearing the text also stops a pending search.
        startSearchJob?.cancel()
        if (keyword.isBlank()) {
            _startCandidates.value = emptyList()
            return
        }
        startSearchJob = viewModelScope.launch {
            // First page of up to CANDIDATES (20) matches; the list is the pair's first element.
            _startCandidates.value = poiRepository.getRichPoiInVenueWithTotalCount("", keyword.trim(), venueId, CANDIDATES, 1).first
        }
    }

    /**
     * The start point, then the route from it: a place chosen, or the user's location (type
     * CurrentLocation) once positioning gives one.
     */
    fun setStartPoint(start: DirectPoint) {
        // Stops a pending search so that its late result cannot refill the candidate list after
        // the pick.
        startSearchJob?.cancel()
        _startCandidates.value = emptyList()
        _startPoint.value = start
        plan()
    }

    fun selectMode(mode: DIConfig.NavigationMode) {
        _uiState.update { it.copy(currentVehicle = mode.mode) }
        plan()
    }

    fun selectStep(index: Int) {
        // index must lie within stepList; with an empty list (no route) this throws.
        _startState.update { it.copy(instructionIndex = index, currentStep = it.stepList[index]) }
    }

    private fun plan() {
        // Without a start, no request is made and loading is not shown.
        val start = _startPoint.value ?: return
        sendLoading()
        // Finds the full mode entry for the current vehicle; first throws NoSuchElementException
        // when none matches.
        routeFinder.requestRoutePath(start, desPoint, emptyList(), config.navigationModes.first { it.mode == _uiState.value.currentVehicle })
    }

    override fun onGetRoutePlanningResult(result: RoutePlanningResult) {
        val path = result.routeResponseDto?.paths?.firstOrNull()
            ?.takeIf { result.status == 0 && it.distance <= (config.maximumRouteDistance ?: Double.MAX_VALUE) }
        if (path == null) {
            // Empty rather than null routes mark a finished plan that found nothing.
            _uiState.update { it.copy(routes = emptyList(), stepsByRoute = emptyMap(), canEnterOneMap = false) }
            _startState.value = RouteStartUIState()
            sendNotLoading()
            return
        }
        // Maps floor id to floor code to label each step's target floor; an unknown id falls back
        // to the raw id, and a null id to an empty string.
        val floorCodes = buildings.flatMap { it.floors }.associate { it.id to it.code }
        val steps = path.instructions.map {
            // first() and last() assume every instruction has at least one indoor point.
            val from = it.indoorPoints.first()
            val to = it.indoorPoints.last()
            RoutePlannerUIState.Step(it.sign, RealIndoorLatLng(it.sign, from) to RealIndoorLatLng(it.sign, to), it.floorId, floorCodes[to.floorId] ?: to.floorId.orEmpty())
        }
        val app = getApplication<Application>()
        // zip pairs each instruction with the step built from it, so both lists share indices and
        // a selectStep index works for either.
        val stepList = path.instructions.zip(steps) { instruction, step ->
            val point = instruction.indoorPoints.first()
            RouteStartUIState.Step(
                iconRes = when (step.sign) {
                    FLOOR_UP -> R.drawable.icon_up_arrow
                    FLOOR_DOWN -> R.drawable.icon_down_arrow
                    ARRIVE -> R.drawable.icon_arrived
                    else -> R.drawable.icon_straight
                },
                description = when (step.sign) {
                    // Floor changes name the connector from the instruction type, and any type
                    // other than stairs or escalator reads as an elevator. Signs other than floor
                    // changes and arrival read as walking straight, with the distance rounded,
                    // e.g. 12.6 becomes 13.
                    FLOOR_UP, FLOOR_DOWN -> app.getString(
                        when (instruction.type) {
                            "stairs" -> R.string.route_step_take_stairs
                            "escalator" -> R.string.route_step_take_escalator
                            else -> R.string.route_step_take_elevator
                        },
                        step.targetFloor
                    )
                    ARRIVE -> app.getString(R.string.route_step_end, desPoint.name)
                    else -> app.getString(R.string.route_step_straight, instruction.distance.roundToInt())
                },
                buildingName = buildings.find { it.id == instruction.buildingId }?.getNameWithLocale().orEmpty(),
                latLng = LatLng(point.lat, point.lon),
                desName = desPoint.name,
                floorId = instruction.floorId,
                venueId = instruction.venueId,
                buildingId = instruction.buildingId,
                sign = step.sign,
                anchors = step.anchors,
                targetFloor = step.targetFloor,
            )
        }
        // routes always holds exactly one entry, and stepsByRoute is keyed by that same path
        // object.
        _uiState.update {
            it.copy(
                routes = listOf(
                    RoutePlannerUIState.Routes(path, routeFinder.getSelectInfo(), path.time.toDuration(DurationUnit.MILLISECONDS), path.distance)
                ),
                stepsByRoute = mapOf(path to steps),
                // the OneMap page shows the part of the route outside the buildings
                canEnterOneMap = config.showOneMap && path.instructions.any { i -> i.buildingId == null },
            )
        }
        // The first step is preselected; with no instructions, currentStep is null.
        _startState.value = RouteStartUIState(stepList = stepList, currentStep = stepList.firstOrNull())
        sendNotLoading()
    }

    companion object {
        /** Instruction signs: a floor change up or down, the arrival. */
        const val FLOOR_UP = 100
        const val FLOOR_DOWN = -100
        const val ARRIVE = 4
        /**
         * Page size of the start-point search.
         */
        private const val CANDIDATES = 20
    }
}
