/*
 * Drives up-and-down drag reordering for ServiceAdapter. Only service rows can be lifted, and only
 * onto other service rows. Each move swaps the two entries in the adapter's own list and animates
 * the swap. When the row is released, the rows' existing sequence values are handed out again in
 * the new order and saved through ServiceViewModel. isCanDrag and isCanMove let the caller turn
 * lifting or moving off.
 */
package com.GALVONEX.CyberSecurityAssistant.drag;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.adapter.ServiceAdapter;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 服務列表的上下拖曳排序。拖曳由長按開始 (MainFragment 呼叫 startDrag), 放開後儲存新順序。
 */
public class RecyclerItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ServiceAdapter adapter;
    private final ServiceViewModel serviceViewModel;
    private final boolean isCanDrag;
    private final boolean isCanMove;

    public RecyclerItemTouchHelperCallback(ServiceAdapter adapter, ServiceViewModel serviceViewModel,
                                           boolean isCanDrag, boolean isCanMove, Context context) {
        this.adapter = adapter;
        this.serviceViewModel = serviceViewModel;
        this.isCanDrag = isCanDrag;
        this.isCanMove = isCanMove;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // 只有服務項目可拖曳, 新增服務不行
        if (isCanDrag && viewHolder instanceof ServiceAdapter.ServiceViewHolder) {
            // Swipe directions are 0, so swiping never happens and onSwiped stays empty.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
        return 0;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        // Keeps a dragged row from landing on the add-service tile.
        return target instanceof ServiceAdapter.ServiceViewHolder;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // With isCanDrag true and isCanMove false, a row can be lifted but never changes place,
        // and clearView still saves the unchanged order.
        if (!isCanMove) {
            return false;
        }
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        // Each call swaps only the two given positions. Dragging A from 0 to 2 past B gives swaps
        // (0,1) and then (1,2): [A,B,C] becomes [B,A,C] and then [B,C,A].
        Collections.swap(adapter.getAllServices(), from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False, so a long press does not start a drag by itself; the drag has to be started
        // explicitly through ItemTouchHelper.startDrag.
        return false;
    }

    /**
     * Runs when the lifted row is released, even if it never moved, so every release writes all
     * shown rows back.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // 顯示中的服務依新順序取用原本的 sequence 值, 其他分頁的服務不受影響
        List<Service> services = adapter.getAllServices();
        List<Integer> sequences = new ArrayList<>();
        for (Service service : services) {
            sequences.add(service.getSequence());
        }
        // For example, shown rows X, Y, Z holding 5, 2, 9 in their new order sort to 2, 5, 9, so X
        // gets 2, Y gets 5 and Z gets 9.
        Collections.sort(sequences);
        for (int i = 0; i < services.size(); i++) {
            services.get(i).setSequence(sequences.get(i));
        }
        // The same objects the adapter shows carry the new values, so the screen already matches
        // what the queued update will store.
        serviceViewModel.updateServices(services.toArray(new Service[0]));
    }
}
