/*
 * Fuses Wi-Fi fingerprint positions with step motion. onLocate turns a weighted map of candidate
 * coordinates into a measurement mean and diagonal variance, then submits a correction task.
 * onStatusChange submits a prediction task that spreads sigma points around the state, moves each
 * one by the step's distance and heading, and recombines them. Both tasks write currentState,
 * append to the bounded history and publish a PositionFix through notifyListeners. start or
 * startWithLocation must run first to create the executor; stop shuts it down and resets all
 * state, and changeFloor replaces the executor while keeping the state.
 */
package com.bramerel.positioning.positioning;

import Jama.Matrix;

import com.bramerel.positioning.positioning.model.dto.LatLon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Two-dimensional unscented Kalman positioner. The state is a 2x1 [lat; lon] mean in degrees and a
 * 2x2 covariance. Filter steps run on a single-thread executor, so measurement and prediction
 * updates never interleave.
 */
public class IndoorKalmanPositioner extends PositionerBase {

  /**
   * Supplies the state dimension, λ, α, β, sigma count, scaling factor, bouncing threshold and
   * history window used throughout.
   */
  public final IndoorNUKFParameters config;
  /**
   * Holds the latest posterior states, oldest first, capped at stateTimeWindowSize by
   * updateCurrentState; it is a plain ArrayList written on the executor thread and emptied by
   * reset.
   */
  public final List<MatrixPair> history = new ArrayList<MatrixPair>();
  /**
   * Guards creating, shutting down and replacing the executor and submitting tasks to it; the
   * filter steps themselves run on the executor thread without it.
   */
  public final Lock stateLock = new ReentrantLock();
  public final PositioningLogger logger;
  public AtomicReference<String> venueId;
  public AtomicReference<String> buildingId;
  /**
   * Null until startWithLocation or the first onLocate seeds it; onStatusChange does nothing while
   * it is null.
   */
  public AtomicReference<MatrixPair> currentState;
  public AtomicReference<Floor> currentFloor;
  /**
   * Created under stateLock when a start method flips started to true, and replaced by
   * changeFloor.
   */
  public ExecutorService executor;

  // Noise added to the predicted covariance
  public Matrix measurementNoise;

  /**
   * Only empty holders are created here; no executor exists until start or startWithLocation runs.
   */
  public IndoorKalmanPositioner(IndoorNUKFParameters config, PositioningLogger logger) {
    this.logger = logger;
    logger.log(String.format("%s init , parameters: %s", "INP", config));
    this.config = config;
    venueId = new AtomicReference<>();
    buildingId = new AtomicReference<>();
    currentState = new AtomicReference<>();
    currentFloor = new AtomicReference<>();
  }

  /**
   * Each holder is replaced by a new empty one rather than set to null, and history is emptied;
   * measurementNoise is left as it is, and both paths that later seed a state overwrite it.
   */
  public void reset() {
    logger.log(String.format("%s clearCache: Reset environment.", "INP"));
    currentState = new AtomicReference<>();
    venueId = new AtomicReference<>();
    buildingId = new AtomicReference<>();
    currentFloor = new AtomicReference<>();
    history.clear();
  }

  /**
   * Covariance weights Wc: Wc0 = λ/(L+λ) + (1 − α² + β), all others 1/(2(L+λ)). For example, L=2
   * and λ=1 give Wc0 = 1/3 + (1 − α² + β) and 1/6 for the others.
   */
  public final Matrix covarianceWeights() {
    double wc0 = config.getLambda() / (config.getStateDimension() + config.getLambda()) +
        (1.0 - Math.pow(config.getAlpha(), 2) + config.getBeta());
    // This equals the non-centre mean weight, so the two weight vectors differ only in row 0.
    double wcOthers = 1.0 / 2.0 / (config.getStateDimension() + config.getLambda());
    double[][] result = new double[config.getNumOfSigmas()][1];
    result[0][0] = wc0;
    for (int i = 1; i < config.getNumOfSigmas(); i++) {
      result[i][0] = wcOthers;
    }

    return new Matrix(result);
  }

