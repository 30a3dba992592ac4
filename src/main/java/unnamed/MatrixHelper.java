/*
 * Wraps an android Matrix with an adjustValue hook that subclasses override to constrain scale and
 * translation, and turns a requested change into the change that stays within those limits.
 * getMatrixValues copies the matrix into one reused array, so each call overwrites the snapshot an
 * earlier caller got.
 */
package unnamed;

import android.graphics.Matrix;

public abstract class MatrixHelper {

    private Matrix matrix;
    private float[] matrixValues;

    public MatrixHelper() {
        this(null);
    }

    public MatrixHelper(Matrix matrix) {
        this.matrix = matrix;
        matrixValues = new float[9];
    }

    /**
     * For MSCALE_X and MSCALE_Y the result is a factor for postScale: scale 2, request ×3, clamp
     * at 4 gives 2. For translations it is the difference to add.
     */
    public float computeDelta(int vector, float unadjustedDelta) {
        float newScale;
        float delta;
        // Reads the entry fresh from the matrix, so a matrix must be set before this runs.
        float value = getMatrixValues()[vector];
        switch (vector) {
            case Matrix.MSCALE_X:
            case Matrix.MSCALE_Y:
                newScale = value * unadjustedDelta;
                float adjustedScale = adjustValue(vector, newScale);
                delta = adjustedScale / value;
                break;
            case Matrix.MTRANS_X:
            case Matrix.MTRANS_Y:
                float newValue = adjustValue(vector, value + unadjustedDelta);
                // Translation -400, drag of -200 and a lower limit of -500 give a delta of -100.
                delta = newValue - value;
                break;
            default:
                throw new IllegalArgumentException("Vector not supported");
        }
        return delta;
    }

    /**
     * No constraint by default; bounded subclasses override this.
     */
    public float adjustValue(int vector, float value) {return value;}

    public void applyBounds() {}

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Returns the shared array, not a copy.
     */
    protected float[] getMatrixValues() {
        matrix.getValues(matrixValues);
        return matrixValues;
    }
}
