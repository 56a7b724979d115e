/*
 * Holds the cells of a double-array trie in one flat array indexed by state number, and grows it
 * on demand. KeywordMatcher reads and writes cells by offset while placing trie nodes. The
 * externalizable form is the size followed by every cell, empty slots included.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DoubleArray implements Externalizable {

    /**
     * Each grow multiplies the size and truncates. For example, 65535 becomes 89645. Set and grow
     * calls repeat this until the offset fits.
     */
    private static final float ARRAY_SIZE_EXPANSION = 1.3679f;

    private DoubleArrayCell[] cells;

    private int size = 65535;

    public DoubleArray() {
        super();
        cells = new DoubleArrayCell[size];
    }

    private void grow() {
        int expand = (int) (size * ARRAY_SIZE_EXPANSION);
        DoubleArrayCell[] newcells = new DoubleArrayCell[expand];
        System.arraycopy(cells, 0, newcells, 0, size);
        cells = newcells;
        this.size = expand;
    }

    private boolean isOutOfRange(int offset) {
        return offset >= size;
    }

    /**
     * Returns null for an offset past the end without growing, so callers cannot tell an empty
     * slot from one out of range.
     */
    DoubleArrayCell getCell(int offset) {
        if (isOutOfRange(offset)) {
            return null;
        }
        return cells[offset];
    }

    /**
     * Grows until the offset is below size, then stores the cell. Passing null clears a slot.
     */
    void setCell(int offset, DoubleArrayCell cell) {
        while (isOutOfRange(offset)) {
            grow();
        }
        cells[offset] = cell;
    }

    DoubleArrayCell getOrGrowCell(int offset) {
        while (isOutOfRange(offset)) {
            grow();
        }
        return cells[offset];
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads the size first and then exactly that many cells, in the same order writeExternal
        // wrote them. Null entries restore empty slots.
        size = in.readInt();
        cells = new DoubleArrayCell[size];
        DoubleArrayCell cell = null;
        for (int i = 0; i < size; i++) {
            cell = (DoubleArrayCell) in.readObject();
            cells[i] = cell;
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeObject(cells[i]);
        }
    }

}