  /**
   * Mean weights Ws: Ws0 = λ/(L+λ), all others 1/(2(L+λ)). For example, L=2 and λ=1 give 1/3 and
   * four times 1/6, summing to 1 when there are 2L+1 points.
   */
  public final Matrix meanWeights() {
    double ws0 = config.getLambda() / (config.getStateDimension() + config.getLambda());
    double wsOthers = 1.0 / 2.0 / (config.getStateDimension() + config.getLambda());
    double[][] result = new double[config.getNumOfSigmas()][1];
    result[0][0] = ws0;
    for (int i = 1; i < config.getNumOfSigmas(); i++) {
      result[i][0] = wsOthers;
    }
    return new Matrix(result);
  }

  @Override
  public void startWithLocation(PositionFix location) {
    logger.log(String.format("%s with initial lat lon , indicator %s.", "INP", started.get()));
    // Only the first call while stopped takes effect. The state is seeded from the fix before the
    // executor exists.
    if (started.compareAndSet(false, true)) {
      // initialState also sets measurementNoise from the fix's accuracy, so the first prediction
      // already adds noise.
      MatrixPair initialState = initialState(location);

      currentState.set(initialState);
      // Both branches publish the fix unchanged, but only a fix with a building id fills venue,
      // building and floor; without one, currentFloor stays null, so the next onLocate task resets
      // and discards this seeded state.
      if (location.getBuildingId() == null){
          notifyListeners(location);
      } else {
        venueId.set(location.getVenueId());
        buildingId.set(location.getBuildingId());
        currentFloor.set(location.getFloor());
        notifyListeners(location);
      }
      // The lock orders executor creation against submissions and changeFloor running on other
      // threads.
      stateLock.lock();
      try {
        executor = Executors.newSingleThreadExecutor();
        logger.log(String.format("%s start: Positioner started.", "INP"));
      } catch (Exception e) {
        logger.log(String.format("%s start exception : %s.", "INP", e.getMessage()));
        e.printStackTrace();
      } finally {
        stateLock.unlock();
      }
    }
  }

  @Override
  public void start() {
    logger.log(String.format("%s start , indicator %s.", "INP", started.get()));
    // Unlike startWithLocation, no state is seeded, so motion is ignored until the first onLocate
    // seeds it.
    if (started.compareAndSet(false, true)) {
      stateLock.lock();
      try {
        executor = Executors.newSingleThreadExecutor();
        logger.log(String.format("%s start: Positioner started.", "INP"));
      } catch (Exception e) {
        logger.log(String.format("%s start exception : %s.", "INP", e.getMessage()));
        e.printStackTrace();
      } finally {
        stateLock.unlock();
      }
    }
  }

  @Override
  public void stop() {
    logger.log(String.format("%s stop , indicator %s.", "INP", started.get()));
    // Acts only when running. reset() replaces the reference holders rather than clearing them.
    if (started.compareAndSet(true, false)) {
      stateLock.lock();
      try {
        // shutdownNow interrupts the running task and drops queued ones, so pending corrections
        // and predictions are lost.
        executor.shutdownNow();
        // the running task finishes before reset() below clears what it writes
        executor.awaitTermination(1, TimeUnit.SECONDS);
        logger.log(String.format("%s stop: Positioner started.", "INP"));
      } catch (Exception e) {
        logger.log(String.format("%s stop exception : %s.", "INP", e.getMessage()));
        e.printStackTrace();
      } finally {
        stateLock.unlock();
      }
      // remove environment
      reset();
    }
  }

