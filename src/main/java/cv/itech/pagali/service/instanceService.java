/*
 * Stores each refreshed Firebase instance token in the app's private preferences under
 * conf.PAGALI_ID and, when it differs from the stored one, resets the "notificationTokenEnviado"
 * flag to "NAO".
 */
package cv.itech.pagali.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import cv.itech.pagali.conf.conf;

public class instanceService extends FirebaseInstanceIdService{



    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        //Pegar token de instancia gerado

        String refreshToken = FirebaseInstanceId.getInstance().getToken();


        //Salvar o refresh token

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);

        // The empty default makes any non-empty first token count as changed.
        String savedToken = sharedPreferences.getString("notificationToken", "");

        // An unchanged token leaves the flag as it is, so a token already marked sent stays
        // marked.
        if(!savedToken.equals(refreshToken)){

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("notificationToken", refreshToken);
            editor.putString("notificationTokenEnviado", "NAO");
            // commit writes to disk synchronously, before the method returns.
            editor.commit();

        }



    }
}
