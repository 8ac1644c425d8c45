package com.belrovan.xd.bills;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.store.BelrovanStore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper for the bill tests: bills to save, the server's copy, and no session left behind. */
final class BillTestSupport {

    private BillTestSupport() {}

    /** The bills the server holds in the current book (GET client/account/booking/home). */
    static JsonArray serverBills() throws Exception {
        Object reply = BelrovanApiClient.getInstance().getBookApi().bookDetail(null, 0, Long.MAX_VALUE, 0, 1).execute().body();
        return new Gson().toJsonTree(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
    }

    /** Saves through the repository and waits for its callback. */
    static void save(BelrovanBillRepository repository, BelrovanBill bill) {
        AtomicReference<String> done = new AtomicReference<>();
        repository.saveBill(bill, new BelrovanBillRepository.BelrovanOperationCallback() {
            @Override
            public void onSuccess(String message) {
                done.set(message);
            }

            @Override
            public void onError(String error) {
                done.set("error " + error);
            }
        });
        TestServer.await(() -> done.get() != null);
        if (done.get().startsWith("error")) {
            throw new AssertionError(done.get());
        }
    }

    static BelrovanBill bill(long amount, int direction, String category, String remark, List<String> tags) {
        BelrovanBill bill = new BelrovanBill();
        bill.setAmount(amount);
        bill.setDirection(direction);
        bill.setCategoryId("cat_" + category);
        bill.setCategoryName(category);
        bill.setRemark(remark);
        bill.setTime(System.currentTimeMillis());
        bill.setTags(tags);
        return bill;
    }

    /** Leaves no session behind for the next test (the Store is a process-wide singleton). */
    static void reset() {
        TestServer.stop();
        BelrovanStore.getInstance().destroy();
    }
}
