/*
 * Pairs a view that displays a GeoIP command response with a presenter that loads it;
 * IndexPresenter implements the presenter side.
 */
package ru.quavinia.android.ui.login;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.ui.common.BasePresenter;
import ru.quavinia.android.ui.common.BaseView;
import ru.quavinia.android.vo.GeoIPData;

interface IndexContract
{
    interface View extends BaseView<Presenter>
    {
        void showGeoIp(CommandResponse<GeoIPData> response);

    }

    interface Presenter extends BasePresenter
    {
        void loadGeoIp();
    }
}
