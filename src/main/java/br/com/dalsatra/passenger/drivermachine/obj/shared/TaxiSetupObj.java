package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

/** The taxi company's saved setup; MessageController loads it. */
public class TaxiSetupObj extends SharedObj {
    public static TaxiSetupObj carregar(Context c) {
        return carregar(c, TaxiSetupObj.class);
    }
}
