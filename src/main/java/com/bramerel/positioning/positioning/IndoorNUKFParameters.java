/*
 * Bundle of tuning values for an indoor NUKF filter, each with a default that a static method
 * returns. The no-argument constructor calls these default methods directly. The builder falls
 * back on them through the matching *Value wrappers for every field whose Set flag is false. A
 * changed default method therefore changes both paths. Lombok's @Data adds accessors, equals,
 * hashCode and toString over the instance fields.
 */
package com.bramerel.positioning.positioning;

import Jama.Matrix;

import lombok.Data;

@Data
public class IndoorNUKFParameters {

    /**
     * Each *Value method only forwards to its default method; the builder calls these, and the
     * constructor calls the default methods, so both get the same numbers.
     */
    public static double defaultKValue() {
        return defaultK();
    }

    public static double defaultAlphaValue() {
        return defaultAlpha();
    }

    public static double defaultBouncingThresholdValue() {
        return defaultBouncingThreshold();
    }

    public static double defaultBetaValue() {
        return defaultBeta();
    }

    public static double defaultStateMeanDistanceThresholdValue() {
        return defaultStateMeanDistanceThreshold();
    }

    public static double defaultStateTimeWindowSizeValue() {
        return defaultStateTimeWindowSize();
    }

    public static int defaultStateDimensionValue() {
        return defaultStateDimension();
    }

    public static double defaultScalingFactorValue() {
        return defaultScalingFactor();
    }

    public static double defaultLambdaValue() {
        return defaultLambda();
    }

    public static int defaultNumOfSigmasValue() {
        return defaultNumOfSigmas();
    }

    public static Matrix defaultPredictionNoiseCovarianceValue() {
        return defaultPredictionNoiseCovariance();
    }

    //NUKF Params
    public double k;
    public double alpha;
    public double beta;
    public double stateMeanDistanceThreshold;
    public double stateTimeWindowSize;
    public int stateDimension;
    public double scalingFactor;
    public double lambda;
    public int numOfSigmas;

    /**
     * Matrix is mutable and both constructors store the given reference, so a matrix passed to the
     * builder or the full constructor is shared with the caller.
     */
    public Matrix predictionNoiseCovarianceMatrix;
    public double bouncingThreshold;

    /**
     * Every field takes its default; defaultPredictionNoiseCovariance builds a new matrix on each
     * call, so instances made this way never share one.
     */
    public IndoorNUKFParameters() {
        this.k = IndoorNUKFParameters.defaultK();
        this.alpha = IndoorNUKFParameters.defaultAlpha();
        this.beta = IndoorNUKFParameters.defaultBeta();
        this.stateMeanDistanceThreshold = IndoorNUKFParameters.defaultStateMeanDistanceThreshold();
        this.stateTimeWindowSize = IndoorNUKFParameters.defaultStateTimeWindowSize();
        this.stateDimension = IndoorNUKFParameters.defaultStateDimension();
        this.scalingFactor = IndoorNUKFParameters.defaultScalingFactor();
        this.lambda = IndoorNUKFParameters.defaultLambda();
        this.numOfSigmas = IndoorNUKFParameters.defaultNumOfSigmas();
        this.predictionNoiseCovarianceMatrix = IndoorNUKFParameters.defaultPredictionNoiseCovariance();
        this.bouncingThreshold = IndoorNUKFParameters.defaultBouncingThreshold();
    }

    public static double defaultK() {
        return 3.0;
    }

    public static double defaultAlpha() {
        return 0.8;
    }

    public static double defaultBeta() {
        // The int literal 1 widens to 1.0.
        return 1;
    }

    public static double defaultStateMeanDistanceThreshold() {
        return 15.0;
    }

    public static double defaultStateTimeWindowSize() {
        return 3.0;
    }

    public static int defaultStateDimension() {
        return 2;
    }

    public static double defaultScalingFactor() {
        return 0.05;
    }

    public static double defaultLambda() {
        return 1.2;
    }

    /**
     * 5 equals 2 × 2 + 1 for the default state dimension of 2, but the two defaults are separate,
     * so changing defaultStateDimension leaves numOfSigmas at 5.
     */
    public static int defaultNumOfSigmas() {
        return 5;
    }

    /**
     * Diagonal entries 1e-11 and off-diagonal 0. The size is fixed at 2 × 2 and does not follow
     * stateDimension.
     */
    public static Matrix defaultPredictionNoiseCovariance() {
        return Matrix.identity(2, 2).times(1e-11);
    }

    public static double defaultBouncingThreshold() {
        return 50.0;
    }

