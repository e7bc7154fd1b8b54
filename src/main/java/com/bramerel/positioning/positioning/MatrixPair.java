/*
 * Holds two Jama matrices as a pair with no setters; the getters return the stored references.
 */
package com.bramerel.positioning.positioning;

import Jama.Matrix;

public class MatrixPair {
    private Matrix first;
    private Matrix second;

    public MatrixPair(Matrix first, Matrix second) {
        this.first = first;
        this.second = second;
    }

    public Matrix getSecond() {
        return second;
    }

    public Matrix getFirst() {
        return first;
    }
}
