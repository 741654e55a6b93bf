/*
 * Shows a list of Service records as RecyclerView rows, each with an icon, a display name, a
 * masked account and a status text with a coloured marker. onBindViewHolder reads the Service at
 * the row's position and passes its product key, type, account and status to the private translate
 * helpers. Those helpers map the values to resources through the application context captured when
 * the adapter is built. Values outside the handled sets fall back to defaults: image 0, an empty
 * name, null account text or an empty status.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.db.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    /**
     * Application-wide context, taken once when the adapter is built; strings and drawables come
     * from it rather than from the parent view.
     */
    Context context = MyApplication.getAppContext();
    List<Service> allServices = new ArrayList<>();

    /**
     * Returns the same list instance the adapter shows, so changes made to it appear at the next
     * rebind.
     */
    public List<Service> getAllServices() {
        return allServices;
    }

    /**
     * Replaces the backing list by reference; RecyclerView redraws only after the adapter is told
     * that the data changed.
     */
    public void setAllServices(List<Service> allServices) {
        this.allServices = allServices;
    }

    // 步驟1. 回傳我們客製化的ViewHolder
    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cell_servicelist, parent, false);
        return new ServiceViewHolder(view);
    }

    // 步驟2. 綁定資料
    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        // Every field is set again from the Service at this position because holders are reused
        // between rows.
        Service currentService = allServices.get(position);
        holder.imgService.setImageResource(translateImg(currentService.getProduct()));
        holder.txtServiceName.setText(translateName(currentService.getProduct()));
        holder.txtServiceAccount.setText(
                translateAccount(currentService.getType(), currentService.getAccount()));
        holder.txtServiceStatus.setText(translateStatus(currentService.getStatus()));
        // Status 1 maps to green, 2 to grey, 3 and 4 both to orange and 5 to red; any other value
        // leaves the marker's current background unchanged.
        switch (currentService.getStatus()) {
            case 1:
                holder.vwServiceStatus.setBackground(context.getDrawable(R.drawable.icon_green));
                break;
            case 2:
                holder.vwServiceStatus.setBackground(context.getDrawable(R.drawable.icon_grey));
                break;
            case 3:
            case 4:
                holder.vwServiceStatus.setBackground(context.getDrawable(R.drawable.icon_orange));
                break;
            case 5:
                holder.vwServiceStatus.setBackground(context.getDrawable(R.drawable.icon_red));
                break;
            default:
                break;
        }
    }

    // 步驟3. 回傳自定義Cell總數
    @Override
    public int getItemCount() {
        return allServices.size();
    }

    // 步驟4. 自定義ViewHolder
    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgService;
        private final TextView txtServiceName;
        private final TextView txtServiceAccount;
        private final View vwServiceStatus;
        private final TextView txtServiceStatus;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            imgService = itemView.findViewById(R.id.img_service);
            txtServiceName = itemView.findViewById(R.id.txt_service_name);
            txtServiceAccount = itemView.findViewById(R.id.txt_service_account);
            vwServiceStatus = itemView.findViewById(R.id.vw_service_status);
            txtServiceStatus = itemView.findViewById(R.id.txt_service_status);
        }

    }

    /**
     * The checks are separate ifs, but the keys are distinct, so at most one matches; a key that
     * matches none returns 0.
     */
    private Integer translateImg(String product) {
        int img = 0;
        if(product.equals("HinetHicare"))
            img = R.mipmap.hicare_01;
        if(product.equals("HinetHisecure"))
            img = R.mipmap.hisecure_01;
        if(product.equals("HinetOtm"))
            img = R.mipmap.otm_01;
        if(product.equals("MobileHicare"))
            img = R.mipmap.hicare_m_01;
        if(product.equals("MobileHisecure"))
            img = R.mipmap.hisecure_m_01;

        return img;
    }

    /**
     * Uses the same key matching as translateImg and returns the localised name from string
     * resources, or an empty string for an unknown key.
     */
    private String translateName(String product) {
        String name = "";
        if(product.equals("HinetHicare"))
            name = context.getString(R.string.product_hinet_hicare);
        if(product.equals("HinetHisecure"))
            name = context.getString(R.string.product_hinet_hisecure);
        if(product.equals("HinetOtm"))
            name = context.getString(R.string.product_hinet_otm);
        if(product.equals("MobileHicare"))
            name = context.getString(R.string.product_mobile_hicare);
        if(product.equals("MobileHisecure"))
            name = context.getString(R.string.product_mobile_hisecure);

        return name;
    }

    private Spanned translateAccount(String type, String account) {
        // Keeps the last two characters; substring throws if the account has fewer than two.
        String lastTwoChars = account.substring(account.length() - 2);
        Spanned accountFinal = null;
        // For example, type hinet with account ab12345678 gives HNab****78 in a fixed colour, and
        // type mobile with 0912345678 gives 09******78; any other type leaves the result null.
        if(type.equals("hinet"))
            accountFinal = Html.fromHtml("<font color=\"#438AD1\">" + "HN" + account.substring(0, 2) + "****" + lastTwoChars + "</font>");
        if(type.equals("mobile"))
            accountFinal = Html.fromHtml("<font color=\"#438AD1\">" + "09******" + lastTwoChars + "</font>");

        return accountFinal;
    }

    /**
     * Maps status codes 1 to 5 to their string resources; any other code yields an empty string.
     */
    private String translateStatus(Integer status) {
        String statusFinal = "";

        switch (status) {
            case 1:
                statusFinal = context.getString(R.string.product_status_1);
                break;
            case 2:
                statusFinal = context.getString(R.string.product_status_2);
                break;
            case 3:
                statusFinal = context.getString(R.string.product_status_3);
                break;
            case 4:
                statusFinal = context.getString(R.string.product_status_4);
                break;
            case 5:
                statusFinal = context.getString(R.string.product_status_5);
                break;
        }

        return statusFinal;
    }
}
