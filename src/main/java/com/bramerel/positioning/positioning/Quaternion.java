package com.bramerel.positioning.positioning;

/**
 * Components are stored as values[0..3] = x, y, z, w.
 */
public class Quaternion extends Vector4 {
    public boolean changed = false;
    public final RotationMatrix matrix = new RotationMatrix();

    public Quaternion() {
        // The identity (0, 0, 0, 1) represents no rotation.
        setIdentity();
    }

    /**
     * Sets this quaternion to the given quaternion.
     *
     * @param quaternion the quaternion
     */
    public void copyFrom(Quaternion quaternion) {
        // changed is raised only here and in setIdentity, not by clone, multiply or slerp.
        changed = true;
        setTo(quaternion);
    }

    @Override
    public Quaternion clone() {
        Quaternion clone = new Quaternion();
        clone.setTo(this);
        return clone;
    }

    /**
     * Sets this quaternion to the nullrotation.
     */
    public void setIdentity() {
        changed = true;
        setX(0.0f);
        setY(0.0f);
        setZ(0.0f);
        setW(1.0f);
    }

    /**
     * Multiplies this quaternion with the given quaternion and stores the product in result.
     * q is not needed to be normalized
     *
     * @param q the quaternion
     * @param result the quaternion receiving the product
     */
    public void multiply(Quaternion q, Quaternion result) {

        Vector4 x = new Vector4();

        // When q or this is also result, both operands are copied first, so that writing result
        // does not alter operands still being read.
        if (q != result && this != result) {
            // Hamilton product this·q, with w computed first.
            result.values[3] = values[3] * q.values[3] - values[0] * q.values[0] - values[1] * q.values[1] - values[2] * q.values[2];
            result.values[0] = values[3] * q.values[0] + values[0] * q.values[3] + values[1] * q.values[2] - values[2] * q.values[1];
            result.values[1] = values[3] * q.values[1] + values[1] * q.values[3] + values[2] * q.values[0] - values[0] * q.values[2];
            result.values[2] = values[3] * q.values[2] + values[2] * q.values[3] + values[0] * q.values[1] - values[1] * q.values[0];
        } else {
            x.values[0] = q.values[0];
            x.values[1] = q.values[1];
            x.values[2] = q.values[2];
            x.values[3] = q.values[3];
            float[] values = this.values.clone();
            result.values[3] = values[3] * x.values[3] - values[0] * x.values[0] - values[1] * x.values[1] - values[2] * x.values[2];
            result.values[0] = values[3] * x.values[0] + values[0] * x.values[3] + values[1] * x.values[2] - values[2] * x.values[1];
            result.values[1] = values[3] * x.values[1] + values[1] * x.values[3] + values[2] * x.values[0] - values[0] * x.values[2];
            result.values[2] = values[3] * x.values[2] + values[2] * x.values[3] + values[0] * x.values[1] - values[1] * x.values[0];
        }
    }

    /**
     * alpha 0 gives this and alpha 1 gives q1. When the dot product is negative, q1 is negated so
     * the shorter arc is taken.
     */
    public void slerp(Quaternion q1, Quaternion result, float alpha) {
        float d = dotProduct(q1);

        if (d < 0) {
            Quaternion tmpQ = new Quaternion();
            d = -d;
            tmpQ.values[0] = -q1.values[0];
            tmpQ.values[1] = -q1.values[1];
            tmpQ.values[2] = -q1.values[2];
            tmpQ.values[3] = -q1.values[3];
            q1 = tmpQ;
        }

        // At d ≥ 1, sin θ is 0 and would divide by zero, so this is copied instead.
        if (Math.abs(d) >= 1) {
            result.values[0] = values[0];
            result.values[1] = values[1];
            result.values[2] = values[2];
            result.values[3] = values[3];
        } else {
            double bSin = Math.sqrt(1.0 - d * d);
            double bTheta = Math.acos(d);
            double bw0 = Math.sin((1 - alpha) * bTheta) / bSin;
            double bw1 = Math.sin(alpha * bTheta) / bSin;
            result.values[3] = (float) (values[3] * bw0 + q1.values[3] * bw1);
            result.values[0] = (float) (values[0] * bw0 + q1.values[0] * bw1);
            result.values[1] = (float) (values[1] * bw0 + q1.values[1] * bw1);
            result.values[2] = (float) (values[2] * bw0 + q1.values[2] * bw1);
        }
    }
}
