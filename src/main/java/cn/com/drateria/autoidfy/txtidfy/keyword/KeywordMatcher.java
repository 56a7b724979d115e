/*
 * Finds which keyword patterns occur in a string. build inserts the sorted patterns into a trie,
 * then places every node into a double array in breadth-first order and drops the trie. match
 * starts a new pooled MatchState at each input character and feeds that character to every live
 * state. A state either reports a pattern index, dies or spawns branch states. Only the double
 * array is serialized. The pattern list is supplied by the engine, and the pool starts empty.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * 关键词匹配器
 *
 */
class KeywordMatcher implements Externalizable {

    /**
     * Placement uses it, and every MatchState in the pool walks it.
     */
    private DoubleArray dat;

    /**
     * Transient, so after deserialization it stays null until the engine calls setPatterns. match
     * needs it to turn an index into a Word.
     */
    private transient List<Word> patterns;

    private TrieNode root;

    private StatePool cursorPool = new StatePool();

    public KeywordMatcher() {
    }

    /**
     * The new cell starts with its parent's base, which later becomes the base for this node's own
     * children. A terminal node records its pattern index. A '?' or '*' child sets the matching
     * flag so a walker can branch there.
     */
    private DoubleArrayCell createBase(int address, int parentValue, TrieNode node) {
        DoubleArrayCell base = new DoubleArrayCell(address, parentValue);
        if (node.isTerminal()) {
            base.wordIndex = node.getIndex();
        }
        for (TrieNode childGoto : node.getChildren()) {
            if (childGoto.getCharacter() == '?') {
                base.setSingleWildcard(true);
            } else if (childGoto.getCharacter() == '*') {
                base.setAllWildcard(true);
            }
        }
        return base;
    }

    private void initDoubleArray() {
        dat = new DoubleArray();
    }

