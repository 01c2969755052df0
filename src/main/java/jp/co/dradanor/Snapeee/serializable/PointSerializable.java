/*
 * Makes a Point serializable by writing x and y as ints after the default fields and reading them
 * back in the same order, because Point's own fields are left out of default serialization.
 */
package jp.co.dradanor.Snapeee.serializable;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PointSerializable extends Point implements Serializable {
    
    private static final long serialVersionUID = 1641311704806998983L;

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        s.writeInt(x);
        s.writeInt(y);
    }
    private void readObject(ObjectInputStream s)throws IOException,ClassNotFoundException {
        s.defaultReadObject();
        x = s.readInt();
        y = s.readInt();
    }
}
