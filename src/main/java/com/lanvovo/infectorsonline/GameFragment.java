/*
 * Hosts the libGDX game in a fragment: the launcher injects the ad service, platform handler and
 * purchase manager through the setters, and onCreateView passes them to a new InfectorsOnline
 * before initializing the view. The setters must run before the view is created, since later calls
 * do not reach a game that is already built.
 */
package com.lanvovo.infectorsonline;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.lanvovo.infectorsonline.ads.AdService;
import com.lanvovo.infectorsonline.util.SpecificHandler;

public class GameFragment extends AndroidFragmentApplication {
    private AdService adService;
    private SpecificHandler specificHandler;
    private PurchaseManagerGoogleBilling purchaseManager;

    public void setAdService(AdService adService) {
        this.adService = adService;
    }

    public void setPurchaseManager(PurchaseManagerGoogleBilling purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    public void setSpecificHandler(SpecificHandler specificHandler) {
        this.specificHandler = specificHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useGyroscope = false;
        config.useWakelock = false;

        // Each call builds a fresh game instance with the services stored at that moment.
        InfectorsOnline infectorsOnline = new InfectorsOnline(adService);
        infectorsOnline.setPurchaseManager(purchaseManager);
        infectorsOnline.setSpecificHandler(specificHandler);

        return initializeForView(infectorsOnline, config);
    }
}