  /**
   * The map weights are used as given. The mean is a position only if they sum to 1. The
   * measurement is built on the caller's thread, and the filter step runs on the executor.
   */
  @Override
  public void onLocate(String venueId, String buildingId, Floor floor, Map<LatLon, Double> latlonMap, long timestamp) {
    logger.log(String.format("%s onWifiFingerprintingChange: method get called , indicator %s.", "INP", started.get()));
    if (!started.get() ) {
      return;
    }

    // The mean and variance are built on the caller's thread, but the task reads latlonMap again
    // later in isBouncing, so the map is still in use after this method returns.
    Matrix mean = weightedMean(latlonMap);
    Matrix covariance = weightedVariance(mean, latlonMap);
    final MatrixPair measurement = new MatrixPair(mean, covariance);
    stateLock.lock();
    try {
      // After shutdownNow, isTerminated can still be false; submit then throws
      // RejectedExecutionException, which is caught and logged below.
      if (!executor.isTerminated()){
        executor.submit(logged(logger, "INP", () -> {
          // No floor yet, or a different floor, discards state and history, so the next branch
          // re-seeds from this measurement.
          if (currentFloor.get() == null || currentFloor.get() != null && !currentFloor.get().equals(floor)) {
            reset();
          }
          // The qualifier is needed because the venueId and buildingId parameters captured by the
          // task shadow the fields.
          this.venueId.set(venueId);
          this.buildingId.set(buildingId);
          this.currentFloor.set(floor);
          // The first measurement becomes the state directly, and its variance scaled by the
          // scaling factor becomes the noise.
          if (currentState.get() == null) {
            // The measurement is taken as the state unchanged, covariance included; the prior is
            // null because nothing precedes it.
            updateCurrentState(null, measurement, UpdateSource.MEASUREMENT_WIFI_FINGERPRINTING,floor);
            float accurancy = accuracyRadius(measurement.getSecond());
            double lat = currentState.get().getFirst().get(0, 0);
            double lon = currentState.get().getFirst().get(1, 0);

            PositionFix positionFix = new PositionFix(venueId, buildingId, floor, lat, lon,timestamp, accurancy);
            // 设置measurementNoise的方差， measurementNoise[i][i] = measurementU^2 * k
            double[][] result = new double[][]{
                {measurement.getSecond().get(0, 0)* config.getScalingFactor(), 0.0},
                {0.0, measurement.getSecond().get(1, 1) * config.getScalingFactor()}
            };
            measurementNoise = new Matrix(result);
            // The published fix carries the timestamp passed to onLocate, not the time of
            // publication.
            notifyListeners(positionFix);
          } else {

            // check for bouncing points
            if (isBouncing(latlonMap, currentState.get(), config.bouncingThreshold)) {
              logger.log(String.format("%s onWifiFingerprintingChange: Wi-Fi fingerprinting bouncing happened.", "INP"));
              return;
            }

            // update state estimate
            MatrixPair prior = currentState.get(); // x_k-1|k-1,P_k-1|k-1
            Matrix residualMean = measurement.getFirst().minus(prior.getFirst()); // z_k-x_k-1|k-1
            // K = P (P + R)⁻¹, with the measurement observing the state directly. With diagonal
            // P=1e-8 and R=3e-8, K=0.25, so the mean moves a quarter of the way to the
            // measurement.
            Matrix kalmanGain = prior.getSecond().times(prior.getSecond().plus(measurement.getSecond()).inverse());
            logger.log(String.format("%s onWifiFingerprintingChange: Kalman Gain: lat: %s , lon : %s", "INP" ,kalmanGain.get(0, 0), kalmanGain.get(1, 1)));
            // The correction moves the mean along the residual by the gain, per coordinate, since
            // both covariances are diagonal here.
            Matrix posteriorMean = prior.getFirst().plus(kalmanGain.times(residualMean)); // x_k|k
            // P = (I − K) P. The identity must match the 2x2 state.
            Matrix posteriorCovariance = Matrix.identity(config.getStateDimension(), config.getStateDimension()).minus(kalmanGain).times(prior.getSecond()); // P_k|k
            // The accuracy reported for a correction comes from the posterior covariance, so it
            // shrinks as measurements agree.
            float accurancy = accuracyRadius(posteriorCovariance);
            updateCurrentState(prior ,new MatrixPair(posteriorMean, posteriorCovariance), UpdateSource.MEASUREMENT_WIFI_FINGERPRINTING, floor);
            double lat = currentState.get().getFirst().get(0, 0);
            double lon = currentState.get().getFirst().get(1, 0);
            PositionFix positionFix = new PositionFix(venueId, buildingId, floor, lat, lon, timestamp, accurancy);
            notifyListeners(positionFix);
            logger.log(String.format("%s onWifiFingerprintingChange: Correction task is done.", "INP"));
          }

        }));
      }

    } catch (Exception e) {
      logger.log(String.format("%s onWifiFingerprintingChange exception : %s.", "INP", e.getMessage()));
      e.printStackTrace();
    } finally {
      stateLock.unlock();
    }
  }

