/*
 * Accepts an item only if it passes the configured matcher, when one is set, and then the
 * configured evaluator, when one is set; with neither set every item is accepted.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class FilterChainPredicate implements ItemFilter {

    public final FilterConfig bundle;
    public final FilterRequest request;
    public final ChainClient chain;
    public final List items;

    public FilterChainPredicate(FilterConfig filterConfig, FilterRequest filterRequest, ChainClient chainClient, List list) {
        this.bundle = filterConfig;
        this.request = filterRequest;
        this.chain = chainClient;
        this.items = list;
    }

    @Override
    public final boolean accepts(FilterItem item) {
        FilterRules rules = this.bundle.rules;
        ItemMatcher matcher = rules.matcher;
        if (matcher != null && !matcher.matches(item)) {
            return false;
        }
        if (rules.evaluator != null) {
            // The evaluator sees a copy of the stored items with the candidate first, so stored
            // [a, b] and candidate c give [c, a, b]; the stored list itself is left as it was.
            ArrayList arrayList = new ArrayList(this.items);
            arrayList.add(0, item);
            ChainEvaluator evaluator = rules.evaluator;
            evaluator.getClass();
            FilterRequest filterRequest = this.request;
            return evaluator.evaluate(filterRequest, filterRequest.target, this.chain, arrayList).passed();
        }
        return true;
    }
}
