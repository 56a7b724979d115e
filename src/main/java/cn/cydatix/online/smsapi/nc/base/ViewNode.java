/*
 * Link node tying presenters into a tree through parent, next and child references; only next can
 * be read back, cast to whatever ViewNode subtype the caller expects.
 */
package cn.cydatix.online.smsapi.nc.base;

public class ViewNode {
    private ViewNode parent;
    private ViewNode next;
    private ViewNode child;

    public <T extends ViewNode> T getNext(){
        return (T) next;
    }

    public void setParent(ViewNode parent) {
        this.parent = parent;
    }

    public void setNext(ViewNode next) {
        this.next = next;
    }

    public void setChild(ViewNode child) {
        this.child = child;
    }
}
