/*
 * Base fragment for the eKYC screens, giving each one a toolbar close button, a quit confirmation
 * and a way to report where the user left off. Subclasses supply a step name, an optional sub-step
 * name and whether the close button shows. They must call super.onViewCreated for the button to be
 * wired. Both exit paths log the quit step to the server, finish the host activity and notify the
 * shared callback listener with EXITED or ERROR.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseScreenFragment extends Fragment {

    private ImageButton closeBtn;

    /**
     * Key for Constants.LOGGING_STEP when no sub-step is given, and also the step passed when
     * quitting.
     */
    public abstract String getStepName();

    public abstract String getSubStepName();

    public abstract boolean isShowCloseButton();

    public void logQuitStep(String step, String subStep) {
        Map<String, String> params = new HashMap<String, String>();
        // A non-null sub-step takes priority over the step when choosing the logged value.
        String logStep = subStep != null ? Constants.LOGGING_STEP.get(subStep) : Constants.LOGGING_STEP.get(step);

        String logMessage = ______._____78(4966) + logStep;
        Log.d(______._____78(4967), logMessage);

        params.put(______._____78(4968), logStep);
        // The endpoint depends on whether the shared info is level 2.
        String api = EkycModuleManager.ekycInfo.isLevel2() ? ______._____78(4969) : ______._____78(4970);
        StringRequest request = RequestManager.createRequest(getContext(), Request.Method.POST, api, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String logMessage = ______._____78(4964) + response.toString();
                Log.d(______._____78(4965), logMessage);
            }
        }, new ErrorHandler(getContext()) {
            // Overriding onErrorResponse without calling super skips ErrorHandler's own handling.
            // A failed quit log is only written to the debug log, and the user is not shown
            // anything.
            @Override
            public void onErrorResponse(VolleyError error) {
                String logMessage = ______._____78(1595);
                String tag = ______._____78(1596);
                // Errors without an HTTP response, such as no connection, carry no body to decode.
                if (error == null || error.networkResponse == null) {
                    return;
                }
                final String jsonString;
                try {
                    // The decode and the JSON parse share one catch, so a bad encoding name or a
                    // malformed body only logs the exception.
                    jsonString = new String(error.networkResponse.data, ______._____78(1597));
                    JsonParser parser = new JsonParser();
                    JsonElement el = parser.parse(jsonString);
                    Gson gson = new Gson();
                    AppNetworkResponse res = gson.fromJson(el, AppNetworkResponse.class);
                    Log.d(tag, logMessage);

                } catch (UnsupportedEncodingException | JsonParseException e) {
                    // Couldn't properly decode data to string
                    e.printStackTrace();
                    Log.d(tag, logMessage + e.toString());
                }

            }
        });
        request.setShouldCache(false);
        RequestQueueManager.getInstance(getContext()).add(request);
    }

    public void onPressClose(String step, String subStep) {
        String logMessage = ______._____78(4971) + step + ______._____78(4972) + subStep;
        Log.d(______._____78(4973), logMessage);
        // The dialog cannot be dismissed by tapping outside or pressing back, so the user must
        // choose quit or stay. Stay does nothing beyond closing the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(R.string.confirm_quit)
                .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The quit request is queued before the activity finishes. The listener is
                        // told EXITED only if one is registered.
                        logQuitStep(step, subStep);
                        getActivity().finish();
                        if (EkycModuleManager.callbackListener != null) {
                            EkycModuleManager.callbackListener.onCallback(CallbackValue.EXITED);
                        }
                    }
                })
                .setNegativeButton(R.string.stay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Used for fatal errors. It offers a single OK button and reports ERROR to the callback,
     * rather than EXITED.
     */
    public void quitWithAlert(int messageId) {
        String logMessage = ______._____78(4975);
        Log.d(______._____78(4974), logMessage);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Takes the step names from the fragment's own getters instead of from
                        // arguments.
                        logQuitStep(getStepName(), getSubStepName());
                        getActivity().finish();
                        if (EkycModuleManager.callbackListener != null) {
                            EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        //Set close button to close app
        closeBtn = v.findViewById(R.id.toolbarCloseBtn);
        // Layouts without a toolbar close button skip the wiring entirely.
        if (closeBtn == null){
            return;
        }
        if (!isShowCloseButton()) {
            // INVISIBLE keeps the button's space in the toolbar. An invisible view does not
            // receive taps, so the listener set below has no effect.
            closeBtn.setVisibility(View.INVISIBLE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressClose(getStepName(), getSubStepName());
            }
        });
    }
}
