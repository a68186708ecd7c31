/*
 * Loads GeoIP data from the registration repository on the io scheduler and delivers the response
 * on the ui scheduler. The view receives it only while it reports itself active. Construction
 * registers the presenter with its view.
 */
package ru.quavinia.android.ui.login;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.repository.RegistrationRepository;

class IndexPresenter implements IndexContract.Presenter
{
    private final IndexContract.View view;
    private final RegistrationRepository repository;
    private CompositeDisposable disposables = new CompositeDisposable();
    private Disposable requestDisposable;
    private AppSchedulers schedulers;

    IndexPresenter(IndexContract.View view, RegistrationRepository repository,
                   AppSchedulers schedulers) {
        this.view = view;
        this.repository = repository;
        this.schedulers = schedulers;

        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void loadGeoIp() {
        // Any request still running is disposed first, so only the latest call's response can
        // reach the view.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

        requestDisposable = repository.getGeoIpData(true)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe(response -> {
                if (view.isActive()) {
                    view.showGeoIp(response);
                }
            }, ThrowableExtension::printStackTrace);
    }
}
