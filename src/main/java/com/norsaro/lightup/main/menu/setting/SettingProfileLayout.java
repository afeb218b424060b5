/*
 * Profile settings panel that shows a user's name, hero name, gender and birth date, and sends
 * gender and birthday changes to the server. update fills the widgets from a User. A gender radio
 * change, or a date chosen in the picker dialog, sends a JSON request built by URLFactory with the
 * user's id. Each reply goes through UserResponseAdapter, which parses the returned User, stores
 * it with putUser and calls update again so the widgets show the server's copy. Birthdays are sent
 * as whole seconds since the epoch at UTC midnight.
 */
package com.norsaro.lightup.main.menu.setting;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ToastSingleton;
import com.norsaro.lightup.view.SettingTextLayout;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class SettingProfileLayout extends AbstractSettingLayout {

    public SettingProfileLayout(Context context) {
        super(context);
    }

    @Override
    public int resource() {
        return R.layout.setting_profile;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The birth-date row starts with the generic label text. initializerBirthDay replaces it
        // only when the user has a birthday, and a click on the row opens the date picker.
        SettingTextLayout layout = findViewById(R.id.textLayout, SettingTextLayout.class);
        layout.setText(R.string.birth_date);
        layout.setOnClickListener(new BirthDayClickListener());
    }

    @Override
    public void update(User user) {
        super.update(user);
        initializerDefault(user);
        initializerGender(user);
        initializerBirthDay(user);
    }

    /**
     * No activity result is handled here, because both changes are sent straight from their
     * listeners.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void initializerDefault(User user) {
        EditText nameEditText = (EditText)
                findViewById(R.id.nameEditText);
        EditText heroEditText = (EditText)
                findViewById(R.id.heroEditText);
        // Filling the two text fields is handed to the UserHelper built for this user.
        UserHelper userHelper = UserHelper.getInstance(user);
        userHelper.setName(nameEditText);
        userHelper.setHeroName(heroEditText);
    }

    private void initializerGender(final User user) {
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.genderGroup);
        final RadioButton maleRadioButton  = (RadioButton) findViewById(R.id.maleRadioButton);
        RadioButton femaleRadioButton =  (RadioButton) findViewById(R.id.femaleRadioButton);
        // Checks the button that matches the stored gender. A gender other than MALE or FEMALE,
        // including null, leaves both buttons as they were.
        setGender(user.getGender(), maleRadioButton, femaleRadioButton);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked change sends a request, and getGender reports any button other than
                // the male one as FEMALE.
                requestGender(user, checkedId, maleRadioButton.getId());
            }
        });
    }

    private void initializerBirthDay(User user) {
        if (user.getBirthday() != null) {
            // This label uses the birthday object's own toString form, unlike a date picked in the
            // dialog, which is shown in the locale's medium date format.
            setTextBirth(user.getBirthday().toString());
        }
    }

    private void setTextBirth(String textBirth) {
        SettingTextLayout layout = findViewById(R.id.textLayout, SettingTextLayout.class);
        layout.setText(textBirth);
    }

    // Seconds since the epoch at UTC midnight of the given date.
    private long getBirthdaySeconds(int year, int month, int day) {
        // Month is 1-based here, so callers pass the picker's month already incremented. For
        // example, 1970, 1, 2 gives 86400000 ms, which becomes 86400 after the division.
        DateTime dateTime = new DateTime(year, month, day, 0, 0, DateTimeZone.UTC);
        return dateTime.getMillis() / 1000L;
    }

    private User.Gender getGender(int checkedId, int maleRadioButtonId) {
        // Only an exact match with the male button gives MALE. Every other id, including -1 when
        // the group is cleared, gives FEMALE.
        return checkedId == maleRadioButtonId ? User.Gender.MALE : User.Gender.FEMALE;
    }

    private void setGender(User.Gender gender, RadioButton maleRadioButton, RadioButton femaleButton) {
        if (gender == User.Gender.MALE) {
            maleRadioButton.setChecked(true);
            femaleButton.setChecked(false);
        } else if (gender == User.Gender.FEMALE){
            maleRadioButton.setChecked(false);
            femaleButton.setChecked(true);
        }
    }

    private void requestBirthDay(User user, long birthday) {
        // Sends the birthday as a decimal string of seconds under the key birthday, to the URL
        // with user_id filled in.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.UPDATE_USER_BIRTHDAY,
                "user_id", user.getId()), "birthday", String.valueOf(birthday),
                new UserResponseAdapter());
    }

    private void requestGender(User user, int checkedId, int maleRadioButtonId) {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.UPDATE_USER_GENDER,
                "user_id", user.getId()), "gender", getGender(checkedId,
                maleRadioButtonId).name(), new UserResponseAdapter());
    }

    private final class UserResponseAdapter extends ResponseAdapter<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // The returned User replaces the stored one, and update redraws every field from it,
            // so the screen reflects what the server saved.
            ToastSingleton.show("Success");
            User user = ResponseDataManager.dataToObject(jsonObject, User.class);
            putUser(user);
            update(user);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Runs the base error handling first, then shows the error text in a toast.
            super.onErrorResponse(error);
            ToastSingleton.show("error " + error.toString());
        }
    }

    private final class BirthDayClickListener implements View.OnClickListener {
        /**
         * Last date chosen in the picker, kept across dialog openings as a fallback starting date.
         */
        private LocalDate mBirthDate;

        @Override
        public void onClick(View v) {
            LocalDate localDate =getDate();
            // The dialog opens on the date from getDate, with the month turned back to 0-based for
            // the picker.
            DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // DatePicker months are 0-based while Joda months are 1-based, so picking
                    // March gives 2 here, which becomes 3.
                    month += 1;
                    mBirthDate = new LocalDate(year, month, dayOfMonth);
                    DateTime dateTime = mBirthDate.toDateTime(new LocalTime(0, 0), DateTimeZone.UTC);
                    // The label shows the chosen day in the device locale's medium format at UTC
                    // midnight, while the server gets seconds from getBirthdaySeconds for the same
                    // day.
                    String textBirth = dateTime.toString(DateTimeFormat.mediumDate().withLocale(Locale.getDefault()));
                    setTextBirth(textBirth);
                    long birthday = getBirthdaySeconds(year, month, dayOfMonth);
                    requestBirthDay(getUser(), birthday);
                }
            }, localDate.getYear(), localDate.getMonthOfYear() - 1, localDate.getDayOfMonth());
            // The negative button only dismisses the dialog, so cancelling sends no request and
            // leaves the label unchanged.
            dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }

        private LocalDate getDate() {
            LocalDate localDate;
            // The user's stored birthday wins over the last picked date, and today's date in the
            // default time zone is used when neither exists.
            if (getUser().getBirthday() != null) {
                localDate = getUser().getBirthday().toLocalDate();
            } else if (mBirthDate != null){
                localDate = mBirthDate;
            } else {
                localDate = LocalDate.now(DateTimeZone.getDefault());
            }
            return localDate;
        }
    }
}
