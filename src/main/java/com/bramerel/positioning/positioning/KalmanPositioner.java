package com.bramerel.positioning.positioning;

import Jama.CholeskyDecomposition;
import Jama.Matrix;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A positioning implementation using the Unscented Kalman Filter.
 * This class implements a positioning algorithm that combines GPS and motion sensor
 * data using the Unscented Kalman Filter (UKF).
 */
public class KalmanPositioner extends PositionerBase {

    /**
     * Configuration class for the Unscented Kalman Filter
     * Contains parameters that control the behavior of the UKF algorithm
     */
    public static class KalmanConfiguration {
        public final double lambdaOffset;       // Spread parameter for sigma points
        public final double alpha;              // Spread parameter for sigma points
        public final double kappa;              // Spread parameter for sigma points
        public final double anomalyThreshold;   // Threshold for anomaly detection (meters)
        public final double historySize;        // Number of measurements to keep in history
        public final double noiseScale;         // Scale factor for noise calculations
        public final int stateDimension;        // Dimension of the state vector
        public final int sigmaPointCount;       // Number of sigma points to generate
        public final Matrix processNoise;       // Process noise covariance matrix

        /**
         * Constructor for UKF configuration
         *
         * @param lambdaOffset Spread parameter for sigma points
         * @param alpha        Spread parameter for sigma points
         * @param kappa        Spread parameter for sigma points
         * @param anomalyThreshold Threshold for anomaly detection (meters)
         * @param historySize Number of measurements to keep in history
         * @param noiseScale Scale factor for noise calculations
         * @param stateDimension Dimension of the state vector
         * @param sigmaPointCount Number of sigma points to generate
         * @param processNoise Process noise covariance matrix
         */
        public KalmanConfiguration(double lambdaOffset, double alpha, double kappa,
                                   double anomalyThreshold, double historySize, double noiseScale,
                                   int stateDimension, int sigmaPointCount, Matrix processNoise) {
            this.lambdaOffset = lambdaOffset;
            this.alpha = alpha;
            this.kappa = kappa;
            this.anomalyThreshold = anomalyThreshold;
            this.historySize = historySize;
            this.noiseScale = noiseScale;
            this.stateDimension = stateDimension;
            this.sigmaPointCount = sigmaPointCount;
            this.processNoise = processNoise;
        }

        /**
         * This is lambda in the sigma-point formulas. With builder defaults it is 1.2.
         */
        public double getNoiseScale() {
            return noiseScale;
        }

        public int getSigmaPointCount() {
            return sigmaPointCount;
        }

        public Matrix getProcessNoise() {
            return processNoise;
        }

        public int getStateDimension() {
            return stateDimension;
        }

        public String toString()  {
            return new Gson().toJson(this);
        }

        /**
         * Returns the alpha field, which build fills from the builder's beta (0.8 by default).
         */
        public double getBeta() {
            return alpha;
        }

        public double getKappa() {
            return kappa;
        }
    }

    /**
     * Builder class for KalmanConfiguration
     * Provides a fluent API for configuring the UKF parameters
     */
    public static class KalmanConfigurationBuilder {

        // Default values for UKF parameters
        public double alpha = 3;                // Spread parameter for sigma points
        public double beta = 0.8;               // Spread parameter for sigma points
        public double kappa = 1;                // Spread parameter for sigma points
        public double anomalyThreshold = 15.0;  // Anomaly detection threshold in meters
        public double historySize = 3;          // Number of measurements to keep in history
        public final int stateDimension = 2;    // Dimension of the state vector (latitude, longitude)

        // Process noise covariance matrix with small values for stability
        public static final Matrix defaultProcessNoise = Matrix.identity(2, 2).times(0.00000000001);

        public Matrix processNoise = defaultProcessNoise;

        /**
         * Creates a new KalmanConfigurationBuilder
         *
         * @return A new builder instance
         */
        public static KalmanConfigurationBuilder create() {
            return new KalmanConfigurationBuilder();
        }

