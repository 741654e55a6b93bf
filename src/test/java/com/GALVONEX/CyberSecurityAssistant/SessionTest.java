/*
 * Tests how the app keeps a service session alive against the local backend. openMain stores one
 * HinetHicare login whose tokens the backend really issued, starts main and waits until that row
 * shows its status. Each test then expires or revokes tokens on the backend and taps the row. The
 * outcome is checked in the screens, the dialogs, the stored Room row and the member record the
 * backend received. When the backend uses a refresh token it drops it and issues a new pair, so
 * the stored refresh token must change after every refresh.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.db.AppDatabase;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Session upkeep, with hiCare HiNet 12345678 stored and opened from main. */
public class SessionTest extends AppTest {

    private RecyclerView openMain() {
        guideSeen();
        // A fixed ANDROID_ID, so the member record the app sends can be looked up as "device-1"
        // afterwards.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Utils.getSharedPreferences().edit().putString("adTime", Utils.getDate(0, true)).commit();
        // A real pair from the backend, so calls made with the stored row pass its token check
        // until the tests expire it.
        String[] tokens = backend.issueTokens("HinetHicare", "12345678");
        new ServiceViewModel(RuntimeEnvironment.getApplication()).replaceServices(
                new Service("hinet", "HinetHicare", "12345678", "HN12****78", "utag-hinet-hicare-1", tokens[0], tokens[1], 1, 1));
        // The replace is asynchronous, hence the wait before main is launched and reads the list.
        waitFor(() -> stored().size() == 1);
        launch(R.id.mainFragment);
        RecyclerView list = view(R.id.recycler_service_list);
        // Waits until the row shows its status text "正常", which the tests take as the loaded
        // starting state.
        waitFor(() -> texts(list).contains("正常"));
        return list;
    }

    private List<Service> stored() {
        // Reads the DAO directly, bypassing the view model, for this product and account only.
        return AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).serviceDao().getService("HinetHicare", "12345678");
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedTheCallRepeatedAndTheMemberRecordSynced() {
        RecyclerView list = openMain();
        Service before = stored().get(0);
        // the subscription check on opening the service refreshes
        backend.expireAccessTokens("12345678");
        tapRow(list, 0, false);
        waitFor(() -> destination() == R.id.hicareMainFragment && screen().getView() != null);
        // These status texts come from the seeded account, so seeing them means the calls made
        // after the refresh succeeded.
        waitFor(() -> text(R.id.txt_hinet_hicare_main_video_status).equals("啟用"));
        assertEquals("關閉", text(R.id.txt_hinet_hicare_main_social_status));
        // The backend removes a refresh token when it is used. If the new one were not stored, the
        // next refresh would fail with 401.
        waitFor(() -> !stored().get(0).getRefreshToken().equals(before.getRefreshToken()));
        assertNotEquals(before.getAccessToken(), stored().get(0).getAccessToken());

        // a data call refreshes with the stored new refresh token and is repeated
        Service first = stored().get(0);
        // The first refresh token is already gone on the backend, so this second refresh works
        // only with the one stored by the first.
        backend.expireAccessTokens("12345678");
        click(R.id.img_hinet_hicare_main_report);
        waitFor(() -> destination() == R.id.hicareReportFragment && screen().getView() != null);
        RecyclerView report = view(R.id.recycler_hinet_hicare_report_block_list);
        waitFor(() -> texts(report).stream().anyMatch(t -> t.endsWith("筆記錄")));
        // No dialog means the repeated report call succeeded instead of surfacing the 401.
        assertNull(dialog());
        waitFor(() -> !stored().get(0).getRefreshToken().equals(first.getRefreshToken()));

        waitFor(() -> backend.memberRecord("device-1") != null);
        Map<String, Object> record = backend.memberRecord("device-1");
        assertEquals(1, record.get("deviceType"));
        // Map.of holds Integer 1 here. This matches because the backend reads whole numbers in
        // member records as Integer, not Double.
        assertEquals(Arrays.asList(Map.of("productTypeId", 1, "account", "HN12****78", "utag", "utag-hinet-hicare-1")), record.get("data"));
    }

    @Test
    public void theSubscriptionCheckIsRepeatedAfterARefresh() {
        RecyclerView list = openMain();
        backend.setSubscription("HinetHicare", "12345678", "unsubscribed");
        // Once the refresh succeeds, the repeated Subscribe call answers result false, since the
        // state is no longer "subscribed".
        backend.expireAccessTokens("12345678");
        tapRow(list, 0, false);
        assertEquals(activity.getString(R.string.error_content_subscription_invalid), answerDialog());
        waitFor(() -> destination() == R.id.mainFragment);
        // The invalid subscription also deletes the stored service, leaving no rows.
        assertTrue(storedServices().isEmpty());
    }

    @Test
    public void anInvalidRefreshTokenRemovesTheServiceAndLeadsToVerifyAgain() {
        RecyclerView list = openMain();
        // With the refresh tokens gone, the refresh after the 401 gets "The refresh token is
        // invalid." back.
        backend.revokeRefreshTokens("12345678");
        backend.expireAccessTokens("12345678");
        tapRow(list, 0, false);
        assertEquals(activity.getString(R.string.error_content_refresh_token_invalid), answerDialog());
        waitFor(() -> destination() == R.id.hicareVerifyFragment);
        assertTrue(storedServices().isEmpty());
        // Going up from the verify screen lands on add-service, so that screen sits below verify
        // on the back stack.
        nav().navigateUp();
        assertEquals(R.id.addServiceFragment, destination());
    }
}
