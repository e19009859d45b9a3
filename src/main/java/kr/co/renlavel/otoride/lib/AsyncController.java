/*
 * Lazily created singleton that asks the rental service for the latest reservation by sending the
 * DPCSA_LatestReservationInfo command with a new request object through HTTPAsync; the success
 * callback parses the reply text into LatestReservationResponse and the failure callback does
 * nothing.
 */
package kr.co.renlavel.otoride.lib;

import com.google.gson.Gson;

import kr.co.renlavel.otoride.model.LatestReservationRequest;
import kr.co.renlavel.otoride.model.LatestReservationResponse;

public class AsyncController {
    private static final String TAG = AsyncController.class.getSimpleName();
    private static AsyncController instance;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static AsyncController getInstance() {
        if (instance == null)
            instance = new AsyncController();
        return instance;
    }

    public void getLatestReservationInfo() {
        LatestReservationRequest req = new LatestReservationRequest();
        String command = "DPCSA_LatestReservationInfo";
        // Nothing is sent until execute() is called below; the callback runs when HTTPAsync
        // finishes.
        HTTPAsync async = new HTTPAsync(Constants.serviceUrl, new String[] {command}, req, new HTTPAsync.Callback() {
            @Override
            public void onComplete(String result) {
                Gson gson = new Gson();
                // Gson maps JSON fields onto LatestReservationResponse by name, and malformed JSON
                // throws JsonSyntaxException inside the callback.
                LatestReservationResponse res = gson.fromJson(result, LatestReservationResponse.class);
            }

            @Override
            public void onFailure() {
            }
        }) ;
        async.execute();
    }
}
