package com.hihonor.hntransgate.utils;

import android.graphics.Matrix;
import android.graphics.Point;

public abstract class MatrixUtil {
    /**
     * 获取matrix中对应的值
     * 参数1：Matrix.MSCALE_X | MSKEW_X | MTRANS_X |MSKEW_Y | MSCALE_Y | MTRANS_Y
     *
     * @param index Matrix.MSCALE_X | MSKEW_X | MTRANS_X |MSKEW_Y | MSCALE_Y | MTRANS_Y
     */
    public static float getValue(Matrix matrix, int index) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    /**
     * 获取经过缩放之后的点
     *
     * @param sourcePoint  原点坐标
     * @param matrix       矩阵
     * @param is2Ori true:缩小之后点的坐标转化为原图上的点, false:原图上的点转化为缩小之后点的坐标
     */
    public static Point matrixPoint(Point sourcePoint, Matrix matrix, boolean is2Ori) {
        if (sourcePoint == null || matrix == null) {
            return sourcePoint;
        }

        float[] values = new float[]{sourcePoint.x, sourcePoint.y};

        Matrix tempMatrix = new Matrix(matrix);
        if (is2Ori) {
            // If matrix is not invertible, invert returns false and leaves tempMatrix as a copy of
            // matrix, so the point is mapped forward.
            matrix.invert(tempMatrix);
        }
        tempMatrix.mapPoints(values);
        // The casts truncate toward zero, so 12.7 becomes 12.
        return new Point((int) values[0], (int) values[1]);
    }
}
