/*
 * A character trie node that links to its parent and children and carries a terminal flag and
 * index, count and value fields set by its user.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.util.ArrayList;
import java.util.List;

class TrieNode {

	private boolean terminal;// 结束默认 false
	private int index;
	/**
	 * Kept as an int, so getCharacter returns the character's code.
	 */
	private int character;
	private TrieNode parent;
	private List<TrieNode> children;
	private int count;
	/**
	 * Integer.MIN_VALUE means that no value has been set.
	 */
	private int value = Integer.MIN_VALUE;

	public TrieNode(char character) {
		terminal = false;
		children = new ArrayList<TrieNode>();
		value = Integer.MIN_VALUE;
		this.character = character;
	}

	/**
	 * A linear scan that returns the first child with this character, or null. addChild does not
	 * reject duplicates, so only the first child with a given character is found.
	 */
	TrieNode findChild(char c) {
		for (TrieNode node : children) {
			if (c == node.getCharacter()) {
				return node;
			}
		}
		return null;
	}

	void addChild(TrieNode child) {
		children.add(child);
	}

	void setParent(TrieNode parent) {
		this.parent = parent;
	}

	public void setTerminal(boolean isTerminal) {
		terminal = isTerminal;
	}

	public boolean isTerminal() {
		return terminal;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getCharacter() {
		return character;
	}

	public List<TrieNode> getChildren() {
		return children;
	}

	public int getValue() {
		return value;
	}

	public TrieNode getParent() {
		return parent;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
