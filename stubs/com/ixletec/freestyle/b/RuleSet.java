/*
 * Stand-in for a rule set of the CSS styling engine in com.ixletec.freestyle (not served by any
 * Maven repository; real names unknown): the declarations of one or more matching rules.
 */
package com.ixletec.freestyle.b;

import java.util.ArrayList;
import java.util.List;

public final class RuleSet {

    private final List<Declaration> declarations;

    private RuleSet(List<Declaration> declarations) {
        this.declarations = declarations;
    }

    /** One rule set with the declarations of all given rule sets, in their order. */
    public static RuleSet merge(List ruleSets) {
        List<Declaration> all = new ArrayList<Declaration>();
        for (Object ruleSet : ruleSets) {
            all.addAll(((RuleSet) ruleSet).declarations);
        }
        return new RuleSet(all);
    }

    public List<Declaration> getDeclarations() {
        return declarations;
    }
}
