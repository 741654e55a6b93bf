/*
 * Fills a RecyclerView with one image cell per AddService item. Each cell is inflated from
 * cell_add_service and shows that item's image resource. The list given to the constructor drives
 * both the row count and the binding.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.data.AddService;

import java.util.List;

/**首頁新增服務圖示陣列
 *
 */
public class AddServiceAdapter extends RecyclerView.Adapter<AddServiceAdapter.AddServiceViewHolder> {
    /**
     * Kept as the same list object the caller passed. Row count and binding read it directly, so
     * the caller must notify the adapter after changing it.
     */
    private final List<AddService> addServices;

    /**構造函數
     * @param addServices   新增服務圖示資料集
     */
    public AddServiceAdapter(List<AddService> addServices) {
        this.addServices = addServices;
    }

    /**創建新的項目與ViewHolder
     * @param parent    項目所屬的ViewGroup
     * @param viewType  項目的檢視類型
     * @return AddServiceViewHolder
     */
    @NonNull
    @Override
    public AddServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still passed so the cell's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_add_service, parent, false);
        return new AddServiceViewHolder(view);
    }

    /**適當放置項目內容
     * @param holder    項目的ViewHolder(搭配onCreateViewHolder使用)
     * @param position  項目的位置
     */
    @Override
    public void onBindViewHolder(@NonNull AddServiceViewHolder holder, int position) {
        // Positions run from 0 to size minus 1, as set by getItemCount, so each cell shows the
        // image of the item at the same index.
        holder.imgAddService.setImageResource(addServices.get(position).getImageRes());
    }

    /**返回項目的個數
     * @return 項目的個數
     */
    @Override
    public int getItemCount() {
        return addServices.size();
    }

    //輸出cell_add_service.xml View至首頁新增服務圖示陣列
    public static class AddServiceViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAddService;

        public AddServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            imgAddService = itemView.findViewById(R.id.img_addService);
        }
    }
}
