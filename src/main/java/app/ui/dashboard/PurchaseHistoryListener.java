package app.ui.dashboard;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public class PurchaseHistoryListener implements f.a.a.a.h_2 {

    public PurchaseHistoryListener(ServerListFragment owner) {
    }

    @Override
    public void i(f.a.a.a.g_2 billingResult, List<PurchaseHistoryRecord> list) {
    }
}