  /**
   * floor must be non-null, because toString is called on it. Pending tasks are dropped by
   * replacing the executor, while the state is kept. Since currentFloor is set here, a following
   * onLocate on this floor does not reset.
   */
  @Override
  public void changeFloor(Floor floor) {
    logger.log(String.format("%s changeFloor: Start to change floor to: %s", "INP" , floor.toString()));
    if (started.get()) {
      stateLock.lock();
      try{
        // Unlike stop, this does not wait for a running task after interrupting it, and queued
        // corrections and predictions are discarded.
        executor.shutdownNow();
        this.currentFloor.set(floor);
        // Later submissions go to the new executor; while stopped, changeFloor does nothing, not
        // even recording the floor.
        executor = Executors.newSingleThreadExecutor();
        logger.log(String.format("%s changeFloor:  change floor to: %s", "INP", floor));
      } catch (Exception e) {
        logger.log(String.format("%s changeFloor exception : %s.", "INP", e.getMessage()));
        e.printStackTrace();
      } finally {
        stateLock.unlock();
      }
    }
  }

  @Override
  public void onStatusChange(final Motion status, final long timestamp) {
    logger.log(String.format("%s onMove: method get called , indicator %s.", "INP", started.get()));
    if (!started.get() ) {
      return;
    }
    // Prediction needs a state, so motion before the first fix or measurement is ignored.
    if (currentState.get() == null) {
      return;
    }

    stateLock.lock();
    try {
      if (!executor.isTerminated()){
        executor.submit(logged(logger, "INP", new Runnable(){
          @Override
          public void run() {
            // predict prior
            final MatrixPair prior = currentState.get(); // x_k-1|k-1
            // Order matters: spread sigma points, move each by the step, then recombine into mean
            // and covariance.
            Matrix predictSigma = sigmaPoints(prior); // chi_k-1|k-1
            Matrix priorSigma = projectSamples(status, predictSigma);
            MatrixPair priorState = predictState(priorSigma);
            Floor floor = currentFloor.get();

            // The predicted mean and covariance replace the state directly; no correction follows
            // until the next onLocate.
            updateCurrentState(prior, priorState, UpdateSource.PREDICTION, floor);
            // notify
            float accuracy = accuracyRadius(priorState.getSecond());
            // Venue and building are the last ones set by onLocate or startWithLocation, and the
            // timestamp is the motion event's.
            PositionFix positionFix = new PositionFix(venueId.get(), buildingId.get(), currentFloor.get(), currentState.get().getFirst().get(0,0), currentState.get().getFirst().get(1,0), timestamp, accuracy);
            notifyListeners(positionFix);
            logger.log(String.format("%s run: Prediction task is done.", "INP"));
          }
        }));
      }

    } catch (Exception e) {
      logger.log(String.format("%s onMove exception : %s.", "INP", e.getMessage()));
      e.printStackTrace();
    } finally {
      stateLock.unlock();
    }
  }


  /**
   * Get priors for the mean (X) and covariance (P)
   */
  public final MatrixPair initialState(PositionFix fix) {
    double lat = fix.getLatitude();
    double lon = fix.getLongitude();

    // X
    double[][] x = new double[][]{{lat}, {lon}};
    Matrix mean = new Matrix(x);

    // P
    double p = Math.pow((GeoUtils.metersToDegrees(fix.getAccuracy()) / 3), 2);
    // p treats the fix accuracy, converted to degrees, as three standard deviations: if
    // metersToDegrees returns 9e-5, σ is 3e-5 and p is 9e-10 on both diagonal entries.
    Matrix covariance = new Matrix(
        new double[][]{
            {p, 0},
            {0, p}
        });

    // measurementNoise
    double[][] result = new double[][]{
        {p * config.getScalingFactor(), 0.0},
        {0.0, p * config.getScalingFactor()}
    };
    // The noise follows the same rule, variance times scaling factor, that onLocate uses for its
    // first measurement, and is set here as a side effect of building the state.
    measurementNoise = new Matrix(result);

    return new MatrixPair(mean, covariance);
  }

