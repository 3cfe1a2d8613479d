/*
 * Confirmation dialog that, once confirmed, asks the backend to hide one game and then deletes
 * that game's rows from the local game table. onCreateView reads the arguments and wires both
 * buttons. Confirm runs hideGame, whose callback passes either the list position from removeGame
 * or the error code to sendResult. sendResult closes the dialog and calls onActivityResult on
 * whichever fragment opened it.
 */
package de.miralor.applike.dialogfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.miralor.applike.R;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;

import java.util.List;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.AuthCallback;
import unnamed.ButterKnifeDialogFragment;
import unnamed.RequestParams;

/**
 * Asks whether the game "appId" shall be hidden and, on confirm, hides it on the backend and removes
 * it from the database. The result goes to request 100 of the target fragment (the game detail,
 * "isSingleView") or of the parent fragment (the games list): the position the game had in the
 * games list, or 999 when the request failed.
 */
public class GameFragment_HideDialog extends ButterKnifeDialogFragment {

    /**
     * Request code handed to the receiver's onActivityResult so it can tell this dialog's result
     * apart from others.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Sent instead of a position when the backend call fails; the local database is then left
     * unchanged.
     */
    public static final int RESULT_NETWORK_ERROR = 999;

    private String appId;
    private boolean isSingleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.gamefragment_hide_dialog);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The arguments bundle must be supplied by the caller; appId is used in the log events,
        // the backend path and the database lookup.
        appId = getArguments().getString("appId");
        isSingleView = getArguments().getBoolean("isSingleView");
        view.findViewById(R.id.hide_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logUserEvent("hide_dialog_cancel_button_clicked_" + appId, getContext());
                dismiss();
            }
        });
        view.findViewById(R.id.hide_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logUserEvent("hide_dialog_confirm_button_clicked_" + appId, getContext());
                // Disabled so one dialog starts only one request; it is never re-enabled because
                // every outcome ends in dismiss.
                v.setEnabled(false);
                hideGame();
            }
        });
        return view;
    }

    private void hideGame() {
        // The app id is appended to the hide link to form the request path; no parameters are
        // sent.
        AndroidBackend.getInstance(getContext()).sendData(getContext(), AndroidBackend.LINK_MOBILE_USER_APP_HIDE + appId,
                new RequestParams(), new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        // The database is changed only after the backend confirmed the hide.
                        sendResult(removeGame());
                    }

                    @Override
                    public void onError(Exception exception) {
                        AppLog.error("Could not hide app " + appId, exception, getContext());
                        sendResult(RESULT_NETWORK_ERROR);
                    }
                });
    }

    /**
     * Deletes the game from the database.
     *
     * @return the position the game had in the games list, or the list's size if it was not listed
     */
    private int removeGame() {
        // Starts at 0 so a game at the top yields 0; if the query throws, 0 is still returned.
        int position = 0;
        try {
            // Orders by descending boostOn, then ascending position, restricted to games with
            // install source PREWE or none. The index found is the game's place in that ordering.
            List<GameEntity> listed = DatabaseHelper.getHelper(getContext()).getGameDao().queryBuilder()
                    .orderBy("boostOn", false).orderBy("position", true)
                    .where().eq("installSource", GameEntity.InstallSource.PREWE).or().isNull("installSource").query();
            // Linear scan: for the list [a, b, c] and appId b it stops at 1; an appId not in the
            // list ends at listed.size(), here 3.
            while (position < listed.size() && !appId.equals(listed.get(position).getAppId())) {
                position++;
            }
            // Deletes every row with this appId, including rows outside the listed subset. The
            // position was taken before the delete, so it points into the list as it was.
            DatabaseHelper.getHelper(getContext()).getGameDao().delete(
                    DatabaseHelper.getHelper(getContext()).getGameDao().queryForEq("appId", appId));
        } catch (Exception e) {
            AppLog.error("Could not remove hidden app " + appId + " from database", e, getContext());
        }
        return position;
    }

    private void sendResult(int resultCode) {
        // The backend callback can arrive after the dialog was detached; then nothing is sent and
        // dismiss is skipped.
        if (!isAdded()) {
            return;
        }
        // Must match how the dialog was shown: as target fragment for the single view, as child
        // fragment otherwise.
        Fragment target = isSingleView ? getTargetFragment() : getParentFragment();
        // Dismissed before the result goes out, so the receiver handles it with the dialog already
        // closing.
        dismiss();
        if (target != null) {
            // No data intent; the result code alone carries the outcome.
            target.onActivityResult(REQUEST_CODE, resultCode, null);
        }
    }
}
