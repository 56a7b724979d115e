/*
 * A keyword with a weight and the rules that require it; only the text and the weight are
 * serialized.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class Word implements Serializable {

	private String word;// 词语
	private int weight;
	/**
	 * Because it is transient, it is null after deserialization. addRule recreates it, but
	 * getRules can return null until then.
	 */
	private transient List<Rule> rules;

	Word(String word) {
		this.word = word;
		this.rules = new ArrayList<Rule>();
	}

	List<Rule> getRules() {
		return rules;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	void addRule(Rule rule) {
		if (rules == null) {
			rules = new ArrayList<Rule>();
		}
		// Each rule is kept once, compared with equals.
		if (!rules.contains(rule)) {
			rules.add(rule);
		}
	}

	public int getWeight() {
		return weight;
	}

	@Override
	public String toString() {
		return word;
	}
}
