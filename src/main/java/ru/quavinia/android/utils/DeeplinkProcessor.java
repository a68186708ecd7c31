/*
 * Maps a deep link's URI path to a Bundle that says which screen to open, by testing an ordered
 * list of regex rules against the path. resolve walks the rules in the order they were added. The
 * first rule whose pattern matches keeps its Matcher, and buildBundle then passes that match to
 * the rule's callback. The callback writes the "page" key and, for some paths, a "login" key. A
 * path that no rule matches yields null.
 */
package ru.quavinia.android.utils;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeeplinkProcessor {

    /**
     * Receives the successful match, so capture groups can be read, and fills a Bundle that the
     * caller created.
     */
    interface RuleCallback {
        void onMatch(MatchResult result, Bundle target);
    }

    /**
     * Created lazily by getInstance, and the rule list is built once in the constructor.
     */
    private static DeeplinkProcessor instance;
    private List<Rule> rules = new ArrayList<>();

    public static DeeplinkProcessor getInstance() {
        if (instance == null) {
            instance = new DeeplinkProcessor();
        }
        return instance;
    }

    private DeeplinkProcessor() {
        RuleCallback messagePageCallback = (result, bundle) -> bundle.putString("page", "message");
        RuleCallback cashPageCallback = (result, bundle) -> bundle.putString("page", "cash");
        // Every pattern is anchored with ^ and $, so find() must cover the whole path;
        // "/messages/x/" matches none of these rules.
        addRule(new Rule(Pattern.compile("^/messages/$"), messagePageCallback));
        addRule(new Rule(Pattern.compile("^/search/$"), (result, bundle)  -> bundle.putString("page", "search")));
        // /chat/
        addRule(new Rule(Pattern.compile("^/chat/$"), messagePageCallback));
        // /chat/<login>/
        addRule(new Rule(Pattern.compile("^/chat/([a-zA-Z0-9]+)/$"), (result, bundle) -> {
            bundle.putString("page", "message");
            bundle.putString("login", result.group(1));
        }));
        // /<login>/guests/
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/guests/$"), (result, bundle) -> {
            String login = result.group(1);
            bundle.putString("page", "guests");
            bundle.putString("login", login);
        }));
        // /<login>/photos/photo-<id>
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/photos/photo-([0-9]+)$"), (result, bundle) -> {
            String login = result.group(1);
            String photoId = result.group(2);
            bundle.putString("page", "notification");
            bundle.putString("login", login);
        }));
        // /cash/
        addRule(new Rule(Pattern.compile("^/cash/$"), cashPageCallback));
        // /cash/history/
        addRule(new Rule(Pattern.compile("^/cash/history/$"), cashPageCallback));

        // Must stay last: it matches any single alphanumeric segment, so placed earlier it would
        // turn "/chat/", "/cash/" or "/search/" into a profile with login "chat", "cash" or
        // "search".
        addRule(new Rule(Pattern.compile("^/([a-zA-Z0-9]+)/$"), (result, bundle) -> {
            String login = result.group(1);
            bundle.putString("page", "profile");
            bundle.putString("login", login);
        }));
    }

    private void addRule(Rule rule) {
        rules.add(rule);
    }

    public Bundle resolve(Uri deepLink) {
        for (Rule rule : rules) {
            // The first matching rule wins. matches() stores the Matcher that buildBundle() reads,
            // so the two calls must stay paired on the same rule.
            if (rule.matches(deepLink)) return rule.buildBundle();
        }
        return null;
    }

    private class Rule {

        private final Pattern pattern;
        /**
         * Holds the latest match attempt and is overwritten on every matches() call, so a Rule
         * carries state from matches() into buildBundle().
         */
        private Matcher matcher;
        private DeeplinkProcessor.RuleCallback callback;

        Rule(Pattern pattern, DeeplinkProcessor.RuleCallback callback) {
            this.pattern = pattern;
            this.callback = callback;
        }

        public Bundle buildBundle() {
            Bundle bundle = new Bundle();
            // Without an earlier matches() call, the bundle comes back empty.
            if (matcher != null && callback != null) {
                MatchResult matchResult = matcher.toMatchResult();
                callback.onMatch(matchResult, bundle);
            }
            return bundle;
        }

        public boolean matches(Uri deepLink) {
            Log.d("d", "check: " + deepLink.getPath());
            // Only the path is matched, so a query string or fragment does not change which rule
            // applies.
            matcher = pattern.matcher(deepLink.getPath());
            return matcher.find();
        }
    }
}
