/*
 * Fetches guest totals and a breakdown by source, then shows them in three counter fields and a
 * table. onCreateView inflates the layout, configures the toolbar and keeps references to the
 * counter views, the sources section and its table. The inner listener reads "counter" and
 * "sources" from the result bundle, stores them in the fragment's fields and writes them into
 * those views, so the views must already exist when a request finishes. The sources section and
 * its table are always shown or hidden together, and the table is rebuilt from scratch for each
 * non-empty result.
 */
package ru.quavinia.android.ui.visitors;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

import ru.quavinia.android.object.GuestsCounter;
import ru.quavinia.android.object.GuestsSource;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.Attributes;
import ru.quavinia.android.utils.I18n;
import ru.open24.android.R;

/**
 * Screen with guest counters and a per-source table. It uses the same request type, 236, as the
 * guest list, and it fetches again on every onStart() call.
 */
public class GuestStatisticsFragment extends NavigationFragment {

    /**
     * Last values read from a finished request. Only LoadGuestsRequestListener assigns them, and a
     * result bundle without the key sets them to null.
     */
    private List<GuestsSource> sources;
    private GuestsCounter counter;

    /**
     * Assigned in onCreateView; showCounter skips any of them that findViewById did not find.
     */
    private TextView perDayText;
    private TextView perWeekText;
    private TextView perMonthText;

    /**
     * sourcesView is the whole sources section and sourcesTable holds the rows inside it; the
     * listener always gives both the same visibility.
     */
    private TableLayout sourcesTable;
    private View sourcesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.block_guests_counter, container, false);

        setupToolbar(rootView);
        // The options-menu flag is also set in onCreate, which runs before this method.
        setHasOptionsMenu(true);

        perDayText = (TextView) rootView.findViewById(ru.quavinia.android.R.id.guests_per_day);
        perWeekText = (TextView) rootView.findViewById(ru.quavinia.android.R.id.guests_per_week);
        perMonthText = (TextView) rootView.findViewById(ru.quavinia.android.R.id.guests_per_month);
        sourcesView = rootView.findViewById(ru.quavinia.android.R.id.guests_sources);
        sourcesTable = (TableLayout) rootView.findViewById(ru.quavinia.android.R.id.guests_sources_value);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Non-static, so it writes the fragment's counter and sources fields and touches its views
     * directly. The two error overrides only call super and add no handling of their own.
     */
    class LoadGuestsRequestListener extends DefaultRequestListener {

        LoadGuestsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestDataError(Request request) {
            super.onRequestDataError(request);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            counter = resultData.getParcelable("counter");
            // A missing counter leaves the three fields showing whatever they held before.
            if (counter != null) {
                showCounter(counter);
            }
            sources = resultData.getParcelableArrayList("sources");
            // Null and empty lists are treated alike. For example, an empty list hides both the
            // section and the table, and any rows left from an earlier load stay in the table.
            if (sources == null || sources.isEmpty()) {
                sourcesView.setVisibility(View.GONE);
                sourcesTable.setVisibility(View.GONE);
            } else {
                sourcesView.setVisibility(View.VISIBLE);
                sourcesTable.setVisibility(View.VISIBLE);
                // addSourceRows only appends, so rows from earlier loads are removed first.
                sourcesTable.removeAllViews();
                addSourceRows(sources);
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
        }
    }

    private void loadGuests() {
        // No parameters are put on this request, so every load asks for the same data; the
        // listener gets the activity as its context.
        Request request = new Request(236);
        FragmentActivity activity = getActivity();
        MyLoveRequestManager.getInstance(activity).execute(request, new LoadGuestsRequestListener(activity));
    }


    /**
     * Each number goes through String.valueOf, so a per-day count of 5 is shown as "5".
     */
    private void showCounter(GuestsCounter counter) {
        if (perDayText != null) {
            perDayText.setText(String.valueOf(counter.getPerDay()));
        }
        if (perWeekText != null) {
            perWeekText.setText(String.valueOf(counter.getPerWeek()));
        }
        if (perMonthText != null) {
            perMonthText.setText(String.valueOf(counter.getPerMonth()));
        }
    }

    /**
     * Each source adds a delimiter row before its data row, so N sources add 2N children. For
     * example, 3 sources add 6. Nothing is added when getActivity() returns null.
     */
    private void addSourceRows(List<GuestsSource> sources) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            for (GuestsSource source : sources) {
                TableRow delimiter = (TableRow) View.inflate(activity, R.layout.item_guest_source_delimiter, null);
                sourcesTable.addView(delimiter);

                TableRow tableRow = (TableRow) View.inflate(activity, R.layout.item_guest_source, null);
                TextView sourceTextView = (TextView) tableRow.findViewById(ru.quavinia.android.R.id.name);
                // The source name is shown through I18n.translate with Attributes.source rather
                // than as received.
                sourceTextView.setText(I18n.translate(Attributes.source, source.getName()));
                TextView perDay = (TextView) tableRow.findViewById(ru.quavinia.android.R.id.per_day);
                // The per_day, per_week and per_month cells receive the source's count, limit and
                // total respectively.
                perDay.setText(String.valueOf(source.getCount()));
                TextView perWeek = (TextView) tableRow.findViewById(ru.quavinia.android.R.id.per_week);
                perWeek.setText(String.valueOf(source.getLimit()));
                TextView perMonth = (TextView) tableRow.findViewById(ru.quavinia.android.R.id.per_month);
                perMonth.setText(String.valueOf(source.getTotal()));

                sourcesTable.addView(tableRow);
            }
        }
    }

    /**
     * Casts getActivity() to AppCompatActivity, so the host must be one. The title's start padding comes
     * from base_72dp.
     */
    public void setupToolbar(View rootView) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) rootView.findViewById(ru.quavinia.android.R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);
        title.setText(getTitleRes());
        // The padding arguments run start, top, end, bottom, so base_72dp is passed in the end
        // position and the other three are 0.
        ViewCompat.setPaddingRelative(title, 0, 0, rootView.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar() is read after setSupportActionBar(toolbar), so it refers to the
        // action bar backed by this toolbar.
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * setupToolbar reads the title from here; being public and non-final, it can be overridden by
     * a subclass to change the title.
     */
    public int getTitleRes() {
        return R.string.statistics;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, for example after coming back from another screen,
        // so the counters and table are refreshed every time.
        loadGuests();
    }
}
