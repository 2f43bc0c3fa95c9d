/*
 * Converts objects to and from byte arrays with standard Java serialization, and tells whether the
 * device maker is Amazon. Both conversions return null for null input and on any failure, printing
 * the stack trace instead of throwing, and close their streams in finally.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

class ObjectSerializer {

    /**
     * obj and everything it references must be Serializable, else writeObject throws and null is
     * returned.
     */
    static byte[] serialize(Object obj) {
        if (obj == null) return null;

        ObjectOutput out = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // Read only after writeObject has finished; the streams are closed later in finally.
            buf = bos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
            try {
                bos.close();
            } catch (IOException ex) {
            }
        }
        return buf;
    }

    static Object deserialize(byte[] buf) {
        if (buf == null) return null;

        Object obj = null;
        ObjectInput in = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        try {
            in = new ObjectInputStream(bis);
            // The stored object's class must be loadable here, else readObject throws and null is
            // returned.
            obj = in.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException ex) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        return obj;
    }

    static boolean isAmazonDevice() {
        // Case-insensitive, so "Amazon" and "AMAZON" both match; a null manufacturer gives false.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("amazon");
    }

}
