package com.raldanix.android.raldanix.testplatform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.Jsinterfaces.JavaScriptInterfaceNew;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the part of assets/test_page.html, whose script does not run under Robolectric: it takes
 * the test and state the screen hands to the page (initTest), calls the screen's bridge
 * ("Android", JavaScriptInterfaceNew) as the page's script does, and answers the calls the screen
 * makes into the page (nextQuestion(), submitTest(false), ...).
 */
final class TestPage {
    final TestPlatform screen;
    final TestViewFragmentNew test;
    final JavaScriptInterfaceNew bridge;
    final JSONObject state;
    private final ShadowWebView web;
    private final JSONArray sections;
    private final List<JSONObject> q = new ArrayList<>();
    private final List<Integer> sec = new ArrayList<>();
    String[] answers;
    boolean[] marks;
    int[] times;
    int cur;
    private boolean submitted;

    /** The page has loaded in the test screen and shows the question the state names. */
    TestPage(TestPlatform screen) throws Exception {
        this.screen = screen;
        test = (TestViewFragmentNew) screen.getSupportFragmentManager().findFragmentByTag("test_view");
        web = shadowOf(test.passageWV);
        bridge = (JavaScriptInterfaceNew) web.getJavascriptInterface(TestViewFragmentNew.JS_NAME);
        // the WebView has loaded the page
        web.getWebViewClient().onPageFinished(test.passageWV, web.getLastLoadedUrl());
        Device.settle();
        String call = web.getLastEvaluatedJavascript();
        if (call == null || !call.startsWith("initTest(")) throw new AssertionError("the page was not started: " + call);
        JSONTokener t = new JSONTokener(call.substring("initTest(".length()));
        JSONObject json = (JSONObject) t.nextValue();
        t.nextClean();
        state = (JSONObject) t.nextValue();
        sections = json.getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray list = sections.getJSONObject(s).getJSONArray("question_array");
            for (int k = 0; k < list.length(); k++) {
                q.add(list.getJSONObject(k));
                sec.add(s);
            }
        }
        answers = new String[q.size()];
        marks = new boolean[q.size()];
        times = new int[q.size()];
        for (int i = 0; i < q.size(); i++) {
            answers[i] = state.getJSONArray("answers").getString(i);
            marks[i] = state.getJSONArray("marks").getBoolean(i);
            times[i] = state.getJSONArray("times").getInt(i);
        }
        show(state.getInt("position"));
    }

    private int type(int i) {
        return q.get(i).optInt("ques_type", 1);
    }

    private int secId(int i) {
        return sections.optJSONObject(sec.get(i)).optInt("section_id");
    }

    private boolean prevAllowed(int i) {
        return i > 0 && !(state.optBoolean("sectional") && !sec.get(i - 1).equals(sec.get(i)));
    }

    void show(int i) throws Exception {
        cur = i;
        bridge.hideComponents();
        int first = sec.indexOf(sec.get(i));
        bridge.saveInDB(i, sec.get(i), i - first);
        bridge.setQueText("Question " + (i + 1) + " of " + q.size());
        bridge.setNextButtonText(i == q.size() - 1 ? "Submit" : "Next");
        bridge.enableDisableBackButton(prevAllowed(i));
        bridge.setQuesMark(marks[i]);
        String prev = "u".equals(answers[i]) ? "" : answers[i];
        if (type(i) == 3) bridge.gridQue(q.get(i).toString(), answers[i]);
        else if (type(i) == 4) bridge.setupFractionQue();
        else if (type(i) == 5) bridge.descriptiveQue(prev);
        Device.settle();
    }

    /** The user taps an option (A, B, ...); a second tap takes it back. */
    void pick(char letter) {
        String l = String.valueOf(letter);
        if (type(cur) == 2) {
            List<String> set = new ArrayList<>();
            if (!"u".equals(answers[cur])) set.addAll(List.of(answers[cur].split("\\^")));
            if (!set.remove(l)) set.add(l);
            set.sort(null);
            answers[cur] = set.isEmpty() ? "u" : String.join("^", set);
            bridge.setCheckedOption(set.isEmpty() ? "u" : String.join("", set));
        } else {
            answers[cur] = answers[cur].equals(l) ? "u" : l;
            bridge.setSelectedOption(answers[cur]);
        }
    }

    /** The page's clock: the user stays on the question for this many seconds. */
    void stay(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        times[cur] += seconds;
    }

    /** Takes the answer of a grid, fraction or text question from the app's fields, as the page does on leaving. */
    private void collect() throws Exception {
        int t = type(cur);
        if (t == 3) {
            answers[cur] = bridge.getGridQueAns();
            bridge.insertAns(answers[cur]);
        } else if (t == 4) {
            answers[cur] = bridge.getFractionAnswer();
            bridge.insertAns(answers[cur]);
        } else if (t == 5) {
            // the typed text comes back later through saveDescAnswer(n, text)
            String before = web.getLastLoadedUrl();
            answers[cur] = "u";
            bridge.insertAns("u");
            bridge.getDescriptiveAnswer(cur);
            bridge.saveScoreNew(q.get(cur).optString("qid"), marks[cur], "u", false, secId(cur));
            String later = web.getLastLoadedUrl();
            if (later != before && later.startsWith("javascript:saveDescAnswer(" + cur + ",")) {
                answers[cur] = (String) new JSONTokener(later.substring(later.indexOf(',') + 1, later.length() - 1)).nextValue();
            }
        }
        bridge.saveScoreNew(q.get(cur).optString("qid"), marks[cur], answers[cur], false, secId(cur));
    }

    /** Runs what the screen last asked of the page (after the user taps Next, Back, Mark, Submit...). */
    void run() throws Exception {
        String call = web.getLastEvaluatedJavascript();
        if ("nextQuestion()".equals(call) && cur < q.size() - 1) {
            collect();
            show(cur + 1);
        } else if ("prevQuestion()".equals(call) && prevAllowed(cur)) {
            collect();
            show(cur - 1);
        } else if (call != null && call.startsWith("goToQuestion(")) {
            int i = Integer.parseInt(call.substring(13, call.length() - 1));
            if (!state.optBoolean("sectional") || sec.get(i).equals(sec.get(cur))) {
                collect();
                show(i);
            }
        } else if ("toggleMark()".equals(call)) {
            marks[cur] = !marks[cur];
            bridge.setQuesMark(marks[cur]);
            bridge.saveScoreNew(q.get(cur).optString("qid"), marks[cur], type(cur) <= 2 ? answers[cur] : null, false, secId(cur));
        } else if ("submitTest(false)".equals(call) && !submitted) {
            // just before, the screen sent setAnswer(cur, ...) with what its answer fields held; the
            // shadow keeps the last script only, so that answer is read from the screen's own copy
            if (type(cur) > 2) answers[cur] = test.selectedOption[cur];
            submitted = true;
            int used = 0;
            for (int t : times) used += t;
            bridge.saveTestInfo(sec.get(cur), cur, sections.length(), used, times[cur], 0f);
            if ("javascript:saveTestDetails()".equals(web.getLastLoadedUrl())) saveTestDetails();
        } else if ("pauseTest()".equals(call)) {
            bridge.saveScoreNew(q.get(cur).optString("qid"), marks[cur], answers[cur], true, secId(cur));
        } else {
            throw new AssertionError("the page has nothing to do for " + call);
        }
        Device.settle();
    }

    private void saveTestDetails() {
        int n = q.size();
        int[] secIds = new int[n], secTimes = new int[n];
        String[] names = new String[n], qids = new String[n], status = new String[n];
        for (int i = 0; i < n; i++) {
            secIds[i] = secId(i);
            names[i] = sections.optJSONObject(sec.get(i)).optString("section_name");
            qids[i] = q.get(i).optString("qid");
            for (int j = 0; j < n; j++) if (sec.get(j).equals(sec.get(i))) secTimes[i] += times[j];
            status[i] = "u".equals(answers[i]) ? "not_answered" : "answered";
        }
        bridge.saveTestDetails(n, secIds, names, qids, answers.clone(), secTimes, times.clone(), status);
    }
}
