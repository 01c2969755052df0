/*
 * Makes a PointF serializable by writing x and then y as floats after the default fields, and
 * reading them back in that order. PointF is not Serializable, so its own fields are left out of
 * default serialization and are written here instead.
 */
package jp.co.dradanor.Snapeee.serializable;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PointFSerializable extends PointF implements Serializable {
    
    private static final long serialVersionUID = 4530743142578903297L;

    /**
     * Copies p's coordinates at construction; later changes to p are not reflected.
     */
    public PointFSerializable(PointF p){
        super(p.x,p.y);
    }
    
    public PointFSerializable(float x, float y){
        super(x,y);
    }
    
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        s.writeFloat(x);
        s.writeFloat(y);
    }
    private void readObject(ObjectInputStream s)throws IOException,ClassNotFoundException {
        s.defaultReadObject();
        x = s.readFloat();
        y = s.readFloat();
    }
}
