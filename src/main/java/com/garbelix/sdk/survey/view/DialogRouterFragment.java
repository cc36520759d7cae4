/*
 * Shows a full-screen, undimmed prompt over the current Unity activity that invites the user to
 * take a survey, or skips the prompt and opens the survey page directly. showDialog stores the
 * caller's listener in a static field, puts the url, language, bonus flag and dialog type into the
 * arguments bundle, and shows the fragment. onCreateView styles the window and inflates the
 * layout, then initInviteSurveyDialog fills the layout from those arguments. Each button reports a
 * result code to the shared listener and dismisses; the confirm button then opens
 * WebViewDialogFragment, which reports later outcomes through the same static listener.
 */
package com.garbelix.sdk.survey.view;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbelix.sdk.survey.R;
import com.garbelix.sdk.survey.constant.SurveyResultStatus;
import com.garbelix.sdk.survey.listener.OnActionListener;
import com.garbelix.sdk.survey.utils.ImmersiveUtils;
import com.garbelix.sdk.survey.utils.LanguageHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DialogRouterFragment extends DialogFragment {

    /**
     * initInviteSurveyDialog shows the invite layout only when the stored type equals this value;
     * any other type, including the default 0, hides it.
     */
    public static int DIALOG_INVITE_SURVEY = 1000;
    public static String TYPE_DIALOG = "type_dialog";
    public static final String URL = "url";
    public static final String LANG = "lang";
    public static final String HAS_BONUS = "has_bonus";

    private View view;

    /**
     * Static, so it outlives this fragment and is read by WebViewDialogFragment as well; each
     * showDialog call replaces it, so only the most recent caller receives results.
     */
    public static OnActionListener onActionListener;

    /**
     * Resolves a string resource in the language passed through the arguments rather than the
     * device locale, by reading it from a context built with a modified copy of the configuration.
     */
    private String getLangString(int res){

        String lang = getArguments().getString(LANG);

        // A missing or empty language falls back to "en" before the mapping below.
        if (TextUtils.isEmpty(lang)){
            lang = "en";
        }

        String language = LanguageHelper.getCurrentLanguageByMapping(getActivity(),lang);

        Resources resources = getResources();
        // Works on a copy, so the fragment's own Resources keep their locale and only the derived
        // context sees the change.
        Configuration config = new Configuration(resources.getConfiguration());
        // "zh-CN" and "zh-TW" need region-specific locales (Locale.CHINA, Locale.TAIWAN); any
        // other mapped value, such as "fr", is passed whole to new Locale as the language code.
        if (language.equals("zh-CN")) {
            config.locale = Locale.CHINA;
        } else if (language.equals("zh-TW")) {
            config.locale = Locale.TAIWAN;
        } else {
            config.locale = new Locale(language);
        }
        // Builds a fresh configuration context on every call, and the invite dialog calls this
        // three times.
        return getActivity().createConfigurationContext(config).getResources().getString(res);
    }

    /**
     * 邀请问卷对话框
     */
    private void initInviteSurveyDialog() {

        // Defaults apply when a key is absent: type 0 hides the layout, no bonus selects the
        // no-bonus title, and the url becomes an empty string handed to the web dialog.
        int type = getArguments().getInt(TYPE_DIALOG, 0);
        boolean has_bonus = getArguments().getBoolean(HAS_BONUS, false);
        String url = getArguments().getString(URL, "");

        View layout_invite_survey = view.findViewById(R.id.layout_invite_survey);
        if (type == DIALOG_INVITE_SURVEY) {
            layout_invite_survey.setVisibility(View.VISIBLE);

            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_func_left = view.findViewById(R.id.tv_func_left);
            TextView tv_func_right = view.findViewById(R.id.tv_func_right);

            if (has_bonus) {
                tv_title.setText(getLangString(R.string.survey_u_dialog_title_invite_survey_has_bonus));
            } else {
                tv_title.setText(getLangString(R.string.survey_u_dialog_title_invite_survey_has_not_bonus));
            }
            tv_func_left.setText(getLangString(R.string.survey_u_next));
            tv_func_right.setText(getLangString(R.string.survey_u_ok));

            // The left button answers "next": it reports NEXT and dismisses without opening the
            // survey.
            tv_func_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionListener != null) {
                        onActionListener.onResult(SurveyResultStatus.NEXT.value());
                    }
                    dismiss();
                }
            });
            // The right button reports OPEN before dismissing, then opens the survey with the url
            // read from the arguments when the dialog was built.
            tv_func_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionListener != null) {
                        onActionListener.onResult(SurveyResultStatus.OPEN.value());
                    }
                    dismiss();
                    WebViewDialogFragment.showDialog(url);
                }
            });

            // After layout, gives both buttons the taller one's height, so a translation that
            // wraps onto more lines in one button does not leave them uneven; e.g. left 120px and
            // right 96px sets the right button's height to 120.
            layout_invite_survey.getViewTreeObserver().addOnGlobalLayoutListener(new  ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int left_height = tv_func_left.getHeight();
                    int right_height = tv_func_right.getHeight();
                    // Returning here skips the removal below, so the listener stays registered and
                    // checks again on later layout passes.
                    if (left_height==right_height){
                        return;
                    } else if (left_height>right_height) {
                        ViewGroup.LayoutParams layoutParams = tv_func_right.getLayoutParams();
                        layoutParams.height=left_height;
                        tv_func_right.setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = tv_func_left.getLayoutParams();
                        layoutParams.height=right_height;
                        tv_func_left.setLayoutParams(layoutParams);
                    }
                    // removeOnGlobalLayoutListener exists only from API 16, so on older versions
                    // the listener stays registered.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (layout_invite_survey.getViewTreeObserver() == null){
                            return;
                        } else {
                            layout_invite_survey.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        } else {
            layout_invite_survey.setVisibility(View.GONE);
        }

    }

    /**
     *
     * @param url  问卷地址
     * @param lang 	设置语言
     * @param has_bonus  是否含有奖励
     * @param isGame   为true时直接打开问卷页面
     * @param actionListener  结果返回
     */
    public static void showDialog(String url, String lang, boolean has_bonus,boolean isGame, OnActionListener actionListener) {

        // Assigned before either branch, so the stored listener is replaced even when isGame skips
        // the invite dialog.
        onActionListener = actionListener;

        // With isGame set, OPEN is reported at once and the survey opens with no prompt; lang and
        // has_bonus are then unused.
        if (isGame){
            if (onActionListener != null) {
                onActionListener.onResult(SurveyResultStatus.OPEN.value());
            }
            WebViewDialogFragment.showDialog(url);
        } else {
            DialogRouterFragment fragment = new DialogRouterFragment();
            Bundle bundle = new Bundle();
            bundle.putString(URL, url);
            bundle.putString(LANG,lang);
            bundle.putBoolean(HAS_BONUS, has_bonus);
            bundle.putInt(TYPE_DIALOG, DIALOG_INVITE_SURVEY);
            fragment.setArguments(bundle);
            fragment.show(UnityPlayer.currentActivity.getFragmentManager(), "dialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns the inflated view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getDialog().getWindow();
        // A transparent background, zero decor padding and MATCH_PARENT size let the layout cover
        // the whole screen; from Android P it also extends into short-edge display cutouts.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);
        // Immersive mode is applied again in onResume each time the dialog resumes.
        ImmersiveUtils.immersive(getDialog());
        view = inflater.inflate(R.layout.survey_u_dialog_router_activity, container, false);
        // Must run after the inflate, because initInviteSurveyDialog looks its views up through
        // the view field.
        initInviteSurveyDialog();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ImmersiveUtils.immersive(getDialog());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied after super.onStart has shown the dialog, so the window behind this one is not
        // darkened.
        params.dimAmount = 0.00f;
        window.setAttributes(params);
    }
}
