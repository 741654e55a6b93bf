/*
 * Shows the home screen: a reorderable list of the user's stored services followed by one
 * add-service row, tabs that filter that list, settings and notice buttons with an unread badge,
 * the app version, and an optional pop-up of up to three ads. onActivityCreated wires everything
 * once the view exists: it fetches activity-scoped ViewModels, binds views and the NavController,
 * then observes the service LiveData and the unread count. Tapping a service row copies that
 * service's account and tokens into the matching activity-scoped ViewModel before navigating, so
 * the destination reads them from the shared instance. The typeService field holds the one service
 * query being observed, which the tab listener swaps and onDestroy drops.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.adapter.AddServiceAdapter;
import com.GALVONEX.CyberSecurityAssistant.adapter.ServiceAdapter;
import com.GALVONEX.CyberSecurityAssistant.data.AddService;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.GALVONEX.CyberSecurityAssistant.drag.OnRecyclerItemClickListener;
import com.GALVONEX.CyberSecurityAssistant.drag.RecyclerItemTouchHelperCallback;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHisecureViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHicareViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHisecureViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.NoticeTagViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;
import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every ViewModel here is fetched with the hosting activity as its scope rather than the fragment,
 * so values set on them stay available to other fragments of the same activity after navigation.
 */
public class MainFragment extends Fragment {

    /**
     * Root view returned by onCreateView; findView, the layout manager and the ad dialog all read
     * it, so they need onCreateView to have run first.
     */
    private View view;
    private FragmentActivity owner;
    private NavController controller;
    private ServiceViewModel serviceViewModel;
    private HinetHicareViewModel hinetHicareViewModel;
    private MobileHicareViewModel mobileHicareViewModel;
    private HinetHisecureViewModel hinetHisecureViewModel;
    private MobileHisecureViewModel mobileHisecureViewModel;
    private HinetOtmViewModel hinetOtmViewModel;
    private NoticeTagViewModel noticeTagViewModel;
    private ItemTouchHelper itemTouchHelper;

    private TabLayout tabMainLayout;
    private ImageView imgMainSetting, imgMainBell;
    private TextView txtMainSetting, txtMainBell, txtMainUnread, txtAppVersion;