    /**
     * Stores every argument as given, with no range checks.
     */
    public IndoorNUKFParameters(double k, double alpha, double beta, double stateMeanDistanceThreshold, double stateTimeWindowSize, int stateDimension, double scalingFactor, double lambda, int numOfSigmas, Matrix predictionNoiseCovarianceMatrix, double bouncingThreshold) {
        this.k = k;
        this.alpha = alpha;
        this.beta = beta;
        this.stateMeanDistanceThreshold = stateMeanDistanceThreshold;
        this.stateTimeWindowSize = stateTimeWindowSize;
        this.stateDimension = stateDimension;
        this.scalingFactor = scalingFactor;
        this.lambda = lambda;
        this.numOfSigmas = numOfSigmas;
        this.predictionNoiseCovarianceMatrix = predictionNoiseCovarianceMatrix;
        this.bouncingThreshold = bouncingThreshold;
    }

    public static IndoorNUKFParametersBuilder builder() {
        return new IndoorNUKFParametersBuilder();
    }

    /**
     * Fields and flags are public and have no setters in this class, so a caller assigns a value
     * and its flag directly before calling build.
     */
    public static class IndoorNUKFParametersBuilder {

        /**
         * A value is used only when its flag is true. A value assigned without its flag is
         * ignored, and a true flag with an unassigned value gives 0 or null, not the default.
         */
        public boolean kSet;
        public double k;
        public boolean alphaSet;
        public double alpha;
        public boolean betaSet;
        public double beta;
        public boolean stateMeanDistanceThresholdSet;
        public double stateMeanDistanceThreshold;
        public boolean stateTimeWindowSizeSet;
        public double stateTimeWindowSize;
        public boolean stateDimensionSet;
        public int stateDimension;
        public boolean scalingFactorSet;
        public double scalingFactor;
        public boolean lambdaSet;
        public double lambda;
        public boolean numOfSigmasSet;
        public int numOfSigmas;
        public boolean predictionNoiseCovarianceMatrixSet;
        public Matrix predictionNoiseCovarianceMatrix;
        public boolean bouncingThresholdSet;
        public double bouncingThreshold;

        /**
         * Each field resolves on its own. For example, kSet true with k = 4 and alphaSet false
         * gives k = 4 and alpha = 0.8.
         */
        public IndoorNUKFParameters build() {
            double k = !this.kSet ? IndoorNUKFParameters.defaultKValue() : this.k;
            double alpha = !this.alphaSet ? IndoorNUKFParameters.defaultAlphaValue() : this.alpha;
            double beta = !this.betaSet ? IndoorNUKFParameters.defaultBetaValue() : this.beta;
            double stateMeanDistanceThreshold = !this.stateMeanDistanceThresholdSet ? IndoorNUKFParameters.defaultStateMeanDistanceThresholdValue() : this.stateMeanDistanceThreshold;
            double stateTimeWindowSize = !this.stateTimeWindowSizeSet ? IndoorNUKFParameters.defaultStateTimeWindowSizeValue() : this.stateTimeWindowSize;
            int stateDimension = !this.stateDimensionSet ? IndoorNUKFParameters.defaultStateDimensionValue() : this.stateDimension;
            double scalingFactor = !this.scalingFactorSet ? IndoorNUKFParameters.defaultScalingFactorValue() : this.scalingFactor;
            double lambda = !this.lambdaSet ? IndoorNUKFParameters.defaultLambdaValue() : this.lambda;
            int numOfSigmas = !this.numOfSigmasSet ? IndoorNUKFParameters.defaultNumOfSigmasValue() : this.numOfSigmas;
            Matrix predictionNoiseCovarianceMatrix = !this.predictionNoiseCovarianceMatrixSet ? IndoorNUKFParameters.defaultPredictionNoiseCovarianceValue() : this.predictionNoiseCovarianceMatrix;
            double bouncingThreshold = !this.bouncingThresholdSet ? IndoorNUKFParameters.defaultBouncingThresholdValue() : this.bouncingThreshold;
            return new IndoorNUKFParameters(k, alpha, beta, stateMeanDistanceThreshold, stateTimeWindowSize, stateDimension, scalingFactor, lambda, numOfSigmas, predictionNoiseCovarianceMatrix, bouncingThreshold);
        }

        /**
         * Prints the raw builder fields, not the resolved values, so an unset k shows 0.0 although
         * build would use 3.0.
         */
        @Override
        public String toString() {
            return "IndoorNUKFParameters.IndoorNUKFParametersBuilder(k$value=" + this.k + ", alpha$value=" + this.alpha
                    + ", beta$value=" + this.beta + ", stateMeanDistanceThreshold$value=" + this.stateMeanDistanceThreshold
                    + ", stateTimeWindowSize$value=" + this.stateTimeWindowSize + ", stateDimension$value=" + this.stateDimension
                    + ", scalingFactor$value=" + this.scalingFactor + ", lambda$value=" + this.lambda
                    + ", numOfSigmas$value=" + this.numOfSigmas + ", predictionNoiseCovarianceMatrix$value="
                    + this.predictionNoiseCovarianceMatrix + ", bouncingThreshold$value=" + this.bouncingThreshold + ")";
        }
    }
}
