/*
 * Converts Serializable objects to and from byte arrays with standard Java object streams. Both
 * directions return null on null input and on any exception, so a failure looks the same as an
 * absent value.
 */
package cn.melvera.xin.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

    public static Serializable deserialize( byte[] bytes ) {
        // A null from a cache miss passes straight through as a null result.
        if ( bytes==null ) return null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        Serializable obj = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais);
            Object tmp = ois.readObject();
            // A decoded object that is not Serializable is dropped and null is returned.
            if ( tmp instanceof Serializable )
                obj = (Serializable) tmp;
        }catch( Exception ex ){
        }finally {
            if ( bais!=null ) try {
                bais.close();
            } catch (IOException e) {
            }
            if ( ois!=null ) try {
                ois.close();
            } catch (IOException e) {
            }
        }
        return obj;
    }

    public static byte[] serialize( Serializable obj ) {
        if ( obj==null ) return null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        byte[] bytes = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream( baos );
            oos.writeObject( obj );
            oos.flush();
            // Taken after flush so buffered object data has reached the byte array.
            bytes = baos.toByteArray();
        } catch (Exception ex ){
        }finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }
        return bytes;
    }

}