    private ServiceAdapter serviceAdapter;
    private RecyclerView recyclerServiceList;
    /**
     * The single service query currently observed: all services at start, or one type after a tab
     * change. Whoever replaces it must first remove its observers, or the old query would keep
     * pushing lists into the adapter alongside the new one.
     */
    private LiveData<List<Service>> typeService;
    /**
     * Last list delivered by the observed query; because service rows come first in the
     * ConcatAdapter, a service row's layout position is its index in this list.
     */
    private List<Service> allService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_main, container, false);

        return view;
    }

    /**
     * Order matters here: findView must run before listeners are attached and before the observers
     * touch the views, and it also sets controller, which the closing actionGoTo call and every
     * click handler use.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Using the activity as ViewModelProvider owner returns the same instance to any fragment
        // of this activity that asks for the same class.
        owner = requireActivity();

        //實例化ViewModel
        hinetHicareViewModel = new ViewModelProvider(owner).get(HinetHicareViewModel.class);
        mobileHicareViewModel = new ViewModelProvider(owner).get(MobileHicareViewModel.class);
        hinetHisecureViewModel = new ViewModelProvider(owner).get(HinetHisecureViewModel.class);
        mobileHisecureViewModel = new ViewModelProvider(owner).get(MobileHisecureViewModel.class);
        hinetOtmViewModel = new ViewModelProvider(owner).get(HinetOtmViewModel.class);
        serviceViewModel = new ViewModelProvider(owner).get(ServiceViewModel.class);
        noticeTagViewModel = new ViewModelProvider(owner).get(NoticeTagViewModel.class);

        serviceViewModel.setCheckTag(true);
        noticeTagViewModel.getUnread(owner);

        findView();

        imgMainSetting.setOnClickListener(settings_clickListener);
        txtMainSetting.setOnClickListener(settings_clickListener);
        imgMainBell.setOnClickListener(notice_clickListener);
        txtMainBell.setOnClickListener(notice_clickListener);
        txtMainUnread.setOnClickListener(notice_clickListener);
        tabMainLayout.addOnTabSelectedListener(tabSelected_listener);

        serviceAdapter = new ServiceAdapter();
        AddServiceAdapter serviceAddAdapter = new AddServiceAdapter(AddService.getData());
        recyclerServiceList.setLayoutManager(new LinearLayoutManager(view.getContext()));

        //實例化上下移動的類別
        ItemTouchHelper.Callback callback = new RecyclerItemTouchHelperCallback(
                serviceAdapter, serviceViewModel, true, true, view.getContext());
        // The drag callback is handed both the adapter and serviceViewModel; dragging itself only
        // starts from onLongClick below, which calls startDrag on this helper.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerServiceList);
        recyclerServiceList.addOnItemTouchListener(recycler_item_clickListener(recyclerServiceList));

        // Service rows come before the single add row, so the add row sits at position
        // serviceAdapter.getItemCount(); the click and long-click handlers rely on this ordering.
        ConcatAdapter concatAdapter = new ConcatAdapter(serviceAdapter, serviceAddAdapter);
        recyclerServiceList.setAdapter(concatAdapter);

        // The services stay observed while other screens show. An earlier view's observer is
        // dropped first, as the tab listener does.
        if (typeService != null) typeService.removeObservers(requireActivity());
        typeService = serviceViewModel.getAllServices(); //取得服務
        //觀察服務是否有更新
        typeService.observe(requireActivity(), services -> {
            //判斷服務存在
            serviceViewModel.check_service(services);

            // Unlike the tab observer, this one also runs check_service and pushes the list
            // through setServiceList.
            allService = services;
            serviceViewModel.setServiceCount(services.size());
            serviceViewModel.setServiceList(services);
            serviceAdapter.setAllServices(services);
            // The adapter is not told which rows changed, so every delivery rebinds all rows.
            serviceAdapter.notifyDataSetChanged();
        });

        try {
            // If the version lookup throws NameNotFoundException, the text view keeps whatever the
            // layout gave it.
            txtAppVersion.setText(getString(R.string.settings_app_version, Utils.checkVersion()));
        } catch (PackageManager.NameNotFoundException ignored) {}

        //取得彈出廣告
        if (Utils.getShowAd()) {
            // The ad request is only sent when Utils.getShowAd() is true; its reply is handled by
            // the callback built in getPopUpAds.
            Utils.apiBackendGet(getString(R.string.urlPopUpAds), "", getPopUpAds());
        }

        //觀察未讀通知數
        noticeTagViewModel.getUnreadCount().observe(getViewLifecycleOwner(), unread -> {
            // Badge rule: 0 hides it, 1 to 9 shows the number, anything above shows 9+; e.g. 3
            // shows "3" and 12 shows "9+". Unlike the service query, this observer is tied to the
            // view's lifecycle.
            if (unread == 0) {
                txtMainUnread.setVisibility(View.GONE);
            } else if ((unread >= 1) && (unread <= 9)) {
                txtMainUnread.setVisibility(View.VISIBLE);
                txtMainUnread.setText(String.valueOf(unread));
            } else {
                txtMainUnread.setVisibility(View.VISIBLE);
                txtMainUnread.setText("9+");
            }
        });

        //判斷是否需要跳轉至指定頁面
        Utils.actionGoTo(controller);
    }

    /**
     * Must run after the view is attached, since findNavController searches up from this view for
     * the navigation host.
     */
    private void findView() {
        tabMainLayout = view.findViewById(R.id.tab_main_layout);
        imgMainSetting = view.findViewById(R.id.img_main_setting);
        txtMainSetting = view.findViewById(R.id.txt_main_setting);
        imgMainBell = view.findViewById(R.id.img_main_bell);
        txtMainBell = view.findViewById(R.id.txt_main_bell);
        txtMainUnread = view.findViewById(R.id.txt_main_unread);
        recyclerServiceList = view.findViewById(R.id.recycler_service_list);
        txtAppVersion = view.findViewById(R.id.txt_app_version);

        controller = Navigation.findNavController(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity fActivity = getActivity();
        // Back press finishes the whole activity instead of popping the back stack. The callback
        // is registered with this fragment as its lifecycle owner, so it is active only while the
        // fragment is started and is removed when the fragment is destroyed.
        if (fActivity != null) {
            // 加入system返回鍵事件
            fActivity.getOnBackPressedDispatcher().addCallback(this,
                    new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            fActivity.finish();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // This fragment's services observer is released with it.
        if (typeService != null) typeService.removeObservers(requireActivity());
        super.onDestroy();
    }

    //設定按鈕
    private final View.OnClickListener settings_clickListener = v -> {
        //Google Analytics埋點
        Utils.setGaEvent("\u7cfb\u7d71\u8a2d\u5b9a_\u9032\u5165\u9801\u9762");
        // Both the settings icon and its label share this listener, so either opens settings.
        controller.navigate(R.id.action_mainFragment_to_settingsFragment);
    };

    //通知中心按鈕
    private final View.OnClickListener notice_clickListener = v -> {
        //Google Analytics埋點
        Utils.setGaEvent("\u901a\u77e5\u4e2d\u5fc3_\u9032\u5165\u9801\u9762");
        // Bound to the bell icon, its label and the unread badge alike.
        controller.navigate(R.id.action_mainFragment_to_noticeMainFragment);
    };

    //首頁tab改變
    private final TabLayout.OnTabSelectedListener tabSelected_listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tabs are matched by their visible text against the three tab string resources; the
            // first tab and any unmatched tab leave type at its initial value.
            String type = "";
            if (Objects.equals(tab.getText(), getString(R.string.tab_item_1))) {
                type = "";
            } else if (Objects.equals(tab.getText(), getString(R.string.tab_item_2))) {
                // e.g. selecting the tab labelled tab_item_2 queries getTypeServices("hinet").
                type = "hinet";
            } else if (Objects.equals(tab.getText(), getString(R.string.tab_item_3))) {
                type = "mobile";
            }
            // Only the previous query's observers are removed before switching, so exactly one
            // service observer stays attached; typeService is used without a null check, which
            // requires onActivityCreated to have assigned it first.
            typeService.removeObservers(requireActivity());
            typeService = serviceViewModel.getTypeServices(type); //取得服務
            //觀察服務是否有更新
            typeService.observe(requireActivity(), services -> {
                // This observer does not call check_service or setServiceList, so serviceViewModel
                // keeps the list last set by the all-services observer.
                allService = services;
                serviceViewModel.setServiceCount(services.size());
                serviceAdapter.setAllServices(services);
                serviceAdapter.notifyDataSetChanged();
            });
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    //RecyclerView點擊事件
    private OnRecyclerItemClickListener recycler_item_clickListener(RecyclerView recyclerServiceList) {
        // Wraps the RecyclerView so taps and long presses reach the handlers below with the
        // touched ViewHolder.
        return new OnRecyclerItemClickListener(recyclerServiceList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Service rows are told apart from the add row by their ViewHolder class, not by
                // position.
                if (vh instanceof ServiceAdapter.ServiceViewHolder) {
                    int position = vh.getLayoutPosition();
                    // position indexes allService directly, which holds because service rows come
                    // first in the ConcatAdapter.
                    String account = allService.get(position).getAccount();
                    String service_type = allService.get(position).getProduct();
                    String accessToken = allService.get(position).getAccessToken();
                    String refreshToken = allService.get(position).getRefreshToken();
                    // Each product string picks the activity-scoped ViewModel that receives the
                    // account and both tokens before navigation, so the destination finds them in
                    // the shared instance; a product not listed here does nothing on tap.
                    switch (service_type) {
                        case "HinetHisecure":
                            Utils.setGaEvent("\u9632\u99ed\uff28_\u9032\u5165\u9801\u9762_\u670d\u52d9\u9996\u9801");
                            hinetHisecureViewModel.setAccount(account);
                            hinetHisecureViewModel.setAccessToken(accessToken);
                            hinetHisecureViewModel.setRefreshToken(refreshToken);
                            controller.navigate(R.id.action_mainFragment_to_hisecureMainFragment);
                            break;
                        case "HinetHicare":
                            Utils.setGaEvent("\u8272\u5b88\uff28_\u9032\u5165\u9801\u9762_\u670d\u52d9\u9996\u9801");
                            hinetHicareViewModel.setAccount(account);
                            hinetHicareViewModel.setAccessToken(accessToken);
                            hinetHicareViewModel.setRefreshToken(refreshToken);
                            controller.navigate(R.id.action_mainFragment_to_hicareMainFragment);
                            break;
                        case "HinetOtm":
                            Utils.setGaEvent("\u7db2\u7ba1\uff28_\u9032\u5165\u9801\u9762_\u670d\u52d9\u9996\u9801");
                            hinetOtmViewModel.setAccount(account);
                            hinetOtmViewModel.setAccessToken(accessToken);
                            hinetOtmViewModel.setRefreshToken(refreshToken);
                            controller.navigate(R.id.action_mainFragment_to_otmMainFragment);
                            break;
                        case "MobileHisecure":
                            Utils.setGaEvent("\u9632\u99ed\u884c_\u9032\u5165\u9801\u9762_\u670d\u52d9\u9996\u9801");
                            mobileHisecureViewModel.setAccount(account);
                            mobileHisecureViewModel.setAccessToken(accessToken);
                            mobileHisecureViewModel.setRefreshToken(refreshToken);
                            controller.navigate(R.id.action_mainFragment_to_hisecureMobileMainFragment);
                            break;
                        case "MobileHicare":
                            Utils.setGaEvent("\u8272\u5b88\u884c_\u9032\u5165\u9801\u9762_\u670d\u52d9\u9996\u9801");
                            mobileHicareViewModel.setAccount(account);
                            mobileHicareViewModel.setAccessToken(accessToken);
                            mobileHicareViewModel.setRefreshToken(refreshToken);
                            controller.navigate(R.id.action_mainFragment_to_hicareMobileMainFragment);
                            break;
                    }
                } else if (vh instanceof AddServiceAdapter.AddServiceViewHolder) {
                    Utils.setGaEvent("\u65b0\u589e\u670d\u52d9_\u9032\u5165\u9801\u9762_\u670d\u52d9\u9996\u9801");
                    controller.navigate(R.id.action_mainFragment_to_addServiceFragment);
                }
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                // Every row except the trailing add row can be dragged; e.g. with 4 services the
                // add row is at position 4 and is excluded.
                if (vh.getLayoutPosition() != serviceAdapter.getItemCount()) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        };
    }

    //取得廣告的callback
    private Utils.BackendCallback getPopUpAds() {
        // Called by Utils.apiBackendGet with the raw reply, read here as a JSON array of objects
        // that each carry src and link fields.
        return new Utils.BackendCallback() {
            @Override
            public void onSuccess(String response) {
                // A reply that comes after this screen has closed shows nothing.
                if (!isAdded()) return;
                try {
                    // A reply that is not a JSON array throws JSONException, caught at the end, so
                    // no dialog appears; an empty array shows none either.
                    JSONArray array = new JSONArray(response);
                    if (array.length() > 0) {
                        // The cards for the second and third ads are only made visible when the
                        // array has that many entries; entries past the third are ignored.
                        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(view.getContext());
                        View dialog_ad = getLayoutInflater().inflate(R.layout.layout_ad, null);
                        Button btnClose = dialog_ad.findViewById(R.id.btn_ad_close);
                        ImageView imgClose = dialog_ad.findViewById(R.id.img_close);
                        CardView cardAd1 = dialog_ad.findViewById(R.id.card_ad1);
                        CardView cardAd2 = dialog_ad.findViewById(R.id.card_ad2);
                        CardView cardAd3 = dialog_ad.findViewById(R.id.card_ad3);
                        ImageView imgAd1 = dialog_ad.findViewById(R.id.img_ad1);
                        ImageView imgAd2 = dialog_ad.findViewById(R.id.img_ad2);
                        ImageView imgAd3 = dialog_ad.findViewById(R.id.img_ad3);
                        CheckBox checkBox = dialog_ad.findViewById(R.id.checkBox);
                        customizeDialog.setView(dialog_ad);
                        AlertDialog dialog = customizeDialog.create();
                        // Replaces the dialog's default window background with a transparent one
                        // before showing it.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The dialog is shown before any image arrives; Glide loads each image
                        // asynchronously into its ImageView.
                        dialog.show();

                        JSONObject jsonObject1 = array.getJSONObject(0);
                        Glide.with(view.getContext()).load(jsonObject1.get("src")).into(imgAd1);
                        cardAd1.setVisibility(View.VISIBLE);
                        imgAd1.setOnClickListener(view -> {
                            try {
                                dialog.dismiss();
                                // Links are routed three ways: one containing GoodNews/ or
                                // infoSecurity/ becomes an in-app destination, stored in
                                // MyApplication.actionGoTo as type 1 or 2 with the number after
                                // the first slash, e.g. GoodNews/12 gives type 1 and to 12; any
                                // other link opens through goToWeb.
                                String link = jsonObject1.get("link").toString();
                                if (link.contains("GoodNews/")) {
                                    MyApplication.actionGoTo.clear();
                                    MyApplication.actionGoTo.put("type", 1);
                                    MyApplication.actionGoTo.put("to", Integer.parseInt(link.split("/")[1]));
                                    // Utils.actionGoTo reads the map just filled; clear()
                                    // beforehand drops any keys left from an earlier request.
                                    Utils.actionGoTo(controller);
                                } else if (link.contains("infoSecurity/")) {
                                    MyApplication.actionGoTo.clear();
                                    MyApplication.actionGoTo.put("type", 2);
                                    MyApplication.actionGoTo.put("to", Integer.parseInt(link.split("/")[1]));
                                    Utils.actionGoTo(controller);
                                } else {
                                    goToWeb(link);
                                }
                            } catch (JSONException ignore){}
                        });

                        // The second and third ads repeat the first ad's loading and link routing
                        // with their own array entries.
                        if (array.length() > 1) {
                            cardAd2.setVisibility(View.VISIBLE);
                            JSONObject jsonObject2 = array.getJSONObject(1);
                            Glide.with(view.getContext()).load(jsonObject2.get("src")).into(imgAd2);
                            imgAd2.setOnClickListener(view -> {
                                try {
                                    dialog.dismiss();
                                    String link = jsonObject2.get("link").toString();
                                    if (link.contains("GoodNews/")) {
                                        MyApplication.actionGoTo.clear();
                                        MyApplication.actionGoTo.put("type", 1);
                                        MyApplication.actionGoTo.put("to", Integer.parseInt(link.split("/")[1]));
                                        Utils.actionGoTo(controller);
                                    } else if (link.contains("infoSecurity/")) {
                                        MyApplication.actionGoTo.clear();
                                        MyApplication.actionGoTo.put("type", 2);
                                        MyApplication.actionGoTo.put("to", Integer.parseInt(link.split("/")[1]));
                                        Utils.actionGoTo(controller);
                                    } else {
                                        goToWeb(link);
                                    }
                                } catch (JSONException ignore){}
                            });
                        }

                        if (array.length() > 2) {
                            cardAd3.setVisibility(View.VISIBLE);
                            JSONObject jsonObject3 = array.getJSONObject(2);
                            Glide.with(view.getContext()).load(jsonObject3.get("src")).into(imgAd3);
                            imgAd3.setOnClickListener(view -> {
                                dialog.dismiss();
                                try {
                                    String link = jsonObject3.get("link").toString();
                                    if (link.contains("GoodNews/")) {
                                        MyApplication.actionGoTo.clear();
                                        MyApplication.actionGoTo.put("type", 1);
                                        MyApplication.actionGoTo.put("to", Integer.parseInt(link.split("/")[1]));
                                        Utils.actionGoTo(controller);
                                    } else if (link.contains("infoSecurity/")) {
                                        MyApplication.actionGoTo.clear();
                                        MyApplication.actionGoTo.put("type", 2);
                                        MyApplication.actionGoTo.put("to", Integer.parseInt(link.split("/")[1]));
                                        Utils.actionGoTo(controller);
                                    } else {
                                        goToWeb(link);
                                    }
                                } catch (JSONException ignore){}
                            });
                        }

                        // Ticking the box stores the string Utils.getDate(0, true) returns under
                        // adTime; unticking writes nothing and leaves any stored value in place.
                        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                            if (isChecked) {
                                SharedPreferences.Editor editor = Utils.getSharedPreferences().edit();
                                editor.putString("adTime", Utils.getDate(0, true));
                                editor.apply();
                            }
                        });

                        // The close button and the close icon only dismiss the dialog and store
                        // nothing.
                        btnClose.setOnClickListener(view -> dialog.dismiss());
                        imgClose.setOnClickListener(view -> dialog.dismiss());
                    }
                } catch (JSONException ignore){}
            }

            @Override
            public void onFailure(NetworkResponse error) {

            }
        };
    }

    //轉跳到外部連結網頁
    private void goToWeb(String url) {
        // Hands the parsed URI to whatever app handles ACTION_VIEW, which leaves this app's
        // screens.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
