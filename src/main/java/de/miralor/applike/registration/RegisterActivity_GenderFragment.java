/*
 * Collects gender and age on a registration page and passes them to the hosting activity. onAttach
 * keeps the host as the listener if it implements GenderListener. onCreateView finds the views,
 * reports every radio change and calls checkAgeAndGender without errors after each edit of the age
 * field. The host calls checkAgeAndGender(true) to show an error message and setGenderOrAge to
 * prefill values from the backend user; both do nothing until the view exists. Prefilling goes
 * through the same listeners, so the host receives prefilled values exactly like the user's own
 * choices.
 */
package de.miralor.applike.registration;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;

import unnamed.AgeUtils;
import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.DateUtils;

/**
 * Page of the social registration that asks for gender and age. Every choice goes to the hosting
 * activity, which must implement GenderListener and decides itself whether the age is accepted.
 */
public class RegisterActivity_GenderFragment extends Fragment {

    /**
     * Null when the host does not implement GenderListener; gender changes are then not reported.
     */
    private GenderListener listener;
    private RadioGroup genderGroup;
    private EditText ageEdit;
    private TextView errorText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GenderListener) {
            listener = (GenderListener) context;
        } else {
            AppLog.error("The class " + context + " must implement GenderListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_activity_gender_fragment, container, false);
        genderGroup = view.findViewById(R.id.gender_group);
        ageEdit = view.findViewById(R.id.gender_fragment_age);
        errorText = view.findViewById(R.id.gender_fragment_error);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    listener.onGenderSelected(getGender());
                }
            }
        });
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passing false keeps error messages hidden while the user is still typing.
                checkAgeAndGender(false);
            }
        });
        return view;
    }

    @Nullable
    private AndroidUser.Gender getGender() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which reaches the default
        // branch and gives null.
        switch (genderGroup.getCheckedRadioButtonId()) {
            case R.id.gender_male:
                return AndroidUser.Gender.MALE;
            case R.id.gender_female:
                return AndroidUser.Gender.FEMALE;
            default:
                return null;
        }
    }

    /**
     * Hands a typed age to the listener; with showErrors the page also tells what is missing or
     * out of range.
     */
    public void checkAgeAndGender(boolean showErrors) {
        // Before onCreateView has run, the views are not yet known, so nothing is checked.
        if (ageEdit == null) {
            return;
        }
        Integer age = null;
        try {
            // Example: "25 " trims to 25, which is reported. An empty field, "abc" or a number too
            // large for int throws instead, so age stays null and nothing is reported.
            age = Integer.valueOf(ageEdit.getText().toString().trim());
            listener.onAgeSelected(age);
        } catch (NumberFormatException e) {
            // no age typed yet
        }
        if (!showErrors) {
            return;
        }
        // Only one message is shown, in this order: missing gender, then missing age, then range.
        // An age that AgeUtils rejects counts as too young if it is below
        // RegisterEmailActivity.MIN_AGE and as too old otherwise.
        if (getGender() == null) {
            errorText.setText(R.string.registration_error_select_gender);
        } else if (age == null) {
            errorText.setText(R.string.registration_error_select_age);
        } else if (!AgeUtils.isAgeAppropriate(age)) {
            errorText.setText(age < RegisterEmailActivity.MIN_AGE ? R.string.registration_error_age_to_young
                    : R.string.registration_error_age_to_old);
        } else {
            // Null clears any message left by an earlier check.
            errorText.setText(null);
        }
    }

    /**
     * Fills in the gender and age the account already has, when it has them.
     */
    public void setGenderOrAge() {
        if (ageEdit == null) {
            return;
        }
        AndroidUser user = AndroidBackend.getInstance(getContext()).getAndroidUser();
        if (user.getGender() == AndroidUser.Gender.MALE) {
            // check fires the radio listener, so the host receives the prefilled gender as if the
            // user had chosen it; any other gender leaves the group unchanged.
            genderGroup.check(R.id.gender_male);
        } else if (user.getGender() == AndroidUser.Gender.FEMALE) {
            genderGroup.check(R.id.gender_female);
        }
        if (user.getDayOfBirth() != null) {
            // setText fires afterTextChanged, so the age computed from the birthday reaches
            // onAgeSelected just like a typed one.
            ageEdit.setText(String.valueOf(DateUtils.dateToAge(user.getDayOfBirth())));
        }
    }

    /**
     * Told about each gender choice and each typed age.
     */
    public interface GenderListener {
        void onGenderSelected(@Nullable AndroidUser.Gender gender);

        void onAgeSelected(int age);
    }
}
