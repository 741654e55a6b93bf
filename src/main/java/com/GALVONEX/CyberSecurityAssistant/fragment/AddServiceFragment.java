/*
 * Shows five service images and a toolbar; tapping an image logs an event through Utils.setGaEvent
 * and then navigates along a fixed action to that service's verify destination, while the
 * toolbar's navigation icon navigates up. onCreateView inflates and keeps the root view, and
 * onActivityCreated then looks up the widgets and the NavController from it before attaching the
 * listeners. The listener fields are built when the fragment is constructed but read controller
 * only when clicked, so they depend on findView having run first.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;

public class AddServiceFragment extends Fragment {
	private View view;
	private NavController controller;

	private Toolbar toolbarAddService;
	private ImageView imgAddServiceHicare;
	private ImageView imgAddServiceHisecure;
	private ImageView imgAddServiceOtm;
	private ImageView imgAddServiceHicareMobile;
	private ImageView imgAddServiceHisecureMobile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_add_service, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView has to come before the listener wiring, because it fills every widget field and
		// the controller the lambdas use; view is already set because onCreateView returned it
		// earlier in the lifecycle.
		findView(view);
		toolbarAddService.setNavigationOnClickListener(toolbar_clickListener);
		imgAddServiceHicare.setOnClickListener(add_hicare_clickListener);
		imgAddServiceHisecure.setOnClickListener(add_hisecure_clickListener);
		imgAddServiceOtm.setOnClickListener(add_otm_clickListener);
		imgAddServiceHicareMobile.setOnClickListener(add_hicare_mobile_clickListener);
		imgAddServiceHisecureMobile.setOnClickListener(add_hisecure_mobile_clickListener);
		Utils.setGaScreenView("新增服務", "新增服務");
	}

	private void findView(View view){
		toolbarAddService = view.findViewById(R.id.toolbar_add_service);
		imgAddServiceHicare = view.findViewById(R.id.img_add_service_hicare);
		imgAddServiceHisecure = view.findViewById(R.id.img_add_service_hisecure);
		imgAddServiceOtm = view.findViewById(R.id.img_add_service_otm);
		imgAddServiceHicareMobile = view.findViewById(R.id.img_add_service_hicare_m);
		imgAddServiceHisecureMobile = view.findViewById(R.id.img_add_service_hisecure_m);
		// Navigation.findNavController walks up from this view to its hosting navigation host and
		// throws IllegalStateException if none is found.
		controller = Navigation.findNavController(view);
	}

	/**
	 * Each lambda reads controller at click time, so its being null while the fields are
	 * initialised does not matter.
	 */
	private final View.OnClickListener toolbar_clickListener = v -> controller.navigateUp();

	/**
	 * Each service listener logs its event before navigating; if the action is not valid from the
	 * current destination, navigate throws IllegalArgumentException.
	 */
	private final View.OnClickListener add_hicare_clickListener = v -> {
		Utils.setGaEvent("新增服務_進入頁面_色守Ｈ");
		controller.navigate(R.id.action_addServiceFragment_to_hicareVerifyFragment);
	};

	private final View.OnClickListener add_hisecure_clickListener = v -> {
		Utils.setGaEvent("新增服務_進入頁面_防駭Ｈ");
		controller.navigate(R.id.action_addServiceFragment_to_hisecureVerifyFragment);
	};

	private final View.OnClickListener add_otm_clickListener = v -> {
		Utils.setGaEvent("新增服務_進入頁面_網管Ｈ");
		controller.navigate(R.id.action_addServiceFragment_to_otmVerifyFragment);
	};

	private final View.OnClickListener add_hicare_mobile_clickListener = v -> {
		Utils.setGaEvent("新增服務_進入頁面_色守行");
		controller.navigate(R.id.action_addServiceFragment_to_hicareMobileVerifyFragment);
	};

    private final View.OnClickListener add_hisecure_mobile_clickListener = v -> {
		Utils.setGaEvent("新增服務_進入頁面_防駭行");
		controller.navigate(R.id.action_addServiceFragment_to_hisecureMobileVerifyFragment);
	};
}
