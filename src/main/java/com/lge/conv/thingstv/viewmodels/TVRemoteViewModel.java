/*
 * Exposes a TV device's status, looked up by UUID in the repository, as an RxJava stream.
 * Repository LiveData updates are pushed into a BehaviorSubject, and getProduct turns that subject
 * into a shared Flowable; nothing is emitted until getProductLiveData runs.
 */
package com.lge.conv.thingstv.viewmodels;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lge.conv.thingstv.database.entities.TVDevice;
import com.lge.conv.thingstv.repository.TVRepository;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.BehaviorSubject;

public class TVRemoteViewModel extends ViewModel {
    private final TVRepository repo;
    /**
     * Keeps the latest device, so each new subscriber immediately receives the current value.
     */
    private BehaviorSubject<TVDevice> prductSubject;

    public TVRemoteViewModel(TVRepository repo){
        this.prductSubject = BehaviorSubject.create();
        this.repo = repo;
    }

    /**
     * A context that is not a LifecycleOwner makes the cast throw ClassCastException.
     */
    public void getProductLiveData(Context context, String deviceUUID) {
        // The context is expected to be a lifecycle owner (e.g. an activity)
        repo.getObservableStatus(context, deviceUUID).observe((LifecycleOwner) context,
                data -> prductSubject.onNext(data)
        );
    }

    public Flowable<TVDevice> getProduct(){
        // DROP discards devices a slow subscriber has not requested; share() lets the subscribers
        // of this returned Flowable reuse one upstream subscription.
        return prductSubject.toFlowable(BackpressureStrategy.DROP).share();
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        public Factory(Context context) {
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Each view model gets its own new repository.
            return (T) new TVRemoteViewModel(new TVRepository());
        }
    }
}
