/*
 * Shows one notice whose fields arrive in the fragment arguments: a banner for the toolbar, a
 * title, a creation time, up to three text paragraphs, up to three image URLs loaded through
 * Glide, and an optional link opened with an ACTION_VIEW intent. onCreateView stores the inflated
 * root, and onActivityCreated then looks up the views and the NavController from it. The system
 * back press, the toolbar close item and the close button each call setToReviewFlow(true) on the
 * activity-scoped NoticeTagViewModel before navigating up. The screen that regains control can
 * therefore read that flag from the shared ViewModel.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.NoticeTagViewModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NoticeDetailFragment extends Fragment {

    /**
     * Root inflated in onCreateView; onActivityCreated reads it to find the child views and the
     * NavController, so it must be set before that callback runs.
     */
    private View view;

    private Toolbar toolbarNoticeDetail;
    private TextView toolbarNoticeDetailTitle;
    private TextView txtNoticeDetailTitle;
    private TextView txtNoticeDetailCreatedAt;
    private TextView txtNoticeDetailContent1;
    private TextView txtNoticeDetailContent2;
    private TextView txtNoticeDetailContent3;
    private ImageView imgNoticeDetailImage1;
    private ImageView imgNoticeDetailImage2;
    private ImageView imgNoticeDetailImage3;
    private Button btnNoticeDetailLink;
    private Button btnNoticeDetailClose;

    private NoticeTagViewModel noticeTagViewModel;

    private NavController controller;

    /**
     * Link read from the arguments; null hides the link button, and the link listener parses it
     * only when tapped.
     */
    String link;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so the review flag set here is shared with any fragment that
        // requests NoticeTagViewModel from the same activity, such as NoticeEditFragment.
        noticeTagViewModel = new ViewModelProvider(requireActivity()).get(NoticeTagViewModel.class);

        // Must run before everything below, since it fills every view field and the controller
        // used by all three exit paths.
        findView(view);

        toolbarNoticeDetail.inflateMenu(R.menu.close);
        toolbarNoticeDetail.setOnMenuItemClickListener(close_clickListener);

        // getArguments() is assumed non-null here; a fragment started without arguments throws a
        // NullPointerException on this line, while a missing key only yields null text.
        toolbarNoticeDetailTitle.setText(getArguments().getString("banner"));
        txtNoticeDetailTitle.setText(getArguments().getString("title"));
        txtNoticeDetailCreatedAt.setText(getArguments().getString("createdAt"));
        ArrayList<String> contentSet = getArguments().getStringArrayList("contentSet");
        ArrayList<String> imageSet = getArguments().getStringArrayList("imageSet");
        link = getArguments().getString("link");

        // Only the first three entries are shown, one per fixed TextView: a list of five fills
        // content1 to content3 and drops the last two, and a list of one leaves content2 and
        // content3 with their layout text.
        if (contentSet != null && !contentSet.isEmpty()){
            txtNoticeDetailContent1.setText(contentSet.get(0).toString());
            if (contentSet.size() > 1){
                txtNoticeDetailContent2.setText(contentSet.get(1).toString());
            }
            if (contentSet.size() > 2){
                txtNoticeDetailContent3.setText(contentSet.get(2).toString());
            }
        }

        // Same three-slot rule as the paragraphs; each URL goes to its own ImageView, and extra
        // URLs are ignored.
        if (imageSet != null && !imageSet.isEmpty()){
            Glide.with(view.getContext()).load(imageSet.get(0)).into(imgNoticeDetailImage1);
            if (imageSet.size() > 1){
                Glide.with(view.getContext()).load(imageSet.get(1)).into(imgNoticeDetailImage2);
            }
            if (imageSet.size() > 2){
                Glide.with(view.getContext()).load(imageSet.get(2)).into(imgNoticeDetailImage3);
            }
        }

        // The button appears only when the arguments carried a link; an empty string still counts
        // as a link and keeps the button visible.
        if (link == null){
            btnNoticeDetailLink.setVisibility(View.GONE);
        }
        else {
            btnNoticeDetailLink.setVisibility(View.VISIBLE);
        }
        btnNoticeDetailLink.setOnClickListener(notice_detail_link_clickListener);
        btnNoticeDetailClose.setOnClickListener(notice_detail_close_clickListener);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback takes this fragment as its lifecycle owner, so it is active only while the
        // fragment is started and is removed when the fragment is destroyed. It reads
        // noticeTagViewModel and controller, which onActivityCreated assigns later, so it relies
        // on that callback having run before back is pressed.
        FragmentActivity act = getActivity();
        if(act != null)
        {
            act.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    noticeTagViewModel.setToReviewFlow(true);
                    controller.navigateUp();
                }
            });
        }
    }

    //findView
    private void findView(View view) {

        toolbarNoticeDetail = view.findViewById(R.id.toolbar_notice_detail);
        toolbarNoticeDetailTitle = view.findViewById(R.id.toolbar_notice_detail_title);
        txtNoticeDetailTitle = view.findViewById(R.id.txt_notice_detail_title);
        txtNoticeDetailCreatedAt = view.findViewById(R.id.txt_notice_detail_createdAt);
        txtNoticeDetailContent1 = view.findViewById(R.id.txt_notice_detail_content1);
        txtNoticeDetailContent2 = view.findViewById(R.id.txt_notice_detail_content2);
        txtNoticeDetailContent3 = view.findViewById(R.id.txt_notice_detail_content3);
        imgNoticeDetailImage1 = view.findViewById(R.id.img_notice_detail_image1);
        imgNoticeDetailImage2 = view.findViewById(R.id.img_notice_detail_image2);
        imgNoticeDetailImage3 = view.findViewById(R.id.img_notice_detail_image3);
        btnNoticeDetailLink = view.findViewById(R.id.btn_notice_detail_link);
        btnNoticeDetailClose = view.findViewById(R.id.btn_notice_detail_close);

        // Resolved from the inflated view, which yields the NavController hosting this fragment.
        controller = Navigation.findNavController(view);
    }

    //ToolBar Menu Settings==============================================================
    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {

        // Only close_item_1 is handled here: it sets the review flag and returns navigateUp's
        // result as the handled flag. Any other id is passed to Fragment's onOptionsItemSelected.
        switch (item.getItemId()) {

            case R.id.close_item_1:
                noticeTagViewModel.setToReviewFlow(true);
                return controller.navigateUp();
        }
        return super.onOptionsItemSelected(item);
    };
    //====================================================================================

    private final View.OnClickListener notice_detail_link_clickListener = view -> {
        // Opens the link in whichever activity handles its URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    };

    private final View.OnClickListener notice_detail_close_clickListener = view -> {
        noticeTagViewModel.setToReviewFlow(true);
        controller.navigateUp();
    };
}
