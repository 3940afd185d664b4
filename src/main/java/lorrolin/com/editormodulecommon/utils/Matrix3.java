/*
 * Holds a 3x3 float matrix as nine values in row-major order (index = row * 3 + column) and
 * supports copying, in-place multiplication and an inverse for scale-plus-translation matrices.
 * Values are only exchanged through copies made by getValues.
 */
package lorrolin.com.editormodulecommon.utils;

public class Matrix3 {

    private float[] data = new float[9];


    public Matrix3(float[] data) {
        this();
        setValues(data);

    }

    public Matrix3() {

    }

    /**
     * Copies values.length entries from index 0: a shorter array leaves the remaining entries
     * unchanged, and more than nine throws ArrayIndexOutOfBoundsException.
     */
    public void setValues(float[] values) {

        int len = values.length;
        for (int i = 0; i < len; i++)
            data[i] = values[i];
    }


    public float[] getValues() {
        float[] outputData = new float[9];
        System.arraycopy(data, 0, outputData, 0, 9);
        return outputData;
    }

    public Matrix3 copy() {

        return new Matrix3(this.getValues());

    }

    /**
     * Replaces this with this × other. Both operands are snapshotted first, so each sum reads the
     * old values, even when other is this.
     */
    public void multiply(Matrix3 other) {

        float[] data1 = this.copy().getValues();
        float[] data2 = other.copy().getValues();


        data[0] = data1[0] * data2[0] + data1[1] * data2[3] + data1[2] * data2[6];
        data[1] = data1[0] * data2[1] + data1[1] * data2[4] + data1[2] * data2[7];
        data[2] = data1[0] * data2[2] + data1[1] * data2[5] + data1[2] * data2[8];

        data[3] = data1[3] * data2[0] + data1[4] * data2[3] + data1[5] * data2[6];
        data[4] = data1[3] * data2[1] + data1[4] * data2[4] + data1[5] * data2[7];
        data[5] = data1[3] * data2[2] + data1[4] * data2[5] + data1[5] * data2[8];

        data[6] = data1[6] * data2[0] + data1[7] * data2[3] + data1[8] * data2[6];
        data[7] = data1[6] * data2[1] + data1[7] * data2[4] + data1[8] * data2[7];
        data[8] = data1[6] * data2[2] + data1[7] * data2[5] + data1[8] * data2[8];

    }


    /**
     * Only the diagonal scale and the translation are used; entries 1, 3, 6 and 7 are treated as
     * zero. For example, scale 2 and translation 10 on x give 0.5 and -5, since -(10 / 2) = -5. A
     * zero scale yields infinity.
     */
    public Matrix3 inverseMatrix() {
        float inverseData[] = this.copy().getValues();

        inverseData[1] = 0;
        inverseData[3] = 0;
        inverseData[6] = 0;
        inverseData[7] = 0;

        float sx = inverseData[0];
        float sy = inverseData[4];


        inverseData[0] = 1.0f / inverseData[0];
        inverseData[2] = -1.0f * (data[2] / sx);

        inverseData[4] = 1.0f / inverseData[4];
        inverseData[5] = -1.0f * (data[5] / sy);

        inverseData[8] = 1f;


        return new Matrix3(inverseData);

    }


    /**
     * Prints the three rows to standard output for debugging.
     */
    public void println() {

        System.out.println("data--->" + data[0] + "  " + data[1] + "  " + data[2]);
        System.out.println("              " + data[3] + "  " + data[4] + "  " + data[5]);
        System.out.println("              " + data[6] + "  " + data[7] + "  " + data[8]);
    }
}
