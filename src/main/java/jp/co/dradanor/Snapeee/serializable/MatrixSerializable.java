/*
 * Makes a Matrix serializable by writing its nine values as floats after the default fields, then
 * reading them back in the same order and applying them with setValues.
 */
package jp.co.dradanor.Snapeee.serializable;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MatrixSerializable extends Matrix implements Serializable {

	private static final long serialVersionUID = 3489131048904615929L;
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		// getValues fills the 3x3 matrix into nine entries in row-major order.
		float values[] = new float[9];
		this.getValues(values);
		for (int i = 0; i < values.length; i++) {
			s.writeFloat(values[i]);
		}
	}
	private void readObject(ObjectInputStream s)throws IOException,ClassNotFoundException {
		s.defaultReadObject();
		float values[] = new float[9];
		for (int i = 0; i < values.length; i++) {
			values[i] = s.readFloat();
		}
		// The whole matrix is replaced at once; a stream holding fewer than nine floats throws
		// before this line runs.
		this.setValues(values);
	}	

}
