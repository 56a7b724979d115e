/*
 * One slot of the double array. It holds the base that children are offset from, the check value
 * naming the parent state (negated for a terminal node), the matched pattern's index, and two flag
 * bits that mark whether the node has a '?' or '*' child.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.io.Serializable;

class DoubleArrayCell implements Serializable {

    /**
     * The field defaults are overwritten by the only constructor for base and check, so they
     * matter only to code that reads the fields before that. wordIndex stays -1 unless createBase
     * sets it for a terminal node.
     */
    int base = -2;
    int check = 1;
    byte flags;
    int wordIndex = -1;

    public DoubleArrayCell(int base, int check) {
        super();
        this.base = base;
        this.check = check;
        this.flags = 0;
    }

    void setSingleWildcard(boolean singleWildcard) {
        // Bit 0x1 is the single-wildcard flag and 0x2 the all-wildcard flag. Each clear mask keeps
        // the other low bits.
        flags = (byte) (singleWildcard ? (flags | 0x1) : (flags & 0x7e));
    }

    boolean isSingleWildcard() {
        return (flags & 0x1) > 0;
    }

    void setAllWildcard(boolean allWildcard) {
        flags = (byte) (allWildcard ? (flags | 0x2) : (flags & 0x7d));
    }

    boolean isAllWildcard() {
        return (flags & 0x2) > 0;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("{base=")
                .append(base)
                .append(", check=")
                .append(check)
                .append(", singleWildcard=")
                .append(isSingleWildcard())
                .append(", allWildcard=")
                .append(isAllWildcard())
                .append(", wordIndex=")
                .append(wordIndex)
                .append("}")
                .toString();
    }
}