  /**
   * Only the diagonal of (L+λ)P is square-rooted, so cross-covariance is ignored and the state
   * must be 2-dimensional. A negative diagonal yields NaN. The result has points mean, mean+root_i
   * and mean−root_i at columns 0, i+1 and L+i+1, so NumOfSigmas must be at least 2L+1.
   */
  public final Matrix sigmaPoints(MatrixPair state) {
    // Filled as one row per sigma point, then transposed so each sigma point becomes a column.
    double[][] sigmaPoints = new double[config.getNumOfSigmas()][config.getStateDimension()];

    //chi_k-1|k-1
    Matrix kpa = state.getSecond().times(config.getStateDimension() + config.getLambda()); // (L + Lambda) * P
    kpa = new Matrix(
        new double[][]{
            {Math.sqrt(kpa.get(0, 0)), 0},
            {0, Math.sqrt(kpa.get(1, 1))}
        });

    double[] mean = state.getFirst().transpose().getArray()[0];
    sigmaPoints[0] = mean;

    for (int i = 0; i < config.getStateDimension(); i++) {
      // Row i of the diagonal root has its only nonzero entry at column i, so points i+1 and L+i+1
      // move only coordinate i: with L=2, λ=1 and P diagonal 1e-8, the root is about 1.73e-4,
      // giving lat ± 1.73e-4 and lon ± 1.73e-4.
      double[] root = kpa.getArray()[i];

      sigmaPoints[i + 1] = addScaled(mean, root, 1);

      sigmaPoints[config.getStateDimension() + i + 1] = addScaled(mean, root, -1);

    }
    return new Matrix(sigmaPoints).transpose(); // one column per sigma point
  }

  /**
   * x = Xχ·Ws, and P = Σ Wc_i (χ_i − x)(χ_i − x)ᵀ plus measurementNoise when set.
   */
  public final MatrixPair predictState(Matrix projectedSigmaPoints) { // x_priori
    // mean
    Matrix ws = meanWeights();

    Matrix wc = covarianceWeights();

    Matrix xPriori = projectedSigmaPoints.times(ws); // prior state estimate
    Matrix pPriori = weightedCovariance(projectedSigmaPoints, xPriori, wc); // prior estimate covariance
    if (measurementNoise != null){
      pPriori = pPriori.plus(measurementNoise);
    }

    // store the snapshot of prior state
    return new MatrixPair(xPriori, pPriori);
  }

  /**
   * Adds, for each of the first NumOfSigmas columns, Wc_i times the outer product of that column's
   * deviation from the mean, so samples needs at least that many columns.
   */
  public final Matrix weightedCovariance(Matrix samples, Matrix mean, Matrix wc) {
    Matrix sum = new Matrix(config.getStateDimension(), config.getStateDimension());
    for (int i = 0; i < config.getNumOfSigmas(); i++) {
      // getMatrix with equal first and last column indices extracts column i as an L×1 vector.
      Matrix c = samples.getMatrix(0, config.getStateDimension() - 1, i, i).minus(mean);
      double w = wc.get(i, 0);
      Matrix m = c.times(c.transpose()).times(w);
      sum = sum.plus(m);
    }
    return sum;
  }

  /**
   * Every sigma point is moved by the same distance and heading. The loop covers NumOfSigmas
   * columns, so that must equal the column count of sigmaPoints.
   */
  public final Matrix projectSamples(Motion direction, Matrix sigmaPoints) {
    int col = sigmaPoints.getColumnDimension();
    int row = sigmaPoints.getRowDimension();

    // Each row is replaced by the array destinationPoint returns, whose order becomes the row
    // order of the result after transposing back to one column per sigma point.
    double[][] xSigmas = new double[col][row];
    for (int i = 0; i < config.getNumOfSigmas(); i++) {
      double[] latlonGeo = GeoUtils.destinationPoint(sigmaPoints.get(0, i), sigmaPoints.get(1, i),
          direction.getDistance(), direction.getHeading());
      xSigmas[i] = latlonGeo;
    }

    Matrix xSigmasMatrix = new Matrix(xSigmas);
    return xSigmasMatrix.transpose();
  }

  /**
   * Builds a new array of a[i] + c·b[i], so b must be at least as long as a; c = -1 gives the
   * mirrored sigma point.
   */
  public final double[] addScaled(double[] a, double[] b, double c) {
    int row = a.length;
    double[] result = new double[row];
    for (int i = 0; i < row; i++) {
      result[i] = a[i] + b[i] * c;
    }

    return result;
  }

  /**
   * Three times the larger standard deviation in degrees, measured as a distance from (0,0) to (0,
   * majorAxis). For variance 1e-8, σ = 1e-4 and the major axis is 3e-4 degrees.
   */
  public final float accuracyRadius(Matrix covariance) {

    double a = 0;
    double b = 0;
    double majorAxis;

    // Off-diagonal covariance is ignored, and only the larger of the two variances counts.
    double diagonal = Math.sqrt(Math.max(covariance.get(0, 0), covariance.get(1, 1)));
    majorAxis = diagonal * 3;

    return (float) GeoUtils.haversineDistance(a, b, a, majorAxis);
  }