    /**
     * The target slot is the parent's base plus the character code. With the root at slot 1 and
     * base 1, an 'a' child goes to slot 98 and gets check 1 (or -1 if terminal). Its own 'b' child
     * then goes to 1 + 98 = 99 with check 98. When the slot is taken, the parent's base and its
     * already placed children are moved by one shared distance.
     */
    private void placeNode(TrieNode childGoto) {
        TrieNode parent = childGoto.getParent();
        DoubleArrayCell parentBase = dat.getOrGrowCell(parent.getValue());
        int base = 0;
        try {
            base = parentBase.base + childGoto.getCharacter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int distance = 0;
        // The first loop finds the smallest distance that frees this child's slot alone.
        while (dat.getOrGrowCell(base + distance) != null) {
            distance++;
        }
        // on collision, move the parent's base and its already placed children by the same distance
        if (distance != 0) {
            while (true) {
                // The distance then keeps growing until this child's slot is free and every
                // earlier sibling's shifted slot is both free and distinct. For example, with
                // parent base 1, 'a' at 98 and slot 99 taken, distance 1 would put 'a' on 99, so
                // distance 2 moves 'a' to 100 and puts 'b' at 101 if that is free. Siblings differ
                // by character, so their shifted slots never equal this child's.
                if (!canPlace(distance, childGoto.getParent(), childGoto) && dat.getOrGrowCell(base + distance) == null) {
                    break;
                }
                distance++;
            }
            DoubleArrayCell childBase = dat.getOrGrowCell(childGoto.getParent().getValue());
            childBase.base += distance;
            shiftSiblings(distance, childGoto.getParent(), childGoto);
            int newBase = dat.getOrGrowCell(childGoto.getParent().getValue()).base;
            int parentValue = childGoto.getParent().getValue();
            dat.setCell(base + distance, createBase(newBase, parentValue * (childGoto.isTerminal() ? -1 : 1), childGoto));
            childGoto.setValue(base + distance);//本节点状态更新
        } else {
            int newBase = parentBase.base;
            int parentValue = childGoto.getParent().getValue();
            dat.setCell(base, createBase(newBase, parentValue * (childGoto.isTerminal() ? -1 : 1), childGoto));
            childGoto.setValue(base);
        }
    }

    /**
     * Returns true when the distance does not work, that is, when a sibling placed before end
     * would land on an occupied slot or on a slot another sibling already chose. It stops at end,
     * because in breadth-first order only the siblings before it have been placed.
     */
    private boolean canPlace(int distance, TrieNode node, TrieNode end) {
        Map<TrieNode, Integer> placement = new HashMap<TrieNode, Integer>();
        for (TrieNode child : node.getChildren()) {
            if (child == node) {
                continue;
            } else if (child != end) {
                int trialState = child.getValue() + distance;
                if (dat.getOrGrowCell(trialState) != null || placement.containsValue(trialState)) {
                    return true;
                }
                placement.put(child, trialState);
            } else {
                break;
            }
        }
        return false;
    }

    /**
     * Despite the name, this only places nodes. The queue visits parents before children and each
     * parent's children in list order, which canPlace and shiftSiblings rely on. None of the moved
     * siblings has children placed yet.
     */
    private void buildFailLinks() {
        Queue<TrieNode> queue = new LinkedList<TrieNode>();
        queue.offer(root);
        while (!queue.isEmpty()) {
            TrieNode fromNode = queue.poll();
            if (!fromNode.getChildren().isEmpty()) {
                for (TrieNode to : fromNode.getChildren()) {
                    queue.offer(to);
                }
            }
            if (fromNode == root) {
                continue;
            }
            placeNode(fromNode);
        }
    }

    /**
     * Moves each sibling placed before end to its slot plus distance, and adds distance to its
     * base so that it stays equal to the parent's shifted base. Each old slot is cleared before
     * the new one is written.
     */
    private void shiftSiblings(int distance, TrieNode node, TrieNode end) {
        for (TrieNode child : node.getChildren()) {
            if (child == node) {
                continue;
            } else if (child != end) {
                int oldvalue = child.getValue();
                DoubleArrayCell cell = dat.getOrGrowCell(oldvalue);
                cell.base += distance;
                dat.setCell(oldvalue, null);
                int value = oldvalue + distance;
                dat.setCell(value, cell);
                child.setValue(value);
            } else {
                break;
            }
        }
    }

    /**
     * The root takes the '\r' character and state 1, and its cell sits at slot 1 with base 1 and
     * check 0. Each pattern's index in the list becomes the terminal node's index, and count holds
     * the depth.
     */
    private void buildTrie(List<Word> patterns) {
        this.root = new TrieNode('\r');
        root.setValue(1);
        root.setCount(0);
        DoubleArrayCell rBase = new DoubleArrayCell(1, 0);
        rBase.base = 1;
        rBase.check = 0;
        dat.setCell(1, rBase);
        for (int i = 0; i < patterns.size(); i++) {

            // A node is marked terminal only when it is created, so a pattern that is a prefix of
            // another must be inserted first. The sorted order from compile provides that.
            char[] text = patterns.get(i).toString().toCharArray();
            TrieNode t = root;
            for (int j = 0; j < text.length; j++) {
                char c = text[j];
                TrieNode child = t.findChild(c);
                if (child == null) {
                    child = new TrieNode(c);
                    child.setCount(j + 1);
                    child.setTerminal(j == text.length - 1);
                    if (child.isTerminal()) {
                        child.setIndex(i);
                    }
                    child.setParent(t);
                    t.addChild(child);
                }
                t = child;
            }
        }
    }

    /**
     * Each state is fed the character and returns a code. Code 1 adds the pattern at its pending
     * index and keeps the state. Code 2 removes the state and returns it to the pool. States are
     * kept in separate lists because adding to cursors inside the iterator loop would break it.
     */
    @SuppressWarnings("unchecked")
    public Set<Word> match(String segment) {
        Set<Word> result = new HashSet<Word>();
        List<MatchState> cursors = new LinkedList<MatchState>();
        List<MatchState> appendChildren = new LinkedList<MatchState>();
        for (char value : segment.toCharArray()) {
            // A new state at every position lets a pattern start anywhere in the input, not only
            // at the beginning.
            MatchState cur = cursorPool.acquire(dat);
            cursors.add(cur);
            Iterator<MatchState> it = cursors.iterator();
            while (it.hasNext()) {
                MatchState curChild = it.next();
                switch (curChild.feed(value)) {
                    case 1: {
                        result.add(patterns.get(curChild.takePendingValue()));
                    }
                    break;
                    case 2: {
                        it.remove();
                        cursorPool.release(curChild);
                    }
                    break;
                }
                // Branch states from wildcards are queued and joined only after the pass, so they
                // see the next character first. Clearing the list stops them from being queued
                // twice.
                List outputs = curChild.getBranchings();
                if (!outputs.isEmpty()) {
                    appendChildren.addAll(outputs);
                    outputs.clear();
                }
            }
            cursors.addAll(appendChildren);
            appendChildren.clear();
        }
        // States still live at the end of the input go back to the pool for the next call.
        for (MatchState c : cursors) {
            cursorPool.release(c);
        }
        return result;
    }

    /**
     * The order is fixed: empty array, then trie, then placement. The root is dropped afterwards,
     * so only the array stays in memory. Pooled states keep the array they were made for, so each
     * build gets a new pool.
     */
    public void build(List<Word> patterns) {
        this.patterns = patterns;
        cursorPool = new StatePool();
        initDoubleArray();
        buildTrie(patterns);
        buildFailLinks();
        root = null;
        System.out.println();
    }

    public void setPatterns(List<Word> patterns) {
        this.patterns = patterns;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Only the array is restored. The trie root stays null and the pool comes from the field
        // initializer.
        dat = (DoubleArray) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(dat);
    }

}
