/*
 * Builds the settings screen from R.xml.preferences and opens a font size dialog when the font
 * size preference is clicked. The static prefs field is set in the outer onCreate and read by the
 * nested dialog, so the dialog depends on that onCreate having run first. On first use the dialog
 * picks a default size from the screen's smallest width in dp and saves it. After that, a SeekBar
 * maps progress to even font sizes, and each change is saved at once.
 */
package com.selbenix.thedailytext;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.machinarius.preferencefragment.PreferenceFragment;

public class F_preferences extends PreferenceFragment {

    /**
     * Static so that the static nested dialog class can reach it without an outer instance.
     */
    static SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // get PreferenceManager handle
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // open dialog on PREFS_KEY_FONTSIZE click
        getPreferenceManager().findPreference(Const.PREFS_KEY_FONTSIZE).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Because the child fragment manager is used, the dialog belongs to this
                        // preference fragment under the tag FONT_SIZE_DIALOG_FRAGMENT.
                        FragmentManager fm = getChildFragmentManager();
                        DialogFragment fsdf = FontSizeDialogFragment.newInstance();
                        fsdf.show(fm, Const.FONT_SIZE_DIALOG_FRAGMENT);
                        return true;
                    }
                });
    }

    public static class FontSizeDialogFragment extends DialogFragment {

        static FontSizeDialogFragment newInstance() {
            return new FontSizeDialogFragment();
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.f_settings_fontsize, container, false);

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            final TextView tvFontSizeVal = (TextView) v.findViewById(R.id.tvFontSizeVal);

            // check if PREFS_TEXT_FONT_SIZE has value. If not, get density then set value
            int iFontSize = prefs.getInt(Const.PREFS_TEXT_FONT_SIZE, -1);

            if (iFontSize == -1) {
                // retrieve and save the size of screen
                DisplayMetrics oMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(oMetrics);

                // displayed in pixels
                int iWidthPixels = oMetrics.widthPixels;
                int iHeightPixels = oMetrics.heightPixels;

                // density factor
                float fScaleFactor = oMetrics.density;

                // convert to displayed-pixels to device independent pixels (dp)
                int iWidthDp = (int) (iWidthPixels / fScaleFactor);
                // Pixels divided by density give dp. Example: 1080x1920 px at density 3.0 gives
                // 360x640 dp.
                int iHeightDp = (int) (iHeightPixels / fScaleFactor);

                // use smallest width in dp
                int iSmallestWidth = Math.min(iWidthDp, iHeightDp);

                // The bounds are strict: exactly 600 dp gets 20 and exactly 350 dp gets 12.
                // Continuing the example, the smallest width of 360 gets 20.
                if (iSmallestWidth > 600) // tab 7 inch and above
                    iFontSize = 26;
                else if (iSmallestWidth > 350) // phones
                    iFontSize = 20;
                else // small phones
                    iFontSize = 12;

                // put value in PREFS_TEXT_FONT_SIZE
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt(Const.PREFS_TEXT_FONT_SIZE, iFontSize);
                // commit writes synchronously, so readers of PREFS_TEXT_FONT_SIZE see the default
                // at once.
                prefsEditor.commit();
            }

            tvFontSizeVal.setText(String.valueOf(iFontSize));

            // setup sbFontSize: progress 0..9 maps to font sizes 12..30
            SeekBar sbFontSize = (SeekBar) v.findViewById(R.id.sbFontSize);
            sbFontSize.setMax(Const.SEEKBAR_MAX_VALUE);
            // Inverse of the mapping in onProgressChanged, using integer division: a size
            // MIN_TEXT_FONT_SIZE + 8 gives progress 4, and an odd difference rounds down a step.
            sbFontSize.setProgress((iFontSize - Const.MIN_TEXT_FONT_SIZE) / 2);

            // The listener is attached after setProgress, so setting the initial position does not
            // trigger a save.
            sbFontSize.
                    setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onStopTrackingTouch(SeekBar bar) {
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar bar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Progress p becomes 2p + MIN_TEXT_FONT_SIZE, which is saved
                                    // and shown on every change during a drag, not only when the
                                    // drag stops.
                                    int iFontSize = (progress * 2) + Const.MIN_TEXT_FONT_SIZE;

                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putInt(Const.PREFS_TEXT_FONT_SIZE, iFontSize);
                                    prefsEditor.commit();

                                    tvFontSizeVal.setText(String.valueOf(iFontSize));
                                }
                            });

            return v;
        }
    }
}