        /**
         * Builds a KalmanConfiguration with the specified parameters
         *
         * @return A new KalmanConfiguration instance
         */
        public KalmanConfiguration build() {

            // Calculate noise scale based on UKF parameters
            double noiseScale = beta * beta * (alpha + stateDimension) - stateDimension;

            // The positional order puts builder alpha into lambdaOffset and builder beta into
            // alpha. With defaults, noiseScale = 0.64 × (3 + 2) - 2 = 1.2.
            return new KalmanConfiguration(
                    alpha,
                    beta,
                    kappa,
                    anomalyThreshold,
                    historySize,
                    noiseScale,
                    stateDimension,
                    5,                  // Number of sigma points to generate
                    processNoise
            );
        }

    }

    /**
     * Created by start or startWithLocation. Until then it is null.
     */
    public ExecutorService executor;                                          // Thread pool for async operations
    public final List<MatrixPair> history = new ArrayList<>();   // History of position estimates
    public final KalmanConfiguration config;                        // UKF configuration parameters
    /**
     * Guards creation, shutdown and task submission on the executor.
     */
    public final Lock lock = new ReentrantLock();                  // Lock for thread safety
    /**
     * A null value means no estimate yet. clearCache replaces the whole reference.
     */
    public AtomicReference<MatrixPair> lastState = new AtomicReference<>(); // Current state estimate
    public final PositioningLogger logger;

    /**
     * Constructor for KalmanPositioner
     *
     * @param config The configuration for the UKF algorithm
     */
    public KalmanPositioner(KalmanConfiguration config, PositioningLogger mLogger) {
        this.logger = mLogger;
        logger.log(String.format("%s init , configuration: %s", "ONP", config));
        this.config = config;
    }

