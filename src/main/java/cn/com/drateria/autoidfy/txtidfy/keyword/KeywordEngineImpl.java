/*
 * Holds the rule set and its compiled keyword matcher. reset starts a new rule list. Each addRule
 * parses a rule's text and puts its words into a shared map keyed by text, so rules using the same
 * keyword share one Word. compile turns the map into a sorted pattern list, builds the matcher and
 * marks the engine ready. match finds the words present in the input, gathers the rules attached
 * to them and keeps only those whose full word pattern holds. The externalizable form restores a
 * ready engine without parsing again.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class KeywordEngineImpl extends KeywordEngine implements Externalizable {

    List<Rule> ruleList;

    List<Word> patternList;

    /**
     * 返回给解析器解析用的所有模式对象
     */
    private Map<String, Word> patternMap = new HashMap<String, Word>();

    private KeywordMatcher matcher = new KeywordMatcher();

    /**
     * Written by reset, compile and readExternal and read by match on other threads, hence
     * volatile.
     */
    private volatile boolean ready;

    public KeywordEngineImpl() {
    }

    private Set<Rule> collectRules(Set<Word> matched) {
        Set<Rule> rules = new HashSet<Rule>();
        for (Word word : matched) {
            rules.addAll(word.getRules());
        }
        return rules;
    }

    /**
     * A rule is only a candidate because one of its words was seen. Rule.match checks its whole
     * pattern against every matched word, and a pattern that throws counts as no match.
     */
    private Set<Rule> filterRules(Set<Word> matched, Set<Rule> rules) {
        Set<Rule> res = new HashSet<Rule>();
        for (Rule rule : rules) {
            if (rule.match(matched)) {
                res.add(rule);
            }
        }
        return res;
    }

    private Set<Rule> matchRules(String input) {
        Set<Word> matched = matcher.match(input);
        Set<Rule> rules = collectRules(matched);
        return filterRules(matched, rules);
    }

    @Override
    public Set<Rule> match(String input) throws UnavailableException {
        // Unready covers the time before the first compile and the time between reset and the next
        // compile.
        if (ready) {
            return matchRules(input);
        } else {
            throw new UnavailableException();
        }
    }

    /**
     * The word map is not emptied here. compile clears it, so the map only holds words added since
     * the last compile.
     */
    @Override
    public void reset() {
        ready = false;
        ruleList = new ArrayList<Rule>();
    }

    @Override
    public void addRule(Rule rule) throws WrongRuleException {
        // A rule whose text throws WrongRuleException is not added to the list.
        rule.parse(patternMap);
        ruleList.add(rule);
    }

    @Override
    public void compile() {
        // The sort fixes pattern indices, which the trie stores as word indices. In string order a
        // prefix such as "ab" sorts before "abc", so buildTrie creates its node first and can mark
        // it terminal.
        patternList = new ArrayList<Word>(patternMap.values());
        Collections.sort(patternList, new Comparator<Word>() {
            private int compareKeywords(Word o1, Word o2) {
                return o1.toString().compareTo(o2.toString());
            }

            @Override
            public int compare(Word o1, Word o2) {
                return compareKeywords(o1, o2);
            }
        });
        matcher.build(patternList);
        patternMap.clear();
        System.gc();
        ready = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Patterns are read before the matcher, and setPatterns hands them over because the
        // matcher does not serialize its own list. Each rule's pattern is read back with that list
        // so it can find its words.
        patternList = (List<Word>) in.readObject();
        ruleList = (List<Rule>) in.readObject();
        matcher = (KeywordMatcher) in.readObject();
        matcher.setPatterns(patternList);

        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Rule rule = ruleList.get(i);
            RulePattern wordReg = new RulePattern();
            wordReg.readFrom(in, patternList, rule);
            rule.setWordRegulation(wordReg);
        }
        ready = true;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Each pattern's weight is set to its list position before writing. RulePattern.writeTo
        // and readFrom then use that order to link rules to patterns.
        for (int i = 0; i < patternList.size(); i++) {
            Word pat = patternList.get(i);
            pat.setWeight(i);
        }
        out.writeObject(patternList);
        out.writeObject(ruleList);
        out.writeObject(matcher);

        int size = ruleList.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            Rule rule = ruleList.get(i);
            RulePattern wordReg = rule.getWordRegulation();
            wordReg.writeTo(out);
        }
        out.flush();
    }

}
