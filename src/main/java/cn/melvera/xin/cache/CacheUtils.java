/*
 * Builds, detects, parses and strips the plain-text expiry header that AppFileCache puts in front
 * of cached bytes. The header is a 13-digit zero-padded write time in milliseconds, a '-', the
 * lifetime in seconds and a space, for example "0000000001000-60 " for a 60-second entry written
 * at millisecond 1000.
 */
package cn.melvera.xin.cache;

class CacheUtils {

    /**
     * Returns the first index whose byte equals flag, or -1; it locates the space that ends the
     * header.
     */
    protected static int indexOf( byte[] data , char flag ) {
        int i = 0;
        for ( i=0; i<data.length; i++ ) {
            if ( data[i] == flag ) {
                return i;
            }
        }
        return -1;
    }

    protected static String createHeader( int seconds ) {
        if ( seconds < 0 )
            return "";
        String header = "" + System.currentTimeMillis();
        while ( header.length() < 13 ) {
            header = "0" + header;
        }
        return header + "-" + seconds + " ";
    }

    /**
     * Example: header "0000000001000-60 " gives time 1000 and expiry 60, so end is 1000 + 60 *
     * 1000 = 61000, and the entry is expired once the clock passes 61000 ms. Data without a header
     * is never expired.
     */
    protected static boolean isExpired( byte[] data ) {
        String[] header = parseHeader( data );
        if ( header!=null && header.length==2 ) {
            String timeStr = header[0];
            while ( timeStr.startsWith( "0" ) ) {
                timeStr = timeStr.substring( 1 , timeStr.length() );
            }
            long time = Long.valueOf( timeStr );
            long expiry = Long.valueOf( header[1] );
            long current = System.currentTimeMillis();
            long end = time + expiry * 1000;
            if ( current > end )
                return true;
        }
        return false;
    }

    protected static byte[] prependHeader( int seconds , byte[] data ) {
        String header = createHeader( seconds );
        byte[] bytes = header.getBytes();
        byte[] newData = new byte[ bytes.length + data.length ];
        System.arraycopy( bytes , 0 , newData , 0 , bytes.length );
        System.arraycopy( data , 0 , newData , bytes.length , data.length );
        return newData;
    }

    protected static byte[] subBytes( byte[] bytes , int start , int end ) {
        int length = end - start;
        if ( length < 0 ) throw new IllegalArgumentException( start + " > " + end );
        byte[] buffer = new byte[ length ];
        // Copies at most what remains after start; any shortfall in the buffer stays zero-filled.
        System.arraycopy( bytes , start , buffer , 0 , Math.min( bytes.length - start , length ) );
        return buffer;
    }

    protected static byte[] stripHeader( byte[] bytes ) {
        if ( hasHeader( bytes ) ) {
            int index = indexOf( bytes , ' ' );
            return subBytes( bytes , index + 1 , bytes.length );
        }
        return bytes;
    }

    /**
     * Position 13 must be '-' and the first space must come after position 14, so at least one
     * expiry digit is present.
     */
    protected static boolean hasHeader( byte[] bytes ) {
        return bytes != null
                && bytes.length > 15
                && bytes[13] == '-' && indexOf( bytes , ' ' ) > 14;
    }

    protected static String[] parseHeader( byte[] bytes ) {
        if ( hasHeader( bytes ) ) {
            String time = new String( subBytes( bytes , 0 , 13 ) );
            String expiry = new String( subBytes( bytes , 14 , indexOf( bytes , ' ' ) ) );
            return new String[] { time , expiry };
        }
        return null;
    }

}