    /**
     * Starts the positioner without providing initial position data.
     */
    @Override
    public void start() {
        logger.log(String.format("%s start , indicator %s.", "ONP", started.get()));
        // compareAndSet ensures that concurrent or repeated starts create only one executor.
        if (started.compareAndSet(false, true)) {
            lock.lock();
                try {
                    // Create a new executor for processing sensor data
                    this.executor =  Executors.newSingleThreadExecutor();
                    logger.log(String.format("%s start: Positioner started.", "ONP"));
                } catch (Exception e) {
                    logger.log(String.format("%s start exception : %s.", "ONP", e.getMessage()));
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
        }
    }

    /**
     * Starts the positioner with an initial known location.
     *
     * @param initialLocation The initial position to start from
     */
    @Override
    public void startWithLocation(PositionFix initialLocation) {
        logger.log(String.format("%s with initial lat lon , indicator %s.", "ONP", started.get()));

        // Attempt to set the started flag using atomic compare-and-set
        if (started.compareAndSet(false, true)) {
            // Initialize the state with the provided position
            MatrixPair initialState = createInitialState(initialLocation);
            // The state is set before listeners are told, so a motion update arriving next already
            // has an estimate to predict from.
            lastState.set(initialState);

            if (initialLocation.getBuildingId() == null){
                notifyListeners(initialLocation);
            }else {
                notifyListeners(initialLocation);
            }

            // Create a new executor for processing sensor data
            lock.lock();
            try {
                this.executor =  Executors.newSingleThreadExecutor();
                logger.log(String.format("%s start: Positioner started.", "ONP"));
            } catch (Exception e) {
                logger.log(String.format("%s start exception : %s.", "ONP", e.getMessage()));
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Creates the initial state from a position fix
     *
     * @param location The initial position
     * @return A MatrixPair containing the initial state mean and covariance
     */
    public final MatrixPair createInitialState(PositionFix location) {
        // Create initial state vector with position coordinates
        double[][] initialMean = {{location.getLatitude()}, {location.getLongitude()}};
        // Accuracy is taken as a 3-sigma radius. For example, 30 m becomes a 10 m standard
        // deviation, converted to degrees before squaring.
        Matrix mean = new Matrix(initialMean);

        // Convert accuracy in meters to degrees for covariance calculation
        // Divide by 3 for approximately 99.7% confidence interval (3 sigma rule)
        double variance = Math.pow(GeoUtils.metersToDegrees(location.getAccuracy()) / 3, 2);

        // Create covariance matrix with initial position uncertainty
        double[][] covariance = {{variance, 0}, {0, variance}};

        // Latitude and longitude share one variance with no cross term, so the covariance starts
        // diagonal.
        return new MatrixPair(mean, new Matrix(covariance));
    }



    /**
     * Creates the covariance weights for the UKF
     *
     * @return The weights matrix for covariance estimation
     */
    public Matrix createCovarianceWeights() {
        // Creates a column vector with weights for covariance estimation
        double firstWeight = (config.getNoiseScale() / (config.getStateDimension() + config.getNoiseScale())) + (1 - Math.pow(config.getBeta(), 2) + config.getKappa());
        // Covariance weights for predict. With defaults: 0.375 + (1 - 0.64 + 1) = 1.735 for point
        // 0, and 1 / (2 × 3.2) = 0.15625 for each other point.
        double otherWeights = 1 / (2 * (config.getStateDimension() + config.getNoiseScale()));

        double[][] weightsData = new double[config.getSigmaPointCount()][1];
        weightsData[0][0] = firstWeight;
        for (int i = 1; i < config.getSigmaPointCount(); i++) {
            weightsData[i][0] = otherWeights;
        }

        return new Matrix(weightsData);
    }

    /**
     * Creates the mean weights for the UKF
     *
     * @return The weights matrix for mean estimation
     */
    public Matrix createMeanWeights() {
        // predict uses these as mean weights. With defaults: 0.375 for point 0 and 0.15625 for
        // each of the other four, summing to 1.
        double firstWeight = config.getNoiseScale() / (config.getStateDimension() + config.getNoiseScale());
        double otherWeights = 1 / (2 * (config.getStateDimension() + config.getNoiseScale()));

        double[][] weightsData = new double[config.getSigmaPointCount()][1];
        weightsData[0][0] = firstWeight;
        for (int i = 1; i < config.getSigmaPointCount(); i++) {
            weightsData[i][0] = otherWeights;
        }

        return new Matrix(weightsData);
    }

    /**
     * After this, motion updates are ignored until the next GPS reading re-seeds the state.
     */
    public void clearCache(){
        logger.log(String.format("%s clearCache: Reset environment.", "ONP"));
        this.lastState = new AtomicReference<>();
        this.history.clear();
    }

    @Override
    public void onSensorReadingChange(SensorReading reading) {
        // Readings that arrive before start, or after stop, are dropped.
        if (!started.get()) {
            return;
        }

        // Only process GPS sensor readings
        if (!SensorType.GPS.equals(reading.getSensorType())) {
            return;
        }

        logger.log(String.format("%s onSensorReadingChange: GPS data received.", "ONP"));

        // Cast to GPS reading and extract location data
        GpsReading gpsReading = (GpsReading) reading;
        double latitude = gpsReading.getLocation().getLatitude();
        double longitude = gpsReading.getLocation().getLongitude();

        // Create measurement vector from GPS coordinates
        double[][] measurementMean = {{latitude}, {longitude}};
        Matrix mean = new Matrix(measurementMean);

        // Create measurement covariance based on GPS accuracy
        float measurementAccuracy = gpsReading.getLocation().getAccuracy();

        // Calculate covariance by projecting points in 2 directions (N, E)
        double[] northPoint = GeoUtils.destinationPoint(latitude, longitude, measurementAccuracy / 3, 0);
        // Offsetting by a third of the accuracy north and east gives one standard deviation in
        // degrees per axis: accuracy is a 3-sigma radius, as in createInitialState.
        double[] eastPoint = GeoUtils.destinationPoint(latitude, longitude, measurementAccuracy / 3, 90);

        // Create diagonal covariance matrix
        double[][] measurementCovariance = {
                {Math.pow(northPoint[0] - latitude, 2), 0},
                {0, Math.pow(eastPoint[1] - longitude, 2)}
        };

        Matrix covariance = new Matrix(measurementCovariance);

        // Combine mean and covariance into a MatrixPair
        MatrixPair measurement = new MatrixPair(mean, covariance);

        // corrected state
        lock.lock();
        try {
            // Once stop has shut the executor down, new corrections are not queued.
            if (!executor.isTerminated()) {
                // All filter updates run on this single thread, so predictions and corrections
                // apply one at a time in submission order.
                executor.submit(logged(logger, "ONP", () -> {
                    // Check for measurement anomalies using historical data
                    if (isAnomaly(history, measurement)) {
                        logger.log(String.format("%s onSensorReadingChange: Anomaly detected. Reset environment.", "ONP"));
                        clearCache();
                    }

                    // Initialize state if this is the first measurement
                    if (lastState.get() == null) {
                        // The first fix is taken unfiltered, and its GPS accuracy is reported
                        // unchanged.
                        lastState.set(measurement);
                        notifyListeners(new PositionFix(
                                null,
                                null,
                                null,
                                lastState.get().getFirst().get(0, 0),
                                lastState.get().getFirst().get(1, 0),
                                reading.getTimestamp(),
                                measurementAccuracy
                        ));
                    } else {
                        // update the state
                        MatrixPair priorPair = lastState.get();

                        /*
                         * Calculate Kalman gain and update state
                         * K = P * (P + S)^-1 where:
                         * P is the prediction covariance
                         * S is the measurement covariance (from sensor)
                         */
                        Matrix innovation = measurement.getFirst().minus(priorPair.getFirst());
                        // The measurement observes the state directly, so K = P(P + R)^-1. inverse
                        // throws if P + R is singular; logged wraps the task and logs it.
                        Matrix kalmanGain = priorPair.getSecond().times(priorPair.getSecond().plus(measurement.getSecond()).inverse());

                        // Update state: X = X + K * innovation
                        Matrix newState = priorPair.getFirst().plus(kalmanGain.times(innovation));

                        // Update covariance: P = (I - K) * P
                        Matrix newCovariance = Matrix.identity(config.getStateDimension(), config.getStateDimension())
                                .minus(kalmanGain)
                                .times(priorPair.getSecond());

                        MatrixPair correctedStateInfo = new MatrixPair(newState, newCovariance);

                        // Sets lastState as well, so the next queued task sees this correction.
                        updateHistory(priorPair, correctedStateInfo);

                        // Calculate position accuracy from covariance
                        float accuracy = computeAccuracy(newCovariance);

                        // Report new position to listeners
                        notifyListeners(
                                new PositionFix(null, null, null, newState.get(0, 0), newState.get(1, 0), reading.getTimestamp(), accuracy)
                        );
                        logger.log(String.format("%s onSensorReadingChange: Correction task is done.", "ONP"));
                    }
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void stop() {
        logger.log(String.format("%s stop , indicator %s.", "ONP", started.get()));
        // Only the call that flips started from true to false shuts down. Repeated stops do
        // nothing.
        if (started.compareAndSet(true, false)) {
            lock.lock();
            try {
                // Queued predictions and corrections are dropped, and the running task is
                // awaited, so clearCache below does not race it.
                executor.shutdownNow();
                executor.awaitTermination(1, TimeUnit.SECONDS);
                logger.log(String.format("%s stop: Positioner started.", "ONP"));
            } catch (Exception e) {
                logger.log(String.format("%s stop exception : %s.", "ONP", e.getMessage()));
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            clearCache();
        }

    }

    /**
     * Predicts the next state using the UKF prediction step
     *
     * @param sigmaPoints The generated sigma points
     * @return The predicted state mean and covariance
     */
    public MatrixPair predict(Matrix sigmaPoints) {
        // Create weights for state and covariance estimation
        Matrix wm = createMeanWeights();  // Weights for mean calculation
        Matrix wc = createCovarianceWeights();  // Weights for covariance calculation

        // Calculate predicted mean (weighted average of sigma points)
        Matrix x = sigmaPoints.times(wm);

        // Calculate predicted covariance and add process noise
        Matrix P = computeCovariance(sigmaPoints, x, wc).plus(config.getProcessNoise());

        // The predicted state is not stored here. The caller passes it to updateHistory.
        return new MatrixPair(x, P);
    }



    @Override
    public void onStatusChange(Motion move, long ts) {
        logger.log(String.format("%s onMove: method get called , indicator %s.", "ONP", started.get()));
        if (!started.get()) {
            return;
        }

        // prediction state step
        if (lastState.get() != null) {
            // Motion before the first GPS fix, or start location, is ignored.
            lock.lock();
            try {
                if (!executor.isTerminated()) {
                    executor.submit(logged(logger, "ONP", () -> {
                        // lastState is read inside the task, so the prediction builds on any
                        // correction queued before it.
                        MatrixPair priorPair = lastState.get();

                        // Generate sigma points based on current state estimate
                        Matrix sigmaPoints =  generateSigmaPoints(priorPair);

                        // Propagate sigma points through the motion model
                        Matrix sigmaPointsPropagated =  propagateSigmaPoints(move, sigmaPoints);

                        // Predict next state and covariance
                        MatrixPair predictionPair =  predict(sigmaPointsPropagated);

                        // Update state history
                        updateHistory(priorPair, predictionPair);

                        // Calculate position accuracy from covariance
                        float accuracy = computeAccuracy(predictionPair.getSecond());

                        // Report new position to listeners
                        notifyListeners(
                                new PositionFix(null, null, null, predictionPair.getFirst().get(0, 0), predictionPair.getFirst().get(1, 0), ts, accuracy)
                        );
                        logger.log(String.format("%s onMove: Prediction task is done.", "ONP"));
                    }));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                lock.unlock();
            }
        }
    }

    /**
     * Updates the history of state estimates
     *
     * @param priorPair The previous state estimate
     * @param currentPair The current state estimate
     */
    public void updateHistory(MatrixPair priorPair, MatrixPair currentPair) {
        // Every prediction and correction goes into history, so isAnomaly compares against mixed
        // estimates.
        lastState.set(currentPair);
        // Keeps at most historySize entries (3 by default) by dropping the oldest. The double
        // bound compares with the int size by widening.
        if (history.size() >= config.historySize) {
            history.remove(0);
        }
        history.add(currentPair);
    }

    /**
     * Calculates position accuracy from the covariance matrix
     *
     * @param covariance The covariance matrix
     * @return The position accuracy in meters (3-sigma)
     */
    public final float computeAccuracy(Matrix covariance) {
        // Use the larger variance (for conservative accuracy estimate)
        double maxStdDev = Math.sqrt(Math.max(covariance.get(0, 0), covariance.get(1, 1))) * 3;

        // Convert degrees to meters using haversine formula
        return (float) GeoUtils.haversineDistance(0, 0, 0, maxStdDev);
    }

    /**
     * Detects if a measurement is an anomaly based on historical data
     *
     * @param history The history of previous measurements
     * @param measurement The current measurement
     * @return true if the measurement is an anomaly, false otherwise
     */
    public boolean isAnomaly(List<MatrixPair> history, MatrixPair measurement) {
        // The check applies only when history is exactly full. A measurement is anomalous only if
        // it lies farther than anomalyThreshold (15 m by default) from every stored estimate.
        if (history.size() == config.historySize) {
            // the size is enough , compute distances
            for (MatrixPair predictionPair : history) {
                double distances = GeoUtils.haversineDistance(
                        predictionPair.getFirst().get(0, 0), predictionPair.getFirst().get(1, 0),
                        measurement.getFirst().get(0, 0), measurement.getFirst().get(1, 0)
                );
                // Calculate haversine distance between measurement and historical point
                if (distances <= config.anomalyThreshold) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Calculates the weighted covariance matrix
     *
     * @param sigmaPoints The sigma points
     * @param meanStatePredicted The predicted mean state
     * @param covarianceWeights The weights for covariance calculation
     * @return The weighted covariance matrix
     */
    public Matrix computeCovariance(Matrix sigmaPoints, Matrix meanStatePredicted, Matrix covarianceWeights) {
        // Builds Σ w_j (x_j - mean)(x_j - mean)^T over all sigma points, starting from a zero d×d
        // matrix.
        int d = config.getStateDimension();
        Matrix sigmaCov = new Matrix(d, d);

        // For each sigma point, calculate weighted outer product with mean difference
        for (int j = 0; j < config.getSigmaPointCount(); j++) {
            // Calculate difference between sigma point and predicted mean
            Matrix diff = sigmaPoints.getMatrix(0, d-1, j, j).minus(meanStatePredicted);

            // Get weight for this sigma point
            double weight = covarianceWeights.get(j, 0);

            // Add weighted outer product to covariance matrix
            // P = Σ w_j * (x_j - x_mean) * (x_j - x_mean)^T
            sigmaCov = sigmaCov.plus(diff.times(diff.transpose()).times(weight));
        }
        return sigmaCov;
    }

    /**
     * Propagates sigma points through the motion model
     *
     * @param move The motion data containing heading and distance
     * @param sigmaPoints The original sigma points
     * @return The propagated sigma points
     */
    public Matrix propagateSigmaPoints(Motion move, Matrix sigmaPoints) {
        // Sized [points][dimension] so that each row holds one propagated point before the final
        // transpose.
        double[][] newSigmaPoints = new double[sigmaPoints.getColumnDimension()][sigmaPoints.getRowDimension()];

        // Propagate each sigma point through the motion model
        for (int i = 0; i < config.getSigmaPointCount(); i++) {
            // Use geodesic formula to calculate new position based on heading and distance
            double[] newLatLon = GeoUtils.destinationPoint(
                    sigmaPoints.get(0, i), sigmaPoints.get(1, i),  // Current position
                    move.getDistance(),                          // Distance moved
                    move.getHeading()                            // Direction of movement
            );
            // destinationPoint returns [lat, lon]. Every point moves by the same distance and
            // heading, so the spread changes little, and uncertainty grows mainly through
            // processNoise.
            newSigmaPoints[i] = newLatLon;
        }
        return (new Matrix(newSigmaPoints)).transpose();
    }

    /**
     * Generates sigma points from the current state estimate
     * Implements the unscented transform algorithm
     *
     * @param stateInfo The current state estimate
     * @return The generated sigma points
     */
    public Matrix generateSigmaPoints(MatrixPair stateInfo) {
        // One row per sigma point. The transpose at the end gives one column per point.
        double[][] sigmaPoints = new double[config.getSigmaPointCount()][config.getStateDimension()];

        // Scale the covariance matrix by (n + lambda)
        Matrix scaledCovariance = stateInfo.getSecond().times(config.getStateDimension() + config.getNoiseScale());

        // Calculate Cholesky decomposition: scaledCovariance = L * L^T
        CholeskyDecomposition cholesky = new CholeskyDecomposition(scaledCovariance);

        // Get the lower triangular matrix L
        Matrix L = cholesky.getL();

        // First sigma point is the current state estimate
        double[] first_sigma_pnt = stateInfo.getFirst().transpose().getArray()[0];
        // Column 0 is the mean itself, matching the larger first weight.
        sigmaPoints[0] = first_sigma_pnt ;

        // Generate remaining sigma points using Cholesky decomposition
        for (int i = 0; i < config.getStateDimension(); i++) {
            // Offsets are taken from the columns of L, so that they add up to L * L^T.
            double[] columnVector =  L.transpose().getArray()[i];

            // Positive sigma point
            double[] sigmaPoint1 =  scaleAndAdd(first_sigma_pnt, columnVector, 1);
            // With n = 2, columns 1 and 2 get the positive offsets and columns 3 and 4 the
            // negative ones.
            sigmaPoints[i + 1] = sigmaPoint1;

            // Negative sigma point
            double[] sigmaPoint2 = scaleAndAdd(first_sigma_pnt, columnVector, -1);
            sigmaPoints[config.getStateDimension() + i + 1] = sigmaPoint2;
        }

        return (new Matrix(sigmaPoints)).transpose();
    }

    /**
     * Helper method to scale a vector and add it to another vector
     *
     * @param stateInfo The base vector
     * @param scaleVal The vector to scale and add
     * @param coeff The scaling coefficient
     * @return The resulting vector
     */
    public double[] scaleAndAdd(double[] stateInfo, double[] scaleVal, double coeff) {
        // The length is taken from stateInfo, so scaleVal must be at least as long.
        int length = stateInfo.length;
        double[] result = new double[length];
        for (int i = 0; i < length; i++) {
            result[i] = stateInfo[i] + (scaleVal[i] * coeff);
        }
        return result;
    }

}