  /**
   * Not normalised: weights summing to 0.5 halve the coordinates.
   */
  public final Matrix weightedMean(Map<LatLon, Double> latlonMap) {
    double wlat = 0;
    double wlon = 0;

    // Each key is looked up again with get, and an empty map gives the mean (0, 0).
    for (LatLon latlon : latlonMap.keySet()) {
      wlat += latlonMap.get(latlon) * latlon.getLat();
      wlon += latlonMap.get(latlon) * latlon.getLon();
    }

    return new Matrix(new double[][]{
        {wlat},
        {wlon}
    });
  }

  /**
   * The variance is taken around the given mean with the map weights.
   */
  public final Matrix weightedVariance(Matrix mean, Map<LatLon, Double> latlonMap) {
    double xSquare = 0;
    double ySquare = 0;

    double xMean = mean.get(0,0);
    double yMean = mean.get(1,0);

    for (LatLon latlon : latlonMap.keySet()) {
      double w = latlonMap.get(latlon);
      // The squared deviations are weighted as given and never divided by the weight sum.
      xSquare += Math.pow((xMean - latlon.getLat()), 2) * w;
      ySquare += w * Math.pow((yMean - latlon.getLon()), 2);
    }

    // When the variances differ by more than two orders of magnitude, use the larger one for both.
    if (Math.abs(Math.log10(xSquare) - Math.log10(ySquare)) > 2) {
      xSquare = Math.max(xSquare, ySquare);
      ySquare = xSquare;
    }

    return new Matrix(new double[][]{
        {xSquare, 0.0},
        {0.0, ySquare}
    });
  }

  /**
   * Recomputes the same weighted centre as weightedMean and compares it to the state mean in
   * haversineDistance units.
   */
  public final boolean isBouncing(Map<LatLon, Double> latlonMap, final MatrixPair currentState, double threshold) {
    double wlat = 0;
    double wlon = 0;

    for (Map.Entry<LatLon, Double> entry : latlonMap.entrySet()) {
      wlat += entry.getKey().getLat() * entry.getValue();
      wlon += entry.getKey().getLon() * entry.getValue();
    }

    double distance = GeoUtils.haversineDistance(wlat, wlon, currentState.getFirst().get(0, 0), currentState.getFirst().get(1, 0));

    // A distance exactly equal to the threshold does not count as bouncing.
    return distance > threshold;
  }

  public void updateCurrentState(MatrixPair prior, MatrixPair posterior, UpdateSource source, Floor floor) {
    logger.log(String.format("%s updateCurrentState.", "INP"));
    currentState.set(posterior);

    // history fifo
    if (history.size() >= config.stateTimeWindowSize) {
      history.remove(0);
    }
    history.add(posterior);
  }

  public enum UpdateSource {
    PREDICTION, MEASUREMENT_WIFI_FINGERPRINTING, MEASUREMENT_GPS
  }

  /**
   * These static pass-throughs let outside code call the filter steps, notifyListeners and the
   * floor holder through a given positioner instance.
   */
  public static Matrix sigmaPointsOf(IndoorKalmanPositioner positioner, MatrixPair state) {
    return positioner.sigmaPoints(state);
  }

  public static Matrix projectSamplesOf(IndoorKalmanPositioner positioner, Motion motion, Matrix sigmaPoints) {
    return positioner.projectSamples(motion, sigmaPoints);
  }

  public static MatrixPair predictStateOf(IndoorKalmanPositioner positioner, Matrix projectedSigmaPoints) {
    return positioner.predictState(projectedSigmaPoints);
  }

  public static float accuracyOf(IndoorKalmanPositioner positioner, Matrix covariance) {
    return positioner.accuracyRadius(covariance);
  }

  public static void publishLocationOf(IndoorKalmanPositioner positioner, PositionFix fix) {
    positioner.notifyListeners(fix);
  }

  /**
   * Returns the holder object itself; once reset replaces it, the returned reference no longer
   * follows the positioner.
   */
  public static AtomicReference getCurrentFloor(IndoorKalmanPositioner positioner) {
    return positioner.currentFloor;
  }

  public static PositioningLogger getLogger(IndoorKalmanPositioner positioner) {
    return positioner.logger;
  }
}
