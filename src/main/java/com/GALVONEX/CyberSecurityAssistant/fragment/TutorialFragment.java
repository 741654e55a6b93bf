/*
 * Shows a paged tutorial whose pages are fetched from a backend endpoint and bound into a Banner
 * carousel with a dot indicator. onViewCreated looks up the views, shows the close toolbar only
 * when the caller passed closeFlag as true, starts the request and wires the button. The request
 * callback parses the JSON array into Tutorial items, sizes the banner, and keeps the button label
 * in step with the page. The button advances pages, and on the last one it records timestamps in
 * shared preferences before navigating to the main screen.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.adapter.TutorialAdapter;
import com.GALVONEX.CyberSecurityAssistant.data.Tutorial;
import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.util.BannerUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TutorialFragment extends Fragment {

    private View view;
    private Banner bnrTutorial;
    private CircleIndicator idrTutorial;
    private Button btnTutorial;
    private Toolbar toolbarTutorial;
    private NavController controller;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView();

        toolbarTutorial.inflateMenu(R.menu.close);
        toolbarTutorial.setOnMenuItemClickListener(close_clickListener);

        // getBoolean yields false when the key is absent, so callers that pass no closeFlag get an
        // invisible toolbar; INVISIBLE still keeps its space in the layout.
        boolean isCloseOrder = getArguments().getBoolean("closeFlag");
        if(isCloseOrder) {
            toolbarTutorial.setVisibility(View.VISIBLE);
        } else {
            toolbarTutorial.setVisibility(View.INVISIBLE);
        }

        // The response arrives later through the callback, so the banner has no pages and the
        // button keeps its layout state until then.
        Utils.apiBackendGet(getString(R.string.urlUserGuide), "", getUserGuide());

        btnTutorial.setOnClickListener(go_to_main_clickListener);
    }

    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        if(item.getItemId() == R.id.close_item_1) {
            return controller.navigateUp();
        }

        return super.onOptionsItemSelected(item);
    };

    private final View.OnClickListener go_to_main_clickListener = view -> {
        // The label is chosen for the page being moved to. Example with 3 pages: end_index is 2;
        // on page 0, next_page 1 gives the next label; on page 1, next_page 2 gives the start
        // label; on page 2, next_page 3 also gives the start label while the else branch below
        // finishes.
        Integer end_index = bnrTutorial.getRealCount() - 1;
        Integer current_index = bnrTutorial.getCurrentItem();
        Integer next_page = bnrTutorial.getCurrentItem() + 1;
        if(next_page >= end_index) {
            btnTutorial.setText("開始使用");
        } else {
            btnTutorial.setText("下一步");
        }

        // 回傳首頁須經過教學頁第一次顯示為首頁之紀錄
        if(current_index < end_index) {
            bnrTutorial.setCurrentItem(next_page);
        } else {
            // firstOpenTime is written only while the stored value equals an empty string, so the
            // time of the first completion is kept; userGuideTime below is overwritten on every
            // completion.
            if(Utils.getFirstOpenTime().equals("")) {
                SharedPreferences.Editor editor = Utils.getSharedPreferences().edit();
                editor.putString("firstOpenTime", Utils.getNow());
                editor.apply();
            }

            SharedPreferences.Editor editor = Utils.getSharedPreferences().edit();
            editor.putString("userGuideTime", Utils.getNow());
            editor.apply();

            controller.navigate(R.id.action_tutorialFragment_to_mainFragment);
        }
    };

    private void findView() {
        toolbarTutorial = view.findViewById(R.id.toolbar_tutorial);
        bnrTutorial = view.findViewById(R.id.bnr_tutorial);
        idrTutorial = view.findViewById(R.id.idr_tutorial);
        btnTutorial = view.findViewById(R.id.btn_tutorial);
        controller = Navigation.findNavController(view);
    }

    private Utils.BackendCallback getUserGuide() {
        return new Utils.BackendCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    // More than one item starts the button on the next label, while one item or an
                    // empty array starts it on the start label. The button is made visible only
                    // here, so after a failure or bad JSON it keeps the layout's visibility.
                    btnTutorial.setText((jsonArray.length() > 1) ? "下一步" : "開始使用");
                    btnTutorial.setVisibility(View.VISIBLE);

                    // The array is turned back into text so Gson can map each element into a
                    // Tutorial by reflection.
                    List<Tutorial> data = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<List<Tutorial>>(){}.getType());
                    TutorialAdapter adapter = new TutorialAdapter(data);

                    // 依比例縮放 Banner 尺寸
                    float banner_ori_width = bnrTutorial.getHeight() * 0.5833333f;
                    bnrTutorial.getLayoutParams().width = (int) banner_ori_width;
                    float view_width = view.getWidth() - 60f;

                    if(banner_ori_width > view_width) {
                        bnrTutorial.getLayoutParams().width = (int) view_width;
                        bnrTutorial.getLayoutParams().height = (int)(view_width * 1.7142857f);
                    } else {
                        bnrTutorial.getLayoutParams().width = (int)(banner_ori_width);
                    }

                    bnrTutorial.setAdapter(adapter, false);
                    bnrTutorial.setIndicator(idrTutorial, false);
                    bnrTutorial.isAutoLoop(false);
                    bnrTutorial.setBannerRound(BannerUtils.dp2px(10));

                    bnrTutorial.setIndicatorNormalColorRes(R.color.banner_normal);
                    bnrTutorial.setIndicatorSelectedColorRes(R.color.banner_selected);
                    bnrTutorial.setIndicatorWidth(BannerUtils.dp2px(8), BannerUtils.dp2px(8));


                    bnrTutorial.addOnPageChangeListener(new OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            Integer end_index = bnrTutorial.getRealCount() - 1;
                            // Keeps the label in step when the user swipes rather than taps, so
                            // only the last page shows the start label.
                            btnTutorial.setText((position != end_index) ? "下一步" : "開始使用");
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } catch (JSONException e) {
                    // do nothing
                }
            }

            @Override
            public void onFailure(NetworkResponse err) {
            }
        };
    }
}
