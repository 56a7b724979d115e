/*
 * Holds a keyword rule as groups joined by '&'. Each group lists words of which at least one must
 * occur, plus words whose presence rejects the rule. parse builds both arrays from the text form
 * and registers the rule on each required word, and matches tests a set of found words against
 * them. writeTo and readFrom store the groups as int lists, with -1 for a group that has no array.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RulePattern {

	/**
	 * An entry is null when the group has only excluded words.
	 */
	private Word[][] ruleWords;// 按“（|）”切分后的词数组
	/**
	 * Same length as ruleWords; an entry is null where the group has no [] part.
	 */
	private Word[][] excludedWords;// "Disallows"

	/**
	 * Returns one Word per name for everything parsed with the same map, so different rules share
	 * the same Word object.
	 */
	private Word internWord(String name, Map<String, Word> words) {
		Word word = words.get(name);
		if (word == null) {
			word = new Word(name);
			words.put(name, word);
		}
		return word;
	}

	private void writeWordGroups(ObjectOutput out, Word[][] list)
			throws IOException {
		int groups = list.length;
		out.writeInt(groups);
		for (int g = 0; g < groups; g++) {
			Word[] words = list[g];
			if (words == null) {
				// -1 marks a null group so that readFrom restores it as null.
				out.writeInt(-1);
			} else {
				int size = words.length;
				out.writeInt(size);
				for (int i = 0; i < size; i++) {
					// Each word is written as its weight, and readFrom reads that int back as an
					// index into its words list, so weights must match those positions.
					out.writeInt(words[i].getWeight());
				}
			}
		}
	}

	public RulePattern readFrom(ObjectInput in, List<Word> words, Rule rule)
			throws IOException {

		int groups = in.readInt();
		ruleWords = new Word[groups][];
		for (int g = 0; g < groups; g++) {
			int size = in.readInt();
			if (size == -1) {
				ruleWords[g] = null;
			} else {
				Word[] ruleWordArr = new Word[size];
				for (int i = 0; i < size; i++) {
					Word word = words.get(in.readInt());
					// Only required words get the rule attached, as in parse.
					word.addRule(rule);
					ruleWordArr[i] = word;
				}
				ruleWords[g] = ruleWordArr;
			}
		}
		groups = in.readInt();
		excludedWords = new Word[groups][];
		for (int g = 0; g < groups; g++) {
			int size = in.readInt();
			if (size == -1) {
				excludedWords[g] = null;
			} else {
				Word[] excludedWordArr = new Word[size];
				for (int i = 0; i < size; i++) {
					excludedWordArr[i] = words.get(in.readInt());
				}
				excludedWords[g] = excludedWordArr;
			}
		}
		return this;
	}

	public void writeTo(ObjectOutput out) throws IOException {

		writeWordGroups(out, ruleWords);
		writeWordGroups(out, excludedWords);
	}

	// 转化Rule.pattern
	void parse(String pattern, Rule rule, Map<String, Word> words)
			throws WrongRuleException {

		// E.g. "(a|b)&([x])" splits into two groups.
		String[] groupNodes = pattern.split("\\&");
		if (groupNodes.length == 0)
			throw new WrongRuleException(rule);
		ruleWords = new Word[groupNodes.length][];// 分组
		excludedWords = new Word[groupNodes.length][];
		for (int group = 0; group < groupNodes.length; group++) {// 二维数组
			if (!groupNodes[group].startsWith("(")
					|| !groupNodes[group].endsWith(")"))
				throw new WrongRuleException(rule);
			// Every parenthesis is removed, not only the outer pair.
			String groupNodePattern = groupNodes[group].replace("(", "").replace(
					")", "");// 去掉"()"
			if (groupNodePattern.contains("[")) {// 若有[]排除词
				// e.g: ip|mac|card[tt5|%222]
				int i = groupNodePattern.indexOf("[");
				// Takes the text from after '[' up to, but not including, the group's last
				// character, so ']' is expected to close the group.
				String excludes = groupNodePattern.substring(i + 1,
						groupNodePattern.length() - 1);// 排除[]，取词
				String[] excludeArray = excludes.split("\\|");// excludeArray,如tt5,%222
				Word[] excludedWordsOneGroup = new Word[excludeArray.length];
				for (int w = 0; w < excludeArray.length; w++) {
					Word excludedWord = internWord(excludeArray[w], words);
					excludedWordsOneGroup[w] = excludedWord;
				}
				excludedWords[group] = excludedWordsOneGroup;
				// 取"["之前的部分，如 ip|mac|card
				if (i > 0)
					groupNodePattern = groupNodePattern.substring(0, i);
				else
					groupNodePattern = "";// 若在首位，则置空
			}
			// For a group that is only "[x]", i is 0 and the pattern becomes empty, so
			// ruleWords[group] stays null.
			if (!groupNodePattern.equals("")) {// 父分组中除[]外还有词
				String[] nodes = groupNodePattern.split("\\|");// 分组中词
				Word[] nodeWords = new Word[nodes.length];
				for (int word = 0; word < nodes.length; word++) {
					Word w = internWord(nodes[word], words);
					w.addRule(rule);
					nodeWords[word] = w;
				}
				ruleWords[group] = nodeWords;
			}
		}
	}

	// 规则是否匹配：每组至少有一词包含于words中 && 排除词都不包含于words中
	boolean matches(Set<Word> words) {

		for (int group = 0; group < ruleWords.length; group++) {
			Word[] nodeWords = ruleWords[group];
			Word[] exludedNodeWords = excludedWords[group];
			// A group with no required words counts as satisfied, so only its exclusions can fail
			// it. For "(a|b)&([x])", {a} matches, {a, x} fails in group 1 and {x} fails in group
			// 0.
			boolean charsMatched = nodeWords == null;
			if (nodeWords != null) {
				for (Word word : nodeWords) {
					if (words.contains(word)) {
						charsMatched = true;
						break;
					}
				}
			}
			if (!charsMatched)
				return false;
			if (exludedNodeWords != null) {// 排除分组里任一单词是否含在words中
				for (Word excluded : exludedNodeWords) {
					if (words.contains(excluded))// 含有排除词
						return false;
				}
			}
		}
		return true;
	}
}
