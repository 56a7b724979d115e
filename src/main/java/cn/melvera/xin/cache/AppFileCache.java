/*
 * Keeps Serializable values as files under an "AppCache" folder in the app cache directory, one
 * file per key, with an optional expiry. write and writeWithExpiry serialize through
 * ObjectSerializer, let CacheUtils put a time header in front, and store the bytes. read loads the
 * file and asks CacheUtils whether it has expired. An expired file is deleted; otherwise the
 * header is stripped and the rest deserialized.
 */
package cn.melvera.xin.cache;

import android.content.Context;

import cn.melvera.xin.util.StackTraceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class AppFileCache {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static transient volatile AppFileCache instance;

    private File cacheDir;

    private AppFileCache( Context context , String dir ) {
        // mkdir creates only this one level, so it relies on getCacheDir already existing.
        cacheDir = new File( context.getCacheDir(), dir );
        if ( !cacheDir.exists() )
            cacheDir.mkdir();
    }

    /**
     * Later calls ignore their context, because the directory is fixed by whichever caller built
     * the instance first.
     */
    public static AppFileCache getInstance( Context context ) {
        if ( instance == null ) synchronized ( AppFileCache.class ) {
            if ( instance == null ) {
                instance = new AppFileCache( context , "AppCache"  );
            }
        }
        return instance;
    }

    private void writeBytes( String key , byte[] data ) {
        // The file name is the key's hashCode, so keys with equal hash codes share one file and
        // the later write replaces the earlier.
        File file = new File( cacheDir, String.valueOf( key.hashCode() ) );
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream( file );
            fos.write( data );
        } catch (Exception e) {
            StackTraceUtil.getStackTraceString(e);
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    StackTraceUtil.getStackTraceString(e);
                }
            }
        }
    }

    /**
     * A negative seconds value gives an empty header, so the bytes are stored unchanged and never
     * count as expired.
     */
    private void writeBytesWithExpiry( String key , byte[] data , int seconds ) {
        data = CacheUtils.prependHeader( seconds , data );
        writeBytes( key , data );
    }

    private byte[] readBytes( String key ){
        RandomAccessFile raf = null;
        try {
            File file = getCacheFile( key );
            if ( !file.exists() )
                return null;
            raf = new RandomAccessFile( file, "r" );
            byte[] data = new byte[ (int) raf.length() ];
            raf.read( data );
            // Expired entries are only deleted here, on read; an unread stale file stays on disk.
            if ( CacheUtils.isExpired( data ) ) {
                try {
                    raf.close();
                } catch (IOException e) {
                    StackTraceUtil.getStackTraceString(e);
                }
                // already closed, skip the close in finally
                raf = null;
                remove( key );
                return null;
            } else {
                data = CacheUtils.stripHeader( data );
                return data;
            }
        } catch (Exception e) {
            // Any failure returns null, the same as a missing file, so callers cannot tell the two
            // apart.
            StackTraceUtil.getStackTraceString(e);
            return null;
        } finally {
            if ( raf!=null ) {
                try {
                    raf.close();
                } catch (IOException e) {
                    StackTraceUtil.getStackTraceString(e);
                }
            }
        }
    }

    private File getCacheFile( String key ) {
        return new File( cacheDir, String.valueOf( key.hashCode() ) );
    }

    public Serializable read( String key ){
        byte[] data = readBytes( key );
        return ObjectSerializer.deserialize( data );
    }

    public void write( String key , Serializable data ){
        // -1 means no expiry header is written.
        writeWithExpiry( key, data, -1 );
    }

    public void writeWithExpiry( String key , Serializable data , int seconds ){
        byte[] bytes = ObjectSerializer.serialize( data );
        writeBytesWithExpiry( key, bytes, seconds );
    }

    public boolean remove( String key ){
        File file = getCacheFile( key );
        return file.delete();
    }

}
