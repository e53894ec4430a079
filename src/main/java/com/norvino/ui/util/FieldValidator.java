/*
 * Checks form fields against simple rules and reports each result to listeners. Edit texts and
 * spinners are registered first; validate() then tests every registered field, calls onGood or
 * onBad for each one, and returns true only when all pass. Edit text rules come from FieldType,
 * while each spinner supplies its own test through its listener.
 */
package com.norvino.ui.util;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvino.util.ParamUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class FieldValidator {
    /**
     * Default listener for edit fields added without their own; it may be null, in which case
     * those fields are checked without callbacks.
     */
    private EditFieldValidatorListener mFieldValidatorListener;
    private ArrayList<EditTextValidationField> mEditValidateFields;
    private ArrayList<SpinnerValidationField> mSpinnerValidateFields;

    public enum FieldType {
        TEXT, EMAIL, PHONE, PHONE_OPTIONAL
    }

    public FieldValidator() {
        this(null);
    }

    public FieldValidator(EditFieldValidatorListener listener) {
        mFieldValidatorListener = listener;
        mEditValidateFields = new ArrayList<FieldValidator.EditTextValidationField>();
        mSpinnerValidateFields = new ArrayList<FieldValidator.SpinnerValidationField>();
    }

    public void addEditField(EditText editText, FieldType type) {
        addEditField(editText, type, null);
    }

    public void addEditField(EditText editText, FieldType type, EditFieldValidatorListener listener) {
        if (ParamUtil.checkObject(editText) && ParamUtil.checkObject(mEditValidateFields)) {
            mEditValidateFields.add(new EditTextValidationField(editText, type, listener));
        }
    }

    public void addSpinner(Spinner spinner, SpinnerValidatorListener listener) {
        // The spinner listener is not checked here, but validate() calls it for every spinner, so
        // it must be non-null.
        if (ParamUtil.checkObject(spinner) && ParamUtil.checkObject(mSpinnerValidateFields)) {
            mSpinnerValidateFields.add(new SpinnerValidationField(spinner, listener));
        }
    }

    public boolean validate() {
        boolean ret = true;
        // The loop does not stop at the first failure, so every field gets its onGood or onBad
        // call and all bad fields can be marked at once; ret can only go from true to false.
        for (EditTextValidationField field : mEditValidateFields) {
            boolean test;
            if (ParamUtil.checkObject(field.listener)) {
                test = validate(field.field, field.type, field.listener);
            } else {
                test = validate(field.field, field.type);
            }
            if (test && ret) {
                ret = true;
            } else {
                ret = false;
            }
        }

        // Spinners are checked after all edit texts, and this loop reports their result itself,
        // while edit text callbacks come from validate(EditText, ...).
        for (SpinnerValidationField spinnerField : mSpinnerValidateFields) {
            boolean test;

            test = spinnerField.listener.onTest(spinnerField.spinner);
            if (test && ret) {
                ret = true;
            } else {
                ret = false;
            }

            if (test) {
                spinnerField.listener.onGood(spinnerField.spinner);
            } else {
                spinnerField.listener.onBad(spinnerField.spinner);
            }
        }
        return ret;
    }

    public boolean validate(EditText field, FieldType type) {
        return validate(field, type, mFieldValidatorListener);
    }

    public boolean validate(EditText field, FieldType type, EditFieldValidatorListener listener) {
        boolean ret = false;
        // A null field returns false without calling the listener.
        if (ParamUtil.checkObject(field)) {
            ret = validate(field.getText().toString(), type);
            if (ParamUtil.checkObject(listener)) {
                if (ret) {
                    listener.onGood(field);
                } else {
                    listener.onBad(field);
                }
            }
        }
        return ret;
    }

    public boolean validate(String field, FieldType type) {
        boolean ret = false;
        // type must not be null, because a switch on a null enum throws NullPointerException.
        switch (type) {
            case TEXT:
                ret = ParamUtil.checkString(field);
                break;
            case EMAIL:
                ret = validEmail(field);
                break;
            case PHONE:
                ret = validPhone(field);
                break;
            case PHONE_OPTIONAL:
                ret = validOptionalPhone(field);
                break;
        }
        return ret;
    }

    private class SpinnerValidationField {
        Spinner spinner;
        SpinnerValidatorListener listener;

        private SpinnerValidationField(Spinner spinner, SpinnerValidatorListener listener) {
            this.spinner = spinner;
            this.listener = listener;
        }
    }

    private class EditTextValidationField {
        FieldType type;
        EditText field;
        EditFieldValidatorListener listener;

        private EditTextValidationField(EditText field, FieldType type) {
            this(field, type, null);
        }

        private EditTextValidationField(EditText field, FieldType type, EditFieldValidatorListener listener) {
            this.field = field;
            this.type = type;
            this.listener = listener;
        }
    }

    /**
     * A null or empty number counts as valid; anything else must pass validPhone, e.g. "" passes
     * but "12345" fails.
     */
    private boolean validOptionalPhone(String phone) {
        if (ParamUtil.checkString(phone)) {
            return validPhone(phone);
        }
        return true;
    }

    public interface EditFieldValidatorListener {
        public void onGood(EditText field);

        public void onBad(EditText field);
    }

    public interface SpinnerValidatorListener {
        public boolean onTest(Spinner field);

        public void onGood(Spinner field);

        public void onBad(Spinner field);
    }

    /**
     * The platform email pattern must match the whole string; null or empty input is invalid.
     */
    public static boolean validEmail(String field) {
        if (ParamUtil.checkString(field)) {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            return pattern.matcher(field).matches();
        }
        return false;
    }

    /**
     * A valid number is exactly 10 digits, and nothing else, after spaces, brackets and dashes are
     * removed, e.g. "(555) 123-4567" becomes "5551234567". Null input throws on length().
     */
    public static boolean validPhone(String field) {
        // Input made only of digits skips normalizing; other input, e.g. "555-123-4567", is
        // stripped to "5551234567" and must then be 10 digits.
        if (StringUtils.isNumeric(field)) {
            return field.length() == 10;
        } else {
            field = normalizePhone(field);
            return field.length() == 10 && StringUtils.isNumeric(field);
        }

    }

    /**
     * Removes only spaces, round brackets and dashes, while dots, a leading plus and letters stay,
     * so "+1 555 123 4567" keeps its plus and fails validPhone. Null or empty input is returned
     * unchanged.
     */
    public static String normalizePhone(String phone) {
        String ret = phone;
        if (ParamUtil.checkString(ret)) {
            ret = StringUtils.remove(phone, " ");
            ret = StringUtils.remove(ret, "(");
            ret = StringUtils.remove(ret, ")");
            ret = StringUtils.remove(ret, "-");
        }
        return ret;
    }
}
