/*
 * Makes a RectF serializable by storing its four edges as floats and restoring them in the same
 * order. readObject must match writeObject exactly, or edges would be swapped.
 */
package jp.co.dradanor.Snapeee.serializable;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RectFSerializable extends RectF implements Serializable {
    
    private static final long serialVersionUID = 1786381566263909426L;

    public RectFSerializable(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    /**
     * Converts an integer Rect into float edges.
     */
    public RectFSerializable(Rect r) {
        super(r);
    }
    
    
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        // The stream order is bottom, left, right, top, not the constructor's left, top, right,
        // bottom.
        s.writeFloat(bottom);
        s.writeFloat(left);
        s.writeFloat(right);
        s.writeFloat(top);
    }
    private void readObject(ObjectInputStream s)throws IOException,ClassNotFoundException {
        s.defaultReadObject();
        bottom = s.readFloat();
        left = s.readFloat();
        right = s.readFloat();
        top = s.readFloat();
    }
}
