package cn.cydatix.online.smsapi.app;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the paddings of a serialized Res_png_9patch chunk: 4 count bytes, the x/y div offsets, then
 * left, right, top, bottom as native-order ints.
 */
class NinePatchChunk {
    Rect mPaddings = new Rect();

    static NinePatchChunk deserialize(byte[] data) {
        if (data == null || data.length < 28) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        NinePatchChunk chunk = new NinePatchChunk();
        buffer.position(12);
        chunk.mPaddings.left = buffer.getInt();
        chunk.mPaddings.right = buffer.getInt();
        chunk.mPaddings.top = buffer.getInt();
        chunk.mPaddings.bottom = buffer.getInt();
        return chunk;
    }
}
